/*
 * Authsvc logic for the token authenticator flow. It keeps the request bean and two token strings,
 * and when asked for parameters it adds clientID, refreshToken and atsToken to the request JSON.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;

import com.dalvarel.itool.TextUtils2;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenAuthenticatorLogic extends BaseAuthsvcLogic {
	private final AaidPwdAuthsvcRequestBean requestBean;
	private final String refreshToken;
	private final String atsToken;
	
	public TokenAuthenticatorLogic(AaidPwdAuthsvcRequestBean bean, String refreshToken_, String atToken){
		this.requestBean = bean;
		this.refreshToken = refreshToken_;
		this.atsToken = atToken;
	}
	
	@Override
	public void LoadParameters(JSONObject json) {
		try {
			// Each key is added only when its value is non-empty, so a null or empty value leaves
			// the key out rather than sending it blank.
			if(!TextUtils2.isEmpty(requestBean.getClient_id()))	{
				json.put("clientID", requestBean.getClient_id());
			}
			if(!TextUtils2.isEmpty(refreshToken))	{
				json.put("refreshToken", refreshToken);
			}
			if(!TextUtils2.isEmpty(atsToken))	{
				json.put("atsToken", atsToken);
			}
			
		} catch (JSONException ex) {
            LogUtils.e("JSONException in loadCodebyTokenauthenticator", ex.getMessage());
		}
	}
}
