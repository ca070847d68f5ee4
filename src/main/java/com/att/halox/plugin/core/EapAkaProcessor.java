/*
 * Starts an EAP-AKA token request and owns the single delivery point for its outcome. process
 * first looks in a SharedPreferences cache written by EapAkaSecondResponse and delivers a token
 * stored for the same IMSI less than 60 seconds ago; otherwise it hands a two-round exchange to
 * TaskSubmitter as a Job. TheResponse receives both tokens and "aka_error_start:" error strings,
 * unbinds any EapServiceHelper on the parameter, and passes the string to the plugin callback's
 * listener, or broadcasts it when there is none.
 */
package com.att.halox.plugin.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;

import com.att.halox.plugin.utils.LogUtil;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.MyConveyor.util.TaskSubmitter;
import com.dalvarel.itool.TextUtils2;

public class EapAkaProcessor implements EapProcessor {
    /**
     * Called once per exchange with either a token or a string starting with "aka_error_start".
     */
    public interface TheResponse {
        void doResponse(EapAkaParameter parameter, String responseData);
    }

    private Context mContext;
    private final TheResponse response = new TheResponse() {
        @Override
        public void doResponse(EapAkaParameter parameter, String responseData) {
        String value;
        // Runs before delivery so the remote EapService bound during the first round is released
        // at the end of each exchange, success or error.
        if(null != parameter.getEapServiceHelper()){
            value = "disconnect iMSIHelper....";
            parameter.getEapServiceHelper().disconnect();
        }else{
            value = "iMSIHelper is null , do not need to apply disconnect ";
        }

        LogUtil.LogMe(value);

        LogUtil.LogMe("the responseData is :"+responseData+" in EapAkaProcessor...");
            
            if(null != parameter.getPluginCallBack() && null != parameter.getPluginCallBack().loadListener()){
                LogUtil.LogMe("PluginCallBack is available, delivery aka-response PluginCallBack!");
                parameter.getPluginCallBack().loadListener().onResponse(responseData);
            }else{
                LogUtil.LogMe("PluginCallBack is null, delivery aka-response by sendBroadcast!");
                Intent intent = new Intent("com.att.csoiam.mobilekey.ATS_TOKEN_EAP_AKA_TOKEN");
                // Lets the broadcast reach an app that is in the stopped state.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                LogUtil.LogMe("The app package name is:"+parameter.getAppPackageName());
                if(!TextUtils2.isEmpty(parameter.getAppPackageName())){
                    // A known package gets an explicit component, so only that receiver class gets
                    // the intent.
                    ComponentName componentName = new ComponentName(parameter.getAppPackageName(),"com.att.halox.common.utils.EapAkaTokenBroadcastReceiver");
                    intent.setComponent(componentName);
                }
                // The extra key tells the receiver which case it has: error_msg for strings with
                // the error prefix, aka_token otherwise.
                intent.putExtra( responseData.startsWith("aka_error_start") ? "error_msg": "aka_token",responseData);
                // With no app package the broadcast has no fixed receiver, so only holders of the
                // EAP-AKA permission may receive it, as in the other senders of this action.
                mContext.sendBroadcast(intent, TextUtils2.isEmpty(parameter.getAppPackageName()) ? "com.att.csoiam.mobilekey.permission.ICCA" : null);
            }
        }
    };

    public EapAkaProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void process(final EapAkaParameter eapParameter) {
        Context mContext = this.mContext;
        String deviceIMSI = eapParameter.getDevice_imsi();
        AkaTokenBean bean = null;
        // Without an IMSI the cache is neither read nor cleared.
        if(null != deviceIMSI && !"".equals(deviceIMSI)){
            SharedPreferences sp = mContext.getSharedPreferences("aka_token_FILE_NAME",Context.MODE_PRIVATE);
            String device_imsi = sp.getString("deviceIMSI",null);
            long stamp = sp.getLong("theTimeStamp",-1);
            // Example: a stamp written 30,000 ms ago for the same IMSI is a hit; 61,000 ms ago, a
            // different IMSI, or the -1 default (whose difference from the current time far
            // exceeds 60,000) is a miss, and the whole file is cleared so a stale token is not
            // read later.
            if(deviceIMSI.equals(device_imsi) && (System.currentTimeMillis() - stamp < 60 * 1000)){
                String aka_token = sp.getString("akaToken",null);
                bean = new AkaTokenBean(device_imsi,aka_token,stamp);
            }else{
                sp.edit().clear().apply();
            }
        }

        if(null != bean && (System.currentTimeMillis() - bean.timeStamp < 60 * 1000)){
            LogUtil.LogMe("aka token is reusing from cache......... ");
            response.doResponse(eapParameter,bean.akaToken);
        }else{
            // The same TheResponse is given to both response handlers, so each token or error of
            // the exchange ends in one place.
            TaskSubmitter.submit(new Job() {
                @Override
                public void execute() {
                    // Both rounds' requests are built from the same parameter, so the second
                    // request carries the same environment, IMSI and device id as the first.
                    new EapAkaClient().startAkaExchange(new EapAkaFirstResponse(mContext,eapParameter,response),
                            new EapAkaSecondResponse(eapParameter, response),
                            new EapAkaFirstRequest(eapParameter.getEnv(),eapParameter.getDevice_imsi(),eapParameter.getDevice_id()),
                            new EapAkaSecondRequest(eapParameter.getEnv(), eapParameter.getDevice_imsi(),eapParameter.getDevice_id()));
                }
            });
        }
    }
}
