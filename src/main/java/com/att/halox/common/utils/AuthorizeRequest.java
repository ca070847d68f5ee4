/*
 * GET request to an authorize endpoint, authenticated with a bearer token. applyParams sets
 * Authorization and copies the extra params into the same map, and preparePost adds client_id,
 * response_type, state, PKCE challenge, scope and redirect_uri, each only when non-empty. Status
 * codes go to the supplied AuthorizeRedirectCodeHandler through getResponseCodeHandler, and
 * response headers are copied into the caller's map.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.ClientAppInforBean;
import com.dalvarel.YesHttp.core.HttpMethod;
import com.dalvarel.YesHttp.core.ResponseCodeHandler;
import com.dalvarel.YesHttp.core.StringRequest;
import com.dalvarel.YesHttp.core.Request2.RequestListener;
import com.dalvarel.itool.TextUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AuthorizeRequest extends StringRequest {
	public final ResponseCodeHandler responseCodeListener;
	public final String accessToken;
	public final Map extraParams;
	public final ClientAppInforBean clientAppInfo;
	public final Map responseHeaders;


	public AuthorizeRequest(String requestUrl, RequestGetLogListener successListener,
                            GainCodeErrorListener errorListener, RequestListener listener, String accessToken,
                            Map extraParams, ClientAppInforBean clientAppInfo,
                            AuthorizeRedirectCodeHandler responseCodeListener,
                            HashMap responseHeaders) {
		super(HttpMethod.GET, requestUrl, successListener, errorListener, listener, (short) 2);
		this.accessToken = accessToken;
		this.extraParams = extraParams;
		this.clientAppInfo = clientAppInfo;
		this.responseCodeListener = responseCodeListener;
		this.responseHeaders = responseHeaders;
	}


	@Override
	public final void applyParams(HashMap params) {
		// A null accessToken produces the literal value "Bearer null", because StringBuilder
		// appends null as that text.
		params.put("Authorization", new StringBuilder("Bearer ").append(this.accessToken).toString());

		// Extra params are put after Authorization, so an "Authorization" key among them replaces
		// the bearer value. Values are cast to String, and a non-String value throws
		// ClassCastException.
		if(this.extraParams != null && !this.extraParams.isEmpty()) {
			Set extraPostDataKey = this.extraParams.keySet();
			if(extraPostDataKey != null && !extraPostDataKey.isEmpty()) {
				Iterator it = extraPostDataKey.iterator();
				while(it.hasNext()) {
					String key = (String)it.next();
					params.put(key, (String)this.extraParams.get(key));
				}
			}
		}
	}


	@Override
	public final ResponseCodeHandler getResponseCodeHandler() {
		// Returns the handler given at construction, so a null handler passed in is returned as
		// null.
		return this.responseCodeListener;
	}


	@Override
	public final void applyHeaders(Map<String, List<String>> responseHeaders) {
		// Keeps only the first value of each response header, in the map passed to the
		// constructor.
		CertRequestUtils.copyResponseHeaders(responseHeaders, this.responseHeaders);
	}

	@Override
	public final void preparePost(HashMap params) {
		// Each field is added only when its value is non-empty; unlike the token request, no extra
		// post data is appended here.
		if(!TextUtils2.isEmpty(this.clientAppInfo.getClientId_AuthorizeCode())) {
			params.put("client_id", this.clientAppInfo.getClientId_AuthorizeCode());
		}

		if(!TextUtils2.isEmpty(this.clientAppInfo.getResponse_typeByString())) {
			params.put("response_type", this.clientAppInfo.getResponse_typeByString());
		}

		if(!TextUtils2.isEmpty(this.clientAppInfo.getState())) {
			params.put("state", this.clientAppInfo.getState());
		}

		if(!TextUtils2.isEmpty(this.clientAppInfo.getCode_challenge())) {
			params.put("code_challenge", this.clientAppInfo.getCode_challenge());
		}

		if(!TextUtils2.isEmpty(this.clientAppInfo.getCode_challenge_method())) {
			params.put("code_challenge_method", this.clientAppInfo.getCode_challenge_method());
		}

		if(!TextUtils2.isEmpty(this.clientAppInfo.getScopesByString())) {
			params.put("scope", this.clientAppInfo.getScopesByString());
		}

        if(!TextUtils2.isEmpty(this.clientAppInfo.getRedirect_uri())) {
            params.put("redirect_uri", this.clientAppInfo.getRedirect_uri());
        }
	}
}
