package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

/**
 * The Class ConsentResponseHandler.
 */
public final class ConsentResponseHandler extends com.dalvarel.YesHttp.core.TextResponseHandler {

	/** The task. */
	public final RemoveConsentTask task;

	/**
	 * Instantiates a new consent response handler.
	 *
	 * @param task
	 *            the task
	 */
	public ConsentResponseHandler(final RemoveConsentTask task) {
		this.task = task;
	}

	@Override
	public void responseMe(final String response) {

		// The raw body is passed on unparsed, so any body reaching here counts as success.
		HaloXCommonCore.yeslog.logDebug(">>> Remove Consented App response Me: " + response);
		task.listener.onSuccess(response);
	}
}
