/*
 * Defers a certificate read to the job queue. Nothing happens at construction, and each execute()
 * creates a HandleCertIDPwdOauth and calls readCertificate once.
 */
package com.att.halox.common.utils;

import android.app.Activity;

import com.att.halox.common.beans.CertPasswordAuthBean;
import com.att.halox.common.core.WebViewResponseListener;

import com.dalvarel.MyConveyor.core.Job;

/**
 * Hands the bean's alias, post data and redirect URI, plus the URL, to HandleCertIDPwdOauth. The
 * certificate read reports through webViewResponseListener.
 */
public final class CertPasswordReadTask implements Job {
    public final CertPasswordAuthBean certIdAuthBean;
    public final Activity activity;
    public final String url;
    public final WebViewResponseListener webViewResponseListener;

    public CertPasswordReadTask(CertPasswordAuthBean certIdAuthBean, Activity activity, String url, WebViewResponseListener webViewResponseListener) {
        this.certIdAuthBean = certIdAuthBean;
        this.activity = activity;
        this.url = url;
        this.webViewResponseListener = webViewResponseListener;
    }

    @Override // com.dalvarel.MyConveyor.core.Job
    public final void execute() {
        CertPasswordAuthBean certIdAuthBean = this.certIdAuthBean;
        // Here the URL comes from the constructor argument and the redirect URI from the bean at
        // run time. A fresh handler is built on every execute(), so running the job twice reads
        // the certificate twice.
        new HandleCertIDPwdOauth(certIdAuthBean.getAlias(), this.activity, certIdAuthBean.getPostData(), this.url, certIdAuthBean.getRedirect_uri(), certIdAuthBean.getPostDataToPrint()).readCertificate(this.webViewResponseListener);
    }
}
