/*
 * Logs the raw pending-push response text, then passes it unchanged to the listener's onSuccess.
 * The listener is called without a null check.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.PendingPushListener;

public final class PendingPushResponseHandler extends com.dalvarel.YesHttp.core.TextResponseHandler {

	public final PendingPushListener listener;
	
	public PendingPushResponseHandler(PendingPushListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void responseMe(String response) {
		HaloXCommonCore.yeslog.logError(">>> response of getPendingPush: " + response);
		
		listener.onSuccess(response);
	}

}
