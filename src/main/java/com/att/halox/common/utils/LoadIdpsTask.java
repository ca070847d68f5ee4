/*
 * Loads the identity-provider list for a client ID and reports it through an IDPsResponse.
 * execute() builds a JsonRequest whose body is {"clientID": ...}. Its response handler turns an
 * errorMessageConfig array into MyError entries, or an fnIDPConfig array into FN_IDPsItem entries,
 * and its error handler wraps an HTTP failure as a single MyError. Every path checks for a null
 * idpsResponse, so with no listener a run only logs.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.FN_IDPsItem;
import com.att.halox.common.beans.IDPsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.TextResponseHandler;

public final class LoadIdpsTask implements Job {
    public final IDPsResponse idpsResponse;
    public final String clientID;

    public LoadIdpsTask(String clientID, IDPsResponse idpsResponse) {
        this.idpsResponse = idpsResponse;
        this.clientID = clientID;
    }

    @Override // com.dalvarel.MyConveyor.core.Job
    public final void execute() {
        // applyHeaders fills this map, and every MyError made in this run shares it by reference,
        // so each error sees whatever headers have been copied into it.
        final HashMap hashMap = new HashMap();
        // The endpoint is read from the current EnvSelector choice when the job runs, not at
        // construction.
        String url = EnvSelector.endPoint.Endpoint4loadFirstNet_IDPs();
        JsonRequest request = new JsonRequest(url, new TextResponseHandler() {

            @Override
            public final void responseMe(String response) {
                String errorCode;
                String errorMessage;
                try {
                    HaloXCommonCore.yeslog.logInfo("the response in loadIDPs>>>:" + response);
                    JSONObject responseJson;
                    // A body that is not a JSON object is reported as one MyError with a null code
                    // and the parser's message, and nothing more is attempted.
                    try {
                        responseJson = new JSONObject(response);
                    } catch (JSONException e) {
                        if (LoadIdpsTask.this.idpsResponse != null) {
                            MyError myError = new MyError(null, e.getMessage(), hashMap);
                            ArrayList parseErrors = new ArrayList();
                            parseErrors.add(myError);
                            LoadIdpsTask.this.idpsResponse.onIDPsError(parseErrors);
                        }
                        return;
                    }
                    // An errorMessageConfig key takes priority. When it is present, its array is
                    // reported as errors and fnIDPConfig is never read, even if the array is
                    // empty.
                    if (responseJson.has("errorMessageConfig")) {
                        JSONArray errorConfigs = responseJson.getJSONArray("errorMessageConfig");
                        if (errorConfigs != null) {
                            ArrayList errors = new ArrayList();
                            HaloXCommonCore.yeslog.logDebug("the IDPerrors is not null!");
                            int length = errorConfigs.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject errorItem = errorConfigs.getJSONObject(i);
                                HaloXCommonCore.yeslog.logDebug(" the errorItem-->" + errorItem);
                                if (errorItem != null) {
                                    if (errorItem.has("errorCode")) {
                                        errorCode = errorItem.getString("errorCode");
                                    } else {
                                        errorCode = null;
                                    }
                                    if (errorItem.has("errorMessage")) {
                                        errorMessage = errorItem.getString("errorMessage");
                                    } else {
                                        errorMessage = null;
                                    }
                                    // An entry is kept only when both fields are present. For
                                    // example {"errorCode":"E1"} alone is dropped, and if every
                                    // entry is dropped onIDPsError still fires with an empty list.
                                    if (!(errorCode == null || errorMessage == null)) {
                                        errors.add(new MyError(errorCode, errorMessage, hashMap));
                                    }
                                }
                            }
                            IDPsResponse listener = LoadIdpsTask.this.idpsResponse;
                            if (listener != null) {
                                listener.onIDPsError(errors);
                                return;
                            }
                            return;
                        }
                    }
                    // Without errorMessageConfig the response must hold an fnIDPConfig array. A
                    // missing key or a non-array value throws JSONException, and the outer catch
                    // reports that as a single MyError.
                    JSONArray idpConfigs = responseJson.getJSONArray("fnIDPConfig");
                    if (idpConfigs == null) {
                        HaloXCommonCore.yeslog.logDebug("the IDPconfigs is null,return!");
                        IDPsResponse listener = LoadIdpsTask.this.idpsResponse;
                        if (listener != null) {
                            listener.onIDPsResponse(null);
                            return;
                        }
                        return;
                    }
                    int idpCount = idpConfigs.length();
                    ArrayList idpItems = new ArrayList();
                    for (int i = 0; i < idpCount; i++) {
                        JSONObject idpConf = idpConfigs.getJSONObject(i);
                        HaloXCommonCore.yeslog.logDebug(" the idpConf-->" + idpConf);
                        if (idpConf != null) {
                            String displayName;
                            String loginUrl;
                            // A missing idpDisplayName or idpLoginUrl becomes null rather than an
                            // error, so an entry with neither still yields FN_IDPsItem(null,
                            // null). A JSONException here abandons the whole load and discards
                            // items already collected.
                            try {
                                displayName = idpConf.has("idpDisplayName") ? idpConf.getString("idpDisplayName") : null;
                                loginUrl = idpConf.has("idpLoginUrl") ? idpConf.getString("idpLoginUrl") : null;
                                HaloXCommonCore.yeslog.logInfo("idpDisplayName>>:" + displayName + ",idpLoginURL:" + loginUrl + "<<<");
                            } catch (JSONException e) {
                                HaloXCommonCore.yeslog.logDebug("the JSONExceptionx in loadIDPs>>>:" + e.getMessage());
                                if (LoadIdpsTask.this.idpsResponse != null) {
                                    MyError myError = new MyError(null, e.getMessage(), hashMap);
                                    ArrayList itemErrors = new ArrayList();
                                    itemErrors.add(myError);
                                    LoadIdpsTask.this.idpsResponse.onIDPsError(itemErrors);
                                }
                                return;
                            }
                            idpItems.add(new FN_IDPsItem(displayName, loginUrl));
                        }
                    }
                    // On success the listener gets the collected items in array order. An empty
                    // fnIDPConfig array produces an empty list.
                    IDPsResponse listener = LoadIdpsTask.this.idpsResponse;
                    if (listener != null) {
                        listener.onIDPsResponse(idpItems);
                    }
                } catch (JSONException e) {
                    if (idpsResponse != null) {
                        MyError error = new MyError(null, e.getMessage(), hashMap);
                        List<MyError> idpsErrors = new ArrayList<>();
                        idpsErrors.add(error);
                        idpsResponse.onIDPsError(idpsErrors);
                    }
                }
            }
        }, new ErrorHandler() {

            @Override
            public final void onError(HttpRequestException errResponse) {
                // Transport or HTTP failures arrive here instead of in responseMe, and are
                // reported as one MyError carrying only the exception message.
                HaloXCommonCore.yeslog.logDebug("the onErrorResponseA in loadIDPs>>>:" + errResponse.getMessage());
                if (LoadIdpsTask.this.idpsResponse != null) {
                    MyError myError = new MyError(null, errResponse.getMessage(), hashMap);
                    ArrayList errors = new ArrayList();
                    errors.add(myError);
                    LoadIdpsTask.this.idpsResponse.onIDPsError(errors);
                }
            }
        }, HaloXCommonCore.yeslog, (short) 2) {
            // Built lazily in buildBody and kept on the request, so later calls reuse it instead
            // of adding the field again.
            public JSONObject body = new JSONObject();

            @Override
            public final void applyHeaders(Map<String, List<String>> map) {
                CertRequestUtils.copyResponseHeaders(map, hashMap);
            }

            @Override
            public final String buildBody() {
                // The length check limits the put to the first call. With a null clientID,
                // org.json's put removes the key, so the body stays {} and this branch runs on
                // every call.
                if (this.body.length() == 0) {
                    try {
                        this.body.put("clientID", LoadIdpsTask.this.clientID);
                    } catch (JSONException e) {
                        // The listener is told about the failure, but buildBody still returns
                        // whatever body exists, so the request is sent anyway.
                        if (LoadIdpsTask.this.idpsResponse != null) {
                            MyError myError = new MyError(null, e.getMessage(), hashMap);
                            ArrayList errors = new ArrayList();
                            errors.add(myError);
                            LoadIdpsTask.this.idpsResponse.onIDPsError(errors);
                        }
                    }
                }
                return this.body.toString();
            }
        };
        // Each run uses a fresh HttpEngine, and results come back only through the handlers above.
        new HttpEngine().execute(request);
    }
}
