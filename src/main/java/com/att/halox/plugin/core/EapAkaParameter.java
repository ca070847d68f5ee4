/*
 * Mutable holder for one EAP-AKA request, passed to the processor, both response handlers and
 * TheResponse so they share the caller's environment, IMSI, device id, callback and subscription.
 * Most values come from the constructor; the EapServiceHelper is attached later by
 * EapAkaFirstResponse when it binds the remote service, and read back by TheResponse to unbind it.
 */
package com.att.halox.plugin.core;

import android.content.Context;

import com.dalvarel.IProtocol.bridge.PluginCallBack;

public class EapAkaParameter {
    private Env env;
    private Action action;
    private String device_imsi;
    private String device_id;
    private String appPackageName;
    private PluginCallBack pluginCallBack;
    /**
     * Null until EapAkaFirstResponse takes the remote-service path; once set, TheResponse
     * disconnects it and later first responses reuse its service.
     */
    private EapServiceHelper eapServiceHelper;
    /**
     * 0 leaves EapAkaFirstResponse on the default TelephonyManager; any other value selects that
     * subscription.
     */
    private int sub_id_sim;
    /**
     * Used by EapAkaSecondResponse to open the token cache in SharedPreferences.
     */
    private Context mContext;
    @Override
    public String toString() {
        return "EapAkaParameter{" +
                "env=" + env +
                ", action=" + action +
                ", device_imsi=" + device_imsi +
                ", device_id=" + device_id +
                ", appPackageName=" + appPackageName +
                ", pluginCallBack=" + pluginCallBack +
                '}';
    }


    /**
     * Does not set the helper, which stays null until binding.
     */
    public EapAkaParameter(Env env, Action action,PluginCallBack pluginCallBack,String imsi, String deviceId,int subId, String packageName,Context context) {
        this.env = env;
        this.action = action;
        this.pluginCallBack = pluginCallBack;
        this.device_imsi = imsi;
        this.device_id = deviceId;
        this.appPackageName = packageName;
        this.sub_id_sim = subId;
        this.mContext = context;
    }

    public Env getEnv() {
        return env;
    }

    public Action getAction() {
        return action;
    }

    public PluginCallBack getPluginCallBack() {
        return pluginCallBack;
    }
    public String getDevice_imsi() {
        return device_imsi;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getAppPackageName() {
        return appPackageName;
    }
    public Context getmContext() {
        return mContext;
    }

    public EapServiceHelper getEapServiceHelper() {
        return eapServiceHelper;
    }

    public void setEapServiceHelper(EapServiceHelper eapServiceHelper) {
        this.eapServiceHelper = eapServiceHelper;
    }
    public void setEnv(Env env) {
        this.env = env;
    }

    public void setAction(Action action) {
        this.action = action;
    }
    public void setPluginCallBack(PluginCallBack pluginCallBack) {
        this.pluginCallBack = pluginCallBack;
    }
    public void setDevice_imsi(String device_imsi) {
        this.device_imsi = device_imsi;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public int getSubId(){
        return this.sub_id_sim;
    }
    public void setSubId(int subId){
        this.sub_id_sim = subId;
    }
}
