/*
 * Job that starts certificate-based OAuth. It hands the bean's alias, post data and redirect URI,
 * together with the activity and target URL, to a new HandleCertIDPwdOauth, passing null as its
 * last argument. It then reads the certificate, and the result goes to the
 * WebViewResponseListener.
 */
package com.att.halox.common.utils;

import android.app.Activity;

import com.att.halox.common.beans.CertOAuthATforRTBean;
import com.att.halox.common.core.WebViewResponseListener;
import com.dalvarel.MyConveyor.core.Job;

public final class CertOAuthTask implements Job {

	public final CertOAuthATforRTBean certBean;
	public final Activity activity;
	public final String url;
	public final WebViewResponseListener listener;

	public CertOAuthTask(CertOAuthATforRTBean certBean, Activity activity,
                         String url, WebViewResponseListener callback) {
		this.certBean = certBean;
		this.activity = activity;
		this.url = url;
		this.listener = callback;
	}

	@Override
	public final void execute() {
		HandleCertIDPwdOauth handleCertIDPwdOauth = new HandleCertIDPwdOauth(certBean.getAlias(), this.activity,
				certBean.getPostData(), this.url, certBean.getRedirect_uri(), null);
		handleCertIDPwdOauth.readCertificate(this.listener);
	}
}
