package com.att.halox.common.utils;

import android.app.Activity;

import com.att.halox.common.beans.CertEapPasswordAuthBean;
import com.att.halox.common.core.WebViewResponseListener;

/**
 * Runs certificate-based id/password OAuth. The alias, post data and redirect URI come from the
 * bean, while the service URL is passed in separately.
 */
public final class CertIdPwdOauthTask implements com.dalvarel.MyConveyor.core.Job {
    public final CertEapPasswordAuthBean bean;
    public final Activity activity;
    public final String url;

    public final WebViewResponseListener listener;

    public CertIdPwdOauthTask(CertEapPasswordAuthBean bean, Activity activity, String url, WebViewResponseListener listener) {
        this.bean = bean;
        this.activity = activity;
        this.url = url;

        this.listener = listener;
    }

    @Override
    public final void execute() {
        // The outcome reaches the caller only through the listener given to readCertificate.
        HandleCertIDPwdOauth handleCertIDPwdOauth = new HandleCertIDPwdOauth(bean.getAlias(), activity, bean.getPostData(), url, bean.getRedirect_uri(), null);
        handleCertIDPwdOauth.readCertificate(listener);
    }

}
