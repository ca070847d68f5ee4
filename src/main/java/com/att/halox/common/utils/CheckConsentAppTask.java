/*
 * Job that POSTs a form to the consent endpoint and reports back through one
 * ConsentPermissionResponseListener. execute picks the URL, builds a CheckConsentRequest wired to
 * a success handler and an error handler, and runs it on a new HttpEngine. The request sends the
 * bean's cookie as a header, and a form built from the bean's optional verifier and code challenge
 * fields plus fixed trust_level and scope. The listener hears from two places on success: the
 * request passes it the response headers and the success handler passes it the body text.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.AppConsentPermissionBean;
import com.att.halox.common.core.ConsentPermissionResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * request task for checkconsentedapp
 *
 */
public final class CheckConsentAppTask implements com.dalvarel.MyConveyor.core.Job {

    public final AppConsentPermissionBean consentBean;
    public final ConsentPermissionResponseListener listener;
    public CheckConsentAppTask(AppConsentPermissionBean consentBean, ConsentPermissionResponseListener consentPermissionResponseListener) {
        this.consentBean = consentBean;
        this.listener = consentPermissionResponseListener;
    }

    @Override
    public void execute() {

        String url;

        // An empty or null request URL in the bean falls back to the environment's consent
        // endpoint, so a URL set by the caller always takes precedence.
        if (TextUtils.isEmpty(consentBean.getRequestUrl())) {
            url = EnvSelector.endPoint.Endpoint4Consent();
        } else {
            url = consentBean.getRequestUrl();
        }
        // The cookie is passed on as is, and applyParams puts whatever value it holds, null
        // included, under the Cookie header.
        String sCookie = consentBean.getSet_new_cookie();
        CheckConsentRequest request = new CheckConsentRequest(this, url, new CheckConsentSuccessHandler(this), new CheckConsentErrorHandler(this), HaloXCommonCore.yeslog, sCookie);

        new com.dalvarel.YesHttp.core.HttpEngine().execute(request);
    }


    /**
     * Forwards the raw response text to the listener after logging it, without parsing it.
     */
    public final class CheckConsentSuccessHandler extends com.dalvarel.YesHttp.core.TextResponseHandler {
        public final CheckConsentAppTask outer;
        public CheckConsentSuccessHandler(CheckConsentAppTask outer) {
            this.outer = outer;
        }

        @Override
        public void responseMe(String result) {
            HaloXCommonCore.yeslog.logDebug(">>> checkConsentAppRespose responseMe(): " + result);
            outer.listener.onSuccess(result);
        }
    }


    /**
     * Reports failure with the exception message; when the exception has no message, nothing
     * reaches the listener.
     */
    public final class CheckConsentErrorHandler implements com.dalvarel.YesHttp.core.ErrorHandler {
        public final CheckConsentAppTask outer;
        public CheckConsentErrorHandler(CheckConsentAppTask outer) {
            this.outer = outer;
        }
        @Override
        public void onError(com.dalvarel.YesHttp.core.HttpRequestException e) {
            if (null != e.getMessage() && e.getMessage() != "") {
                HaloXCommonCore.yeslog.logDebug(">>> checkConsentAppRespose error(): " + e.getMessage());
                HaloXCommonCore.yeslog.logDebug(">>> checkConsentAppRespose error(): " + e.getLocalizedMessage());
                HaloXCommonCore.yeslog.logDebug(">>> checkConsentAppRespose error(): " + e.toString());
                outer.listener.onFailed(e.getMessage());
            }
        }
    }


    public final class CheckConsentRequest extends com.dalvarel.YesHttp.core.StringRequest {

        public final CheckConsentAppTask outer;
        /**
         * Filled by applyHeaders with a copy of the response headers.
         */
        public final HashMap responseHeaders = new HashMap();
        public final String cookie;

        public CheckConsentRequest(CheckConsentAppTask outer, String url,
                                   CheckConsentSuccessHandler successHandler, CheckConsentErrorHandler errorHandler,
                                   com.dalvarel.YesHttp.core.Request2.RequestListener listener, String cookie) {
            super(com.dalvarel.YesHttp.core.HttpMethod.POST, url, successHandler, errorHandler, listener,
                    (short) 2);

            this.outer = outer;
            this.cookie = cookie;
        }

        // request headers
        @Override
        public void applyParams(HashMap params) {
            params.put("Content-Type", "application/x-www-form-urlencoded");
            params.put("Accept", "application/json");
            params.put("Cookie", cookie);
            // Logs only whether a cookie is set, writing *** in place of its value.
            HaloXCommonCore.yeslog.logDebug(">>> checkConsentAppRespose new Cookie: " + (cookie == null ? "null" : "***"));
        }


        // form post parameters
        @Override
        public void preparePost(HashMap postDataParams) {

            // Each of the three bean fields goes into the form only when non-empty, so an absent
            // value leaves its key out instead of sending it blank.
            if (!com.dalvarel.itool.TextUtils2.isEmpty(outer.consentBean.getConsent_verifier())) {
                postDataParams.put("consent_form_verifier", outer.consentBean.getConsent_verifier());
            }
            if (!com.dalvarel.itool.TextUtils2.isEmpty(outer.consentBean.getCode_challenge())) {
                postDataParams.put("code_challenge", outer.consentBean.getCode_challenge());
            }
            if (!com.dalvarel.itool.TextUtils2.isEmpty(outer.consentBean.getCode_challenge_method())) {
                postDataParams.put("code_challenge_method", outer.consentBean.getCode_challenge_method());
            }

            // trust_level and scope are sent on every request, whatever the bean holds.
            postDataParams.put("trust_level", "permit");
            // The body is form-encoded, so the spaces go out as '+' signs.
            postDataParams.put("scope", "openid profile email");
        }

        // response headers
        @Override
        public void applyHeaders(Map<String, List<String>> headers) {
            // The listener receives the raw header map here, apart from the body text that the
            // success handler passes on.
            CertRequestUtils.copyResponseHeaders(headers, responseHeaders);
            outer.listener.onSuccess(headers);
        }
    }

}
