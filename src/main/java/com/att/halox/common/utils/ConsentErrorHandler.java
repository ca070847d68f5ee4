package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

/**
 * The Class ConsentErrorHandler.
 */
public final class ConsentErrorHandler implements com.dalvarel.YesHttp.core.ErrorHandler {

	/** The task. */
	public final RemoveConsentTask task;

	/**
	 * Instantiates a new consent error handler.
	 *
	 * @param task
	 *            the task
	 */
	public ConsentErrorHandler(final RemoveConsentTask task) {
		this.task = task;
	}

	@Override
	public void onError(final com.dalvarel.YesHttp.core.HttpRequestException error) {

		// Errors without a message are dropped, so onFailed is never called for them.
		if (null != error.getMessage() && error.getMessage() != "") {
			HaloXCommonCore.yeslog.logDebug(">>> Remove Consented App OnErrorResponse : " + error);
			task.listener.onFailed(error.getMessage());
		}
	}
}
