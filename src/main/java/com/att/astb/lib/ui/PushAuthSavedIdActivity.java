/*
 * Handles a push sign-in request when no saved user ID exists, offering Sign In or Cancel.
 * startActivity stores the context, push data, listener, shape security object and push type in
 * static fields and launches the screen, whose instance reads them later. Sign In opens
 * LoginActivity with a callback. When login returns a token, the callback saves it, copies the
 * access and ID tokens into the push data and hands off to PushAuthActivity. Cancel, back, a
 * failed login or a null token each end with listener.onFailed and a posted finish event.
 */
package com.att.astb.lib.ui;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.authentication.AuthCallback;
import com.att.astb.lib.comm.util.beans.PushDataBean;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.HaloCPushType;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.sso.model.UserInfo;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;

import java.util.Locale;

public class PushAuthSavedIdActivity extends BaseActivity {
    /**
     * Static hand-off from startActivity; a new launch replaces these values for any screen still
     * open.
     */
    private static Context pushContext;
    private static PushDataBean pushDataBean;
    private static PushProcessListener listener;
    /**
     * This screen never calls it directly; it is passed on to LoginActivity and, as built headers,
     * to PushAuthActivity.
     */
    private static ShapeSecurity shapeSecurity;
    private static HaloCPushType haloCPushType = HaloCPushType.PUSH;
    /**
     * A TextView rather than a Button; it acts as the cancel control through the listener set in
     * configureBtnActions.
     */
    public TextView cancelBtn;
    private Button signInBtn;
    private static final String TAG = "HaloCPushAuth: ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.LogMe(TAG + "PushSavedIdActivity launched");
        setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ?
                R.layout.halo_push_saved_id_dtv : R.layout.halo_push_saved_id);

        // initUI finds signInBtn and cancelBtn, so it must run before configureBtnActions sets
        // their listeners.
        initUI();
        configureBtnActions();
        // Unlike the other push screens, this one uses pageTracking with an empty third argument
        // and no user ID or user type.
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().pageTracking("/halocsdk/virtual/login/agent/savedidnotfound", "Common Login Agent Sign In Saved Id Not Found Pg", "", pushDataBean.getLang());
        }
    }

    private void configureBtnActions() {
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.LogMe(TAG + "No Saved Id. Invoke Login UI");
                // Login is launched before the link is tracked; tracking does not wait for the
                // login result.
                invokeLoginUI();
                if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login", "Sign In", "Body");
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("", "Cancel", "Body");
                }
                // Logged as a customer cancel. The listener then gets a null action, unlike the
                // ACCEPT action sent by the expire and success screens.
                ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "CUST_LOGIN_RESP_CANCEL", "", "", "", "SDK_SUCCESS");
                listener.onFailed("No Saved Id. User opted to Cancel instead of Sign in.", haloCPushType, null);
                SystemUtil.postFinishActivityEvent();
            }
        });
    }

    private void initUI() {
        ImageView mainLogo = findViewById(R.id.main_logo);
        SystemUtil.setImageFromAssets(mainLogo, VariableKeeper.logoName, this);
        signInBtn = findViewById(R.id.sign_in_btn);
        cancelBtn = findViewById(R.id.cancel_txt);

        // Same language lookup as the other push screens; if it returns null, the layout's default
        // text is kept.
        Resources resources = SystemUtil.getLocalizedResources(pushContext, new Locale(pushDataBean.getLang()));
        if(resources != null) {
            TextView headerView = findViewById(R.id.push_header_title);
            headerView.setText(resources.getString(R.string.push_saved_id_title));
            TextView contentBodyTxt = findViewById(R.id.push_content_body_one);
            contentBodyTxt.setText(resources.getText(R.string.push_saved_id_content));
            signInBtn.setText(resources.getString(R.string.sign_in_btn));
            cancelBtn.setText(resources.getString(R.string.cancel));
        }
    }

    /**
     * Starts LoginActivity with this screen as the launcher. The callback decides how the push
     * flow continues. The boolean flags, the null argument, the push data and the shape security
     * object are passed to LoginActivity unchanged.
     */
    private void invokeLoginUI() {
        LoginActivity.startMe(PushAuthSavedIdActivity.this, new AuthCallback() {
            @Override
            public void onSuccess(Token token, Context context) {

                // Closes the login screen when the callback receives its Activity, then closes
                // this screen. This leaves neither of them behind the push screen that follows.
                if (context != null && context instanceof Activity) {
                    ((Activity) context).finish();
                }
                finish();
                if (token != null) {
                    LogUtil.LogMe(TAG + "Login success. Invoke Push activity.");
                    // The token is persisted only if it has both a non-empty user ID and a token
                    // value. Without them, the flow still continues with whatever values the token
                    // holds.
                    if (!TextUtils.isEmpty(token.getUserId()) && token.getTokenValue()!=null) {
                        // Save the logged-in user's token
                        SystemUtil.saveLastLoginUserId(token.getUserId());
                        SystemUtil.saveUserToken(token, false);
                        SystemUtil.saveForSso(token, UserInfo.AuthType.USER);
                    }
                    // The push data now carries the fresh access and ID tokens, and
                    // PushAuthActivity receives them together with it.
                    pushDataBean.setAccessToken(token.getTokenValue());
                    pushDataBean.setIdToken(token.getId_token());
                    ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "CUST_LOGIN_RESP_SUCCESS", pushDataBean.getUserId(), "", "", "SDK_SUCCESS");
                    // Uses pushContext from startActivity rather than this screen, which has
                    // already called finish. The shape headers are built from the stored shape
                    // security object.
                    PushAuthActivity.startPushActivity(pushContext, pushDataBean, listener, haloCPushType, SystemUtil.buildShapeHeaders(shapeSecurity));
                }
                else {
                    LogUtil.LogMe(TAG + "Login token null. Push authorization cannot continue. Return failure.");
                    // A login that reports success without a token still ends the push flow as a
                    // failure with a null action.
                    listener.onFailed("Login token null. Push authorization cannot continue. Return failure.", haloCPushType, null);
                    SystemUtil.postFinishActivityEvent();
                }
            }

            @Override
            public void onFailed(Object errorCode, AuthenticationMethod lastAuthMethod) {
                LogUtil.LogMe(TAG + "Login failed. Push authorization cannot continue. Return failure.");
                // The login error code reaches the caller unchanged, with a null action.
                listener.onFailed(errorCode, haloCPushType, null);
                SystemUtil.postFinishActivityEvent();
            }
        }, true, false, false, false, false, false, null, true,
                pushDataBean, shapeSecurity);
    }

    public static void startActivity(Context context, PushDataBean pushDataBeanLocal, PushProcessListener pushProcessListener,
                                     HaloCPushType haloCPushTypeLocal, ShapeSecurity shapeSecurityLocal) {
        pushContext = context;
        pushDataBean = pushDataBeanLocal;
        listener = pushProcessListener;
        shapeSecurity = shapeSecurityLocal;
        haloCPushType = haloCPushTypeLocal;
        Intent pushSavedIdIntent = new Intent(context, PushAuthSavedIdActivity.class);
        // Required because context may not be an Activity, and Android needs this flag to start an
        // activity from such a context.
        pushSavedIdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(pushSavedIdIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        listener.onFailed("FAILED", haloCPushType, null);
        SystemUtil.postFinishActivityEvent();
    }
}
