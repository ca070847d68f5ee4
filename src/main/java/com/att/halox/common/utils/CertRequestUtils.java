/*
 * Static entry points that resolve an endpoint for the certificate password, EAP password and
 * certificate OAuth flows, then submit a Job to TaskSubmitter, plus a helper that flattens
 * response headers. Each start method prefers the bean's request URL over the EnvSelector default.
 * When the resolved endpoint is empty, it reports a CertEapErrorResponseBean with result "Invalid
 * URL" to the callback instead of submitting.
 */
package com.att.halox.common.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.att.halox.common.X509CertUtils.WebResponseCallBack;
import com.att.halox.common.X509CertUtils.WebServiceTask;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.CertEapErrorResponseBean;
import com.att.halox.common.beans.CertEapPasswordAuthBean;
import com.att.halox.common.beans.CertOAuthATforRTBean;
import com.att.halox.common.beans.CertPasswordAuthBean;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.MyConveyor.util.TaskSubmitter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CertRequestUtils {


	@SuppressWarnings("unchecked")
	public static void startEapPasswordAuth(final Activity activity,
                                            final CertEapPasswordAuthBean certPasswordAuthBean,
                                            final WebResponseCallBack webResponseCallBack, final Map<String, String> headers) {

		String endPoint = null;

		// A non-empty request URL on the bean overrides the EAP default endpoint.
		if (!TextUtils.isEmpty(certPasswordAuthBean.getRequestUrl())) {
			endPoint = certPasswordAuthBean.getRequestUrl();
		} else {
			endPoint = EnvSelector.endPoint.Endpoint4CertEapPassWDAuthentication();
		}

		if(!TextUtils.isEmpty(endPoint)) {
			// The post path is appended with no separator: endpoint "a/auth" plus postUrl "/eap"
			// gives "a/auth/eap". A null postUrl appends the text "null".
			final String url = new StringBuilder(endPoint).append(certPasswordAuthBean.getPostUrl()).toString();
			TaskSubmitter.submit(new CertEapPasswordOauthTask(url, certPasswordAuthBean,
					activity, webResponseCallBack, headers));
		} else {
			HaloXCommonCore.yeslog.logInfo("=========== Invalid URL");
			CertEapErrorResponseBean failObject = new CertEapErrorResponseBean();
			failObject.setResult("Invalid URL");
			webResponseCallBack.onFailure(failObject);
		}
	}

	@SuppressWarnings("unchecked")
	public static void startPasswordAuth(final Activity activity, final CertPasswordAuthBean certPasswordAuthBean,
                                         final WebResponseCallBack webResponseCallBack, final Map<String, String> headers) {

		// Same flow as the EAP method, but with its own default endpoint and
		// CertPasswordOauthTask; the failure is still reported as a CertEapErrorResponseBean.
		String endPoint = null;

		if (!TextUtils.isEmpty(certPasswordAuthBean.getRequestUrl())) {
			endPoint = certPasswordAuthBean.getRequestUrl();
		} else {
			endPoint = EnvSelector.endPoint.Endpoint4CertPassWDAuthentication();
		}

		if(!TextUtils.isEmpty(endPoint)) {
			String url = new StringBuilder(endPoint).append(certPasswordAuthBean.getPostUrl()).toString();
			TaskSubmitter.submit(new CertPasswordOauthTask(url, certPasswordAuthBean,
					activity, webResponseCallBack, headers));
		} else {
			HaloXCommonCore.yeslog.logInfo("=========== Invalid URL");
			CertEapErrorResponseBean failObject = new CertEapErrorResponseBean();
			failObject.setResult("Invalid URL");
			webResponseCallBack.onFailure(failObject);
		}
	}

	// Copies the first value of every response header into the given map.
	public static void copyResponseHeaders(final Map responseHeaders, final Map headers) {
		// A null or empty source map leaves the target unchanged.
		if(responseHeaders != null && !responseHeaders.isEmpty()){
			Set keyHeader = responseHeaders.keySet();
			if(!keyHeader.isEmpty()){
				Iterator iterator = keyHeader.iterator();
				while(iterator.hasNext()){
					String key = (String) iterator.next();
					try {
						// An empty value list makes get(0) throw IndexOutOfBoundsException, and a
						// non-List value throws ClassCastException; either is caught and only that
						// header is skipped. Any second or later values of a header are dropped.
						List valueList = (List) responseHeaders.get(key);
						if(valueList != null && valueList.get(0) != null){
							headers.put(key, (String) valueList.get(0));
						}
					} catch(Exception e){
						continue;
					}
				}
			}
		}
	}

	/**
	 * Unlike the two password flows, the URL is the endpoint itself with no post path appended.
	 * The submitted job builds a WebServiceTask and calls doCertOAuthLogin with the caller's
	 * headers.
	 */
	public static void loadAccessTokenByCert(final Activity activity,
                                             final CertOAuthATforRTBean bean,
                                             final WebResponseCallBack callback,
                                             final Map<String, String> headers) {

		String endPoint = null;

		if(!TextUtils.isEmpty(bean.getRequestUrl())) {
			endPoint = bean.getRequestUrl();
		} else {
			endPoint = EnvSelector.endPoint.Endpoint4LoadAccessTokenByCertCode();
		}

		if(!TextUtils.isEmpty(endPoint)) {
			// Copied into a final local because endPoint is assigned twice and so cannot be
			// captured by the anonymous Job.
			final String url = endPoint;

			TaskSubmitter.submit(new Job() {
				@Override
				public final void execute() {
					WebServiceTask webtask = new WebServiceTask(
							url,
							bean.getAlias(),bean.getPostData(), activity,
							callback,bean.getAuth_type(), bean.getUserAgentValue(), null);

					webtask.doCertOAuthLogin(headers);
				}
			});
		} else {
			// On an empty endpoint the failure is reported on the calling thread and no job is
			// submitted.
			HaloXCommonCore.yeslog.logInfo("========= Invalid URL");
			CertEapErrorResponseBean failObject = new CertEapErrorResponseBean();
			failObject.setResult("Invalid URL");
			callback.onFailure(failObject);
		}
	}
}
