/*
 * Authsvc logic for the PIN sign-in run by XID_PinAuthentication. It holds one request bean whose
 * fields are copied into the request JSON when the base class asks for parameters.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.XID_PinAuthsvcRequestBean;

import org.json.JSONException;
import org.json.JSONObject;

	/**
	 * Adds userID and mkPIN to the authsvc request.
	 */
	final class XidPinAuthLogic extends BaseAuthsvcLogic {
		private final XID_PinAuthsvcRequestBean bean;
		
		public XidPinAuthLogic(XID_PinAuthsvcRequestBean pinAuthsvcRequestBean){
			this.bean = pinAuthsvcRequestBean;
		}
		
		@Override
		public void LoadParameters(JSONObject json) {
			try {
				json.put("userID", bean.getUserID());
				json.put("mkPIN", bean.getMkPIN());
			} catch (JSONException e) {
                // A JSONException is only logged, and the method returns normally with whatever
                // keys were added.
                LogUtils.e("JSONException in XIDPinAuthentication", e.getMessage());
			} 
		}
	}
