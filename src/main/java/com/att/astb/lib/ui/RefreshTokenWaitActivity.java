/*
 * Shows a non-cancelable progress dialog while SystemUtil.autoSignIn signs in the user passed in
 * the intent's "userInfo" extra. On a fresh start with an app context, a present user starts the
 * sign-in and a missing user sends a 500 error response. A restored instance, or a missing app
 * context, only posts a finish event. finish dismisses the dialog before closing.
 */
package com.att.astb.lib.ui;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.ErrorTextProvider;

import org.greenrobot.eventbus.EventBus;

public class RefreshTokenWaitActivity extends BaseActivity {
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance or a missing appContext never starts the sign-in again.
        if (savedInstanceState == null && SdkLoginInitializer.appContext != null) {
            userLogonInfo user = (userLogonInfo) getIntent().getExtras().getSerializable("userInfo");

            if (user != null) {
                progressDialog = new ProgressDialog(this, R.style.DialogStyle);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.fetching_details));
                progressDialog.show();
                SystemUtil.autoSignIn(this, progressDialog, user, "User_SavedPassword");
            } else {
                SystemUtil.sendErrorResponse("500", ErrorTextProvider.getErrorMessage("500"));
            }
        } else {
            EventBus.getDefault().post(new FinishBaseActivityEvent());
        }
    }

    @Override
    public void finish() {

        // progressDialog stays null when no sign-in was started, so there is nothing to dismiss.
        if (progressDialog != null) {
            SystemUtil.dismissDialogSafely(this, progressDialog);
        }
        super.finish();
    }
}
