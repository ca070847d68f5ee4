/*
 * Adapts a list of accounts into rows that each hold one radio button, for picking an account in
 * DeviceAuthActivity. Each row shows the account's user id with
 * AccountTypes.removeDummyUserIdDomain applied. When a row becomes checked, its UserInfo is passed
 * to the activity's enableContinueButton. On each bind, a row is checked only if its raw user id
 * equals the activity's selectedUserInfo id, ignoring case, so the activity's field is what
 * decides the checked state after rows are recycled or rebound.
 */
package com.att.astb.lib.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.halox.common.beans.AccountTypes;

import java.util.ArrayList;

public class DeviceAuthSelectionAdapter extends RecyclerView.Adapter<DeviceAuthSelectionAdapter.ViewHolder> {

    /**
     * Backs both getItemCount and onBindViewHolder. The constructor keeps the caller's list
     * reference, so changes to that list show up here only once the adapter is notified.
     */
    public ArrayList<UserInfo> accountList;
    /**
     * Receives the selection callback and holds the current selection that onBindViewHolder
     * compares against.
     */
    private DeviceAuthActivity deviceAuthActivity;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The layout depends on the brand UI in the shared SDK config, and BrandUI.DTV gets its
        // own layout. Both layouts are expected to contain a view with id user_one, which
        // ViewHolder looks up.
        if (SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.halo_selection_item_view_dtv, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.halo_selection_item_view, parent, false);
        }
        return new DeviceAuthSelectionAdapter.ViewHolder(v);
    }

    public DeviceAuthSelectionAdapter(ArrayList<UserInfo> accountList, DeviceAuthActivity deviceAuthActivity) {
        super();
        this.accountList = accountList;
        this.deviceAuthActivity = deviceAuthActivity;
    }

    @Override
    public int getItemCount() {
        // One row per account, so an empty list shows no rows.
        return accountList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserInfo userInfo = accountList.get(position);
        userInfo.getUserId();
        // Only the displayed text has the dummy domain removed. The selection test below compares
        // the unmodified ids.
        String userId = AccountTypes.removeDummyUserIdDomain(userInfo.getUserId());
        holder.selection.setText(userId);

        // Holders are recycled, so the listener is replaced on every bind. It is set before the
        // checked state below, so checking the row while binding also calls enableContinueButton with
        // this row's user.
        holder.selection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deviceAuthActivity.enableContinueButton(userInfo);
                }
            }
        });
        // Example: if the selected id is "User@x" and this row's id is "user@x", the row is
        // checked, and because the listener is already in place, enableContinueButton is called
        // again with this row's UserInfo. A null activity, a null selection or an empty selected
        // id leaves every row unchecked.
        if (deviceAuthActivity != null && deviceAuthActivity.selectedUserInfo != null && !TextUtils.isEmpty(deviceAuthActivity.selectedUserInfo.getUserId()) && deviceAuthActivity.selectedUserInfo.getUserId().equalsIgnoreCase(userInfo.getUserId())) {
            holder.selection.setChecked(true);

        } else {
            // The explicit uncheck is needed because a recycled holder may still be checked from
            // the row it showed before.
            holder.selection.setChecked(false);

        }
    }

    /**
     * Caches the row's RadioButton (id user_one) so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton selection;

        public ViewHolder(View itemView) {
            super(itemView);
            selection = itemView.findViewById(R.id.user_one);
        }
    }
}
