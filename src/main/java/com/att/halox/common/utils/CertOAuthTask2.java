/*
 * Runs a certificate-based OAuth step as a queued job, passing the certificate alias, post data
 * and redirect uri from the info bean, plus the given activity and url, to HandleCertIDPwdOauth.
 */
package com.att.halox.common.utils;

import android.app.Activity;

import com.att.halox.common.beans.CertOAuthInfoBean;
import com.att.halox.common.core.WebViewResponseListener;
import com.dalvarel.MyConveyor.core.Job;

public final class CertOAuthTask2 implements Job{
	public final CertOAuthInfoBean certInfo;
	public final Activity activity;
	public final String url;
	public final WebViewResponseListener webViewListener;
	
	public CertOAuthTask2(final CertOAuthInfoBean certInfo, final Activity activity, final String url, final WebViewResponseListener listener) {
		this.certInfo = certInfo;
		this.activity = activity;
		this.url = url;
		this.webViewListener = listener;
	}
	
	@Override
	public void execute() {
		HandleCertIDPwdOauth handleCertIDPwdOauth=new HandleCertIDPwdOauth( certInfo.getAlias(), activity, certInfo.getPostData(), url, certInfo.getRedirect_uri(),null);
		// Results come back only through the given web-view listener.
		handleCertIDPwdOauth.readCertificate(webViewListener);
	}
}
