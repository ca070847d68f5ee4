/*
 * Lists the saved logins held by LoginSavedSelectionActivity and starts sign-in or removal for the
 * chosen one. Each row shows the user id, given a collision label or stripped of its dummy domain,
 * and a subtitle of friendly service and group names. Those names come from the stored
 * service-info JSON or, failing that, from the saved ID token, and are mapped through
 * RemoteConfigLoader. In edit mode a row's remove button opens a confirm dialog; otherwise a tap
 * checks the network, reloads the stored record, and then shows a biometric prompt, fetches a
 * token through the activity, or opens the re-login screen. The adapter reads the activity's list
 * on every call and shares the ShapeSecurity object through a static field.
 */
package com.att.astb.lib.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.login.biometric.BiometricHelper;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.astb.lib.util.SystemUtil;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.halox.HaloCHotUpdate.utils.RemoteJsonGroupConfig;
import com.att.halox.HaloCHotUpdate.utils.RemoteJsonServiceConfig;
import com.att.halox.common.beans.AccountTypes;
import com.att.astb.lib.util.ErrorTextProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom adapter to populate selectable list data.
 */

class SavedUsersAdapter extends RecyclerView.Adapter<SavedUsersAdapter.ViewHolder> {
    private static final String TAG = "SavedUsersAdapter: ";
    /**
     * Static, so each new adapter overwrites it for every instance; it is only passed on to
     * ReloginUI when a re-login screen opens.
     */
    private static ShapeSecurity shapeSecurity;
    /**
     * This and progressDialog are replaced each time displayRemoveAlert runs, so they refer to the
     * most recent remove dialog.
     */
    public AlertDialog alertDialog;
    public ProgressDialog progressDialog;
    private LoginSavedSelectionActivity loginSavedSelectionActivityRef;
    /**
     * Set in processSavedUserInfo to the stored record and read again when biometric
     * authentication succeeds, so the token fetch uses that record.
     */
    private userLogonInfo selectedUser = null;
    /**
     * Set on the first row tap outside edit mode and never cleared in this class, so later taps on
     * any row are ignored until other code resets it.
     */
    public boolean isUserClicked = false;


    /**
     * Constructor with the owning activity and the shape security object
     *
     * @param loginSavedSelectionActivity
     * @param shapeSecurityObj
     */
    public SavedUsersAdapter(LoginSavedSelectionActivity loginSavedSelectionActivity, ShapeSecurity shapeSecurityObj) {
        loginSavedSelectionActivityRef = loginSavedSelectionActivity;
        SavedUsersAdapter.shapeSecurity = shapeSecurityObj;
    }

    /**
     * Inflates the item layout for the current brand
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem;
        if (SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV))
            listItem = layoutInflater.inflate(R.layout.halo_saved_id_view_dtv, parent, false);
        else
            listItem = layoutInflater.inflate(R.layout.halo_saved_id_view, parent, false);
        return new ViewHolder(listItem);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        userLogonInfo myListData;
        // Rows are read from the activity's list on every bind, so position must be valid for that
        // list as it is now.
        myListData = loginSavedSelectionActivityRef.getUserInfos().get(position);

        String id_token = myListData.getId_token();
        // Static flag overwritten by every bind, so after scrolling it holds the value of the last
        // row bound.
        VariableKeeper.isFromIDCollision = myListData.isFromIDCollision();
        String friendlyNameStr = "";
        try {
            ArrayList<String> servicesNameList = new ArrayList<String>();
            // The stored service-info JSON is tried first. If it is missing or blank, or yields no
            // names, the names come from the ID token instead.
            if (myListData.getTempServiceInfoHolder() != null && myListData.getTempServiceInfoHolder().trim().length() > 0) {
                servicesNameList = parseServiceInfo(myListData);
                if (servicesNameList.size() == 0) {
                    servicesNameList = parseIdToken(id_token);
                }
            } else {
                servicesNameList = parseIdToken(id_token);
            }
            //handled for ID Collision
            if (myListData.isFromIDCollision()) {
                if (myListData.getTempServiceInfoHolder() != null && myListData.getTempServiceInfoHolder().trim().length() > 0) {
                    servicesNameList = parseServiceInfo(myListData);
                    if (servicesNameList.size() == 0) {
                        servicesNameList = parseIdToken(id_token);
                    }
                } else {
                    servicesNameList = parseIdToken(id_token);
                }
            }
            // Names are joined with a spaced bullet: ["Wireless", "Internet"] becomes "Wireless •
            // Internet". An empty list leaves the string empty.
            for (String serviceName : servicesNameList) {
                if (friendlyNameStr.trim().length() > 0)
                    friendlyNameStr = friendlyNameStr + " " + "\u2022" + " ";
                friendlyNameStr = friendlyNameStr + serviceName;
            }
        } catch (Exception e) {
            LogUtil.LogMe("Error reading json: " + e.getLocalizedMessage());
        }
        // A blank subtitle is set to GONE so it takes no room in the row.
        if (friendlyNameStr.trim().equalsIgnoreCase("")) {
            holder.subTitle.setVisibility(View.GONE);
        } else {
            holder.subTitle.setVisibility(View.VISIBLE);
        }
        holder.subTitle.setText(friendlyNameStr);

        String userName;
        // Collision entries get a labelled id from displayPrefixUserIDForCollision; other entries
        // only lose their dummy domain.
        if (myListData.isFromIDCollision()) {
            userName = displayPrefixUserIDForCollision(myListData.getUserid());
            holder.mainTitle.setText(userName);
        } else {
            userName = AccountTypes.removeDummyUserIdDomain(myListData.getUserid());
            holder.mainTitle.setText(userName);
        }

        // Edit mode swaps the go arrow for the remove button, and the row tap handler below does
        // nothing while it lasts.
        if (loginSavedSelectionActivityRef.isEditMode()) {
            holder.removeBtn.setVisibility(View.VISIBLE);
            holder.goBtn.setVisibility(View.GONE);
        } else {
            holder.removeBtn.setVisibility(View.GONE);
            holder.goBtn.setVisibility(View.VISIBLE);
        }

        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loginSavedSelectionActivityRef.isEditMode()) {
                    // The flag and the disabled row stop a second selection while the first one is
                    // being processed.
                    if (isUserClicked) return;
                    isUserClicked = true;
                    holder.itemView.setEnabled(false);
                    holder.rlMain.setClickable(false);
                    userLogonInfo myListData;
                    // The row is looked up by its current adapter position at click time, not the
                    // position captured at bind. Inserts or removals made since binding therefore
                    // still resolve to the row tapped.
                    myListData = loginSavedSelectionActivityRef.getUserInfos().get(holder.getAdapterPosition());
                    processSavedUserInfo(myListData);
                    LogUtil.LogMe(TAG + "User Selection Event Tracking : " + holder.subTitle.getText().toString());
                }
            }
        });

        holder.removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLogonInfo myListData;
                // Uses the same current-position lookup as the row tap, so removal targets the
                // entry this holder now shows.
                myListData = loginSavedSelectionActivityRef.getUserInfos().get(holder.getAdapterPosition());
                displayRemoveAlert(myListData);
            }
        });

    }

    /**
     * Decodes the JWT payload of the ID token and collects friendly names from its titanSvcLst and
     * usergroups claims, in that order. A null token, or the literal string "null", gives an empty
     * list.
     */
    private ArrayList<String> parseIdToken(String id_token) {
        ArrayList<String> servicesNameList = new ArrayList<>();
        try {
            if (id_token != null && !id_token.equals("null")) {
                JSONObject jsonObject = SystemUtil.decodeJwtPayload(id_token);
                try {
                    // getString throws JSONException when the key is absent, so each claim has its
                    // own try block and a missing titanSvcLst still lets usergroups be read.
                    if (jsonObject.getString("titanSvcLst") != null) {
                        String titanServicesStr = jsonObject.getString("titanSvcLst");
                        // The claim holds a JSON document as a string, so it is parsed a second
                        // time before its titanSvc array is read.
                        JSONObject lstObject = new JSONObject(titanServicesStr);
                        servicesNameList = getTitanFriendlyNames(lstObject, servicesNameList);
                    }
                } catch (org.json.JSONException e) {
                    LogUtil.LogMe("Error reading json: " + e.getLocalizedMessage());
                }

                try {
                    if (jsonObject.getString("usergroups") != null) {
                        String groupServicesStr = jsonObject.getString("usergroups");
                        // usergroups is comma-separated; each part is trimmed before lookup in
                        // getGroupFriendlyNames.
                        String[] groupsArray = groupServicesStr.split(",");
                        servicesNameList = getGroupFriendlyNames(groupsArray, servicesNameList);
                    }
                } catch (org.json.JSONException e) {
                    LogUtil.LogMe("Error reading json: " + e.getLocalizedMessage());
                }

            }
        } catch (Exception e) {
            LogUtil.LogMe("Error reading json: " + e.getLocalizedMessage());
        }
        return servicesNameList;
    }

    /**
     * Reads the stored service-info JSON, an object keyed by the value of
     * getTempRefreshTokenHolder, and collects names from that entry's comma-separated titanSvcList
     * and userGroups strings. A missing entry or unparsable JSON gives an empty list, so
     * onBindViewHolder falls back to the ID token.
     */
    private ArrayList<String> parseServiceInfo(userLogonInfo myListData) {
        ArrayList<String> servicesNameList = new ArrayList<>();
        try {
            JSONObject allServiceObj = new JSONObject(myListData.getTempServiceInfoHolder());
            JSONObject serviceObj = allServiceObj.getJSONObject(myListData.getTempRefreshTokenHolder());
            try {
                // These keys (titanSvcList, userGroups) are spelled differently from the token
                // claims (titanSvcLst, usergroups). Each has its own try block so one missing key
                // does not skip the other.
                if (serviceObj.getString("titanSvcList") != null) {
                    String titanServicesStr = serviceObj.getString("titanSvcList");
                    String[] strArray = titanServicesStr.split(",");
                    servicesNameList = getTitanFriendlyNames(strArray, servicesNameList);
                }
            } catch (JSONException e) {
                LogUtil.LogMe("Error reading json: " + e.getLocalizedMessage());
            }
            try {

                if (serviceObj.getString("userGroups") != null) {
                    String groupServicesStr = serviceObj.getString("userGroups");
                    String[] groupsArray = groupServicesStr.split(",");
                    servicesNameList = getGroupFriendlyNames(groupsArray, servicesNameList);
                }
            } catch (org.json.JSONException e) {
                LogUtil.LogMe("Error reading json: " + e.getLocalizedMessage());
            }

        } catch (Exception e) {
            LogUtil.LogMe("Error reading json: " + e.getLocalizedMessage());
        }
        return servicesNameList;
    }

    /**
     * Looks up each trimmed service code through a new RemoteConfigLoader and appends its friendly
     * name to the given list, which is changed in place and returned. Blank names and names
     * already present are skipped. For codes "a, b, a" mapping to "Wireless", "" and "Wireless",
     * the list gains only "Wireless".
     */
    private ArrayList<String> getTitanFriendlyNames(String[] serviceArray,
                                                    ArrayList<String> servicesNameList) {
        for (String service : serviceArray) {

            RemoteConfigLoader remoteConfigLoader = new RemoteConfigLoader();
            RemoteJsonServiceConfig remoteJsonFriendlyNameObj = remoteConfigLoader
                    .LoadServiceFriendlyNameFromService(service.trim(), loginSavedSelectionActivityRef);
            // Empty when no friendly name mapping exists
            String friendlyName = remoteJsonFriendlyNameObj != null ? remoteJsonFriendlyNameObj.getServiceFriendlyName() : "";

            if (friendlyName.trim().length() > 0 && !servicesNameList.contains(friendlyName)) {
                servicesNameList.add(friendlyName);
            }

        }

        return servicesNameList;
    }

    /**
     * Only the first element of the titanSvc array is used; its svcList is split on commas and
     * mapped as above. An empty array or a missing key leaves the list unchanged.
     */
    private ArrayList<String> getTitanFriendlyNames(JSONObject lstObject,
                                                    ArrayList<String> servicesNameList) {
        try {
            JSONArray jsonArray = lstObject.getJSONArray("titanSvc");
            if (jsonArray.length() > 0) {
                JSONObject svcObj = jsonArray.getJSONObject(0);
                String svcListStr = svcObj.getString("svcList");
                String[] serviceArray = svcListStr.split(",");
                servicesNameList = getTitanFriendlyNames(serviceArray, servicesNameList);

            }
        } catch (Exception e) {
            LogUtil.LogMe("Error reading json: " + e.getLocalizedMessage());
        }
        return servicesNameList;
    }

    /**
     * Works like the String[] getTitanFriendlyNames, with the same trimming, blank skipping and
     * de-duplication, so group names follow any service names already in the list.
     */
    private ArrayList<String> getGroupFriendlyNames(String[] groupArray,
                                                    ArrayList<String> servicesNameList) {
        for (String groupName : groupArray) {

            RemoteConfigLoader remoteConfigLoader = new RemoteConfigLoader();
            RemoteJsonGroupConfig jsonGroupObj = remoteConfigLoader
                    .LoadGroupFriendlyNameFromGroup(groupName.trim(), loginSavedSelectionActivityRef);
            // Empty when no friendly name mapping exists
            String friendlyName = jsonGroupObj != null ? jsonGroupObj.getGroupFriendlyName() : "";
            if (friendlyName.trim().length() > 0 && !servicesNameList.contains(friendlyName))
                servicesNameList.add(friendlyName);

        }

        return servicesNameList;
    }

    @Override
    public int getItemCount() {
        // Counts the activity's list directly, the same list onBindViewHolder reads, so both agree
        // on the data.
        return loginSavedSelectionActivityRef.getUserInfos().size();
    }


    /**
     * Both brand layouts must provide main_title, sub_title, remove_btn, go_btn and rlMain with
     * these view types, or the casts or later calls on the fields fail.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mainTitle, subTitle, removeBtn;
        private ImageView goBtn;
        private RelativeLayout rlMain;


        public ViewHolder(View itemView) {
            super(itemView);
            this.mainTitle = (TextView) itemView.findViewById(R.id.main_title);
            this.subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            this.removeBtn = (TextView) itemView.findViewById(R.id.remove_btn);
            this.goBtn = (ImageView) itemView.findViewById(R.id.go_btn);
            this.rlMain = (RelativeLayout) itemView.findViewById(R.id.rlMain);
        }
    }

    /**
     * Builds and shows a confirm dialog for removing one saved user. The message puts the id,
     * stripped of its dummy domain, between the prefix and postfix strings. Cancel dismisses both
     * dialogs. Remove shows a wait message, then asks the activity to remove the stored record for
     * that id.
     */
    private void displayRemoveAlert(final userLogonInfo myListData) {
        //setup alert builder
        ViewGroup viewGroup = loginSavedSelectionActivityRef.findViewById(
                android.R.id.content
        );
        // The content view is passed only as parent for layout parameters; attachToRoot is false,
        // so the dialog view is not added to the activity.
        View dialogView;
        if (SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV))
            dialogView = LayoutInflater.from(loginSavedSelectionActivityRef).inflate(R.layout.halo_remove_user_alert_view_dtv, viewGroup, false);
        else
            dialogView = LayoutInflater.from(loginSavedSelectionActivityRef).inflate(R.layout.halo_remove_user_alert_view, viewGroup, false);

        TextView messageTextView = dialogView.findViewById(R.id.message_txt);
        messageTextView.setText(loginSavedSelectionActivityRef.getResources().getString(R.string.remove_dialog_prefix) + " " + AccountTypes.removeDummyUserIdDomain(myListData.getUserid()) + " " + loginSavedSelectionActivityRef.getResources().getString(R.string.remove_dialog_postfix));


        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(loginSavedSelectionActivityRef, R.style.DialogStyle);

        alertDialogBuilder.setView(dialogView);
        // A new progress dialog is made for each alert, and it is not cancellable, so the back key
        // cannot close it while removal is pending.
        progressDialog = new ProgressDialog(loginSavedSelectionActivityRef);
        progressDialog.setCancelable(false);

        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/removeid/modal", "Remove", "Body");
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/removeid/modal", "Common Login Remove ID Modal Pg", "", SystemUtil.getSdkLanguageOrDefault().toString());
        }
        alertDialog = alertDialogBuilder.create();

        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals("")) {
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/multipleids", "Cancel", "Body");
                    SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/multipleids", "Common Login Multiple ID Pg", "", SystemUtil.getSdkLanguageOrDefault().toString());
                }
                progressDialog.dismiss();
                alertDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.remove_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.setMessage(loginSavedSelectionActivityRef.getResources().
                        getString(R.string.please_wait_msg));
                progressDialog.show();
                // The Handler uses the current thread's looper. Posting the removal 25 ms later
                // returns to the message loop first, so the progress dialog can appear before
                // removeUser runs.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The record is reloaded by user id through SystemUtil instead of passing
                        // the list item.
                        loginSavedSelectionActivityRef.removeUser(SystemUtil.getUserLogonInfo(myListData.getUserid()));
                        progressDialog.dismiss();
                        alertDialog.dismiss();
                    }
                }, 25);
            }
        });
        alertDialog.show();

    }

    /**
     * Handles the selection of a saved user ID
     *
     * @param myListData
     */
    private void processSavedUserInfo(userLogonInfo myListData) {

        // With no network an error dialog with code 600 is shown and no login starts. Otherwise
        // the stored record for the id replaces the list item; if no record is stored, nothing
        // further happens.
        if (!SystemUtil.isNetworkAvailable()) {
            loginSavedSelectionActivityRef.showErrorDialog(ErrorTextProvider.getErrorMessage("600"));
            LogUtil.LogMe(TAG + "error_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: 600");
        } else {
            selectedUser = myListData;
            userLogonInfo myLocalObj = SystemUtil.getUserLogonInfo(selectedUser.getUserid());
            if (myLocalObj != null) {
                selectedUser = myLocalObj;
                loginOrShowBiometric(selectedUser);
            }
        }
    }

    /**
     * Method which shows biometric screen if applicable else proceeds to refresh token call
     *
     * @param myListData
     */
    private void loginOrShowBiometric(userLogonInfo myListData) {
        // The chosen id is stored in VariableKeeper before branching. A remembered session with a
        // refresh token and no forced login goes to biometric if the device is ready, else
        // straight to fetchToken tagged User_SavedPassword. Any other case opens the re-login
        // screen for that id.
        VariableKeeper.userID = myListData.getUserid();
        if (myListData.getToken().getRefresh_token() != null &&
                myListData.isKeepMeSignedIn() && !VariableKeeper.isForceLoginUser) {
            if (myListData.isKeepMeSignedIn()
                    && BiometricHelper.isBiometricLoginReady(SdkLoginInitializer.appContext)) {
                SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/myatttouchid/modal", "Login ID Link to Profile", "Body");
                showBiometricForLogin(myListData);
            } else {
                loginSavedSelectionActivityRef.fetchToken(myListData, "User_SavedPassword");
            }
        } else {
            SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/stepuplogin", "Login ID Link to Profile", "Body");
            SSAFMetricsProvider.getInstance().setPreviousPageUrl("/halocsdk/virtual/login/multipleids");
            ReloginUI.showReLoginScreenAfterIdSelection(myListData.getUserid(),
                    SdkLoginInitializer.appContext, false, shapeSecurity
            );
        }
    }

    /**
     * Shows biometric popup
     */
    private void showBiometricForLogin(userLogonInfo myListData) {
        userLogonInfo userInfo = myListData;
        BiometricHelper.showBiometricPrompt(
                loginSavedSelectionActivityRef,
                new BiometricHelper.BiometricCallback() {

                    // The re-login screen opens at most once per prompt, even if the error
                    // callback fires again.
                    public boolean bioPromptDismissed = false;

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        if (!bioPromptDismissed) {
                            bioPromptDismissed = true;
                            ReloginUI.showReLoginScreenAfterIdSelection(
                                    userInfo.getUserid(), SdkLoginInitializer.appContext, false, shapeSecurity
                            );
                        }
                    }

                    @Override
                    public void onAuthenticationSuccessful(BiometricPrompt.AuthenticationResult authResult) {
                        String typeOfAuth = "User_TouchID";
                        // A device credential result is reported as User_Passcode; a biometric
                        // result, or a null result, stays User_TouchID.
                        if (authResult != null && authResult.getAuthenticationType() == BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL) {
                            typeOfAuth = "User_Passcode";
                        }
                        // Uses the selectedUser field, which processSavedUserInfo set to the same
                        // record passed in here.
                        loginSavedSelectionActivityRef.fetchToken(selectedUser, typeOfAuth);
                    }
                });
    }

    /**
     * Builds the title of an ID-collision row from the id's suffix, so "abc@dtv" becomes
     * "Satellite TV - abc". The userGroups preference matters only when no known suffix matches: a
     * value containing PREPAID then adds a prepaid label, otherwise the id is shown unchanged.
     */
    private String displayPrefixUserIDForCollision(String userId) {
        String userGroup = "";
        try {
            SharedPreferences myUserUniquePrefSettings = SystemUtil.getUserPreferences(userId);
            if (myUserUniquePrefSettings != null) {
                userGroup = myUserUniquePrefSettings.getString("userGroups", null);
            }
        } catch (Exception e) {
            LogUtil.LogMe(e.getMessage());
            // A SecurityException while reading the user's preferences removes that stored user
            // through SystemUtil; the title is still built, with no group.
            if (e instanceof SecurityException) {
                SystemUtil.removeUser(userId);
            }
        }
        String userIdToDisplayInBlocker = "";
        if (userId.contains("@slid.dum"))
            userIdToDisplayInBlocker = "Carrier - " + userId.replace("@slid.dum", "");
        else if (userId.contains("@carrier.example"))
            userIdToDisplayInBlocker = "Carrier - " + userId.replace("@carrier.example", "");
        else if (userId.contains("@dtv"))
            userIdToDisplayInBlocker = "Satellite TV - " + userId.replace("@dtv", "");
        else {
            if (userGroup != null && userGroup.contains("PREPAID"))
                userIdToDisplayInBlocker = "Carrier Prepaid - " + userId;
            else
                userIdToDisplayInBlocker = userId;
        }
        return userIdToDisplayInBlocker;
    }

}
