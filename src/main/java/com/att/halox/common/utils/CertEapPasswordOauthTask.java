/*
 * Runs a certificate-based OAuth login as a queued Job. The constructor only stores its inputs.
 * execute() builds a WebServiceTask from the URL and from the bean's alias, post data, auth type,
 * user-agent value and printable post data, then starts doCertOAuthLogin with the extra
 * parameters. Results reach the caller through the stored WebResponseCallBack, not through a
 * return value.
 */
package com.att.halox.common.utils;

import android.app.Activity;

import com.att.halox.common.X509CertUtils.WebResponseCallBack;
import com.att.halox.common.X509CertUtils.WebServiceTask;
import com.att.halox.common.beans.CertEapPasswordAuthBean;

import java.util.Map;

import com.dalvarel.MyConveyor.core.Job;

public final class CertEapPasswordOauthTask implements Job {
    public final String requestUrl;
    public final CertEapPasswordAuthBean certEapAuthBean;
    public final Activity activity;
    public final WebResponseCallBack webResponseCallBack;
    /**
     * Kept by reference and handed unchanged to doCertOAuthLogin when the job runs.
     */
    public final Map extraParams;

    public CertEapPasswordOauthTask(String requestUrl, CertEapPasswordAuthBean certEapAuthBean, Activity activity, WebResponseCallBack webResponseCallBack, Map map) {
        this.requestUrl = requestUrl;
        this.certEapAuthBean = certEapAuthBean;
        this.activity = activity;
        this.webResponseCallBack = webResponseCallBack;
        this.extraParams = map;
    }

    @Override // com.dalvarel.MyConveyor.core.Job
    public final void execute() {
        String url = this.requestUrl;
        CertEapPasswordAuthBean certEapAuthBean = this.certEapAuthBean;
        new WebServiceTask(url, certEapAuthBean.getAlias(), certEapAuthBean.getPostData(), this.activity, this.webResponseCallBack, certEapAuthBean.getAuth_type(), certEapAuthBean.getUserAgentValue(), certEapAuthBean.getPostDataToPrint()).doCertOAuthLogin(this.extraParams);
    }
}
