package com.att.halox.common.utils;

import android.app.Activity;

import com.att.halox.common.beans.CertOAuthInfoBean;
import com.att.halox.common.core.WebViewResponseListener;
import com.dalvarel.MyConveyor.core.Job;

/**
 * Job that starts certificate and password OAuth from the bean's alias, post data and redirect
 * uri.
 */
public final class CertOAuthTask2 implements Job{
	public final CertOAuthInfoBean certInfo;
	public final Activity activity;
	public final String password;
	public final WebViewResponseListener webViewListener;
	
	public CertOAuthTask2(final CertOAuthInfoBean certInfo, final Activity activity, final String password, final WebViewResponseListener listener) {
		this.certInfo = certInfo;
		this.activity = activity;
		this.password = password;
		this.webViewListener = listener;
	}
	
	@Override
	public void execute() {
		HandleCertIDPwdOauth handleCertIDPwdOauth=new HandleCertIDPwdOauth( certInfo.getAlias(), activity, certInfo.getPostData(), password, certInfo.getRedirect_uri(),null);
		// The result is delivered through webViewListener, not returned from run.
		handleCertIDPwdOauth.readCertificate(webViewListener);
	}
}
