/*
 * Runs an EAP-AKA token request once it is handed an Android Context. It finds a subscriber id and
 * a device id, wraps them with the environment and the callback into an EapAkaParameter, and
 * passes that to an EapAkaProcessor created on first use. The ids come from callback parameters 1
 * and 2 when both are set. Otherwise they come from TelephonyManager when carrier privileges or
 * the privileged phone-state permission allow it, or else later from a bound remote EapService.
 * The fields hold the latest run's state, and the service callback reads them after runPlugin has
 * already returned.
 */
package com.att.halox.plugin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.att.csoiam.mobilekey.lib.EapService;
import com.att.halox.plugin.core.Action;
import com.att.halox.plugin.core.EapAkaParameter;
import com.att.halox.plugin.core.EapAkaProcessor;
import com.att.halox.plugin.core.EapProcessor;
import com.att.halox.plugin.core.EapServiceHelper;
import com.att.halox.plugin.core.EapServiceListener;
import com.att.halox.plugin.core.Env;
import com.dalvarel.IProtocol.bridge.IPlugin;
import com.dalvarel.IProtocol.bridge.PluginCallBack;
import com.dalvarel.itool.TextUtils2;

/**
 * <h1>EapAkaHotPlugin</h1>
 * This class implements the IPlugin interface's method runPlugin and invokes the EapAkaProcessor<br>
 * that processes the Eap AKA eap which will return either success or error
 *
 * If the PluginCallBack parameters imsi and device id are not set, they are read from the <br>
 * TelephonyManager or otherwise loaded through EapServiceHelper, which will fail if the companion <br>
 * security app is not installed in the device
 *
 */
public class EapAkaHotPlugin implements IPlugin {

    /**
     * Checked as an alternative to carrier privileges before TelephonyManager is asked for the
     * subscriber and device ids.
     */
    private static final String PRIVILEGED_PERMISSION = "android.permission.READ_PRIVILEGED_PHONE_STATE";

    /*
    * Override PluginID() to provide id for IPlugin implementation
    * */

    private PluginCallBack pluginCallBack;

    /**
     * Written both inside runPlugin and later from the bound-service callback, so it holds
     * whichever run assigned it last.
     */
    private EapAkaParameter parameter;

    private Context mContext;

    /**
     * Set on each run: "STAGE" maps to Env.STAGE, and any other string, including null, maps to
     * Env.PROD.
     */
    private Env sim_flag;

    /**
     * Created on the first startEap and reused afterwards, so it keeps the Context from that first
     * call.
     */
    private EapProcessor eapProcessor;

    /**
     * Subscription from callback parameter 4; 0 means TelephonyManager is not narrowed and the
     * remote service is not told a subscription.
     */
    private int subIdSIM = 0;

    @Override
    public String PluginID() {

        Log.d("EapAkaHotPlugin"," in PluginID method under class EapAkaHotPlugin........");

        return "EapAkaHotPlugin";
    }

    @Override
    public void installPlugin() {

    }

    /**
     * Method to initiate EapAkaProcessor
     *
     * @param env       staging or production environment
     * @param data      Context object
     * @param callback  PluginCallBack object instance
     * @return  "EapAkaHotPluginOK" for successful code run or "aka_error_start: context object not passed"<br>
     * if context is not passed
     */

    @Override
    @SuppressLint("MissingPermission")
    public Object runPlugin(String env, Object data, Object callback) {

        // Only a Context starts the flow; any other data falls through to the error string at the
        // end.
        if(data instanceof Context) {
            if (callback instanceof PluginCallBack) {
                pluginCallBack = (PluginCallBack) callback;
            }

            mContext = (Context) data;

            sim_flag = "STAGE".equals(env) ? Env.STAGE : Env.PROD;
            // Reset on every run so an earlier run's subscription does not carry over when
            // parameter 4 is empty.
            subIdSIM = 0;

            if (null != pluginCallBack && pluginCallBack.logProvider() != null) {
                // LogUtil's supporter is static, so this replaces logging for every user of
                // LogUtil, not just this instance.
                LogUtil.logSupporter = pluginCallBack.logProvider();

                if (LogUtil.logSupporter != null)
                    LogUtil.logSupporter.d("EapAkaHotPlugin", "Object data is UniversalLogSupporter type,apply the log!");
            }

            Log.d("EapAkaHotPlugin", "running XPlugin in EapAkaHotPlugin........");

            if(!TextUtils2.isEmpty(pluginCallBack.parameter4()))
            {
                // Example: "2" selects subscription 2, while "abc" fails to parse and falls back
                // to 0.
                try{subIdSIM=Integer.parseInt(pluginCallBack.parameter4());}catch(Exception ex){subIdSIM=0;}
            }

            // When the caller supplies both ids, no telephony or service lookup happens; parameter
            // 3 is passed through unchanged.
            if(!TextUtils2.isEmpty(pluginCallBack.parameter1()) && !TextUtils2.isEmpty(pluginCallBack.parameter2()))
            {
                LogUtil.LogMe("imsi is already populated");
                parameter = new EapAkaParameter(sim_flag, Action.DELIVERY_EAP_AKA_TOKEN, pluginCallBack,
                        pluginCallBack.parameter1(), pluginCallBack.parameter2(), subIdSIM, pluginCallBack.parameter3(), mContext);
            }
            else
            {
                String imsi="";
                String deviceId="";

                // If neither check passes, imsi and deviceId stay empty and the remote-service
                // path below is taken.
                if(areCarrierPrivilegesAvailable(mContext, subIdSIM) || ContextCompat.checkSelfPermission(mContext, PRIVILEGED_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        TelephonyManager tm = (TelephonyManager) ((Context) data).getSystemService(Context.TELEPHONY_SERVICE);

                        if (subIdSIM != 0)
                            tm = tm.createForSubscriptionId(subIdSIM);

                        imsi=tm.getSubscriberId();
                        // getImei exists from API 26 (O), so older releases use getDeviceId
                        // instead.
                        deviceId= (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? tm.getDeviceId() : tm.getImei();
                    } catch (SecurityException _ex) {
                        // The exception is swallowed; the ids stay as far as they got, and the
                        // emptiness check below decides the path.
                        LogUtil.LogMe(" exception while retrieving imsi and deviceId");
                    }
                }

                // The service path is asynchronous: "EapAkaHotPluginOK" is returned at once, and
                // errors arrive later through the callback's load listener.
                if(TextUtils.isEmpty(imsi) || TextUtils.isEmpty(deviceId)){
                    LogUtil.LogMe(" imsi/deviceId could not be retrieved, use KeyBridge app if available");
                    invokePreloadService();
                    return "EapAkaHotPluginOK";
                }else {
                    parameter = new EapAkaParameter(sim_flag, Action.DELIVERY_EAP_AKA_TOKEN, pluginCallBack, imsi, deviceId, subIdSIM, pluginCallBack.parameter3(), mContext);
                }
            }

            // Both branches above assign parameter, so it is set for this run when reached.
            startEap(parameter);
            return "EapAkaHotPluginOK";
        }else{
            if (callback instanceof PluginCallBack) {
                pluginCallBack = (PluginCallBack) callback;
            }
        }

        Log.e("EapAkaHotPlugin", "context object not passed");

        return "aka_error_start: context object not passed";
    }

    @Override
    public void uninstallPlugin() {

    }

    /**
     * Binds the remote EapService and, once bound, loads "imsi,deviceId" from it to start EAP.
     * Every failure reports an "aka_error_start:" message to the load listener, if present, and
     * disconnects; only the success path keeps the binding, handing the helper to the parameter.
     */
    private void invokePreloadService() {
        final EapServiceHelper serviceHelper = new EapServiceHelper(mContext);

        try {

            serviceHelper.bindEapService(new EapServiceListener() {
                @Override
                public void onEapServiceBound(EapService iEapService) {
                    try {
                        // A nonzero subscription must reach the service before loadImsi; a service
                        // that throws here is reported as not supporting it and processing stops.
                        if(subIdSIM!=0){
                            try{
                                iEapService.setSIMSubscriptionId(subIdSIM);
                            }
                            catch (Exception _ex)
                            {
                                LogUtil.LogMe("exception while trying to invoke remote service with setSIMSubscriptionId");
                                if (pluginCallBack.loadListener() != null) {
                                    pluginCallBack.loadListener().onResponse("aka_error_start:KeyBridge version does not support setSIMSubscriptionId");
                                }
                                if(serviceHelper!=null)
                                    serviceHelper.disconnect();
                                return;
                            }
                        }

                       String imsi = iEapService.loadImsi();
                        // An empty reply and one containing "invalid" are reported separately
                        // below.
                        if(!TextUtils.isEmpty(imsi) && !imsi.contains("invalid")){
                            String[] imsiAndDeviceId = imsi.split(",");
                            // Example: "A,B" splits into two parts and proceeds, while "A" or
                            // "A,B,C" is rejected.
                            if(imsiAndDeviceId.length==2) {
                                parameter = new EapAkaParameter(sim_flag, Action.DELIVERY_EAP_AKA_TOKEN, pluginCallBack, imsiAndDeviceId[0], imsiAndDeviceId[1], subIdSIM, pluginCallBack.parameter3(), mContext);
                                // The bound helper travels with the parameter instead of being
                                // disconnected here.
                                parameter.setEapServiceHelper(serviceHelper);
                                startEap(parameter);
                            }else{
                                LogUtil.LogMe("invalid imsi from remote service in EapServiceHelper");
                                if (pluginCallBack.loadListener() != null) {
                                    pluginCallBack.loadListener().onResponse("aka_error_start:invalid imsi from remote service in EapServiceHelper");
                                }
                                if(serviceHelper!=null)
                                    serviceHelper.disconnect();
                            }
                        }else if(TextUtils.isEmpty(imsi)){
                            LogUtil.LogMe("null imsi from remote service in EapServiceHelper");
                            if (pluginCallBack.loadListener() != null) {
                                pluginCallBack.loadListener().onResponse("aka_error_start:null imsi from remote service in EapServiceHelper");
                            }
                            if(serviceHelper!=null)
                                serviceHelper.disconnect();
                        }else if(imsi.contains("invalid")){
                            // The service's own reply text is logged to help trace why it was
                            // rejected.
                            LogUtil.LogMe("invalid imsi from remote service in EapServiceHelper:"+imsi);
                            if (pluginCallBack.loadListener() != null) {
                                pluginCallBack.loadListener().onResponse("aka_error_start:invalid imsi from remote service in EapServiceHelper");
                            }
                            if(serviceHelper!=null)
                                serviceHelper.disconnect();
                        }
                    } catch (RemoteException e) {
                        // A RemoteException from either remote call on the service ends the flow
                        // with its message.
                        if (pluginCallBack.loadListener() != null) {
                            pluginCallBack.loadListener().onResponse("aka_error_start:" + e.getMessage());
                        }
                        LogUtil.LogMe("=======:disconnect EapServiceHelper:" + e.getMessage());
                        if(serviceHelper!=null)
                            serviceHelper.disconnect();
                    }

                }
            });

        }catch(Exception e) {
            // Covers any exception thrown by bindEapService itself, before the listener can run.
            serviceHelper.disconnect();

            if (pluginCallBack.loadListener() != null) {
                pluginCallBack.loadListener().onResponse("aka_error_start:" + e.getMessage());
            }
            LogUtil.LogMe("=======:disconnect EapServiceHelper:" + e.getMessage());
        }
    }

    //Passing sub = 0 will use for the default data subscription id.
    private static boolean areCarrierPrivilegesAvailable(final Context context, int sub) {
        // Any failure, such as a missing service or a method absent on older releases, leaves
        // false so the permission check decides.
        boolean returnVal = false;
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (sub != 0) {
                tm = tm.createForSubscriptionId(sub);
            }
            returnVal = tm.hasCarrierPrivileges();
        } catch (Exception e) {  }
        return returnVal;
    }


    private void startEap(EapAkaParameter eapAkaParameter) {
        // Lazy creation means the processor's Context is fixed by the first run that reaches EAP.
        if(eapProcessor==null) {
            eapProcessor = new EapAkaProcessor(mContext);
        }

        eapProcessor.process(eapAkaParameter);
    }

}
