/*
 * Builds and runs a password-only re-login screen for a user whose ID is already held in
 * VariableKeeper.userID, along with static entry points that decide whether to show it. The
 * constructor inflates a brand-specific layout and wires the password field, the show/hide toggle,
 * and the save-password checkbox with its confirmation dialog. When the login button is pressed,
 * the typed password goes to the AttLoginListener. Results come back through EventBus: error
 * events show a banner or a lock dialog, and loading events bring the login button back. The
 * instance registers on EventBus as soon as it is built, so releaseView must be called to
 * unregister it.
 */
package com.att.astb.lib.ui;


import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.StepUpBean;
import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.comm.util.handler.AttLoginListener;
import com.att.astb.lib.comm.util.handler.RegisterListener;
import com.att.astb.lib.comm.util.handler.ForgetListener;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.login.biometric.BiometricHelper;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.astb.lib.util.SystemUtil;
import com.att.halox.HaloCHotUpdate.utils.RemoteConfigLoader;
import com.att.halox.HaloCHotUpdate.utils.RemoteJsonErrorConfig;
import com.att.halox.common.beans.AccountTypes;
import com.att.astb.lib.util.ErrorTextProvider;
import com.att.encore.Accessibility.AccessibilityUtils;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;


/**
 * Supplies the re-login view to its host through the LoginViewProcessor methods. The host must set
 * the login and forget listeners before the user can press the login button or the forgot-password
 * link; otherwise those clicks dereference null listeners.
 */
public class ReloginUI implements LoginViewProcessor,  View.OnKeyListener {

    private View loginRootView;
    private BaseActivity mActivity;
    private ImageView logoImageView;
    private final String EMPTY_STRING = "";

    private EditText passwordEditText;
    private Button loginBtn;
    private LinearLayout loadingView;
    private LinearLayout errorContainer;
    private TextView errorMessage;
    private LinearLayout errorInfoContainer;
    private TextView errorInfoMessage;
    private TextView password_error_message;
    private RelativeLayout password_Container;
    private ImageView errorDotPassword;
    private TextView togglePasswordView;
    private CheckBox savePassword;

    private AttLoginListener attLoginListener;
    private ForgetListener forgetListener;

    /**
     * Stays null until the constructor fills it from the SDK language setting. Every page-tracking
     * call in the constructor and in the dialog handlers reads it.
     */
    private SDKLIB_LANGUAGE language = null;

    /**
     * Ignored: this screen offers no registration path.
     */
    @Override
    public void setRegistrationListener(RegisterListener registrationListener) {
    }


    /**
     * Each call registers this instance on the default EventBus before any view exists. Every
     * construction therefore needs a matching releaseView, or the object keeps receiving events
     * after its screen is gone.
     */
    public ReloginUI(BaseActivity activityContext, boolean maskUserId){

        mActivity = activityContext;
        EventBus.getDefault().register(this);

        // A DTV brand gets its own layout. Every background swap below repeats the same brand
        // check so it picks the matching drawable set.
        if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
            loginRootView = View.inflate(activityContext, R.layout.halo_relogin_dtv_layout, null);
        } else {
            loginRootView = View.inflate(activityContext, R.layout.halo_relogin_layout, null);
        }

        togglePasswordView = loginRootView.findViewById(R.id.password_toggle);
        passwordEditText = loginRootView.findViewById(R.id.password_et);
        // Publishes the field through a static on LoginActivity, so code outside this class can
        // read this screen's password field and checkbox.
        LoginActivity.password_EditText = this.passwordEditText;
        TextView forgot_Password = loginRootView.findViewById(R.id.forgot_password_txt);
        loadingView = loginRootView.findViewById(R.id.spin_kit);
        errorContainer = loginRootView.findViewById(R.id.error_container);
        errorMessage = loginRootView.findViewById(R.id.error_message);
        errorInfoContainer = loginRootView.findViewById(R.id.error_info_container);
        errorInfoMessage = loginRootView.findViewById(R.id.error_info_message);
        errorDotPassword = loginRootView.findViewById(R.id.error_dot_password);
        password_error_message = loginRootView.findViewById(R.id.password_error_message);
        password_Container = loginRootView.findViewById(R.id.password_container);
        loginBtn = loginRootView.findViewById(R.id.login_btn);
        savePassword = loginRootView.findViewById(R.id.save_password);
        logoImageView = loginRootView.findViewById(R.id.main_logo);

        SystemUtil.setImageFromAssets(logoImageView, VariableKeeper.logoName, mActivity);

        // The box is forced unchecked here, before its change listener is attached further down.
        // Setting it checked a few lines later therefore does not open the save-password dialog.
        LoginActivity.savePassword_CheckBox = savePassword;
        savePassword.setChecked(false);

        if (VariableKeeper.isShowSavePasswordEnabled) {
            savePassword.setVisibility(View.VISIBLE);
        } else {
            savePassword.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(VariableKeeper.userID)) {
            userLogonInfo userLoggedIn = SystemUtil.findLoggedInUser(VariableKeeper.userID);
            // The box starts checked only if the stored user has a token with a refresh token and
            // keep-me-signed-in set. A missing user or any null link in that chain leaves it
            // unchecked.
            if (null != userLoggedIn && userLoggedIn.getToken() != null && userLoggedIn.getToken().getRefresh_token() !=null && userLoggedIn.isKeepMeSignedIn() ==true) {
                savePassword.setChecked(true);
            }
        }

        if (language == null) {
            language = SystemUtil.getSdkLanguageOrDefault();
        }

        // Page views are reported only when SSAFMetricsProvider returns a non-empty ID. Every
        // tracking call in this class is gated by the same check.
        if (!("".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID()))) {
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/stepuplogin","Common Login Step Up Pg", "",language.toString());
        }
        // Set listener when back button is clicked
        loginRootView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the Back link against the previous page URL and then clears that URL
                // before leaving. This way the next screen does not reuse it.
                SSAFMetricsProvider.getInstance().linkTracking(SSAFMetricsProvider.getInstance().getPreviousPageUrl(),"Back","Body");
                SSAFMetricsProvider.getInstance().setPreviousPageUrl("");
                mActivity.onBackPressed();
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action behaves like tapping login, which includes its length
                // check. Returning false leaves the event unconsumed for default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginBtn.performClick();
                }
                return false;
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the container background between the editing and idle drawables for the
                // current brand as focus enters or leaves the field.
                if (hasFocus) {
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_editing_background_dtv));
                    } else {
                        password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_editing_background));
                    }
                } else {
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_background_dtv));
                    } else  {
                        password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_background));
                    }
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Each keystroke first resets the container to the plain background, which clears
                // any earlier error styling. The checks below may then put the error style back.
                password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_background));
                // Login stays disabled and the show/hide toggle hidden while the field is empty,
                // so an empty password cannot be submitted by tap.
                if (charSequence.length() > 0) {
                    loginBtn.setEnabled(true);
                    togglePasswordView.setVisibility(View.VISIBLE);
                } else {
                    loginBtn.setEnabled(false);
                    togglePasswordView.setVisibility(View.GONE);
                }
                // Only the last character is tested, and only against ASCII A–Z. For example,
                // typing "abC" shows the message, but typing "Cab" hides it again because the last
                // character is "b".
                if (charSequence.length() > 0 && Pattern.matches("[A-Z]", charSequence.charAt(charSequence.length() - 1) + "")) {
                    // The message text comes from ErrorTextProvider under key "120" rather than
                    // from a string resource.
                    String errorString = ErrorTextProvider.getErrorMessage("120");
                    // last typed character is upper case: show the message below the password field
                    password_error_message.setVisibility(View.VISIBLE);
                    password_error_message.setText(errorString);
                    errorDotPassword.setVisibility(View.VISIBLE);
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_error_background_dtv));
                    } else {
                        password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_error_background));
                    }
                } else {
                    password_error_message.setVisibility(View.GONE);
                    errorDotPassword.setVisibility(View.GONE);
                    password_Container.setBackgroundResource(R.drawable.edittext_background);
                    password_Container.refreshDrawableState();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        String userIdTxt = VariableKeeper.userID;
        if (userIdTxt != null) {
            // The dummy domain is stripped before masking, so a dummy suffix never appears in
            // either displayed form.
            userIdTxt = AccountTypes.removeDummyUserIdDomain(userIdTxt);
            LogUtil.LogMe("ReAuth userid after removal of dummyTokens: " + userIdTxt);
            StringBuilder userIdTxtWithDomain = new StringBuilder();
            // Masking keeps the first length/2 characters, using integer division, and replaces
            // the rest with "*". For example, "abcde" has length 5, so 5/2 = 2 and the result is
            // "ab***". For an ID with "@", only the part before it is masked. The text after the
            // first "@" is appended unchanged, so a user part of "abcd" becomes "ab**" followed by
            // "@" and the domain.
            if (userIdTxt.contains("@")) {
                String[] parts = userIdTxt.split("@");
                String user_name = parts[0];
                String user_domain = parts[1];
                for (int i = 0; i < user_name.length(); i++) {
                    if (i >= user_name.length() / 2)
                        userIdTxtWithDomain.append("*");
                    else
                        userIdTxtWithDomain.append(user_name.charAt(i));
                }
                userIdTxtWithDomain = new StringBuilder(userIdTxtWithDomain.toString() + "@" + user_domain);
            } else {
                for (int i = 0; i < userIdTxt.length(); i++) {
                    if (i >= userIdTxt.length() / 2)
                        userIdTxtWithDomain.append("*");
                    else
                        userIdTxtWithDomain.append(userIdTxt.charAt(i));
                }
            }
            LogUtil.LogMe("ReAuth userid after masking: " + userIdTxtWithDomain);
            // The masked ID is shown only when masking is requested. Otherwise the
            // full ID, with only the dummy domain removed, is displayed.
            if (maskUserId) {
                ((TextView) loginRootView.findViewById(R.id.user_id_txt)).setText(userIdTxtWithDomain);
            } else {
                ((TextView) loginRootView.findViewById(R.id.user_id_txt)).setText(userIdTxt);
            }

        }

        // The toggle's own label holds the state. It is compared case-insensitively with the show
        // and hide strings, and a label matching neither leaves everything unchanged.
        togglePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String showPassword = mActivity.getResources().getString(R.string.show_password);
                String hidePassword = mActivity.getResources().getString(R.string.hide_password);
                String buttontext = togglePasswordView.getText().toString();

                if (buttontext.equalsIgnoreCase(showPassword)) {
                    togglePasswordView.setText(hidePassword);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else if (buttontext.equalsIgnoreCase(hidePassword)) {
                    togglePasswordView.setText(showPassword);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    return;
                }
                // Moves the cursor back to the end of the text after the transformation method is
                // swapped.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });

        forgot_Password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored ID with the dummy domain removed, not the possibly masked text
                // shown on screen.
                forgetListener.onForget(2, AccountTypes.removeDummyUserIdDomain(VariableKeeper.userID));
            }
        });

        savePassword.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Only a check opens the dialog. Unchecking, including the programmatic uncheck from
            // "Not now", does nothing here.
            if (isChecked) {
                final Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window window = dialog.getWindow();
                if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                    dialog.setContentView(R.layout.halo_save_password_modal_dtv);
                } else {
                    dialog.setContentView(R.layout.halo_save_password_modal);
                }
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM | Gravity.START | Gravity.END);
                }
                // The screen behind is dimmed to 40% while the dialog is up. Each way the dialog
                // closes (Got it, Not now, cancel) sets alpha back to 1.
                loginRootView.setAlpha((float) 0.4);

                TextView notNowBtn = dialog.findViewById(R.id.not_now_btn);
                Button gotItBtn = dialog.findViewById(R.id.got_it_btn);

                // "Got it" keeps the box checked and, after dismissing, reports the step-up page
                // view again.
                gotItBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!("".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID()))) {
                            SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/stepuplogin", "Got it", "Body");
                        }
                        loginRootView.setAlpha((float) 1);
                        dialog.dismiss();
                        if (!("".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID()))) {
                            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/stepuplogin", "Common Login Step Up Pg", "", language.toString());
                        }
                    }
                });

                // "Not now" unchecks the box before dismissing. That uncheck reaches the listener
                // above with isChecked false, so no second dialog opens.
                notNowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!("".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID()))) {
                            SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/stepuplogin", "Not now", "Body");
                        }
                        savePassword.setChecked(false);
                        loginRootView.setAlpha((float) 1);
                        dialog.dismiss();
                        if (!("".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID()))) {
                            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/stepuplogin", "Common Login Step Up Pg", "", language.toString());
                        }
                    }
                });

                // Cancelling, for example with back or an outside tap, restores the screen but
                // leaves the box checked.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loginRootView.setAlpha((float) 1);
                        dialog.dismiss();
                    }
                });

                dialog.show();
                if (!("".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID()))) {
                    SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/savepassword/modal", "Common Login Save Password Modal Pg", "", language.toString());
                }
            }
        });

        loginBtn.setEnabled(false);

        loginBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                String pass = passwordEditText.getText().toString();
                // The button is enabled only when the field is non-empty, so this check mainly
                // rejects passwords shorter than 6 characters. The error is announced for
                // accessibility, and the method returns before any login attempt.
                if (pass == null || "".equals(pass) || pass.length() < 6) {
                    //notify error
                    String errorString = mActivity.getResources().getString(R.string.haloc_error_title_110);
                    password_error_message.setVisibility(View.VISIBLE);
                    password_error_message.setText(errorString);
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_error_background_dtv));
                    } else {
                        password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_error_background));
                    }
                    AccessibilityUtils.sendAccessibilityEvent(errorString, password_error_message);
                    return;
                }
                // The listener takes an EditText for the user ID, so a throwaway one is filled
                // with the full stored ID, not the displayed or stripped text. Nothing happens
                // when no ID is stored.
                if (VariableKeeper.userID != null) {
                    EditText useridET = new EditText(mActivity);
                    useridET.setText(VariableKeeper.userID);
                    // The button is swapped for the spinner until a LoadingBarEvent arrives and
                    // swaps them back.
                    loginBtn.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    attLoginListener.attlogin(useridET, passwordEditText, savePassword.isChecked());
                }
            }
        });

    }

    /**
     * Decides between the re-login screen and a token refresh for the stored user. A saved user
     * with a token has its stored ID copied into VariableKeeper.userID. If login is not forced and
     * keep-me-signed-in is set, biometric readiness selects the re-login screen with the biometric
     * prompt; otherwise it selects the refresh wait activity. Every other case shows the masked
     * re-login screen without the prompt. Any exception ends the call with nothing shown.
     */
    public static void showReAuthOrDoUpdate(boolean isLoginRequired, ShapeSecurity shapeSecurity) {
        try {
            userLogonInfo savedUser = SystemUtil.findLoggedInUser(VariableKeeper.userID);
            if (!(savedUser == null || savedUser.getToken() == null)) {
                VariableKeeper.userID = savedUser.getUserid();
                if (!isLoginRequired && savedUser.isKeepMeSignedIn()) {
                    if (BiometricHelper.isBiometricLoginReady(SdkLoginInitializer.appContext)) {
                        showReLoginScreen(SdkLoginInitializer.appContext, false, true, false, null, true, shapeSecurity);
                        return;
                    }
                    Intent refreshTokenWaitIntent = new Intent(SdkLoginInitializer.appContext, RefreshTokenWaitActivity.class);
                    Bundle refreshTokenWaitBundle = new Bundle();
                    refreshTokenWaitBundle.putSerializable("userInfo", savedUser);
                    refreshTokenWaitIntent.putExtras(refreshTokenWaitBundle);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    refreshTokenWaitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SdkLoginInitializer.appContext.startActivity(refreshTokenWaitIntent);

                    return;
                }
            }
            showReLoginScreen(SdkLoginInitializer.appContext, false, false, false, null, true, shapeSecurity);
        } catch (Exception exception) {
        }
    }

    @Override
    public void userIdPrePopulate(String userName) {
    }

    /**
     * Shows the text for key "201.2". Remote config can mark it "informational" (matched
     * case-insensitively), which routes it to the info banner. With no app context, no config
     * entry or any other style, it goes to the error banner. View changes are posted to the UI
     * thread, so this can be called from any thread.
     */
    @Override
    public void setDisplayMessage() {
        try {
            String errMessage = ErrorTextProvider.getErrorMessage("201.2");
            String errStyle = "";
            if (SdkLoginInitializer.appContext != null) {
                RemoteConfigLoader remoteConfigLoader = new RemoteConfigLoader();
                RemoteJsonErrorConfig remoteJsonErrorConfig = remoteConfigLoader.LoadValueFromNumber("201.2", SdkLoginInitializer.appContext);
                if (remoteJsonErrorConfig != null) {
                    errStyle = remoteJsonErrorConfig.getErrorStyle();
                }
            }
            String finalErrStyle = errStyle;
            mActivity.runOnUiThread(() -> {
                LinearLayout tempErrorContainer;
                TextView tempErrorMessage;
                if(finalErrStyle.equalsIgnoreCase("informational")) {
                    tempErrorContainer = errorInfoContainer;
                    tempErrorMessage = errorInfoMessage;
                } else {
                    tempErrorContainer = errorContainer;
                    tempErrorMessage = errorMessage;
                }
                tempErrorContainer.setVisibility(View.VISIBLE);
                tempErrorMessage.setVisibility(View.VISIBLE);
                tempErrorMessage.setText(errMessage);
            });
        } catch (Exception exception) {
        }
    }

    /**
     * Forwards its arguments to LoginActivity.startMe in fixed positions and fills the remaining
     * slots with constants. The order must match startMe's parameter list. Exceptions are
     * swallowed, so a failed start shows nothing.
     */
    public static void showReLoginScreen(Context context, boolean isFromPriorScreen, boolean showBioPromptForReAuth, boolean isShowExpiredTokenMsg, StepUpBean stepUpBean, boolean maskUserId, ShapeSecurity shapeSecurity) {
        try {
            LoginActivity.startMe(context, null, isFromPriorScreen, showBioPromptForReAuth, true, maskUserId, isShowExpiredTokenMsg, false, stepUpBean, false, null, shapeSecurity);
        } catch (Exception exception) {
        }
    }

    /**
     * Stores the chosen ID first, because the launched screen reads VariableKeeper.userID. The
     * eighth argument is true only when the client enabled two-factor, no auth progress token is
     * held, and EAP_AUTH or SNAP is among the authentication methods. Unlike showReLoginScreen,
     * this call is not wrapped in a try.
     */
    public static void showReLoginScreenAfterIdSelection(String applicationUserID, Context applicationContext, boolean isShowExpiredTokenMsg, ShapeSecurity shapeSecurity) {
        VariableKeeper.userID = applicationUserID;
        LoginActivity.startMe(applicationContext, null, true, false, true, true, isShowExpiredTokenMsg, VariableKeeper.hasClientSetTwoFactorToEnabled && TextUtils.isEmpty(VariableKeeper.authProgressToken) && (SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.EAP_AUTH) || SdkLoginInitializer.authenticationMethods.contains(AuthenticationMethod.SNAP)), null, false, null, shapeSecurity);
    }

    @Override
    public void setForgetListener(ForgetListener forgetListener) {
        this.forgetListener = forgetListener;
    }

    @Override
    public void setAttLoginListner(AttLoginListener attLoginListener) {
        this.attLoginListener = attLoginListener;
    }

    @Override
    public View getLoginView() {
        return loginRootView;
    }

    @Override
    public void onSaveSomeState(Bundle outState) {

    }

    @Override
    public void onRestoreSomeState(Bundle savedInstanceState) {

    }

    @Override
    public View getLoadingView() {
        return loadingView;
    }

    @Override
    public View getLoginButton() {
        return loginBtn;
    }

    @Subscribe
    public void getMessage(final ErrorEventObject domainEvent) {
        if (this.loginRootView != null) {
            if (!this.loginRootView.isAttachedToWindow()) {
                return;
            }
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Lets the window accept touches again. The info banner is hidden so that only
                    // one banner can show.
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    errorInfoContainer.setVisibility(View.GONE);
                    errorInfoMessage.setVisibility(View.GONE);
                    // Cases are chosen by comparing the event's text with ErrorTextProvider
                    // strings. Text equal to key "203.3" opens the account-locked dialog. Text
                    // equal to key "201" opens the near-hard-lock dialog, but only while
                    // LoginActivity.isNearHardLock is set. Any other text appears in the error
                    // banner. This handler never restores the login button; that happens only
                    // through LoadingBarEvent.
                    if(ErrorTextProvider.getErrorMessage("203.3").equals(domainEvent.getEventMessage())) {
                        errorContainer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.GONE);
                        errorDotPassword.setVisibility(View.GONE);
                        LoginActivity.showAccountLockedDialog(loginRootView, mActivity, savePassword);
                    } else if((ErrorTextProvider.getErrorMessage("201").equals(domainEvent.getEventMessage())) && LoginActivity.isNearHardLock) {
                        errorContainer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.GONE);
                        errorDotPassword.setVisibility(View.GONE);
                        LoginActivity.showNearHardLockDialog(loginRootView,mActivity);
                    }
                    else {
                        errorContainer.setVisibility(View.VISIBLE);
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(domainEvent.getEventMessage());
                        errorDotPassword.setVisibility(View.VISIBLE);

                        if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                            password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_error_background_dtv));
                        } else {
                            password_Container.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.edittext_error_background));
                        }
                        AccessibilityUtils.sendAccessibilityEvent(domainEvent.getEventMessage(), errorMessage);

                        if (!(("".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())))) {
                            // This report reads the current SDK language setting rather than the
                            // language field cached in the constructor.
                            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login", "Common Login Pg", "", SystemUtil.getSdkLanguageSetting().toString());
                        }
                    }
                }
            });
            return;
        }
    }

    @Subscribe
    public void getMessage( LoadingBarEvent domainEvent) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginBtn.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    @Override
    public void releaseView() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return false;
    }
}
