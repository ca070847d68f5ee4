package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

/**
 * The Class ConsentErrorHandler.
 */
public final class ConsentErrorHandler implements com.dalvarel.YesHttp.core.h {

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
	public void a(final com.dalvarel.YesHttp.core.n error) {

		// Errors without a message are dropped, so onFailed is never called for them.
		if (null != error.getMessage() && error.getMessage() != "") {
			HaloXCommonCore.yeslog.c(">>> Remove Consented App OnErrorResponse : " + error);
			task.listener.onFailed(error.getMessage());
		}
	}
}
