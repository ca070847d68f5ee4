/*
 * Shows the accounts saved for the current client so the user can pick one to sign in with, remove
 * entries, or sign in with another ID. onCreate loads the saved users for
 * VariableKeeper.currentClientID, shows a blocking progress dialog and asks UserServiceInfoFetcher
 * for their details. A non-empty result fills the users list behind SavedUsersAdapter; otherwise
 * control passes to LoginActivity and this activity finishes. The adapter gets the list through
 * getUserInfos and the Edit/Done state through isEditMode, while fetchToken and removeUser are the
 * public entry points for signing in as an entry or deleting it. The shape headers live in a
 * static field that startFromAppContext sets before launch, and they are passed to the adapter,
 * the sign-in flow and every LoginActivity start.
 */
package com.att.astb.lib.ui;


import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.login.SignInFlow;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.services.UserServiceInfoFetcher;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.astb.lib.util.ErrorTextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginSavedSelectionActivity extends BaseActivity {

    private static final String TAG = "LoginSavedSelectionActivity ";

    /**
     * Backing list for the adapter. showAccounts appends the fetched users to it, and removeUser
     * reloads it from storage. getUserInfos exposes this same instance.
     */
    private ArrayList<userLogonInfo> users = new ArrayList<>();

    private RecyclerView usersListView;

    private ImageView logoImageView;

    private ImageView backBtn;

    private View differentUser;

    private SavedUsersAdapter savedUsersAdapter;

    /**
     * Toggled by the Edit/Done button in showAccounts and read through isEditMode().
     */
    private boolean isEditMode = false;

    private static boolean launchedViaRestore = true;

    private String userID;

    private SDKLIB_LANGUAGE language = null;


    //It is used refreshing Token
    public ProgressDialog progressDialog = null;
    /**
     * Shown only while the first fetch in onCreate runs. It is dismissed in showAccounts,
     * onDestroy and finish.
     */
    public ProgressDialog initialProgressDialog;
    private Activity mActivity;
    /**
     * Static because the launch intent carries no extras, so the headers reach the new instance
     * only through this field.
     */
    private static ShapeSecurity shapeSecurity;

    private static Map<String, String> savedIdShapeHeaders;

    /**
     * Starts the LoginSavedSelectionActivity from the application context.
     *
     * @param shapeHeaders
     *            the shape header if shape is integrated.
     */
    public static void startFromAppContext(ShapeSecurity shapeHeaders) {
        // Assigned before startActivity so that onCreate of the new instance already sees the
        // headers.
        shapeSecurity = shapeHeaders;
        launchedViaRestore = false;
        Intent startLoginSelectionIntent = new Intent(SdkLoginInitializer.appContext, LoginSavedSelectionActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application context.
        startLoginSelectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkLoginInitializer.appContext.startActivity(startLoginSelectionIntent);
    }

    private TextView editTxt;

    private TextView usersHeader;

    private TextView headerSubTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // On a recreated instance, or when the SDK context is not set, this posts a finish event
        // and returns before setContentView, so none of the view fields get assigned.
        if (savedInstanceState != null || SdkLoginInitializer.appContext == null) {
            EventBus.getDefault().post(new FinishBaseActivityEvent());
            return;
        }
        // The DTV brand gets its own layout; every other brand uses the default one.
        setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ? R.layout.halo_login_selection_dtv_layout : R.layout.halo_login_selection_layout);
        if (language == null) {
            language = SystemUtil.getSdkLanguageOrDefault();
        }
        // Check Network Availability.
        if (!SystemUtil.isNetworkAvailable()) {
			String ermsg = ErrorTextProvider.getErrorMessage("600");
			showErrorDialog(ermsg);
			LogUtil.LogMe(TAG + "error_description: "+ ErrorTextProvider.getErrorDescription("600")+ " error_message: "+ermsg+" error_code: 600");
        }
        VariableKeeper.userID = userID;
        usersListView = (RecyclerView) findViewById(R.id.users_list);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        savedUsersAdapter = new SavedUsersAdapter(this, shapeSecurity);

        usersListView.setLayoutManager(new LinearLayoutManager(this));

        usersListView.setAdapter(savedUsersAdapter);
        editTxt = (TextView) findViewById(R.id.edit_btn);
        usersHeader = (TextView) findViewById(R.id.users_header);
        headerSubTitle = (TextView) findViewById(R.id.header_subtitle);
        logoImageView = (ImageView) findViewById(R.id.main_logo);
        differentUser = findViewById(R.id.different_user_txt);
        SystemUtil.setImageFromAssets(logoImageView, VariableKeeper.logoName, this);
        setUIAttributesFromBuildInXml();
        // Loads the users saved for the current client.
        savedUsers = SystemUtil.getUsersForClient(VariableKeeper.currentClientID);
        if (savedUsers.size() > 0) {
            initialProgressDialog = new ProgressDialog(this, R.style.DialogStyle);
            initialProgressDialog.setCancelable(false);
            initialProgressDialog.setMessage(getString(R.string.fetching_details));
            initialProgressDialog.show();
            // The callback decides the next screen. A non-empty list goes to showAccounts; null or
            // empty hands off to LoginActivity and finishes this activity.
            UserServiceInfoFetcher.fetchUserServiceInfo(savedUsers, false, false, new UserServiceInfoFetcher.UserServiceInfoCallback() {
                @Override
                public void onResponse(List<userLogonInfo> users, String error) {
                    if (users != null && users.size() > 0) {
                        showAccounts(users);
                    } else {
                        LoginActivity.startMe(LoginSavedSelectionActivity.this, null, false, false, false, false, false, false, null, false, null, shapeSecurity);
                        finish();
                    }
                }
            });
        } else {
            // No stored users means no fetch is made, and the user goes straight to the login
            // screen.
            LoginActivity.startMe(this, null, false, false, false, false, false, false, null, false, null, shapeSecurity);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time focus returns, the click guard in the adapter is cleared and the adapter is
        // reattached so every row is bound again.
        if (hasFocus) {
            savedUsersAdapter.isUserClicked = false;
            usersListView.setAdapter(savedUsersAdapter);
        }
    }

    /*
     * Shows a progress dialog and refreshes the token of the selected user.
     */
    public void fetchToken(userLogonInfo userInfo, String viewId) {
        // If called on the UI thread, runOnUiThread runs the Runnable at once, so progressDialog
        // is assigned before it is read below. From any other thread the Runnable is only queued.
        // Exceptions from posting are swallowed.
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    progressDialog = new ProgressDialog(LoginSavedSelectionActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.fetching_details));
                    progressDialog.show();
                }
            });
        } catch (Exception e) {
            //
        }
        // The chosen user becomes the global current user before sign-in starts.
        VariableKeeper.userID = userInfo.getUserid();
        SignInFlow refreshTask = new SignInFlow(SdkLoginInitializer.appContext, viewId, "Login ID Link to Profile");
        String userid = userInfo.getUserid();
        String currentClientID = VariableKeeper.currentClientID;
        // The sign-in uses the stored refresh token, so getToken() must be non-null for the
        // selected entry.
        String refreshToken = userInfo.getToken().getRefresh_token();
        ProgressDialog currentProgressDialog = progressDialog;
        refreshTask.activity = this;
        // The flow receives the dialog only when one exists, so it can manage that dialog.
        if (currentProgressDialog != null) {
            refreshTask.progressDialog = currentProgressDialog;
        }
        refreshTask.signIn(userid, currentClientID, refreshToken, true, shapeSecurity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same reset as in onWindowFocusChanged, so rows can be tapped again after returning from
        // another screen.
        savedUsersAdapter.isUserClicked = false;
        usersListView.setAdapter(savedUsersAdapter);
        // A page view is tracked only when saved users exist and the metrics ID is non-empty.
        if (savedUsers != null && savedUsers.size() > 0 && !"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/multipleids", "Common Login Multiple ID Pg", "", language.toString());
        }
    }

    /*
     * Remove User.
     */
    public void removeUser(userLogonInfo removeUser) {
        // After logout, the list is rebuilt from storage instead of having the entry dropped
        // locally, so users matches what remains saved.
        SystemUtil.logoutUser(removeUser.getUserid(), null);
        ArrayList<userLogonInfo> currentUsers = SystemUtil.getUsersForClient(VariableKeeper.currentClientID);
        users.clear();
        users.addAll(currentUsers);
        savedUsersAdapter.notifyDataSetChanged();
        // Removing the last account sends the user to the login screen. Otherwise the removal and
        // a fresh view of the multiple-ID page are tracked.
        if (users.size() == 0) {
            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Remove", "Body");
            }
            LoginActivity.startMe(this, null, false, false, false, false, false, false, null, false, null, shapeSecurity);
            finish();
        } else {
            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/multipleids", "Remove", "Body");
                SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/multipleids", "Common Login Multiple ID Pg", "", SystemUtil.getSdkLanguageOrDefault().toString());
            }
        }
    }

    /*
     * Add User button click.
     */
    private void addUserButtonClick() {
        // The seventh argument is true only when the client enabled two-factor, no auth progress
        // token is held, and EAP_AUTH or SNAP is among the methods. For example, two-factor on
        // with an empty token and SNAP allowed gives true, and any one failing condition gives
        // false.
        LoginActivity.startMe(this, null, true, false, false, false, false,
                VariableKeeper.hasClientSetTwoFactorToEnabled && TextUtils.isEmpty(VariableKeeper.authProgressToken)
                && (SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.EAP_AUTH) || SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.SNAP)),
                null, false, null, shapeSecurity);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        try {
            // Does nothing once the activity is gone, and any exception from dismissing is
            // swallowed. Only the initial dialog is handled here; finish also covers
            // progressDialog.
            if (mActivity == null || mActivity.isDestroyed()) {
                return;
            }
            if (initialProgressDialog != null && initialProgressDialog.isShowing()) {
                initialProgressDialog.dismiss();
            }
        } catch (Exception e) {
            //
        }
    }

    /**
     * Compares two strings ignoring case.
     * @param str1 - str1
     * @param str2 - str2
     * @return boolean
     */
    private boolean isEqual(String str1, String str2) {

        // Comparison ignores case. str1 must be non-null, while a null str2 simply gives false.
        boolean isEqual = false;
        if (str1.equalsIgnoreCase(str2)) {
            isEqual = true;
        }
        return isEqual;
    }

    private void setUIAttributesFromBuildInXml() {
        // Subtitle text and back-button visibility come from values held in VariableKeeper.
        headerSubTitle.setText(VariableKeeper.loginLabel);
        if (VariableKeeper.isBackKeyEnabledOnSavedPage)
            backBtn.setVisibility(View.VISIBLE);
        else
            backBtn.setVisibility(View.GONE);
    }

    public ArrayList<userLogonInfo> savedUsers;

    /**
     * Shows the available Accounts.
     * @param savedUsers
     */
    private void showAccounts(List<userLogonInfo> savedUsers) {
        // Appends rather than replaces, so the list holds duplicates if this runs more than once.
        users.addAll(savedUsers);
        dismissProgressDialog();
        usersHeader.setVisibility(View.VISIBLE);
        differentUser.setVisibility(View.VISIBLE);
        editTxt.setVisibility(View.VISIBLE);
        // Posted through runOnUiThread so the adapter refresh always happens on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                savedUsersAdapter.notifyDataSetChanged();
            }
        });

        editTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mode is read from the button's current label. Showing "done" means leave
                // edit mode, hide add_user and show the different-user link; any other label
                // enters edit mode and does the reverse.
                if (editTxt.getText().toString().equalsIgnoreCase(getResources().getString(R.string.done))) {
                    isEditMode = false;
                    editTxt.setText(getResources().getString(R.string.edit));
                    differentUser.setVisibility(View.VISIBLE);
                    findViewById(R.id.add_user).setVisibility(View.GONE);
                    usersHeader.setText(getResources().getString(R.string.select_userid));
                    if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                        SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/multipleids", "Done", "Body");
                    }
                } else {
                    isEditMode = true;
                    usersHeader.setText(getResources().getString(R.string.edit_userid));
                    editTxt.setText(getResources().getString(R.string.done));
                    findViewById(R.id.add_user).setVisibility(View.VISIBLE);
                    differentUser.setVisibility(View.GONE);
                    if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                        SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/multipleids", "Edit", "Body");
                    }
                }
                // Rows are redrawn so the adapter can render them for the new mode.
                savedUsersAdapter.notifyDataSetChanged();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the cancel event is sent as well.
                onBackPressed();
            }
        });
        differentUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This and the add_user handler both open the add-user login. They differ only in
                // the tracked link label.
                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Use different user ID", "Body");
                    SSAFMetricsProvider.getInstance().setPreviousPageUrl("/halocsdk/virtual/login/multipleids");
                }
                addUserButtonClick();
            }
        });

        findViewById(R.id.add_user).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Add user ID", "Body");
                    SSAFMetricsProvider.getInstance().setPreviousPageUrl("/halocsdk/virtual/login/multipleids");
                }
                addUserButtonClick();
            }
        });
    }

    @Override
    public void finish() {
        // Both dialogs are closed on every finish path, including the fetch callback and
        // removeUser.
        if (initialProgressDialog != null) {
            SystemUtil.dismissDialogSafely(LoginSavedSelectionActivity.this, initialProgressDialog);
        }
        if (progressDialog != null) {
            SystemUtil.dismissDialogSafely(LoginSavedSelectionActivity.this, progressDialog);
        }
        super.finish();
    }

    /**
     * Returns the live list, so any change made by the caller also changes what the adapter shows.
     */
    public ArrayList<userLogonInfo> getUserInfos() {
        return users;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the cancel event is sent so the SDK caller learns the
        // flow was abandoned.
        super.onBackPressed();
        SystemUtil.sendCancelEvent();
    }

}
