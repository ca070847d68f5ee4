/*
 * Builds and drives a branded login screen: it inflates the layout, wires the user ID and password
 * fields, the show/hide toggle, the save-password box and the links, and sends credentials to an
 * injected login listener. The constructor registers the object on the default EventBus, and
 * releaseView unregisters it. Results come back as bus events: an error event paints error states
 * or opens lock dialogs, and a loading-bar event restores the login button. The host must set the
 * login, forget and registration listeners before the user taps the matching controls. The host
 * also passes the instance-state Bundle through onSaveSomeState and onRestoreSomeState.
 */
package com.att.astb.lib.ui;


import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.handler.AttLoginListener;
import com.att.astb.lib.comm.util.handler.RegisterListener;
import com.att.astb.lib.comm.util.handler.ForgetListener;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.SDKLIB_LANGUAGE;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.VariableKeeper;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.ErrorTextProvider;
import com.att.encore.Accessibility.AccessibilityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*****************
 *
 * File: LoginUI.java
 *
 * Description: This class implements the LoginViewProcessor class members
 * to display and work with all the common login screen elements.
 *
 *
 *****************/

public class LoginUI implements LoginViewProcessor {

    /**
     * Raised on each reveal or hide of the password. These counters are static, so they add up
     * across every LoginUI in the process, and nothing in this class resets them.
     */
    public static int showPasswordCount;
    public static int hidePasswordCount;
    public static final int BIOMETRIC_UI = 100;

    private View loginRootView;
    private TextView forgotUserIDTxt, forgotPasswordTxt;
    private Button loginBtn;
    private EditText userName;
    private EditText password;
    private CheckBox savePassword;
    private TextView togglePasswordView, errorMessage;
    private LinearLayout loadingView, errorContainer;
    private AttLoginListener attlistner;
    private ForgetListener forgetListener;
    private RegisterListener registrationListener;
    private TextView headerSubTitle;

    private BaseActivity mActivity;
    private ImageView logoImageView;
    private SDKLIB_LANGUAGE language = null;
    private ImageView errorDot, errorDotPassword;
    private TextView userIDErrorMessage, passwordErrorMessage;
    private RelativeLayout usernameContainer, passwordContainer;

    /**
     * Order matters here: configureUIElements assigns the view fields, and
     * setUIAttributesFromBuildInXml reads them, so it must run second. The language is resolved
     * only after both calls, but it is first read when a tracking call fires.
     */
    public LoginUI(BaseActivity mActivity) {
        this.mActivity = mActivity;
        // Registering here means that each instance receives ErrorEventObject and LoadingBarEvent
        // posts until releaseView is called.
        EventBus.getDefault().register(this);

        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The DTV brand gets its own layout, and every other brand shares the default one. The
        // same brand test chooses the drawables throughout the class.
        loginRootView = View.inflate(mActivity, SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)?R.layout.halo_activity_login_dtv:R.layout.halo_activity_login, null);

        configureUIElements();
        setUIAttributesFromBuildInXml();
        // language starts as null and nothing sets it before this point, so in the constructor
        // this branch always takes the SDK language or its default.
        if (language == null) {
            language = SystemUtil.getSdkLanguageOrDefault();
        }
        // Page tracking fires only when the metrics provider returns a non-empty ID. The same
        // guard wraps every tracking call in this class.
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login", "Common Login Pg", "", language.toString());
        }
    }

    /**
     * Looks up every view, publishes the three input views through LoginActivity's static fields,
     * and attaches all listeners. The final state of the login button is disabled, because the
     * enable call is overridden a few lines later.
     */
    private void configureUIElements() {
        loginBtn = loginRootView.findViewById(R.id.login_btn);
        loginBtn.setEnabled(true);
        userName = loginRootView.findViewById(R.id.username_et);
        LoginActivity.userID_EditText = userName;
        usernameContainer = loginRootView.findViewById(R.id.username_container);
        password = loginRootView.findViewById(R.id.password_et);
        LoginActivity.password_EditText = password;
        savePassword = loginRootView.findViewById(R.id.save_password);
        LoginActivity.savePassword_CheckBox = savePassword;

        headerSubTitle = loginRootView.findViewById(R.id.header_subtitle);

        // Leaves the button disabled until the text watchers see a long enough user ID and
        // password.
        loginRootView.findViewById(R.id.login_btn).setEnabled(false);
        loadingView = loginRootView.findViewById(R.id.spin_kit);

        togglePasswordView = loginRootView.findViewById(R.id.password_toggle);
        passwordContainer = loginRootView.findViewById(R.id.password_container);
        errorContainer = loginRootView.findViewById(R.id.error_container);
        errorMessage = loginRootView.findViewById(R.id.error_message);
        errorDot = loginRootView.findViewById(R.id.error_dot);
        errorDotPassword = loginRootView.findViewById(R.id.error_dot_password);

        userIDErrorMessage = loginRootView.findViewById(R.id.userid_error_message);
        passwordErrorMessage = loginRootView.findViewById(R.id.password_error_message);

        logoImageView = loginRootView.findViewById(R.id.main_logo);
        SystemUtil.setImageFromAssets(logoImageView, VariableKeeper.logoName, mActivity);

        loginRootView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens first. The link is then tracked against the stored previous
                // page URL, and that URL is cleared so it is not reported again.
                mActivity.onBackPressed();
                SSAFMetricsProvider.getInstance().linkTracking(SSAFMetricsProvider.getInstance().getPreviousPageUrl(), "Back", "Body");
                SSAFMetricsProvider.getInstance().setPreviousPageUrl("");
            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the password keyboard acts like tapping Login, so the same validation
                // runs. Returning false leaves the editor's default action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginBtn.performClick();
                }
                return false;
            }
        });

        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, each field's container switches to the editing background; on losing
                // focus, it switches back to the normal background, in the brand's own variant.
                if (hasFocus) {
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_editing_background_dtv));
                    } else {
                        usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_editing_background));
                    }

                } else {
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background_dtv));
                    } else {
                        usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background));
                    }
                }
            }
        });

        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_editing_background_dtv));
                    } else {
                        passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_editing_background));
                    }
                } else {
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background_dtv));
                    } else {
                        passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background));
                    }
                }
            }
        });

        //Password toggle click listener
        togglePasswordView.setOnClickListener(new View.OnClickListener() {
            // The current state is read from the toggle's own label, not from a flag. If the label
            // matches neither string resource, a tap does nothing.
            public void onClick(View v) {
                String showPassword = mActivity.getResources().getString(R.string.show_password);
                String hidePassword = mActivity.getResources().getString(R.string.hide_password);

                if (togglePasswordView.getText().toString().equalsIgnoreCase(showPassword)) {
                    togglePasswordView.setText(hidePassword);
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so the selection is
                    // put back at the end of the text.
                    password.setSelection(password.getText().length());

                    ++showPasswordCount;
                } else if (togglePasswordView.getText().toString().equalsIgnoreCase(hidePassword)) {
                    togglePasswordView.setText(showPassword);
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    password.setSelection(password.getText().length());

                    ++hidePasswordCount;
                }
            }
        });


        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only when the user ID has at least 5 characters and the
                // password at least 4. For example, "abcde" with "1234" enables it, while "abcd"
                // with "1234" disables it. The password watcher below applies the same pair of
                // thresholds.
                if (s.length() > 4 && password.getText().toString().length() > 3) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }

                String errorText = "";
                // Only letters, digits, spaces and a small set of punctuation marks pass. Any
                // other character shows the error text from the haloc_error_title_130 resource,
                // and this check is made before the length check.
                if (!s.toString().matches("[a-zA-Z0-9-._+@? ]*")) {
                    errorText = mActivity.getResources().getString(R.string.haloc_error_title_130);
                    userIDErrorMessage.setVisibility(View.VISIBLE);
                    errorDot.setVisibility(View.VISIBLE);

                } else {
                    // A user ID that uses only allowed characters but is longer than 50 characters
                    // shows error "100". At 50 characters or fewer, the error views are hidden and
                    // the early return skips setText, so the old message text stays but is not
                    // visible.
                    if (s.length() > 50) {
                        errorText = ErrorTextProvider.getErrorMessage("100");
                        userIDErrorMessage.setVisibility(View.VISIBLE);
                        errorDot.setVisibility(View.VISIBLE);
                    } else {
                        userIDErrorMessage.setVisibility(View.GONE);
                        errorDot.setVisibility(View.GONE);
                        return;
                    }
                }
                userIDErrorMessage.setText(errorText);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show/hide toggle is visible only while the password has at least one
                // character.
                if (s.length() > 0) {
                    togglePasswordView.setVisibility(View.VISIBLE);
                } else {
                    togglePasswordView.setVisibility(View.GONE);
                }
                if (s.length() > 3 && userName.getText().toString().length() > 4) {

                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }

                // Only the last typed character is tested. If it is an uppercase A–Z letter, error
                // "120" appears with the error background; otherwise the message is hidden and the
                // normal background is restored.
                if (s.length() > 0 && Pattern.matches("[A-Z]", "" + s.charAt(s.length() - 1))) {
                    String validationError_120 = ErrorTextProvider.getErrorMessage("120");

                    passwordErrorMessage.setVisibility(View.VISIBLE);
                    passwordErrorMessage.setText(validationError_120);
                    errorDotPassword.setVisibility(View.VISIBLE);
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_error_background_dtv));
                    } else {
                        passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_error_background));
                    }
                } else {
                    passwordErrorMessage.setVisibility(View.GONE);
                    errorDotPassword.setVisibility(View.GONE);
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        passwordContainer.setBackgroundResource(R.drawable.edittext_background_dtv);
                    } else {
                        passwordContainer.setBackgroundResource(R.drawable.edittext_background);
                    }
                    passwordContainer.refreshDrawableState();
                }
                // This check runs after the uppercase check and can replace its text. For example,
                // a 61-character password that ends in "A" first gets error 120, then the message
                // is overwritten with the haloc_error_title_110 text and announced for
                // accessibility.
                if(s.length() > 60) {
                    String errorTxt = mActivity.getResources().getString(R.string.haloc_error_title_110);
                    passwordErrorMessage.setVisibility(View.VISIBLE);
                    errorDotPassword.setVisibility(View.VISIBLE);
                    passwordErrorMessage.setText(errorTxt);
                    if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                        passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_error_background_dtv));
                    } else {
                        passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_error_background));
                    }
                    AccessibilityUtils.sendAccessibilityEvent(errorTxt, passwordErrorMessage);
                } else if (!(s.length() > 0 && Pattern.matches("[A-Z]", "" + s.charAt(s.length() - 1)))) {
                    passwordErrorMessage.setVisibility(View.GONE);
                    errorDotPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        forgotUserIDTxt = loginRootView.findViewById(R.id.forgot_userid_txt);
        forgotPasswordTxt = loginRootView.findViewById(R.id.forgot_password_txt);
        TextView registrationTxt = loginRootView.findViewById(R.id.register_txt);

        // Resets both containers to the normal background before validating, so an error state
        // left by an earlier attempt is cleared on each tap.
        loginBtn.setOnClickListener(v -> {
            if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background_dtv));
                passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background_dtv));
            } else {
                usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background));
                passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background));
            }
            String uid = userName.getText().toString();
            String pwd = password.getText().toString();

            boolean hasValidPattern = false;

                // An empty user ID leaves hasValidPattern false, which takes the error branch
                // below.
                if("".equals(uid) || uid == null){
                    hasValidPattern = false;
                }else{
                    Matcher m = Pattern.compile( "^[^=~()\\n\\r\"]*$").matcher(uid);
                    hasValidPattern = m.matches();
                    System.out.println("userid regex validation :"+hasValidPattern);
                }

            // hasValidPattern is true only when the user ID is non-empty and contains none of
            // = ~ ( ) newline, carriage return or double quote. Only then does the login go ahead,
            // so an empty user ID or one with any of those characters shows error 130 and never
            // reaches the listener.
            if(!hasValidPattern){
                if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                    usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_error_background_dtv));
                } else {
                    usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_error_background));
                }

                userIDErrorMessage.setVisibility(View.VISIBLE);
                String validationError_130 = mActivity.getResources().getString(R.string.haloc_error_title_130);
                userIDErrorMessage.setText(validationError_130);
                errorDot.setVisibility(View.VISIBLE);
                AccessibilityUtils.sendAccessibilityEvent(validationError_130, userIDErrorMessage);
            }else {
                // Swapping the button for the spinner blocks a second tap. The LoadingBarEvent
                // handler reverses this swap. The EditText views are passed to the listener, not
                // their strings, and the listener must already have been set through
                // setAttLoginListner.
                loginBtn.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                attlistner.attlogin(userName, password, savePassword.isChecked());
            }
        });

        // "Forgot UserId"  - link
        forgotUserIDTxt.setOnClickListener(view -> {
            // The forget listener gets 0 for a forgotten user ID and 1 for a forgotten password,
            // with null as its second argument.
            forgetListener.onForget(0, null);
        });

        // "Forgot Password"  - link
        forgotPasswordTxt.setOnClickListener(view -> {
            forgetListener.onForget(1, null);
        });

        // "Register"  - link
        registrationTxt.setOnClickListener(view -> {
            registrationListener.onRegister();
        });
    }

    /**
     * Adds the save-password listener. It is called only when the modal is enabled, and it runs
     * after the default checked state has been applied, so that initial check does not open the
     * modal.
     */
    private void displayModal() {
        savePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked opens the bottom-anchored modal. Unchecking, including
                // the programmatic uncheck from "Not now", does nothing here.
                if (isChecked) {
                    final Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window window = dialog.getWindow();

                    dialog.setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)?R.layout.halo_save_password_modal_dtv:R.layout.halo_save_password_modal);
                    if (window != null) {
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.BOTTOM | Gravity.START | Gravity.END);
                    }
                    // The login screen is dimmed to 30% opacity while the modal is up. Every way
                    // of closing the modal sets it back to full opacity.
                    loginRootView.setAlpha((float) 0.3);

                    TextView notNowTxt = dialog.findViewById(R.id.not_now_btn);
                    Button gotItBth = dialog.findViewById(R.id.got_it_btn);
                    gotItBth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                                SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Got it", "Body");
                            }
                            loginRootView.setAlpha((float) 1.00);
                            dialog.dismiss();
                            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                                SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login", "Common Login Pg", "", language.toString());
                            }
                        }
                    });

                    // "Not now" unchecks the box, so save-password stays off. "Got it" leaves it
                    // checked.
                    notNowTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                                SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Not now", "Body");
                            }
                            savePassword.setChecked(false);
                            loginRootView.setAlpha((float) 1.00);
                            dialog.dismiss();
                            if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                                SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login", "Common Login Pg", "", language.toString());
                            }

                        }
                    });


                    // Cancelling, for example with the back key, restores opacity but leaves the
                    // box checked and sends no tracking.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            loginRootView.setAlpha((float) 1.00);
                            dialog.dismiss();
                        }

                    });

                    dialog.show();
                    if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                        SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/savepassword/modal", "Common Login Save Password Modal Pg", "", language.toString());
                    }
                }
            }
        });
    }

    private boolean isEqual(String uidMemeryValue, String pwdMemeryValue) {
        return uidMemeryValue.equalsIgnoreCase(pwdMemeryValue) ? true : false;
    }

    /**
     * Applies the login label and the feature flags from VariableKeeper. Each control is set
     * explicitly to visible or gone, and the save-password box to checked or unchecked, according
     * to its flag.
     */
    private void setUIAttributesFromBuildInXml() {
        headerSubTitle.setText(VariableKeeper.loginLabel);

        if (VariableKeeper.isRegistrationLinkEnabled) {
            loginRootView.findViewById(R.id.register_title).setVisibility(View.VISIBLE);
            loginRootView.findViewById(R.id.register_txt).setVisibility(View.VISIBLE);
            loginRootView.findViewById(R.id.register_view).setVisibility(View.VISIBLE);
        } else {
            loginRootView.findViewById(R.id.register_title).setVisibility(View.GONE);
            loginRootView.findViewById(R.id.register_txt).setVisibility(View.GONE);
            loginRootView.findViewById(R.id.register_view).setVisibility(View.GONE);
        }
        if (VariableKeeper.isBackKeyEnabledOnLoginPage) {
            loginRootView.findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
        } else {
            loginRootView.findViewById(R.id.back_btn).setVisibility(View.GONE);
        }

        if (VariableKeeper.isForgotPasswordLinkEnabled) {
            forgotPasswordTxt.setVisibility(View.VISIBLE);
        } else {
            forgotPasswordTxt.setVisibility(View.GONE);
        }

        if (VariableKeeper.isForgotUserIdLinkEnabled) {
            forgotUserIDTxt.setVisibility(View.VISIBLE);
        } else {
            forgotUserIDTxt.setVisibility(View.GONE);
        }

        if (VariableKeeper.isShowSavePasswordEnabled) {
            savePassword.setVisibility(View.VISIBLE);
        } else {
            savePassword.setVisibility(View.GONE);
        }

        // The default checked state is applied before displayModal adds its listener, so a box
        // checked by default never opens the modal.
        if (VariableKeeper.isSavePasswordCheckedAsDefault) {
            savePassword.setChecked(true);
        } else {
            savePassword.setChecked(false);
        }

        if (VariableKeeper.isSavePasswordModalEnabled) {
            displayModal();
        }

    }

    /**
     * EventBus calls this on the posting thread, so the UI work is moved to the main thread.
     * Events that arrive while the view is not attached to a window are dropped.
     */
    @Subscribe
    public void getMessage(ErrorEventObject domainEvent) {
        if (loginRootView != null && loginRootView.isAttachedToWindow()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cases are chosen by comparing the event text with the provider's text for a
                    // code. A message equal to error "203.3" clears the inline errors and opens
                    // the account-locked dialog. Error "201" opens the near-hard-lock dialog, but
                    // only while LoginActivity.isNearHardLock is set. Any other message is shown
                    // in the error banner.
                    if (ErrorTextProvider.getErrorMessage("203.3").equals(domainEvent.getEventMessage())) {
                        //Disable all error UI in margin
                        errorContainer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.GONE);
                        errorDot.setVisibility(View.GONE);
                        errorDotPassword.setVisibility(View.GONE);
                        if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                            usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background_dtv));
                            passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background_dtv));
                        } else {
                            usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background));
                            passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background));
                        }
                        LoginActivity.showAccountLockedDialog(loginRootView, mActivity, savePassword);
                    } else if (ErrorTextProvider.getErrorMessage("201").equals(domainEvent.getEventMessage()) && LoginActivity.isNearHardLock) {
                        //Disable all error UI in margin
                        errorContainer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.GONE);
                        errorDot.setVisibility(View.GONE);
                        errorDotPassword.setVisibility(View.GONE);
                        if(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV)) {
                            usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background_dtv));
                            passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background_dtv));
                        } else {
                            usernameContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background));
                            passwordContainer.setBackground(mActivity.getDrawable(R.drawable.edittext_background));
                        }
                        LoginActivity.showNearHardLockDialog(loginRootView, mActivity);
                    } else {
                        errorContainer.setVisibility(View.VISIBLE);
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(domainEvent.getEventMessage());
                        errorDot.setVisibility(View.VISIBLE);
                        errorDotPassword.setVisibility(View.VISIBLE);

                        // A general error marks both fields, because the message does not say
                        // which field was at fault.
                        int errorBackground = SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ? R.drawable.edittext_error_background_dtv : R.drawable.edittext_error_background;

                        usernameContainer.setBackground(mActivity.getDrawable(errorBackground));
                        passwordContainer.setBackground(mActivity.getDrawable(errorBackground));

                        AccessibilityUtils.sendAccessibilityEvent(domainEvent.getEventMessage(), errorMessage);

                        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                            // This call reads the current SDK language setting, not the language
                            // field cached at construction.
                            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login", "Common Login Pg", "", SystemUtil.getSdkLanguageSetting().toString());
                        }
                    }
                }
            });

        }
    }

    /**
     * Ends a login attempt by undoing the spinner swap from the login click, and it lets touches
     * through again by clearing FLAG_NOT_TOUCHABLE. Unlike the error handler, it does not check
     * whether the view is attached.
     */
    @Subscribe
    public void getMessage(LoadingBarEvent bar) {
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
    public View getLoadingView() {
        return this.loadingView;
    }

    @Override
    public View getLoginButton() {
        return loginBtn;
    }

    @Override
    public void releaseView() {
        // This must be called when the screen is torn down; otherwise the default EventBus keeps a
        // reference to this object and its views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setAttLoginListner(AttLoginListener attLoginListener) {
        this.attlistner = attLoginListener;
    }

    @Override
    public void setDisplayMessage() {

    }

    @Override
    public void userIdPrePopulate(String uid) {
        // Runs on the main thread so it can be called from any thread. setText fires the user ID
        // watcher, so the button state and the character checks reflect the pre-filled value.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userName.setText(uid);
            }
        });
    }

    @Override
    public View getLoginView() {
        return loginRootView;
    }

    @Override
    public void setForgetListener(ForgetListener forgetListener) {
        this.forgetListener = forgetListener;
    }

    @Override
    public void setRegistrationListener(RegisterListener registrationListener) {
        this.registrationListener = registrationListener;
    }

    @Override
    public void onSaveSomeState(Bundle outState) {

        // Only non-empty values are stored. The password is kept in the Bundle as plain text along
        // with the user ID.
        String userIdCurrentValue = userName.getText().toString();
        String passwordureCurrentValue = password.getText().toString();
        if (!"".equals(userIdCurrentValue)) {
            outState.putString("uidMemeryValue", userIdCurrentValue);
        }

        if (!"".equals(passwordureCurrentValue)) {
            outState.putString("pwdMemeryValue", passwordureCurrentValue);
        }
    }

    @Override
    public void onRestoreSomeState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // A missing key yields null, which shows as an empty field. Setting the text runs both
            // watchers again, so the button state and error hints are rebuilt from the restored
            // values.
            userName.setText(savedInstanceState.getString("uidMemeryValue"));
            password.setText(savedInstanceState.getString("pwdMemeryValue"));
        }

    }
}
