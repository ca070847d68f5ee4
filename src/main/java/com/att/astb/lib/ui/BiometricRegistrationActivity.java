/*
 * Screen that offers fingerprint sign-in after login. onCreate picks a layout by brand, reads the
 * savePassword extra and wires the buttons in ConfigureUI. Continue either opens the biometric
 * prompt directly or first shows a bottom dialog that also offers to save the password. A
 * successful prompt stores the accepted status in the "BiometricTagHaloC" preferences and returns
 * RESULT_OK. Skip stores the declined status and returns RESULT_CANCELED. Both results carry
 * isRefreshTokenNeeded. Analytics calls run only when getAdobe_MCID returns a non-empty string.
 */
package com.att.astb.lib.ui;


import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.login.biometric.BiometricAuthStatus;
import com.att.astb.lib.login.biometric.BiometricHelper;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;

import org.greenrobot.eventbus.EventBus;

public class BiometricRegistrationActivity extends BaseActivity {
    private LinearLayout biometricRootView;
    /**
     * Starts from the intent extra and is set to true once the dialog is accepted; it chooses
     * which path the continue button takes.
     */
    private Boolean savePassword;
    public Activity mActivity;
    /**
     * Set only by the dialog's accept button; the success callback reads it to decide
     * isRefreshTokenNeeded.
     */
    private Boolean isSavePasswordEnabled = false;
    /**
     * Sent back to the caller in the result intent by dismissActivity.
     */
    private Boolean isRefreshTokenNeeded = false;
    private SDKLIB_LANGUAGE language = null;
    /**
     * Holds the latest save-password dialog so that finish can dismiss it.
     */
    public Dialog dialog;
    private ImageView logoImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //if restored from a saved state or the app context is not set, do not proceed
        if (savedInstanceState != null || SdkLoginInitializer.appContext == null) {
            // super.onCreate has already registered this activity, so the posted event finishes it
            // along with every other registered BaseActivity. The return skips the layout setup,
            // which leaves the view fields null.
            EventBus.getDefault().post(new FinishBaseActivityEvent());
            return;
        }
        // Based on configuration, loading different Views( elements)
        if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)){
            setContentView(R.layout.halo_biometric_dtv_layout);
        }else{
            setContentView(R.layout.halo_biometric_layout);
        }
        mActivity=this;

        Intent intent = getIntent();
        savePassword = intent.getBooleanExtra("savePassword",false);
        ConfigureUI();
        // language is assigned only here. It must be set before showTouchIdDialog calls
        // language.toString().
        if(language == null) {
            language = SystemUtil.getSdkLanguageOrDefault();
        }
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/setuptouchid", "Common Login Set Up Touch ID Pg","",language.toString());
        }
    }

    private void ConfigureUI(){
        biometricRootView = findViewById(R.id.biometric_root_view);

        Button continueButton = findViewById(R.id.enable_touch_id);
        TextView skipTextView = findViewById(R.id.skip);
        TextView bioRegText = findViewById(R.id.bio_reg_text);
        logoImageView = findViewById(R.id.main_logo);
        SystemUtil.setImageFromAssets(logoImageView, VariableKeeper.logoName, BiometricRegistrationActivity.this);

        if(bioRegText!=null){
            bioRegText.setText(
                    getString(R.string.biometric_text_1)
                            + " " + VariableKeeper.loginTitle
                            + " " +  getString(R.string.biometric_text_2));
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With savePassword already true, the prompt opens at once. Otherwise the user
                // first sees the dialog, and its accept button leads to the same prompt.
                if( savePassword ) {
                    if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                        SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/myatttouchid/modal","Enable fingerprint sign in","Body");
                    }
                    showBiometricForRegistration();
                } else {
                    if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                        SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/touchidandsavepassword/modal", "Enable fingerprint sign in", "Body");
                    }
                    showTouchIdDialog();
                }
            }

        });

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login","Skip","Body");
                }
                doSkip();
            }
        });
    }

    private void showTouchIdDialog() {
        if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/touchidandsavepassword/modal", "Common Login Touch ID and Save Password Modal Pg", "", language.toString());
        }

        // A new dialog is built on each call, and the field then points to the latest one.
        dialog = new Dialog(mActivity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
            dialog.setContentView(R.layout.halo_save_password_modal_dtv);
        }else{
        dialog.setContentView(R.layout.halo_save_password_modal);
    }
        //setting window gravity and size
            if(window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // BOTTOM and FILL_HORIZONTAL are bit flags with no shared bits, so adding them
                // equals OR-ing them. The result is a full-width dialog anchored at the bottom.
                window.setGravity(Gravity.BOTTOM + Gravity.FILL_HORIZONTAL);
            }

            // Dims the screen behind the dialog to 40%. The accept, not-now and cancel paths each
            // set the alpha back to 1.
            biometricRootView.setAlpha(.40f);
            (dialog.findViewById(R.id.touch_id_modal_text)).setVisibility(View.VISIBLE);
            ((TextView)dialog.findViewById(R.id.save_password_details_title)).setText(R.string.biometric_save_password_title);

            final TextView notNow = dialog.findViewById(R.id.not_now_btn);
            Button gotIt = dialog.findViewById(R.id.got_it_btn);
            gotIt.setText(R.string.save_password_biometric_btn);

            gotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                        SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/myatttouchid/modal","Save password and fingerprint", "Body");
                    }
                    // Both flags are set so that a later successful prompt asks the caller for a
                    // token refresh.
                    isSavePasswordEnabled = true;
                    savePassword = true;
                    biometricRootView.setAlpha(1);
                    SystemUtil.dismissDialogSafely(BiometricRegistrationActivity.this, dialog);
                    showBiometricForRegistration();
                }
            });

            notNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                        SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/setuptouchid","Not now","Body");
                    }
                    biometricRootView.setAlpha(1);
                    // Closes only the dialog. The activity stays open so the user can still
                    // continue or skip.
                    dialog.dismiss();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    biometricRootView.setAlpha(1);
                    dialog.dismiss();
                }
            });

            dialog.show();
    }

    private void doSkip() {
        BiometricAuthStatus authStatus = BiometricAuthStatus.DECLINED;

        // Same preferences and key as the success path. The skip writes the DECLINED label, and
        // apply() saves it in the background.
        SharedPreferences settings = getSharedPreferences("BiometricTagHaloC", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("BiometricItemTag", authStatus.getLabel());
        editor.apply();

        dismissActivity(RESULT_CANCELED);
    }

    /**
     * Every exit through here returns isRefreshTokenNeeded with the given result code. finish then
     * dismisses any open dialogs.
     */
    private void dismissActivity( int resultCode ) {
        Intent intent = new Intent();
        intent.putExtra("isRefreshTokenNeeded", isRefreshTokenNeeded);
        setResult(resultCode,intent);
        finish();
    }

    private void showBiometricForRegistration() {
        BiometricHelper.showBiometricPrompt(this, new BiometricHelper.BiometricCallback() {
            @Override
            public void onAuthenticationSuccessful(BiometricPrompt.AuthenticationResult authResult) {
                BiometricAuthStatus authStatus = BiometricAuthStatus.ACCECPTED;
                Context mContext =  BiometricRegistrationActivity.this;
                if(mContext != null) {
                    SharedPreferences settings = mContext.getSharedPreferences("BiometricTagHaloC", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("BiometricItemTag", authStatus.getLabel());
                    editor.apply();
                }
                /**
                 * Only if the user was at the Save password view
                 * and successfully enabled both Fingerprint and Save password feature
                 * is a token refresh requested
                 * */
                if( isSavePasswordEnabled )
                    isRefreshTokenNeeded = true;

                // Example: through the dialog, isSavePasswordEnabled is true, so the result
                // carries isRefreshTokenNeeded = true. Through the direct path it stays false.
                dismissActivity(RESULT_OK);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
            }
        });
    }

    @Override
    public void finish() {
       // Dismisses the save-password dialog. super.finish then also closes errorDialog before the
       // activity ends.
       Dialog alert = dialog;
        if( alert != null) {
            SystemUtil.dismissDialogSafely(this, alert);
        }
        super.finish();
    }
}
