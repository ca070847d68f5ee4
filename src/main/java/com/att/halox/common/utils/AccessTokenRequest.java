/*
 * Builds the POST that exchanges an authorization code for an access token. Outgoing headers come
 * from the task's header map, plus a form content type and, when the caller gave none, a default
 * User-Agent. The form fields carry grant_type=authorization_code and whichever of the code,
 * client credentials, redirect URI, PKCE values and extra post data are non-empty. Response
 * headers are copied into the map that AccessTokenCallBack and AccessTokenErrorListener also hold,
 * so either outcome can report them.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.dalvarel.YesHttp.core.HttpMethod;
import com.dalvarel.YesHttp.core.StringRequest;
import com.dalvarel.YesHttp.core.Request2.RequestListener;
import com.dalvarel.itool.TextUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccessTokenRequest extends StringRequest {

	public final AccessTokenTask task;
	public final Map responseHeaders;

	/**
	 * The last argument is the response-header map that applyHeaders fills, not the outgoing
	 * headers, which come from task.headers.
	 */
	public AccessTokenRequest(AccessTokenTask task, String requestUrl,
			AuthsvcObjectResponse successListener, AccessTokenErrorListener errorListener,
			RequestListener listener, HashMap headers) {
		super(HttpMethod.POST, requestUrl, successListener,
				errorListener, listener, (short) 2);
		this.task = task;
		this.responseHeaders = headers;
	}

	@Override
	public final void applyParams(HashMap headers) {
		// Content-Type is set before the caller's headers are copied, so a Content-Type entry in
		// task.headers replaces this value.
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		boolean userAgent = false;
		if (this.task.headers != null && !this.task.headers.isEmpty()) {
			Set keys = this.task.headers.keySet();
			if (keys != null && !keys.isEmpty()) {
				Iterator iterator = keys.iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// The match ignores case, so "user-agent" also suppresses the default; the
					// caller's key is stored under its own spelling.
					if ("User-Agent".equalsIgnoreCase(key)) {
						userAgent = true;
					}
					headers.put(key, (String) this.task.headers.get(key));
					HaloXCommonCore.yeslog.logDebug(new StringBuilder("getHeaders: Key Ks_").append(key).append("Value: ")
											.append((String) this.task.headers.get(key)).toString());
				}
			}
		}
		// fall back to the system's agent when the caller did not set one
		if (userAgent == false) {
			try {
				// getProperty throws SecurityException when access is denied, which the catch
				// logs; an unset property yields null, and that null is stored as the value.
				String defaultUserAgent = System.getProperty("http.agent");
				headers.put("User-Agent", defaultUserAgent);
			} catch (Exception e) {
				HaloXCommonCore.yeslog.logInfo("User-Agent property cannot be retrieved from System");
			}
		}
	}

	@Override
	public final void applyHeaders(Map<String, List<String>> responseHeaders) {
		CertRequestUtils.copyResponseHeaders(responseHeaders, this.responseHeaders);
	}

	@Override
	public final void preparePost(HashMap headers) {
		// our parameters to sent over post
		headers.put("grant_type", "authorization_code");
		// The map is named headers but receives the form fields; a null or empty value leaves its
		// field out rather than sending it empty.
		if (!TextUtils2.isEmpty(this.task.authCode)) {
			headers.put("code", this.task.authCode);
		}
		if (!TextUtils2.isEmpty(this.task.clientAppInfo.getClientId_AuthorizeCode())) {
			headers.put("client_id", this.task.clientAppInfo.getClientId_AuthorizeCode());
		}
		if (!TextUtils2.isEmpty(this.task.clientAppInfo.getClientSecret_AuthorizeCode())) {
			headers.put("client_secret", this.task.clientAppInfo.getClientSecret_AuthorizeCode());
		}
		if (!TextUtils2.isEmpty(this.task.clientAppInfo.getRedirect_uri())) {
			headers.put("redirect_uri", this.task.clientAppInfo.getRedirect_uri());
		}

		//added for PKCE
		if (!TextUtils2.isEmpty(this.task.clientAppInfo.getCode_verifier())) {
			headers.put("code_verifier", this.task.clientAppInfo.getCode_verifier());
		}
		if (!TextUtils2.isEmpty(this.task.clientAppInfo.getCode_challenge())) {
			headers.put("code_challenge", this.task.clientAppInfo.getCode_challenge());
		}
		if(!TextUtils2.isEmpty(this.task.clientAppInfo.getCode_challenge_method())) {
			headers.put("code_challenge_method", this.task.clientAppInfo.getCode_challenge_method());
		}
		// getExtraPostData() must not return null. Its entries are put last, so one keyed
		// "client_id" replaces the standard client_id; entries with an empty key or value are
		// skipped.
		if(!this.task.clientAppInfo.getExtraPostData().isEmpty()) {
			Set extraPostDataKey = this.task.clientAppInfo.getExtraPostData().keySet();
			Iterator it = extraPostDataKey.iterator();

			while(it.hasNext()) {
				String key = (String)it.next();
				if(!TextUtils2.isEmpty(key)) {
					String value = (String)this.task.clientAppInfo.getExtraPostData().get(key);
					if(!TextUtils2.isEmpty(value)) {
						HaloXCommonCore.yeslog.logDebug("getParameter: Key Ks_" + key + "Value: " + value);
						headers.put(key, value);
					}
				}
			}
		}
	}

}
