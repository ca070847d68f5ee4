/*
 * Builds the second EAP-AKA request, adding message-id 2 and the SIM's challenge answer to the
 * JSON prepared from the IMSI and device id, and picks the endpoint for the environment.
 */
package com.att.halox.plugin.core;

import com.att.halox.plugin.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EapAkaSecondRequest extends BaseEapAkaRequest {
    private Env env;

    public EapAkaSecondRequest(Env env,String imsi,String deviceId) {
        super(imsi,deviceId);
        this.env = env;
    }

    public Env getEnv() {
        return env;
    }

    @Override
    public void addLastParameter(JSONObject json,String aka_challenge_rsp) {
        try {
            json.put("message-id", 2);
            json.put("aka-challenge-rsp", aka_challenge_rsp);// 2nd response
        }catch (JSONException e){
            LogUtil.LogMe("error in EapAkaSecondRequest:"+e.getMessage());
        }
    }

    @Override
    public EndPointUrl loadUrl() {
        // Only PROD selects URL_PROD; STAGE and a null env both give URL_LAB, and calling equals
        // on the constant cannot throw on null.
        if(Env.PROD.equals(env))
            return EndPointUrl.URL_PROD;
        else
            return EndPointUrl.URL_LAB;
    }
}
