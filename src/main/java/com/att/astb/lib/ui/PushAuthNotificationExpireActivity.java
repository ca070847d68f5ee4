/*
 * Shows a timeout screen for a push sign-in request and reports it to the caller as a failure. A
 * caller must run startActivity first: it stores the context, push data, listener and push type in
 * static fields and then launches the screen. onCreate, initUI and the OK handler all read those
 * statics. When the screen appears it records an analytics page view and a client log entry.
 * Tapping OK or pressing back sends onFailed with the ACCEPT action and then posts a finish event.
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

public class PushAuthNotificationExpireActivity extends BaseActivity {

    /**
     * Static so that startActivity, which has no instance, can hand data to the instance Android
     * creates. Each later launch overwrites these values, and any screen still open sees the new
     * ones.
     */
    private static Context pushContext;
    private static PushDataBean pushDataBean;
    private static PushProcessListener listener;
    /**
     * Holds PUSH only until startActivity sets it.
     */
    private static HaloCPushType haloCPushType = HaloCPushType.PUSH;
    private Button okBtn;
    private static final String TAG = "HaloCPushAuth: ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.LogMe(TAG + PushAuthNotificationExpireActivity.class.getSimpleName() + " launched");
        // The DTV brand gets its own layout and any other brand uses the default one. Both layouts
        // must define the view IDs that initUI looks up.
        setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ?
                R.layout.halo_push_notification_expire_dtv : R.layout.halo_push_notification_expire);
        // initUI finds okBtn, so it must run before configureBtnActions attaches the click
        // listener.
        initUI();
        configureBtnActions();
        // Tracking is skipped while getAdobe_MCID returns an empty string.
        if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
            SSAFMetricsProvider.getInstance().pageTrackingAuthenticated("/halocsdk/virtual/login/agent/signinfailure", "Common Login Agent Sign In Failure Pg", haloCPushType.getValue(), pushDataBean.getUserId(), "Native", pushDataBean.getUserType(),pushDataBean.getLang());
        }

        ClientLogSender.sendErrorLog(pushDataBean.getTrId(), "", "HALO_TIMEOUT_SCREEN_SHOWN", pushDataBean.getUserId(), "", "", "SDK_SUCCESS");
    }

    private void configureBtnActions() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())) {
                    SSAFMetricsProvider.getInstance().linkTracking("", "OK", "Body");
                }
                // Matches onBackPressed, so the caller gets the same failure report whichever way
                // the user leaves.
                listener.onFailed("FAILED", haloCPushType, HaloCPushAction.ACCEPT);
                SystemUtil.postFinishActivityEvent();
            }
        });
    }

    private void initUI() {
        ImageView mainLogo = findViewById(R.id.main_logo);
        SystemUtil.setImageFromAssets(mainLogo, VariableKeeper.logoName, this);
        okBtn = findViewById(R.id.ok_btn);

        // Text comes from resources for the push's own language code; for example "es" selects
        // Spanish strings. If no localized resources are returned, the layout's built-in text
        // stays.
        Resources resources = SystemUtil.getLocalizedResources(pushContext, new Locale(pushDataBean.getLang()));
        if(resources != null) {
            TextView contentBodyTxt = findViewById(R.id.push_expire_content_body);
            contentBodyTxt.setText(resources.getText(R.string.push_notification_expire));
            okBtn.setText(resources.getString(R.string.push_ok_btn));
        }
    }

    public static void startActivity(Context context, PushDataBean pushDataBeanLocal, PushProcessListener pushProcessListener,
                                     HaloCPushType haloCPushTypeLocal) {
        pushContext = context;
        pushDataBean = pushDataBeanLocal;
        listener = pushProcessListener;
        haloCPushType = haloCPushTypeLocal;

        Intent intent = new Intent(context, PushAuthNotificationExpireActivity.class);
        // Required because context may not be an Activity, and Android needs this flag to start an
        // activity from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs the default back handling first, then reports failure exactly as the OK button does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        listener.onFailed("FAILED", haloCPushType, HaloCPushAction.ACCEPT);
        SystemUtil.postFinishActivityEvent();
    }
}
