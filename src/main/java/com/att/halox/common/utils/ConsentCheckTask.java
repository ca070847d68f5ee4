/*
 * Runs one consent check as a conveyor job. execute() builds the endpoint URL from the app consent
 * bean, sends an authenticated GET through a new HttpEngine, and reports every outcome to one
 * ConsentInfoResponseListener. Results reach the listener from several places, each tagged by the
 * ConsentCheckResponse type: the body as "JSON", selected headers as "Set-Cookie" or "location",
 * and a 200 or 302 status as "responseCode", so one request can produce several onSuccess calls.
 * Failures arrive as onFailed strings, from the error handler or from the response code handler
 * when the status, the Location header or its parameters do not check out. A HashMap created per
 * execute() is shared by applyHeaders, which fills it with the first value of each header, and by
 * the AuthsvcError and AuthsvcResponse objects the code handler builds.
 */
package com.att.halox.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.att.halox.common.base.BaseResponseCodeHandler;
import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.AppConsentInfoBean;
import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.ConsentCheckResponse;
import com.att.halox.common.core.ConsentInfoResponseListener;
import com.dorrira.MyDroidLib.util.json.DroidJsonHandler;

import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public final class ConsentCheckTask implements com.dalvarel.MyConveyor.core.Job {
    /**
     * Supplies the request URL override, the redirect part appended to the URL and the access
     * token sent in the Authorization entry.
     */
    public final AppConsentInfoBean appConsentInfo;
    /**
     * Receives every outcome of the request. The response code handler checks it for null before
     * each call, while applyHeaders and the two listener classes call it without a check.
     */
    public final ConsentInfoResponseListener consentListener;

    @Override
    public void execute() {
        // The bean's request URL is used when it is non-empty; otherwise the consent endpoint from
        // EnvSelector is used. The redirect part is appended as is, so a base of "b" and a
        // redirect part of "?x=1" give "b?x=1".
        String endUrl = (!TextUtils.isEmpty(appConsentInfo.getRequestUrl()) ? appConsentInfo.getRequestUrl() : EnvSelector.endPoint.Endpoint4Consent()) + appConsentInfo.getRediect_uri();
        HaloXCommonCore.yeslog.logDebug(">>> consent end url: " + endUrl);
        // Created fresh per execute() and handed to the request as its responseParams, so header
        // values never carry over between runs of the same task.
        final HashMap<String, Object> consentResultMap = new HashMap();

        // endUrl is passed twice: once as the URL to fetch and once as the captured copy the
        // response code handler parses for client_id, state and redirect_uri.
        // HaloXCommonCore.yeslog fills the RequestListener slot.
        ConsentCheckRequest consentRequest = new ConsentCheckRequest(this, endUrl,
                new ConsentResponseListener(this),
                new ConsentErrorListener(this),
                HaloXCommonCore.yeslog, endUrl, consentResultMap);

        // A new engine is created for each run. The request object carries all the callbacks, so
        // nothing in this method reads the result.
        new com.dalvarel.YesHttp.core.HttpEngine()
                .execute(consentRequest);
    }

    /**
     * Turns request errors into onFailed calls that carry the exception message.
     */
    private final class ConsentErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler {
        private final ConsentCheckTask task;
        ConsentErrorListener(ConsentCheckTask task) { this.task = task; }

        @Override
        public void onError(com.dalvarel.YesHttp.core.HttpRequestException errInfo) {
            // A null or empty message produces no callback at all, so the listener hears nothing
            // for such failures.
            if (errInfo.getMessage() != null) {
                if (!errInfo.getMessage().isEmpty()) {
                    HaloXCommonCore.yeslog.logDebug(">>> error in checkConsentApp: " + errInfo.getMessage());
                    task.consentListener.onFailed(errInfo.getMessage());
                }
            }
        }
    }


    /**
     * Delivers the raw response body to the listener as a ConsentCheckResponse of type "JSON"; the
     * body is not parsed here.
     */
    private final class ConsentResponseListener extends com.dalvarel.YesHttp.core.TextResponseHandler {
        private final ConsentCheckTask task;
        ConsentResponseListener(ConsentCheckTask task) { this.task = task; }

        @Override
        public void responseMe(String response) {
            HaloXCommonCore.yeslog.logDebug(">>> response of ConsentCheck: " + response);
            try {
                task.consentListener.onSuccess(new ConsentCheckResponse("JSON", response));
            } catch (Exception e) {
                HaloXCommonCore.yeslog.logDebug(">>> consent JSON exception " + e.getMessage());
            }
        }
    }

    /**
     * responseParams is the task's result map. applyHeaders fills it with header values, and the error
     * objects and the AuthsvcResponse built below reference it.
     */
    private final class ConsentCheckRequest extends com.dalvarel.YesHttp.core.StringRequest {
        private final Map responseParams;
        private final String requestUrl;
        private final ConsentCheckTask task;

        /**
         * Checks the status code and the Location header of the redirect, then reads the fragment
         * or query parameters into an AuthsvcError or an AuthsvcResponse.
         */
        private final class ConsentResponseCodeHandler extends BaseResponseCodeHandler {
            private final ConsentCheckRequest request;
            ConsentResponseCodeHandler(ConsentCheckRequest request) { this.request = request; }

            @Override
            public void onResponseCode(URLConnection urlConnection, int code) {

                // Parsed from the captured URL. The error objects below echo its client_id and
                // state, and the Location check compares against its redirect_uri.
                Uri uri = Uri.parse(requestUrl);

                HaloXCommonCore.yeslog.logDebug(">>> consent response: " + code);
                // 200 and 302 each fire an onSuccess of type "responseCode" before any other
                // check. A later branch of this method can still follow it with onFailed for the
                // same request, for example a 302 whose Location is missing.
                if(code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                    HaloXCommonCore.yeslog.logDebug(">>> consent response: " + code);
                    if (request.task.consentListener != null) {
                        ArrayList<String> valueArr = new ArrayList<String>();
                        valueArr.add(String.valueOf(code));
                        HashMap<String, ArrayList<String>> tempMap = new HashMap<String, ArrayList<String>>();
                        tempMap.put("responseCode", valueArr);
                        request.task.consentListener.onSuccess(new ConsentCheckResponse("responseCode", String.valueOf(code)));
                    }
                }

                // allowedCode comes from BaseResponseCodeHandler and receives the code as a
                // string; any code it rejects ends the handler here.
                if (!allowedCode(code +"")) {
                    if (request.task.consentListener != null) {
                        // The error carries the request's client_id and state, the code as text,
                        // and the shared header map.
                        AuthsvcError authsvcError = new AuthsvcError(uri.getQueryParameter("client_id"), uri.getQueryParameter("state"), "backend error", "backend is responding with responseCode:"+ code, code + "", responseParams);
                        HaloXCommonCore.yeslog.logDebug(">>> error backend error checkConsentApp: " + authsvcError.toString());
                        // An error status with a body is reported by ConsentErrorListener instead.
                        if (code < HttpURLConnection.HTTP_BAD_REQUEST || ((HttpURLConnection) urlConnection).getErrorStream() == null) {
                            request.task.consentListener.onFailed(authsvcError.toString());
                        }
                    }
                    return;
                }

                // Successful request, got location
                String location = urlConnection.getHeaderField("Location");
                // The Location header must begin with the redirect_uri query parameter of the
                // request URL. Otherwise the handler reports the failure and stops here.
                if (location == null || !location.startsWith(uri.getQueryParameter("redirect_uri"))) {
                    HaloXCommonCore.yeslog.logDebug(">>> the " + code + " location is null or not start with Redirect_uri ");
                    if (request.task.consentListener != null) {
                        AuthsvcError error = new AuthsvcError(uri.getQueryParameter("client_id"),
                                uri.getQueryParameter("state"),
                                "backend error",
                                " location is null or not start with Redirect_uri ",
                                code + "", responseParams
                        );
                        HaloXCommonCore.yeslog.logDebug(">>> error checkConsentApp: " + error.toString());
                        request.task.consentListener.onFailed(error.toString());
                    }
                    return;
                }


                // When Location starts with redirect_uri followed by "#", the parameters are the
                // fragment: with redirect_uri "r", a Location of "r#code=a&state=b" leaves
                // "code=a&state=b". Otherwise the whole Location string goes to the parser
                // unchanged.
                String parameters = null;
                if (location.startsWith(uri.getQueryParameter("redirect_uri")+"#"))
                {
                    parameters = location.replace(uri.getQueryParameter("redirect_uri")+"#", "");
                }
                else
                {
                    parameters = location;
                }

                // The same parsed map feeds both bean readers below, first the error bean and then
                // the response bean.
                Map parametersMap = com.dalvarel.itool.TextUtils2.parseQueryString(parameters);

                // A null parameter map ends the handler after reporting the failure.
                if(parametersMap == null){
                    HaloXCommonCore.yeslog.logDebug("empty parameters in Redirect_uri..");
                    if (request.task.consentListener != null) {
                        AuthsvcError authsvcError = new AuthsvcError(uri.getQueryParameter("client_id"), uri.getQueryParameter("state"), "backend error", "empty parameters in Redirect_uri..", code + "", responseParams);
                        HaloXCommonCore.yeslog.logDebug(">>> error backend error checkConsentApp: " + authsvcError.toString());
                        request.task.consentListener.onFailed(authsvcError.toString());
                    }
                    return;
                }

                HaloXCommonCore.yeslog.logDebug("the size of parameters in Redirect_uri:"+parametersMap.size());

                // values of the redirect parameters carry credentials, so only the keys are logged
                for(Object key : parametersMap.keySet())
                {
                    HaloXCommonCore.yeslog.logDebug(key+"--->***");
                }

                // The parameters are read into an AuthsvcError first; a non-null error or
                // error_description field then marks the redirect as a failure.
                AuthsvcError authsvcError = new AuthsvcError();
                try {
                    DroidJsonHandler.ReadMap(authsvcError, parametersMap, HaloXCommonCore.logProvider);
                    HaloXCommonCore.yeslog.logDebug(">>>> authsvcError:"+authsvcError);
                } catch (JSONException e) {
                    HaloXCommonCore.yeslog.logDebug(">>>> HttpProvider.class.getName().JSONException:"+e.getMessage());
                    if (consentListener != null) {
                        authsvcError = new AuthsvcError(uri.getQueryParameter("client_id"), uri.getQueryParameter("state"), "backend error", e.getMessage(), code + "", responseParams);
                    }
                    return;
                } catch (IllegalArgumentException e) {
                    HaloXCommonCore.yeslog.logDebug(">>>> HttpProvider.class.getName().IllegalArgumentException:"+e.getMessage());
                    if (consentListener != null) {
                        authsvcError = new AuthsvcError(uri.getQueryParameter("client_id"), uri.getQueryParameter("state"), "backend error", e.getMessage(), code + "", responseParams);
                    }
                    return;
                } catch (IllegalAccessException e) {
                    HaloXCommonCore.yeslog.logDebug(">>>> HttpProvider.clx ass.getName().IllegalAccessException:"+e.getMessage());
                    if (consentListener != null) {
                        authsvcError = new AuthsvcError(uri.getQueryParameter("client_id"), uri.getQueryParameter("state"), "backend error", e.getMessage(), code + "", responseParams);
                    }
                    return;
                }

                if(authsvcError.getError() != null || authsvcError.getError_description() != null)
                {
                    // consentListener here is the enclosing task's field. It is the same object as
                    // request.task.consentListener, because execute() builds the request with
                    // this.
                    if (consentListener != null)
                    {
                        consentListener.onFailed(authsvcError.toString());
                    }
                    return;
                }
                else
                {
                    // Reached only when neither error field was set; the same parameter map is
                    // read again, this time into an AuthsvcResponse.
                    AuthsvcResponse authsvcResponse = new AuthsvcResponse();

                    try {
                        DroidJsonHandler.ReadMap(authsvcResponse, parametersMap, HaloXCommonCore.logProvider);
                        HaloXCommonCore.yeslog.logDebug("authsvcResponse:"+authsvcResponse);
                    } catch (JSONException e) {
                        HaloXCommonCore.yeslog.logDebug(CertRequestUtils.class.getName()+".JSONException:"+e.getMessage());
                        if (consentListener != null) {
                            authsvcError = new AuthsvcError(uri.getQueryParameter("client_id"), uri.getQueryParameter("state"), "backend error", e.getMessage(), code + "", responseParams);
                        }
                        return;
                    } catch (IllegalArgumentException e) {
                        HaloXCommonCore.yeslog.logDebug(CertRequestUtils.class.getName()+".IllegalArgumentException:"+e.getMessage());
                        if (consentListener != null) {
                            authsvcError = new AuthsvcError(uri.getQueryParameter("client_id"), uri.getQueryParameter("state"), "backend error", e.getMessage(), code + "", responseParams);
                        }
                        return;
                    } catch (IllegalAccessException e) {
                        HaloXCommonCore.yeslog.logDebug(CertRequestUtils.class.getName()+".IllegalAccessException:"+e.getMessage());
                        if (consentListener != null) {
                            authsvcError = new AuthsvcError(uri.getQueryParameter("client_id"), uri.getQueryParameter("state"), "backend error", e.getMessage(), code + "", responseParams);
                        }
                        return;
                    }

                    // Attaches the shared header map, which applyHeaders fills with the first
                    // value of each header.
                    authsvcResponse.setHttpResponseHeader(responseParams);
                }
            }
        }

        /**
         * One handler instance per request object, returned by getResponseCodeHandler on every
         * call.
         */
        private ConsentResponseCodeHandler responseCodeHandler = new ConsentResponseCodeHandler(this);

        /**
         * Uses GET. The url argument is the address fetched, capturedUrl is kept for reading query
         * parameters in the code handler, and consentResultMap becomes responseParams.
         */
        ConsentCheckRequest(final ConsentCheckTask task, String url, ConsentResponseListener consentResponseListener, ConsentErrorListener consentErrorListener, com.dalvarel.YesHttp.core.Request2.RequestListener requestListener, String capturedUrl, HashMap consentResultMap) {
            super(com.dalvarel.YesHttp.core.HttpMethod.GET, url, consentResponseListener, consentErrorListener, requestListener, (short) 2);
            this.task = task;
            requestUrl = capturedUrl;
            responseParams = consentResultMap;
        }

        @Override
        public void applyParams(HashMap params) {
            // Authorization is "bearer " plus the bean's access token by string concatenation, so
            // a null token is sent as the text "bearer null".
            params.put("Content-Type","application/json");
            params.put("Authorization","bearer " + task.appConsentInfo.getAccess_token());
            params.put("Accept", "application/json");
        }

        /**
         * Left empty: this GET request adds no post parameters.
         */
        @Override
        public void onPostParam() {

        }

        @Override
        public void applyHeaders(Map<String, List<String>> map) {

            // A null or empty map is skipped and leaves responseParams untouched.
            if (map != null && !map.isEmpty()) {
                Set<String> keySet = map.keySet();
                if (keySet != null && !keySet.isEmpty()) {
                    Iterator iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        String next = (String) iterator.next();
                        HaloXCommonCore.yeslog.logDebug(">>> Consent Map Value " + next + "--->" + map.get(next));
                        // Key matches are exact and case-sensitive. Only "Set-Cookie" and
                        // lowercase "location" trigger onSuccess with the whole value list as
                        // text, so a key spelled "Location" does not match here.
                        if (next != null && next.equals("Set-Cookie")) {
                            task.consentListener.onSuccess(new ConsentCheckResponse(next, map.get("Set-Cookie").toString()));
                        }

                        if (next != null && next.equals("location")) {
                            task.consentListener.onSuccess(new ConsentCheckResponse(next, map.get("location").toString()));
                        }

                        // Only the first value of each header is kept: two Set-Cookie values a and
                        // b reach the listener above as the list text, such as "[a, b]", but are
                        // stored here as "a".
                        responseParams.put(next, "" + map.get(next).get(0));

                    } // end while
                }


            }
        }

        @Override
        public com.dalvarel.YesHttp.core.ResponseCodeHandler getResponseCodeHandler() {
            return responseCodeHandler;
        }

    }


    public ConsentCheckTask(AppConsentInfoBean appConsentInfo, ConsentInfoResponseListener consentInfoResponseListener) {
        this.appConsentInfo = appConsentInfo;
        consentListener = consentInfoResponseListener;
    }
}
