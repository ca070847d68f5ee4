/*
 * Shows a list of UserInfo entries as radio buttons in an SSOActivity, one per row, each labelled
 * with the user id after AccountTypes.removeDummyUserIdDomain. The activity's selectedUserId
 * decides which row is checked, and checking a row reports that entry back through
 * enableContinueButton, so the activity owns the selection and this adapter only mirrors and
 * forwards it.
 */
package com.att.astb.lib.ui;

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
import com.att.astb.lib.util.LogUtil;
import com.att.halox.common.beans.AccountTypes;

import java.util.ArrayList;

public class SSOUsersAdapter extends RecyclerView.Adapter<SSOUsersAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; item count and binding read it directly, so the owner must
     * call the RecyclerView notify methods after changing it.
     */
    private ArrayList<UserInfo> listdata;

    private SSOActivity mActivity;
    /**
     * Inflates the item layout for the current brand
     */
    @Override
    public SSOUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem;
        if (SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV))
            listItem = layoutInflater.inflate(R.layout.halo_selection_item_view_dtv, parent, false);
        else
            listItem = layoutInflater.inflate(R.layout.halo_selection_item_view, parent, false);
        return new SSOUsersAdapter.ViewHolder(listItem);
    }

    public SSOUsersAdapter(ArrayList<UserInfo> listdata, SSOActivity mActivity) {
        this.listdata = listdata;
        this.mActivity = mActivity;
    }

    /**
     * Gets size of the Data
     */
    @Override
    public int getItemCount() {
        return listdata.size();
    }


    @Override
    public void onBindViewHolder(final SSOUsersAdapter.ViewHolder holder, final int position) {

        final UserInfo myListData = listdata.get(position);
        String userID = myListData.getUserId();
        String userIDWithoutRemovePrefix = AccountTypes.removeDummyUserIdDomain(myListData.getUserId());
        LogUtil.LogMe("SSOActivity userid after removal of dummyTokens: " + userIDWithoutRemovePrefix);

        holder.emailButton.setText(userIDWithoutRemovePrefix);
        // This listener is attached before setChecked runs below, so checking a recycled row while
        // binding also calls enableContinueButton for this row.
        holder.emailButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked is reported; unchecking a row, including during
                // binding, calls nothing on the activity.
                if (isChecked) {
                    mActivity.enableContinueButton(myListData);
                }
            }
        });

        // The match ignores case and uses the raw user id, not the stripped label shown. With no
        // selection every row is bound unchecked. Each bind sets the checked state explicitly, so
        // a recycled RadioButton never keeps the state of the row it showed before.
        if (mActivity.selectedUserId != null) {
            if (mActivity.selectedUserId.equalsIgnoreCase(myListData.getUserId())) {
                holder.emailButton.setChecked(true);
            } else {
                holder.emailButton.setChecked(false);
            }
        } else {
            holder.emailButton.setChecked(false);

        }

    }

    /**
     * Recycler view item holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton emailButton;


        public ViewHolder(View itemView) {
            super(itemView);
            // Both brand item layouts must contain a RadioButton with id user_one, or this cast
            // fails.
            this.emailButton = (RadioButton) itemView.findViewById(R.id.user_one);
        }
    }
}
