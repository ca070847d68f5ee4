package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.WebViewResponseListener;

/**
 * The Class PushAckResponseHandler.
 */
public final class PushAckResponseHandler extends com.dalvarel.YesHttp.core.TextResponseHandler {

	/** The listener. */
	public final WebViewResponseListener listener;

	/**
	 * Instantiates a new push ack response handler.
	 *
	 * @param listener
	 *            the listener
	 */
	public PushAckResponseHandler(final WebViewResponseListener listener) {

		super();
		this.listener = listener;
	}

	@Override
	public void responseMe(final String response) {

		HaloXCommonCore.yeslog.logDebug(">>> response of sendPushAcknowledgement: " + response);
		// The body is passed on unchanged; the listener is not null-checked, so a null listener
		// throws on the first response.
		listener.onSuccess(response);
	}
}
