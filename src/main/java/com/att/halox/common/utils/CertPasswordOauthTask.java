/*
 * Runs a certificate OAuth login for a CertPasswordAuthBean as a queued Job. execute() passes the
 * URL and the bean's alias, post data, auth type, user-agent value and printable post data to a
 * new WebServiceTask, then calls doCertOAuthLogin with the extra parameters. The outcome goes to
 * the stored WebResponseCallBack.
 */
package com.att.halox.common.utils;

import android.app.Activity;

import com.att.halox.common.X509CertUtils.WebResponseCallBack;
import com.att.halox.common.X509CertUtils.WebServiceTask;
import com.att.halox.common.beans.CertPasswordAuthBean;

import java.util.Map;

import com.dalvarel.MyConveyor.core.Job;

public final class CertPasswordOauthTask implements Job {
    public final String requestUrl;
    public final CertPasswordAuthBean certIdAuthBean;
    public final Activity activity;
    public final WebResponseCallBack webResponseCallBack;
    public final Map extraParams;

    public CertPasswordOauthTask(String requestUrl, CertPasswordAuthBean certIdAuthBean, Activity activity, WebResponseCallBack webResponseCallBack, Map map) {
        this.requestUrl = requestUrl;
        this.certIdAuthBean = certIdAuthBean;
        this.activity = activity;
        this.webResponseCallBack = webResponseCallBack;
        this.extraParams = map;
    }

    @Override // com.dalvarel.MyConveyor.core.Job
    public final void execute() {
        String url = this.requestUrl;
        // The bean's getters are read only when the job runs, so the bean's state at execute()
        // time is what gets sent, not its state at construction.
        CertPasswordAuthBean certIdAuthBean = this.certIdAuthBean;
        new WebServiceTask(url, certIdAuthBean.getAlias(), certIdAuthBean.getPostData(), this.activity, this.webResponseCallBack, certIdAuthBean.getAuth_type(), certIdAuthBean.getUserAgentValue(), certIdAuthBean.getPostDataToPrint()).doCertOAuthLogin(this.extraParams);
    }
}
