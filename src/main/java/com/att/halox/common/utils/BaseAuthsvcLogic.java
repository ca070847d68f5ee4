/*
 * Builds the JSON body for an auth service request and hands it to a background task. A subclass
 * fills in its own keys first through LoadParameters. runSvcLogic then copies each non-null
 * BaseRequest field, and then the extra post data, so later keys replace earlier keys of the same
 * name. The JSON object belongs to the instance and is never cleared, so keys put by one call are
 * still present on later calls from the same instance.
 */
package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.beans.BaseRequest;
import com.att.halox.common.core.AuthsvcRequestListener;
import com.att.halox.common.oauth.OAuthContext;
import com.dalvarel.MyConveyor.util.TaskSubmitter;
import com.dalvarel.itool.TextUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Abstract base class for authsvc request logic</p>
 *
 */
public abstract class BaseAuthsvcLogic {

    /**
     * One body object reused for every call on this instance; AuthRequestTask receives this same
     * reference.
     */
    private final JSONObject jSONObject = new JSONObject();

    /**
     * Runs before the request fields are added, so any key it sets that BaseRequest also supplies,
     * such as "deviceOS", is overwritten when that request value is non-null.
     */
    public abstract void LoadParameters(JSONObject jSONObject) ;

     public void runSvcLogic (Context context, OAuthContext.LOGIC_PART part, BaseRequest baseRequest, AuthsvcRequestListener listener, Map<String, String> headers) {
        LoadParameters(jSONObject);
        try {
            if(baseRequest.getEapToken()!=null){
                jSONObject.put("eapToken",baseRequest.getEapToken());
            }
            if(baseRequest.getMspToken()!=null){
                jSONObject.put("mspToken",baseRequest.getMspToken());
            }
            if(baseRequest.getDeviceMake()!=null){
                jSONObject.put("deviceMake",baseRequest.getDeviceMake());
            }
            if(baseRequest.getDeviceModel()!=null){
                jSONObject.put("deviceModel",baseRequest.getDeviceModel());
            }
            if(baseRequest.getDeviceType()!=null){
                jSONObject.put("deviceType",baseRequest.getDeviceType());
            }
            if(baseRequest.getDeviceIdentifier()!=null){
                jSONObject.put("deviceIdentifier",baseRequest.getDeviceIdentifier());
            }
            if(baseRequest.getDeviceOS()!=null){
                jSONObject.put("deviceOS",baseRequest.getDeviceOS());
            }
            if(baseRequest.getDeviceOSVersion()!=null){
                jSONObject.put("deviceOSVersion",baseRequest.getDeviceOSVersion());
            }
            if(baseRequest.getPushToken()!=null){
                jSONObject.put("pushToken",baseRequest.getPushToken());
            }
            if(baseRequest.getMkUUID()!=null){
                jSONObject.put("mkUUID",baseRequest.getMkUUID());
            }
            if(baseRequest.getMkVersion()!=null){
                jSONObject.put("mkVersion",baseRequest.getMkVersion());
            }
            if(baseRequest.getMkSDKVersion()!=null){
                jSONObject.put("mkSDKVersion",baseRequest.getMkSDKVersion());
            }
            if(baseRequest.getMkLanguage()!=null){
                // The value sent is the language's getValue() result, not the language object
                // itself.
                jSONObject.put("mkLanguage",baseRequest.getMkLanguage().getValue());
            }
            if(baseRequest.getMcc()!=null){
                jSONObject.put("mcc",baseRequest.getMcc());
            }


            if(baseRequest.getMnc()!=null){
                jSONObject.put("mnc",baseRequest.getMnc());
            }
            // allows overriding/adding extra data
            final Map<String, String> extraPostData = baseRequest.getExtraPostData();
            // Extra entries go in last, so they replace fields of the same name: with deviceOS
            // "android" on the request and extra {"deviceOS":"x"}, the body ends with "x". Entries
            // with an empty key or an empty value are skipped, so an extra entry cannot blank out
            // a field.
            if (!extraPostData.isEmpty()){
                for (final String key : extraPostData.keySet()){
                    if ( TextUtils2.isEmpty(key) ) {
                        continue;
                    }
                    final String value = extraPostData.get(key);
                    if ( TextUtils2.isEmpty(value) ) {
                        continue;
                    }
                    jSONObject.put(key, value);

                }
            }
        }catch (JSONException e){
            // A JSONException stops the remaining puts but is only logged; the task below is still
            // submitted with the keys added so far.
            LogUtils.e("JSONException in runSvcLogic",e.getMessage());
        }

        if (jSONObject == null) {
            throw new IllegalArgumentException("parameter is null in AuthsvcLogic!");
        }
        // The request runs asynchronously; results reach the listener through AuthRequestTask, not
        // through this method.
        TaskSubmitter.submit(new AuthRequestTask(baseRequest, part, listener, jSONObject,headers));


    }



}
