/*
 * Runs one authentication call as a queued job: it picks an endpoint by logic part when the
 * request has no URL, posts the JSON body through the HTTP engine, and turns the server's redirect
 * into a success or failure on the listener. The outcome is decided in the response-code handler,
 * which reads the Location header, strips the redirect uri and fragment marker, and parses the
 * remaining query string. The parameters are mapped onto an error bean first, and onto a response
 * bean only if no error fields are set. Response headers copied by applyHeaders go into a shared
 * map that is passed to the failures built with explicit fields and set on the success result.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.BaseResponseCodeHandler;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.BaseRequest;
import com.att.halox.common.core.AuthsvcRequestListener;
import com.att.halox.common.oauth.OAuthContext;
import com.dorrira.MyDroidLib.util.json.DroidJsonHandler;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.ResponseCodeHandler;
import com.dalvarel.YesHttp.core.TextResponseHandler;
import com.dalvarel.itool.TextUtils2;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthRequestTask implements Job{
	public final BaseRequest request;
	public final OAuthContext.LOGIC_PART logicPart;
	public final AuthsvcRequestListener listener;
	public final JSONObject requestBody;
	/**
	 * Extra request headers supplied by the caller; applyParams copies them into the outgoing
	 * request, and a User-Agent entry among them stops the default agent from being added.
	 */
	public final Map headers;

	public AuthRequestTask(final BaseRequest request, final OAuthContext.LOGIC_PART logicPart, final AuthsvcRequestListener listener,final JSONObject requestBody, final Map headers) {
		this.request = request;
		this.logicPart = logicPart;
		this.listener = listener;
		this.requestBody = requestBody;
		this.headers = headers;
	}
	
	@Override
	public void execute() {
		String requestUrl = request.getRequestUrl();

		// An empty request URL selects the default endpoint for the logic part. Any other logic
		// part throws out of execute itself before a request exists, so the listener is not told.
		if(TextUtils.isEmpty(requestUrl)) {
			switch(logicPart) {
			case DeviceAuthentication:
				requestUrl = EnvSelector.endPoint.Endpoint4DeviceAuthentication();
				break;
			case AAIDPassWDAuthentication:
				requestUrl = EnvSelector.endPoint.Endpoint4AAIDPassWDAuthentication();
				break;
			case XID_PinAuthentication:
				requestUrl = EnvSelector.endPoint.Endpoint4XIDPinAuthentication();
				break;
			default:
				throw new IllegalArgumentException("invalid logic in AuthNSvc!");
			}
		} 

		// The same map instance is captured by every callback below, so failures and the success
		// result carry whatever response headers were copied into it.
		final Map responseHeaders = new HashMap();
		JsonRequest req = new JsonRequest(request.BuildUrlByHost(requestUrl),
				new TextResponseHandler() {
			@Override
			public void responseMe(String responseString) {
				HaloXCommonCore.yeslog.logDebug("the response>>>:"+responseString);
				// A plain response body is not an expected result here, so it is reported as a failure.
				if(listener != null) {
					AuthsvcError errorobj = new AuthsvcError(request.getClient_id(), request.getState(), "onErrorResponsex", responseString, "-1", responseHeaders);
					errorobj.setFullFailedResponse(responseString);
					listener.onFailed(errorobj);
				}
			}
		}, new ErrorHandler() {
			@Override
			public void onError(HttpRequestException error) {
				HaloXCommonCore.yeslog.logError("the onErrorResponsex>>>:"+error.getMessage());
				if(listener != null) {
					AuthsvcError errorobj = new AuthsvcError(request.getClient_id(), request.getState(), "onErrorResponsex", error.getMessage(), "-1", responseHeaders);
					
					HaloXCommonCore.yeslog.logDebug("On Failed 2");
					// An error with an empty message is only logged and never reaches the
					// listener.
					if(!error.getMessage().isEmpty()) {
						listener.onFailed(errorobj);
					}
				} else {
					HaloXCommonCore.yeslog.logError("the onErrorResponsex done:");
				}
			}
		}, HaloXCommonCore.yeslog, (short) 2) {

			// Decides the outcome from the status code and the Location header. Each failure path
			// returns right after calling onFailed, so the listener gets at most one callback from
			// here.
			public final ResponseCodeHandler responseCodeHandler = new BaseResponseCodeHandler(){
				@Override
				public void onResponseCode(URLConnection connection,
						int responseCode) {
					HaloXCommonCore.yeslog.logDebug("responseCode in startAuthNSvc is " + responseCode);
					// Codes rejected by allowedCode fail with the code as text; for example, 500
					// is reported with code "500".
					if(!allowedCode(""+responseCode)) {
						if(listener == null) return;
						listener.onFailed(new AuthsvcError(request.getClient_id(), 
								request.getState(), 
								"backend error", 
								"backend is responding with responseCode:" + responseCode, 
								responseCode + "", 
								responseHeaders));
					} else {
						String responseString = connection.getHeaderField("Location");
						// The location carries the authorization parameters, so only its presence is logged.
						HaloXCommonCore.yeslog.logDebug("the location on http 302 is :"+(responseString == null ? "null" : "(present)"));
						if(responseString == null || !responseString.startsWith(request.getRedirect_uri())) {
							HaloXCommonCore.yeslog.logDebug("the " + responseCode + " location is null or not start with Redirect_uri ");
							if(listener == null) return;
							listener.onFailed(new AuthsvcError(request.getClient_id(), 
									request.getState(), 
									"backend error", 
									" location is null or not start with Redirect_uri ", 
									responseCode + "", 
									responseHeaders));
							return;
						}
						
						// Strip the redirect uri and fragment marker so only the parameters remain.
						if(responseString.startsWith(request.getRedirect_uri() + "#")) {
							responseString = responseString.replace(request.getRedirect_uri() + "#", "");
						}
						Map parameters = TextUtils2.parseQueryString(responseString); 
						// A null parse result is reported as missing parameters; an empty but
						// non-null map continues and ends as a success with no fields set.
						if(parameters ==null) {
							HaloXCommonCore.yeslog.logDebug("empty parameters in Redirect_uri..");
							if(listener == null) return;
							listener.onFailed(new AuthsvcError(request.getClient_id(), 
									request.getState(), 
									"backend error", 
									"empty parameters in Redirect_uri..", 
									responseCode + "", 
									responseHeaders));
							return;
						}
						
						HaloXCommonCore.yeslog.logDebug("the size of parameters in Redirect_uri:"+parameters.size());
						Set<String> keySet = parameters.keySet();
						for(String key : keySet ){
							// Only the keys are logged; the values stay out of the log.
							HaloXCommonCore.yeslog.logDebug(key+"---> (hidden)");
						}

						// The parameters are read into an error bean first, so a redirect carrying
						// error fields is recognised before any success object is built.
						AuthsvcError authsvcError=new AuthsvcError();

						authsvcError.setFullFailedResponse( responseString);
						try {
							// Each of the three exceptions below is turned into the same kind of
							// backend-error failure, carrying the exception message and the status
							// code.
							DroidJsonHandler.ReadMap(authsvcError, parameters, HaloXCommonCore.logProvider);
							HaloXCommonCore.yeslog.logDebug("authsvcError:"+authsvcError);

						} catch (JSONException e) {
							HaloXCommonCore.yeslog.logDebug("HttpProvider.class.getName().JSONException:"+e.getMessage());
							if(listener == null) return;
							listener.onFailed(new AuthsvcError(request.getClient_id(), 
									request.getState(), 
									"backend error", 
									e.getMessage(), 
									responseCode + "", 
									responseHeaders));
							return;
						}catch (IllegalArgumentException e) {
							HaloXCommonCore.yeslog.logDebug("HttpProvider.class.getName().IllegalArgumentException:"+e.getMessage());
							if(listener == null) return;
							listener.onFailed(new AuthsvcError(request.getClient_id(), 
									request.getState(), 
									"backend error", 
									e.getMessage(), 
									responseCode + "", 
									responseHeaders));
							return;
						} catch (IllegalAccessException e) {
							HaloXCommonCore.yeslog.logDebug("HttpProvider.class.getName().IllegalAccessException:"+e.getMessage());
							if(listener == null) return;
							listener.onFailed(new AuthsvcError(request.getClient_id(), 
									request.getState(), 
									"backend error", 
									e.getMessage(), 
									responseCode + "", 
									responseHeaders));
							return;
						}
						// Success only when both error and error_description are absent; if either
						// is present the parsed error bean is sent instead, and it carries no
						// response headers.
						if(authsvcError.getError() == null && authsvcError.getError_description() == null) {
							AuthsvcResponse authsvcResponse=new AuthsvcResponse();

							authsvcResponse.setFullSuccessResponse( responseString);
							try {
								DroidJsonHandler.ReadMap(authsvcResponse, parameters, HaloXCommonCore.logProvider);
								HaloXCommonCore.yeslog.logDebug("authsvcResponse:"+authsvcResponse);

							} catch (JSONException e) {
								HaloXCommonCore.yeslog.logDebug(CertRequestUtils.class.getName()+".JSONException:"+e.getMessage());
								if(listener == null) return;
								listener.onFailed(new AuthsvcError(request.getClient_id(), 
										request.getState(), 
										"backend error", 
										e.getMessage(), 
										responseCode + "", 
										responseHeaders));
								return;
							}catch (IllegalArgumentException e) {
								HaloXCommonCore.yeslog.logDebug(CertRequestUtils.class.getName()+".IllegalArgumentException:"+e.getMessage());
								if(listener == null) return;
								listener.onFailed(new AuthsvcError(request.getClient_id(), 
										request.getState(), 
										"backend error", 
										e.getMessage(), 
										responseCode + "", 
										responseHeaders));
								return;
							} catch (IllegalAccessException e) {
								HaloXCommonCore.yeslog.logDebug(CertRequestUtils.class.getName()+".IllegalAccessException:"+e.getMessage());
								if(listener == null) return;
								listener.onFailed(new AuthsvcError(request.getClient_id(), 
										request.getState(), 
										"backend error", 
										e.getMessage(), 
										responseCode + "", 
										responseHeaders));
								return;
							}
							authsvcResponse.setHttpResponseHeader(responseHeaders);
							// The null check comes after parsing, so the parsing and logging steps
							// still run when nobody listens.
							if(listener == null) return;
							listener.onSuccess(authsvcResponse);
						} else {
							if(listener == null) return;
							listener.onFailed(authsvcError);
						}
					}
				}

			};

			@Override
			public ResponseCodeHandler getResponseCodeHandler() {
				return responseCodeHandler;
			}

			@Override
			public void applyParams(HashMap requestHeaders) {
				// Set before the caller headers, so a caller-supplied Content-Type replaces this
				// value.
				requestHeaders.put("Content-Type", "application/json");
				boolean userAgent = false;
				if(headers != null && !headers.isEmpty()) {
					Set keySet = headers.keySet();
					if(keySet != null && !keySet.isEmpty()) {
						Iterator iterator = keySet.iterator();
						String key = null;
						while(iterator.hasNext()) {
							key = (String) iterator.next();
							// Matched without regard to case, so "user-agent" also suppresses the
							// default.
							if("User-Agent".equalsIgnoreCase(key)) {
								userAgent = true;
							}
							requestHeaders.put(key, (String)headers.get(key));
						}
					}
				}
				if(userAgent == false) {
					try {
						// Falls back to the system's http.agent property; a failure to read it is
						// only logged and the request goes out without this header.
						requestHeaders.put("User-Agent", System.getProperty("http.agent"));
					} catch (Exception e) {
						HaloXCommonCore.yeslog.logDebug("User-Agent property cannot be retrieved from System");
					}
				}
			}

			@Override
			public void applyHeaders(Map<String, List<String>> responseHeader) {
				CertRequestUtils.copyResponseHeaders(responseHeader,responseHeaders);
			}

			@Override
			public String buildBody() {
				// Serialises the body passed at construction; a null body cannot be serialised
				// here.
				return requestBody.toString();

			}
		};

		// A fresh engine is created for each job run.
		new HttpEngine().execute(req);
	}
}
