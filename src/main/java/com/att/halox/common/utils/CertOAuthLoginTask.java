/*
 * Job that runs a certificate-based OAuth login. On execute it builds a fresh WebServiceTask from
 * the login URL, the activity, the callback and the bean's alias, post data, auth type and user
 * agent value. It then hands the extra params to doCertOAuthLogin, and results arrive through the
 * given callback.
 */
package com.att.halox.common.utils;

import android.app.Activity;

import com.att.halox.common.X509CertUtils.WebResponseCallBack;
import com.att.halox.common.X509CertUtils.WebServiceTask;
import com.att.halox.common.beans.CertOAuthInfoBean;

import java.util.Map;

/**
 * Certificate based OAuth login task
 *
 */

public final class CertOAuthLoginTask implements com.dalvarel.MyConveyor.core.Job {

	public final String loginUrl;
	public final CertOAuthInfoBean oauthInfo;
	public final Activity activity;
	public final WebResponseCallBack callback;
	public final Map extraParams;

	public CertOAuthLoginTask(String loginUrl, CertOAuthInfoBean oauthInfo,
			Activity activity, WebResponseCallBack callback, Map extraParams) {
		this.loginUrl = loginUrl;
		this.oauthInfo = oauthInfo;
		this.activity = activity;
		this.callback = callback;
		this.extraParams = extraParams;
	}

	@Override
	public void execute() {
		WebServiceTask mTask = new WebServiceTask(loginUrl,
				oauthInfo.getAlias(), oauthInfo.getPostData(), activity,
				callback, oauthInfo.getAuth_type(),
				oauthInfo.getUserAgentValue(), null);
		mTask.doCertOAuthLogin(extraParams);
	}
}
