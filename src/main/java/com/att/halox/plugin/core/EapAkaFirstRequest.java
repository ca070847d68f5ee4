/*
 * The first request of an EAP-AKA exchange. It adds message-id 1 to the base class's JSON body and
 * targets the production URL only for Env.PROD; any other value, null included, gets the lab URL.
 */
package com.att.halox.plugin.core;

import com.att.halox.plugin.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EapAkaFirstRequest extends BaseEapAkaRequest {
	
	private Env env;
	
	@Override
	public void addLastParameter(JSONObject bodyObject, String bodyvalue) {
		try {
			bodyObject.put("message-id", 1);
		} catch (JSONException e) {
			LogUtil.LogMe("error in EapAkaFirstRequest:"+e.getMessage());
		}
	}
	public EapAkaFirstRequest(Env env, final String nai_userid, final String identity_key) {
		super(nai_userid, identity_key);
		this.env = env;
	}
	
	public Env getEnv() {
		return env;
	}
	
	@Override
	public EndPointUrl loadUrl() {
		if(Env.PROD.equals(env)) {
			return EndPointUrl.URL_PROD;
		} else {
			return EndPointUrl.URL_LAB;
		}
	}

}
