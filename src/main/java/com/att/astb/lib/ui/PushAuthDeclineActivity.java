/*
 * Shows the screen reached after the user declines a push sign-in and reports the decline to the
 * caller's listener. startActivity fills the static fields that onCreate and initUI read, then
 * launches the activity in a new task. Both the Done button and Back call listener.onSuccess with
 * the DECLINE action, so a decline reaches the caller as a successful outcome. Each then posts a
 * finish event through SystemUtil instead of calling finish().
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

public class PushAuthDeclineActivity extends BaseActivity {
    private static final String TAG = "HaloCPushAuth: ";
    /**
     * These fields are static and overwritten by each startActivity call; they must be set before
     * onCreate runs, because it dereferences pushDataBean.
     */
    private static Context pushContext;
    private static PushDataBean pushDataBean;
    private static PushProcessListener listener;
    private static HaloCPushType haloCPushType = HaloCPushType.PUSH;
    private Button doneBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.LogMe(TAG+"PushAuthDeclineActivity launched");
        // The DTV brand uses its own layout; both layouts must provide the ids initUI looks up.
        setContentView(SdkLoginInitializer.sdkConfig.getBrandUI().equals(BrandUI.DTV) ?R.layout.halo_push_decline_dtv:R.layout.halo_push_decline);
        initUI();
        configureBtnActions();
        if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
            SSAFMetricsProvider.getInstance().pageTrackingAuthenticated("/halocsdk/virtual/login/agent/donotallowaccess","Common Login Agent Do Not Allow Access Pg",haloCPushType.getValue(),pushDataBean.getUserId(),"Native",pushDataBean.getUserType(),pushDataBean.getLang());

        }

    }

    private void configureBtnActions() {
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!"".equals(SSAFMetricsProvider.getInstance().getAdobe_MCID())){
                    SSAFMetricsProvider.getInstance().linkTracking("","Done","Body");

                }
                // The listener learns of the decline here and not in the screen that made the deny
                // call, so it is told the same way whether the deny request succeeded or failed.
                listener.onSuccess("SUCCESS", haloCPushType, HaloCPushAction.DECLINE);
                SystemUtil.postFinishActivityEvent();
            }
        });
    }

    private void initUI(){
        SystemUtil.setImageFromAssets((ImageView)findViewById(R.id.main_logo), VariableKeeper.logoName,this);
        doneBtn = (Button) findViewById(R.id.done_btn);
        // Texts come from resources for the push data's language; if none are returned, the
        // layout's own texts stay.
        Resources resources = SystemUtil.getLocalizedResources(pushContext, new Locale(pushDataBean.getLang()));

        if(resources!=null){
            TextView pushHeaderTitle = (TextView) findViewById(R.id.push_header_title);
            pushHeaderTitle.setText(resources.getString(R.string.push_decline_title));
            TextView pushContentBody = (TextView) findViewById(R.id.push_content_body_one);
            pushContentBody.setText(resources.getText(R.string.push_decline_content));
            doneBtn.setText(resources.getString(R.string.done));
        }

    }

    /**
     * PushAuthActivity calls this from either decline callback. FLAG_ACTIVITY_NEW_TASK lets the
     * stored context start the activity even when that context is not an Activity.
     */
    public static void startActivity(Context pushContext,
                                  PushDataBean pushdataBean,
                                  PushProcessListener processListener, HaloCPushType cPushType) {
        PushAuthDeclineActivity.pushContext = pushContext;
        PushAuthDeclineActivity.pushDataBean = pushdataBean;
        PushAuthDeclineActivity.listener = processListener;
        PushAuthDeclineActivity.haloCPushType = cPushType;
        Intent intent = new Intent(pushContext, PushAuthDeclineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pushContext.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back reports exactly what Done does, without the analytics call.
        super.onBackPressed();
        listener.onSuccess("SUCCESS", haloCPushType, HaloCPushAction.DECLINE);
        SystemUtil.postFinishActivityEvent();
    }
}
