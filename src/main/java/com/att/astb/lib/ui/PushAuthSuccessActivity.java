/*
 * Shows a success screen after a push sign-in request has been accepted, then reports success to
 * the caller. startActivity stores the context, push data, listener and push type in static fields
 * and launches the screen. onCreate returns at once when the push data is missing. Otherwise it
 * records an analytics page view and a CONSENT_RESP_ALLOW client log entry. Continue and back both
 * send onSuccess with the ACCEPT action and then post a finish event.
 */
package com.att.astb.lib.ui;


import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;

import java.util.Locale;

public class PushAuthSuccessActivity extends BaseActivity {

    /**
     * Set only by startActivity. onCreate and initUI read pushContext and pushDataBean; without
     * them onCreate finishes the screen.
     */
    private static Context pushContext;
    private static PushDataBean pushDataBean;
    /**
     * Receives exactly one onSuccess per exit path, from either the Continue button or back.
     */
    private static PushProcessListener listener;
    /**
     * Holds PUSH only until startActivity sets it; it is also sent to analytics through getValue.
     */
    private static HaloCPushType haloCPushType = HaloCPushType.PUSH;
    private Button continueBtn;
    private static final String TAG = "HaloCPushAuth: ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.LogMe(TAG + PushAuthSuccessActivity.class.getSimpleName() + " launched");
        // Recreated after the process died, the statics are unset and there is nothing to show.
        if (pushDataBean == null) {
            finish();
            return;
        }
        // The DTV brand gets its own layout and any other brand uses the default one. Both layouts
        // must define the IDs that initUI looks up.
        setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ?
                R.layout.halo_push_accept_success_dtv : R.layout.halo_push_accept_success);
        // initUI finds continueBtn, so it must run before configureBtnActions attaches the click
        // listener.
        initUI();
        configureBtnActions();

        // Tracking is skipped while getAdobe_MCID returns an empty string. When it runs, it sends
        // the push type value, user ID, user type and language.
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().pageTrackingAuthenticated("/halocsdk/virtual/login/agent/signinsuccess", "Common Login Agent Sign In Success Pg", haloCPushType.getValue(), pushDataBean.getUserId(), "Native", pushDataBean.getUserType(), pushDataBean.getLang());
        }

        // Sent on every onCreate that gets past the null check, independent of the analytics
        // condition above.
        ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "CONSENT_RESP_ALLOW", pushDataBean.getUserId(), "", "", "SDK_SUCCESS");
    }

    private void configureBtnActions() {
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("", "Continue", "Body");
                }
                // Same report as onBackPressed, so the caller sees the accepted result however the
                // user leaves.
                listener.onSuccess("SUCCESS", haloCPushType, HaloCPushAction.ACCEPT);
                SystemUtil.postFinishActivityEvent();
            }
        });
    }

    private void initUI() {
        ImageView mainLogo = findViewById(R.id.main_logo);
        SystemUtil.setImageFromAssets(mainLogo, VariableKeeper.logoName, this);
        continueBtn = findViewById(R.id.continue_btn);

        // Text comes from resources for the push's language code. If none are returned, the
        // header, body and button keep their layout text.
        Resources resources = SystemUtil.getLocalizedResources(pushContext, new Locale(pushDataBean.getLang()));
        if(resources != null) {
            TextView headerView = findViewById(R.id.push_header_title);
            headerView.setText(resources.getString(R.string.push_accept_success_title));

            TextView contentBodyTxt = findViewById(R.id.push_content_body_one);
            contentBodyTxt.setText(resources.getText(R.string.push_accept_success_content));
            continueBtn.setText(resources.getString(R.string.continue_btn));
        }
    }

    public static void startActivity(Context context, PushDataBean pushDataBeanLocal, PushProcessListener pushProcessListener,
                                     HaloCPushType haloCPushTypeLocal) {
        pushContext = context;
        pushDataBean = pushDataBeanLocal;
        listener = pushProcessListener;
        haloCPushType = haloCPushTypeLocal;

        Intent intent = new Intent(context, PushAuthSuccessActivity.class);
        // Required because context may not be an Activity, and Android needs this flag to start an
        // activity from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then reports success exactly as Continue does.
        super.onBackPressed();
        listener.onSuccess("SUCCESS", haloCPushType, HaloCPushAction.ACCEPT);
        SystemUtil.postFinishActivityEvent();
    }

}
