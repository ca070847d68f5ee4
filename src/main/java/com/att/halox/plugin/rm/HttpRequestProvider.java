/*
 * Builds the JSON bodies for the two EAP-AKA rounds and queues each as an HTTP request on a shared
 * connection object. Both public methods check the IMSI and device id, then fill a `JsonObject`
 * with a message id, method name, Base64 device id, EAP-form IMSI, type fields and manufacturer,
 * and pick the stage or default URL from `Env`. `m_buildRequest` wraps the body in an
 * `HttpRequestWrapper`, and the caller marks it as first or second call, turns on gzip and
 * brackets, and adds JSON and gzip headers. The response is delivered later to the supplied
 * `INetResponse`.
 */
package com.att.halox.plugin.rm;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.att.halox.plugin.core.EakAkaUtil;
import com.att.halox.plugin.core.Env;
import com.att.halox.plugin.rm.json.JsonObject;
import com.att.halox.plugin.utils.LogUtil;
import com.dalvarel.MyConveyor.core.BaseTask;
import com.dalvarel.MyConveyor.core.Conveyor;
import com.dalvarel.MyConveyor.core.Job;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * A request provider.
 *
 */
@Deprecated
public class HttpRequestProvider {


    /**
     * Wraps a `Job` in a `BaseTask` and enqueues it on the `Conveyor` singleton.
     */
    private static void executeTask(final Job job) {
        Conveyor.INSTANCE.enqueue(new BaseTask() {
            @Override
            public Job getJob() {
                return job;
            }
        });
    }


    public static void EPAKAAuthNFirstCall(Env env,Context i_context, INetResponse i_response,
                                           final String imsi, final String deviceid) {

        // A null IMSI or device id ends the call silently, and `i_response` is never invoked.
        if (imsi == null || deviceid == null) {
            LogUtil.LogMe(("imsi and deviceid are null in EPAKAAuthNFirstCall,give up ....."));
            return;
        }

        LogUtil.LogMe(("in EPAKAAuthNFirstCall ....."));

        final JsonObject jsonObject1 = new JsonObject();

        // Message id 1 marks the first round, and the second round sends 2.
        jsonObject1.put("message-id", (long) 1);
        jsonObject1.put("method", "3gppAuthentication");
        byte[] devbyte = null;
        try {
            devbyte = deviceid.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.LogMe(e.getMessage());
        }

        // UTF-8 bytes are Base64-encoded with `DEFAULT`, which ends output with a newline that
        // `trim` removes. For example, "abc" becomes "YWJj\n" and then "YWJj".
        jsonObject1.put("device-id", Base64.encodeToString(devbyte, Base64.DEFAULT).trim());

        // The same IMSI conversion that `EapAkaLogic` applies before the SIM call.
        jsonObject1.put("imsi-eap", EakAkaUtil.buildImsiEap(imsi));
        jsonObject1.put("device-type", (long) (0));

        jsonObject1.put("os-type", (long) (0));

        jsonObject1.put("device-name", Build.MANUFACTURER);

        // Passed unchanged to `setType` on the request.
        final int REQ_TYPE_UNPROTECTED = 111;
        String url = "https://entitlement.example/WFC";
        // Only `Env.STAGE` selects the stage host; any other value, including null, keeps the
        // default URL.
        if (Env.STAGE == env) {
            url = "https://entitlement-stage.example/WFC";
        }

        LogUtil.LogMe(("connect to :") + url);


        INetRequest iNetRequest = m_buildRequest(url, jsonObject1,
                i_response, REQ_TYPE_UNPROTECTED, i_context);
        // Besides the body, this flag is the one setting that differs from the second-call
        // request, which uses `setIsAkaSecondCall`.
        iNetRequest.setIsAkaFirstCall(true);
        iNetRequest.setUseGzip(true);
        iNetRequest.usingBrackets(true);

        iNetRequest.setMyHeader(new HeaderSupporter() {
            @Override
            public void processHeader(HttpRequestBase httpRequestBase) {
                // Header names declare a gzip JSON body and accept a gzip reply, matching
                // `setUseGzip(true)`.
                if(httpRequestBase!=null) {
                    httpRequestBase.addHeader("Content-Type","application/json");
                    httpRequestBase.addHeader("Content-Encoding","gzip");
                    httpRequestBase.addHeader("Accept-Encoding","gzip");
                }
            }
        });

        // The request is queued, so this method returns before any response arrives.
        SDKHttpReuseConnection.getInstance().addRequest(iNetRequest);
    }

    public static void EPAKAAuthNSecondCall(Env env, Context i_context, INetResponse i_response,
                                            final String imsi, final String deviceid, final String akaChallengeRsp) {
        // Same null rule as the first call, though the log text names the first call.
        if (imsi == null || deviceid == null) {
            LogUtil.LogMe(("imsi and deviceid are null in EPAKAAuthNFirstCall,give up ....."));
            return;
        }

        LogUtil.LogMe(("in EPAKAAuthNSecondCall ....."));

        final JsonObject jsonObject1 = new JsonObject();


        jsonObject1.put("message-id", (long) 2);
        jsonObject1.put("method", "3gppAuthentication");


        byte[] devbyte = null;
        try {
            devbyte = deviceid.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.LogMe(e.getMessage());
        }

        jsonObject1.put("device-id", Base64.encodeToString(devbyte, Base64.DEFAULT).trim());

        jsonObject1.put("imsi-eap", EakAkaUtil.buildImsiEap(imsi));

        jsonObject1.put("device-type", (long) (0));

        jsonObject1.put("os-type", (long) (0));

        jsonObject1.put("device-name", Build.MANUFACTURER);

        // Carries the SES response built from the SIM's answer; apart from message id 2, it is the
        // only field not in the first body.
        jsonObject1.put("aka-challenge-rsp", akaChallengeRsp);



        final int REQ_TYPE_UNPROTECTED = 111;

        String url = "https://entitlement.example/WFC";
        if (Env.STAGE == env) {
            url = "https://entitlement-stage.example/WFC";
        }
        LogUtil.LogMe(("connect to :") + url);

        INetRequest iNetRequest = m_buildRequest(url, jsonObject1,
                i_response, REQ_TYPE_UNPROTECTED, i_context);
        iNetRequest.setIsAkaSecondCall(true);
        iNetRequest.setUseGzip(true);
        iNetRequest.usingBrackets(true);

        iNetRequest.setMyHeader(new HeaderSupporter() {
            @Override
            public void processHeader(HttpRequestBase httpRequestBase) {
                if(httpRequestBase!=null) {
                    httpRequestBase.addHeader("Content-Type","application/json");
                    httpRequestBase.addHeader("Content-Encoding","gzip");
                    httpRequestBase.addHeader("Accept-Encoding","gzip");
                }
            }
        });
        SDKHttpReuseConnection.getInstance().addRequest(iNetRequest);

    }

    /**
     * Copies the type, URL, body, response handler and context into a new `HttpRequestWrapper`;
     * the call flags, gzip, brackets and headers are set by the caller afterwards.
     */
    private static INetRequest m_buildRequest(String url, JsonObject jsonObject, INetResponse response,
                                              int iType, Context i_context) {

        INetRequest iRequest = new HttpRequestWrapper();

        iRequest.setType(iType);
        iRequest.setUrl(url);
        iRequest.setData(jsonObject);
        iRequest.setResponse(response);
        iRequest.setContext(i_context);

        return iRequest;
    }

    /**
     * Returns a body holding only "respType" set to "json".
     */
    private static JsonObject m_buildRequestBundle() {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.put("respType", "json");
        return jsonObject;
    }

    /**
     * Same as `m_buildRequestBundle`, plus the given app id under "appID".
     */
    private static JsonObject m_buildRequestWithAppid(String i_appId) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.put("respType", "json");
        jsonObject.put("appID",i_appId);

        return jsonObject;
    }

}
