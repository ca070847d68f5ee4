package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

/**
 * The Class ConsentResponseHandler.
 */
public final class ConsentResponseHandler extends com.dalvarel.YesHttp.core.l {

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
		a_vcard.android.syncml.pim.vcard.d.h(">>> Remove Consented App response Me: ", response, HaloXCommonCore.yeslog);
		task.listener.onSuccess(response);
	}
}
