/*
 * Parses the verify-identity response as JSON and gives the task's listener at most one outcome.
 * Text that is not JSON gives a VerifiIdentityError starting with "error is:". A JSONException
 * while reading code or message gives one starting with "errorA is:". Otherwise the listener gets
 * a VerifiIdentityResponse holding code and message.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.VerifiIdentityError;
import com.att.halox.common.beans.VerifiIdentityResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyIdentityResponseHandler extends com.dalvarel.YesHttp.core.TextResponseHandler {
	private final VerifyIdentityTask task;

	public VerifyIdentityResponseHandler(VerifyIdentityTask verifyIdentityTask) {
		this.task = verifyIdentityTask;
	}
	
	@Override
	public final void responseMe(String response) {
		HaloXCommonCore.yeslog.logError("the response in CredentialVerifiIdentity>>>:"+response);
		
		JSONObject resultJSONObject = null;
		try {
			resultJSONObject = new JSONObject(response);
		} catch (JSONException e1) {
			HaloXCommonCore.yeslog.logError("the JSONException in CredentialVerifiIdentity>>>:"+e1.getMessage());
			if (task.listener != null) {
				VerifiIdentityError error = new VerifiIdentityError("error is:"+e1.getMessage());
				task.listener.onError(error);
			}
			return;
		}
		
		// A missing key leaves its value null, so {"code":"200"} gives code "200" and message
		// null.
		String code = null;
		String message = null;
		try {
			if (resultJSONObject.has("code")) {
				code = resultJSONObject.getString("code");
			}
			if (resultJSONObject.has("message")) {
				message = resultJSONObject.getString("message");
			}
		} catch (JSONException e) {
			HaloXCommonCore.yeslog.logError("the JSONExceptionx in CredentialVerifiIdentity>>>:"+e.getMessage());
			if (task.listener != null) {
				VerifiIdentityError errorA = new VerifiIdentityError("errorA is:"+e.getMessage());
				task.listener.onError(errorA);
			}
			return;
		}
		
		// The result carries the code and message read above. With no listener it is dropped
		// without any error.
		VerifiIdentityResponse result = new VerifiIdentityResponse(code, message);
		if (task.listener != null) {
			task.listener.onResponse(result);
		}
	}
	
}
