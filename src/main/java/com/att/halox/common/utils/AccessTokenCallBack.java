/*
 * Delivers the outcome of an access-token request to the task's AccessTokenResponse, attaching the
 * response-header map it shares with the request and the error listener. Success objects are cast
 * to AuthsvcResponse and failures to MyError. When the task has no response listener, both paths
 * do nothing.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.core.UniversalCallBack;

import java.util.HashMap;
import java.util.Map;

public final class AccessTokenCallBack implements UniversalCallBack {

	public final AccessTokenTask task;
	public final Map responseHeaders;

	public AccessTokenCallBack(AccessTokenTask task, HashMap responseHeaders) {
		this.task = task;
		this.responseHeaders = responseHeaders;
	}

	@Override
	public final void onSuccess(Object object) {
		AuthsvcResponse authsvcResponse = (AuthsvcResponse)object;
		if(this.task.accessTokenResponse != null) {
			// A null success object is still passed on to onTokenSuccess, just without headers
			// attached.
			if (authsvcResponse != null) {
				authsvcResponse.setHttpResponseHeader(this.responseHeaders);
			}
			this.task.accessTokenResponse.onTokenSuccess(authsvcResponse);
		}
	}

	@Override
	public final void OnFailed(Object object) {
		if(this.task.accessTokenResponse != null){
			MyError err = (MyError)object;
			((MyError)err).setHttpResponseHeader(responseHeaders);
			this.task.accessTokenResponse.onTokenFailed(err);
		}
	}
}
