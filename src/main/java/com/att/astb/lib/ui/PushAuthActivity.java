/*
 * Shows the consent screen for a push sign-in request and turns the user's Allow or Don't Allow
 * choice into a network call followed by a move to the matching result screen. startPushActivity
 * must run first: it fills the static fields that onCreate, initUI and every callback read, then
 * launches the activity in a new task. Allow checks connectivity, swaps the button for a spinner,
 * then either opens the expiry screen or submits a PushAuthorizeTask whose listener opens the
 * success or failure screen. Don't Allow submits a PushDeclineTask and opens the decline screen
 * whatever its outcome. Each outgoing path hands the same context, data bean, listener and push
 * type to the next activity and finishes this one.
 */
package com.att.astb.lib.ui;


import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.PushDataBean;
import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.astb.lib.constants.BrandUI;
import com.att.astb.lib.constants.HaloCPushAction;
import com.att.astb.lib.constants.HaloCPushType;
import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.ssaf.SSAFMetricsProvider;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.PushAuthorizeTask;
import com.att.astb.lib.util.PushDeclineTask;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.astb.lib.util.ErrorTextProvider;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PushAuthActivity extends BaseActivity {
    private static final String TAG = "HaloCPushAuth: ";
    /**
     * These fields are static, so they outlive any one instance and are overwritten by each
     * startPushActivity call; a second push started before this screen reads them replaces the
     * first push's data.
     */
    private static Context pushContext;
    private static PushDataBean pushDataBean;
    private static PushProcessListener listener;
    private static Map<String, String> shapeHeaders;
    /**
     * Holds PUSH only until startPushActivity assigns the caller's type.
     */
    private static HaloCPushType haloCPushType = HaloCPushType.PUSH;
    private LinearLayout loadingView;
    private Button acceptBtn;
    public TextView declineBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.LogMe(TAG+"PushAuthActivity launched");
        // The DTV brand gets its own layout and every other brand uses the standard one; both must
        // define the view ids initUI looks up, because configureBtnActions calls methods on those
        // views.
        setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ?R.layout.halo_push_accept_decline_dtv:R.layout.halo_push_accept_decline);
        initUI();
        configureBtnActions();
        // Analytics calls here and below run only when the Adobe MCID differs from the empty
        // string; a null ID is not equal to "" and so still passes this check.
        if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
            SSAFMetricsProvider.getInstance().pageTrackingAuthenticated("/halocsdk/virtual/login/agent/signinpermission","Common Login Agent Sign In Permission Pg",haloCPushType.getValue(),pushDataBean.getUserId(),"Native",pushDataBean.getUserType(),pushDataBean.getLang());
        }
        // Logged on every creation, before the user has chosen anything, to record that the
        // consent screen was displayed.
        ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "CONSENT_SCREEN_SHOWN", pushDataBean.getUserId(), "", "", "SDK_SUCCESS");
    }

    /**
     * The accept wiring lives in setActionForAccept; the decline wiring is inline here.
     */
    private void configureBtnActions() {
        setActionForAccept();
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
                    SSAFMetricsProvider.getInstance().linkTracking("/halocsdk/virtual/login/agent/donotallowaccess","Don't Allow","Body");
                }
                invokeDeclineCall();
            }
        });
    }

    /**
     * Views are looked up before the localized resources, so the button fields are set even when
     * no Resources come back; in that case the texts keep whatever the layout defines.
     */
    private void initUI(){
        SystemUtil.setImageFromAssets((ImageView)findViewById(R.id.main_logo), VariableKeeper.logoName,this);
        acceptBtn = (Button) findViewById(R.id.accept_btn);
        loadingView = (LinearLayout) findViewById(R.id.spin_kit);
        declineBtn = (TextView) findViewById(R.id.decline_txt);
        // Asks for resources matching a Locale built from the push data's language, using the
        // stored pushContext rather than this activity.
        Resources resources = SystemUtil.getLocalizedResources(pushContext, new Locale(pushDataBean.getLang()));

        if(resources!=null){
            TextView pushHeaderTitle = (TextView) findViewById(R.id.push_header_title);
            pushHeaderTitle.setText(resources.getString(R.string.push_accept_title));

            TextView pushContentBody = (TextView) findViewById(R.id.push_content_body_one);
            // getText rather than getString keeps any styled markup in the body strings.
            pushContentBody.setText(resources.getText(R.string.push_accept_content_one));

            TextView pushContentBodySecond = (TextView) findViewById(R.id.push_content_body_two);
            pushContentBodySecond.setText(resources.getText(R.string.push_accept_content_two));

            acceptBtn.setText(resources.getString(R.string.accept_btn));
            declineBtn.setText(resources.getString(R.string.decline_btn));
        }

    }

    /**
     * Offline, the user gets the "600" error dialog and stays on this screen, because that
     * dialog's OK only dismisses for code 600. Online, the deny URI from the push data is called,
     * and both outcomes lead to the decline screen; only the logged status and error fields
     * differ.
     */
    private void invokeDeclineCall(){
        LogUtil.LogMe(TAG+"Push Don't allow API call");
        if(!SystemUtil.isNetworkAvailable()){
            showErrorDialog(ErrorTextProvider.getErrorMessage("600"),"600", null);
        } else {
            String deniedUrl = pushDataBean.getDenyUri();
            PushProcessListener pushProcessListener = new PushProcessListener() {
                @Override
                public void onFailed(Object object, HaloCPushType type, HaloCPushAction haloCPushAction) {
                    String errDesc = "";
                    String errCode = "";
                    try {
                        LogUtil.LogMe(TAG+"(in activity)Decline failure - " + object.toString());
                        JSONObject errorJson = new JSONObject(object.toString());
                        errDesc = errorJson.optString("error_description");
                        errCode = errorJson.optString("error");
                    } catch (Exception e) {
                    }
                    // An empty description covers three cases: a body that is not JSON, a null
                    // object (its exception is swallowed above), and a missing "error_description"
                    // key. In all of them the description falls back to "500" and the code is
                    // taken from ErrorTextProvider.getErrorDescription. A description with no "error" key keeps the code as "".
                    if(TextUtils.isEmpty(errDesc)){
                       errDesc = "500";
                       errCode = ErrorTextProvider.getErrorDescription(errDesc);
                    }
                    ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "CONSENT_RESP_DONT_ALLOW", pushDataBean.getUserId(), errDesc, errCode, "SDK_FAILURE");
                    invokeDeclineUI();
                }

                @Override
                public void onSuccess(String object, HaloCPushType type, HaloCPushAction haloCPushAction) {
                    ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "CONSENT_RESP_DONT_ALLOW", pushDataBean.getUserId(), "", "", "SDK_SUCCESS");
                    invokeDeclineUI();
                }
            };
            // Nothing here waits for the task; its outcome arrives only through
            // pushProcessListener.
            com.dalvarel.MyConveyor.util.TaskSubmitter.submit(new PushDeclineTask(deniedUrl,pushProcessListener));
        }
    }

    /**
     * Reached only from the Allow handler, after the network and expiry checks pass and the
     * spinner is showing.
     */
    private void invokeAuthorizeCall() {
        final String authorizeUrl = pushDataBean.getVerificationUriComplete();
        PushProcessListener pushProcessListener = new PushProcessListener() {
            @Override
            public void onFailed(Object object, HaloCPushType type, HaloCPushAction haloCPushAction) {
                String errDesc = "";
                String errCode = "";
                // Failure bodies are read as JSON. For example, {"error":"invalid_grant"} with no
                // description leaves errDesc empty, so below it becomes "500" and the parsed
                // "invalid_grant" is replaced by getErrorDescription("500").
                try {
                    LogUtil.LogMe(TAG+"(in activity)Allow failure - " + object.toString());
                    JSONObject errorJson = new JSONObject(object.toString());
                    errDesc = errorJson.optString("error_description");
                    errCode = errorJson.optString("error");
                } catch (Exception e) {
                    errCode = "";
                }
                if(TextUtils.isEmpty(errDesc)){
                    errDesc = "500";
                    errCode = ErrorTextProvider.getErrorDescription(errDesc);
                }
                ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "CONSENT_RESP_ALLOW", pushDataBean.getUserId(), errDesc, errCode, "SDK_FAILURE");
                if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
                    SSAFMetricsProvider.getInstance().eventTrackingNonLogin("formResponse","Common_Login_Agent_AllowAccess_Submit","/halocsdk/virtual/login/agent/signinfailure","Allow","Body",errDesc, SSAFMetricsProvider.SUCCESS_FLAG_FAILURE);

                }
                // Restores the Allow button and hides the spinner before leaving; the work is
                // posted to the UI thread because this callback may arrive from the task's thread.
                setAcceptBtnVisible();
                // The failure screen reports the outcome to the listener, so this screen reports
                // nothing itself before finishing.
                PushAuthFailureActivity.startActivity(pushContext, pushDataBean,listener,haloCPushType, errDesc,errCode);
                finish();

            }

            @Override
            public void onSuccess(String object, HaloCPushType type, HaloCPushAction haloCPushAction) {
                LogUtil.LogMe(TAG+"(in activity)Allow success - " + object);
                // Unlike the other tracking calls, this one is gated on a non-empty
                // getAdobe_MCID() value rather than on "".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID()).
                if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
                    SSAFMetricsProvider.getInstance().eventTrackingNonLogin("formResponse","Common_Login_Agent_AllowAccess_Submit","/halocsdk/virtual/login/agent/signinsuccess","Allow","Body","0",SSAFMetricsProvider.SUCCESS_FLAG_SUCCESS);
                }
                // show the success page along with listener
                setAcceptBtnVisible();
                // Reporting to the listener is left to the success screen, which receives the same
                // listener and push type.
                PushAuthSuccessActivity.startActivity(pushContext, pushDataBean,listener,haloCPushType);
                finish();
            }
        }      ;
        com.dalvarel.MyConveyor.util.TaskSubmitter.submit(new PushAuthorizeTask(pushDataBean, pushProcessListener, authorizeUrl));
    }

    /**
     * Both decline outcomes share this method; the decline screen, not this one, later tells the
     * listener.
     */
    private void invokeDeclineUI(){
        PushAuthDeclineActivity.startActivity(pushContext, pushDataBean,listener,haloCPushType);
        finish();
    }

    /**
     * Wrapped in runOnUiThread because task callbacks call it; any exception from posting is
     * swallowed.
     */
    private void setAcceptBtnVisible(){
        try {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(acceptBtn != null)
                    acceptBtn.setVisibility(View.VISIBLE);
                if(loadingView!=null)
                    loadingView.setVisibility(View.GONE);

            }
        });
        } catch (Exception e) {
        }
    }

    /**
     * A tap runs in this order: submit event, connectivity check, spinner, expiry check; the
     * authorize call is made only for a push that has not expired.
     */
    private void setActionForAccept() {
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
                    SSAFMetricsProvider.getInstance().eventTrackingNonLogin("formSubmit","Common_Login_Agent_AllowAccess_Submit","/halocsdk/virtual/login/agent/signinsuccess","Allow","Body","-2",SSAFMetricsProvider.SUCCESS_FLAG_SUBMIT);

                }
                if(!SystemUtil.isNetworkAvailable()){
                    // With code 600, OK leaves the screen open so the user can tap Allow again.
                    showErrorDialog(ErrorTextProvider.getErrorMessage("600"),"600",null);
                } else{
                    LogUtil.LogMe(TAG+"Push Allow API call");
                    setLoadingBtnVisible();
                    // For an expired push no authorize call is made, and the expiry screen takes
                    // over with the same static data.
                    if (tokenExpired()) {
                        PushAuthNotificationExpireActivity.startActivity(pushContext, pushDataBean, listener, haloCPushType);
                        finish();
                    } else {
                        invokeAuthorizeCall();
                    }
                }
            }
        });
    }

    /**
     * Mirror of setAcceptBtnVisible: while a request is pending the Allow button is GONE, so it
     * cannot be tapped again until that method restores it.
     */
    private void setLoadingBtnVisible(){
        try {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingView!=null)
                    loadingView.setVisibility(View.VISIBLE);
                if(acceptBtn != null)
                    acceptBtn.setVisibility(View.GONE);
            }
        });
        } catch (Exception e) {
        }
    }

    /**
     * Must be used instead of starting the activity directly, since onCreate dereferences
     * pushDataBean and the other statics set here. FLAG_ACTIVITY_NEW_TASK lets a context that is
     * not an Activity start this screen.
     */
    public static void startPushActivity(Context pushcontext,
                                  PushDataBean pushdataBean,
                                  PushProcessListener processListener, HaloCPushType cPushType, Map<String, String> shapeHeaders) {
        pushContext = pushcontext;
        pushDataBean = pushdataBean;
        listener = processListener;
        PushAuthActivity.shapeHeaders = shapeHeaders;
        haloCPushType = cPushType;
        Intent intent = new Intent(pushcontext, PushAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pushcontext.startActivity(intent);

    }

    /**
     * Both values are epoch milliseconds, and the push counts as expired only when its expiry is
     * strictly earlier: expiry 1000 with now 1500 is expired, while expiry 1500 with now 1500 is
     * not.
     */
    private boolean tokenExpired(){
        Long expiryTime = Long.valueOf(pushDataBean.getPushExp());
        long currentTime = System.currentTimeMillis();
        LogUtil.LogMe(TAG+"Push Expiry epoch timestamp in millis: " + expiryTime);
        LogUtil.LogMe(TAG+"Push Current epoch timestamp in millis: " + currentTime);
        LogUtil.LogMe(TAG+"Push tokenExpired: " + (expiryTime < currentTime));
        return expiryTime < currentTime;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        listener.onFailed("FAILED", haloCPushType, null);
        finish();
    }

    /**
     * Builds a non-cancelable dialog on the UI thread and skips it if the activity is already
     * finishing. For code "600", OK only dismisses the dialog; any other code also reports msg to
     * the listener with the given action and closes the screen.
     */
    public void showErrorDialog(String msg,final String errorCode, final HaloCPushAction halocPushAction) {
        if(!isFinishing() ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(PushAuthActivity.this, R.style.DialogStyle_Basic);
                    builder.setMessage(msg)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // go back to halo
                                    dialog.dismiss();
                                    onWindowFocusChanged(true);

                                    if (!(errorCode.equals("600"))) {
                                        listener.onFailed(msg, haloCPushType, halocPushAction);
                                        finish();
                                    }
                                }
                            });
                    errorDialog = builder.create();
                    errorDialog.setCancelable(false);
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.show();
                    // getButton returns the button only once the dialog has been shown, so the
                    // colour is set after show() rather than on the builder.
                    errorDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setTextColor(getColor(R.color.text_blue));
                }
            });
        }
    }

}
