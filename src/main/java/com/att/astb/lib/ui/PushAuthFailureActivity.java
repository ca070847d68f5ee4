/*
 * Shows the screen reached when the Allow request fails and reports that failure to the caller's
 * listener. startActivity stores the context, push data, listener, push type and two error strings
 * in static fields, then launches the activity in a new task; onCreate and initUI read those
 * fields. The OK button reports onFailed with the ACCEPT action and Back reports onFailed with a
 * null action. Each is followed by a finish event posted through SystemUtil.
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
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;

import java.util.Locale;

public class PushAuthFailureActivity extends BaseActivity {
    private static final String TAG = "HaloCPushAuth: ";
    /**
     * These fields are static and overwritten by each startActivity call; onCreate dereferences
     * pushDataBean, so startActivity must run first.
     */
    private static Context pushContext;
    private static PushDataBean pushDataBean;
    private static PushProcessListener listener;
    private static HaloCPushType haloCPushType = HaloCPushType.PUSH;
    private Button okBtn;
    /**
     * startActivity stores these alongside the other statics, but the shown texts come from fixed
     * string resources, not from these values.
     */
    private static String errorDesc;
    private static String errorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtil.LogMe(TAG+"PushAuthFailureActivity launched");
        // The DTV brand uses its own layout; both layouts must contain ok_btn and the text ids
        // read in initUI.
        setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ?R.layout.halo_push_accept_failure_dtv:R.layout.halo_push_accept_failure);
        initUI();
        configureBtnActions();
        if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
            SSAFMetricsProvider.getInstance().pageTrackingAuthenticated("/halocsdk/virtual/login/agent/signinfailure","Common Login Agent Sign In Failure Pg",haloCPushType.getValue(),pushDataBean.getUserId(),"Native",pushDataBean.getUserType(),pushDataBean.getLang());

        }
    }

    private void configureBtnActions() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
                    SSAFMetricsProvider.getInstance().linkTracking("","OK","Body");

                }
                // The failed Allow reaches the listener only here, because PushAuthActivity opens
                // this screen without reporting the failure itself.
                listener.onFailed("FAILED", haloCPushType, HaloCPushAction.ACCEPT);
                SystemUtil.postFinishActivityEvent();
            }
        });
    }

    private void initUI(){
        SystemUtil.setImageFromAssets((ImageView)findViewById(R.id.main_logo), VariableKeeper.logoName,this);
        okBtn = (Button) findViewById(R.id.ok_btn);
        // Texts come from resources for the push data's language; when none are returned, the
        // layout's own texts remain.
        Resources resources = SystemUtil.getLocalizedResources(pushContext, new Locale(pushDataBean.getLang()));

        if(resources!=null){
            TextView pushHeaderTitle = (TextView) findViewById(R.id.push_header_title);
            pushHeaderTitle.setText(resources.getString(R.string.push_accept_failure_title));
            TextView pushContentBody = (TextView) findViewById(R.id.push_content_body_one);
            pushContentBody.setText(resources.getText(R.string.push_accept_failure_content));
            okBtn.setText(resources.getString(R.string.push_ok_btn));
        }
    }

    /**
     * Called from the authorize failure callback in PushAuthActivity with the parsed or fallback
     * error values.
     */
    public static void startActivity(Context pushContext,
                                  PushDataBean pushdataBean,
                                  PushProcessListener processListener, HaloCPushType cPushType,String errorCode,String errorDesc) {
        PushAuthFailureActivity.pushContext = pushContext;
        PushAuthFailureActivity.pushDataBean = pushdataBean;
        PushAuthFailureActivity.listener = processListener;
        PushAuthFailureActivity.haloCPushType = cPushType;
        PushAuthFailureActivity.errorCode = errorCode;
        PushAuthFailureActivity.errorDesc = errorDesc;
        Intent intent = new Intent(pushContext, PushAuthFailureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pushContext.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reports the same failure as OK, but with a null action and no analytics call.
        listener.onFailed("FAILED", haloCPushType, null);
        SystemUtil.postFinishActivityEvent();
    }
}
