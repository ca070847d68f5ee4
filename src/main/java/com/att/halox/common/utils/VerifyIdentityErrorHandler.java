/*
 * Turns an HTTP failure of the verify-identity request into a VerifiIdentityError whose message
 * starts with "errorC is:". It logs the message first, and if the task has no listener the error
 * is only logged.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.VerifiIdentityError;

public final class VerifyIdentityErrorHandler implements com.dalvarel.YesHttp.core.ErrorHandler {

	private final VerifyIdentityTask task;

	public VerifyIdentityErrorHandler(VerifyIdentityTask verifyIdentityTask) {
		this.task = verifyIdentityTask;
	}

	@Override
	public final void onError(com.dalvarel.YesHttp.core.HttpRequestException he) {
		HaloXCommonCore.yeslog.logError("the onErrorResponseA in CredentialVerifiIdentity>>>:"+he.getMessage());
		if (task.listener != null) {			
			VerifiIdentityError errorC = new VerifiIdentityError("errorC is:"+he.getMessage());
			task.listener.onError(errorC);
		}
	}

}
