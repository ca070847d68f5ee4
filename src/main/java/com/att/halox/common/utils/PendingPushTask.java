/*
 * A job that chooses the endpoint and sends the pending-push GET. A non-empty url wins, otherwise
 * the endpoint configured in EnvSelector is used. If that is also null or empty, the listener gets
 * onFailure("Empty URL") and nothing is sent. Success goes to PendingPushResponseHandler, and
 * errors go to a DispatchingCallback that holds the same listener.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.PendingPushListener;

import java.util.Map;

public final class PendingPushTask implements com.dalvarel.MyConveyor.core.Job {
	public final PendingPushListener listener;
	public final String url;
	
	public final String accessToken;
	public final Map queryParams;
	
	public PendingPushTask(String url, PendingPushListener listener, String accessToken, Map queryParams) {
		this.url = url;
		this.listener = listener;
		
		this.accessToken = accessToken;
		this.queryParams = queryParams;
	}

	@Override
	public final void execute() {
		String endPoint = this.url;
		if (!TextUtils.isEmpty(url)) {
			endPoint = this.url;
		} else {
			endPoint = EnvSelector.endPoint.EndPoint4PendingPush();
		}
		
		if ( endPoint == null || TextUtils.isEmpty( endPoint ) ) {
			this.listener.onFailure( "Empty URL" );
			return;
		}
		
		PendingPushRequest req = new PendingPushRequest(endPoint
				, new PendingPushResponseHandler(listener)
				, new DispatchingCallback(0, listener)
				, HaloXCommonCore.yeslog
				, this.accessToken
				, queryParams);
		
		// Each execution creates its own HttpEngine.
		new com.dalvarel.YesHttp.core.HttpEngine().execute(req);
	}

}
