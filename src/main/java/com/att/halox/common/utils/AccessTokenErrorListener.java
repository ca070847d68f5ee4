/*
 * Turns an HTTP failure of the access-token request into a MyError named "AccessTokenError" that
 * carries the error message and the shared response-header map, then hands it to the task's
 * onTokenFailed.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpRequestException;

import java.util.HashMap;
import java.util.Map;

public final class AccessTokenErrorListener implements ErrorHandler {

	public final AccessTokenTask task;
	public final Map responseHeaders;

	public AccessTokenErrorListener(AccessTokenTask task, HashMap responseHeaders) {
		this.task = task;
		this.responseHeaders = responseHeaders;
	}

	@Override
	public final void onError(HttpRequestException error) {
		HaloXCommonCore.yeslog.logDebug(new StringBuilder("the onErrorResponse:").append(error.getMessage()).toString());
		// The header map is the same instance that AccessTokenRequest.applyHeaders fills, so it
		// holds whatever response headers were copied into it.
		this.task.accessTokenResponse.onTokenFailed(new MyError("AccessTokenError",
				error.getMessage(), responseHeaders));
	}

}
