/*
 * Job that runs one authorization-code-to-token exchange. It picks the endpoint, creates a fresh
 * response-header map and wires that map into the request, the success callback and the error
 * listener, then runs the request through HttpEngine. Results reach the caller through
 * AccessTokenResponse.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.ClientAppInforBean;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.HttpEngine;

import java.util.HashMap;
import java.util.Map;

public final class AccessTokenTask implements Job{

	public final ClientAppInforBean clientAppInfo;
	public final AccessTokenResponse accessTokenResponse;
	public final String authCode;
	public final Map headers;

	/**
	 * headers are the outgoing request headers and may be null or empty, since AccessTokenRequest
	 * checks for both.
	 */
	public AccessTokenTask(ClientAppInforBean clientAppInfor, AccessTokenResponse accessTokenResponse,
			String authorizationCode, Map headers) {
		this.clientAppInfo = clientAppInfor;
		this.accessTokenResponse = accessTokenResponse;
		this.authCode = authorizationCode;
		this.headers = headers;
	}

	@Override
	public final void execute() {

		// One map instance is shared by all three collaborators, so headers captured by the
		// request are visible to whichever callback fires.
		HashMap responseHeaders = new HashMap();
		String endpoint = null;

		// A non-empty URL on the bean overrides the environment's default token endpoint.
		if(!TextUtils.isEmpty(this.clientAppInfo.getRequestUrl())) {
			endpoint = clientAppInfo.getRequestUrl();
		} else {
			endpoint = EnvSelector.endPoint.Endpoint4loadAccessTokenByCode();
		}

		AccessTokenRequest requester = new AccessTokenRequest(this, endpoint,
				new AuthsvcObjectResponse(new AccessTokenCallBack(this, responseHeaders)),
				new AccessTokenErrorListener(this, responseHeaders), HaloXCommonCore.yeslog, responseHeaders);

		new HttpEngine().execute(requester);
	}
}
