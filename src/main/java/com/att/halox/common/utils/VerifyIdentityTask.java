/*
 * A job that chooses the verify-identity endpoint and sends the request. A non-empty URL in the
 * request bean wins, otherwise the endpoint configured in EnvSelector is used. The task passes
 * itself to the request and to both handlers, which read its requestBean and listener.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.VerifiIdentityRequestBean;
import com.att.halox.common.core.VerifiIdentityListener;

public final class VerifyIdentityTask implements com.dalvarel.MyConveyor.core.Job {
	public final VerifiIdentityListener listener;
	public final VerifiIdentityRequestBean requestBean;

	public VerifyIdentityTask(VerifiIdentityRequestBean requestBean, VerifiIdentityListener listener) {
		this.requestBean = requestBean;
		this.listener = listener;
	}

	@Override
	public final void execute() {
		String endPoint = "";
		// requestBean is dereferenced here without a check, so it must be non-null.
		if (!TextUtils.isEmpty(requestBean.getRequestUrl())) {
			endPoint = requestBean.getRequestUrl();
		} else {
			endPoint = EnvSelector.endPoint.Endpoint4CredentialVerifiIdentity();
		}
		VerifyIdentityRequest req = new VerifyIdentityRequest(this, 
				endPoint
				, new VerifyIdentityResponseHandler(this)
				, new VerifyIdentityErrorHandler(this)
				, HaloXCommonCore.yeslog);
		new com.dalvarel.YesHttp.core.HttpEngine().execute(req);
	}

}
