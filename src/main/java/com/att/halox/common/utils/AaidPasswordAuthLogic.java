/*
 * Authsvc logic for sign-in by user ID and password. It keeps one request bean, and when the base
 * class asks for parameters it copies the bean's user ID and password into the request JSON.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.AaidPwdAuthsvcRequestBean;

import org.json.JSONException;
import org.json.JSONObject;

final class AaidPasswordAuthLogic extends BaseAuthsvcLogic {
		private final AaidPwdAuthsvcRequestBean bean;
		
		public AaidPasswordAuthLogic(AaidPwdAuthsvcRequestBean aaidRequestBean){
			this.bean = aaidRequestBean;
		}
		
		@Override
		public void LoadParameters(final JSONObject json) {
			try {
				json.put("userID", bean.getUserID());
                json.put("password", bean.getPassword());
			} catch (JSONException e) {
                // A JSONException is only logged. The method still returns normally, with whatever
                // keys were added before the failure.
                LogUtils.e("JSONException", e.getMessage());
			}
		}
	}
