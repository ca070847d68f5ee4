/*
 * Runs a two-round EAP-AKA exchange that combines HTTP requests with a SIM authentication call.
 * `process` stores the parameter, IMSI and device id in fields, then `runLogic` sends the first
 * request, whose handler reads a Base64 challenge. `buildAkaChallenge` repacks that challenge, and
 * `getIccAuthN` passes it to `TelephonyManager.getIccAuthentication` and turns the SIM's answer
 * into an SES response, which the second request sends back. The token from the second response,
 * and each error message, go to the plugin callback's listener when one exists and otherwise to a
 * permission-guarded broadcast. The asynchronous handlers read the fields set by `process` at the
 * time they run.
 */
package com.att.halox.plugin.rm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.att.halox.plugin.core.Action;
import com.att.halox.plugin.core.Base64;
import com.att.halox.plugin.core.EakAkaUtil;
import com.att.halox.plugin.core.EapAkaParameter;
import com.att.halox.plugin.core.EapProcessor;
import com.att.halox.plugin.rm.json.JsonArray;
import com.att.halox.plugin.rm.json.JsonObject;
import com.att.halox.plugin.rm.json.JsonValue;
import com.att.halox.plugin.utils.LogUtil;

/**
 * EAP-AKA authN auth service first call->ICC->second call->deliver ats-token goes here.
 *
 */
@Deprecated
public class EapAkaLogic implements EapProcessor{
    /**
     * Used for the telephony service, as the Context handed to each HTTP request, and to send the
     * result broadcasts.
     */
    private final Context mContext;

    /**
     * The IMSI and device id are copied from the parameter by `process` and sent with both
     * requests; `response_authentication` is filled inside the first handler and becomes the body
     * of the second request.
     */
    private String subscriberId_IMSI;
    private String uuid_deviceid;
    private String response_authentication;
    private final TelephonyManager mTelephonyManager;
    /**
     * Supplies the environment for URL choice, the action that decides whether a token is
     * delivered, and the optional callback.
     */
    private EapAkaParameter parameter;

    /**
     * Passed as the receiver permission to `sendBroadcast`, so only receivers holding it get the
     * token or error intents.
     */
    private final String EAP_AKA_BRC_PERMISSION = "com.att.csoiam.mobilekey.permission.ICCA";

    /**
     * Creates the EAP-AKA processor for the given Context.
     *
     * @param context the specific Android Context
     */
    public EapAkaLogic(Context context) {
        mContext = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Sends the first request and nests the second inside its handler, so the second round starts
     * only after a usable challenge and SIM answer exist. Each failure branch reports once and
     * returns.
     */
    private void runLogic() {
        LogUtil.LogMe("start to send EPAKAAuthNFirstCall....");
        HttpRequestProvider.EPAKAAuthNFirstCall(parameter.getEnv(), mContext, new INetResponse() {
            @Override
            public void response(INetRequest i_request, JsonValue jsonValue1) {
                LogUtil.LogMe("here is the response from EPAKAAuthNFirstCall:" + jsonValue1.toJsonString());
                // Only a `JsonArray` body is parsed; any other value goes to the "testFlagC"
                // branch at the end.
                if (jsonValue1 instanceof JsonArray) {
                    String response_code = "";
                    String message_id = "";
                    String aka_challenge = "";
                    JsonArray jsonArray1 = (JsonArray) jsonValue1;
                    // Each `JsonObject` element overwrites all three values, so the last object in
                    // the array wins. With no object at all, the challenge stays "" and the check
                    // below stops the flow.
                    for (int i = 0; i < jsonArray1.size(); i++) {

                        JsonValue jsonValue = jsonArray1.get(i);
                        if (jsonValue instanceof JsonObject) {
                            JsonObject jsonObject = (JsonObject) jsonValue;

                            // Prefixing "" turns the number into text; code and id are only
                            // logged, and success depends solely on the challenge.
                            response_code = ("" + jsonObject.getNum("response-code"));
                            message_id = ("" + jsonObject.getNum("message-id"));
                            aka_challenge = jsonObject.getString("aka-challenge");

                        }
                    }
                    LogUtil.LogMe("here is the response_code:" + response_code);
                    LogUtil.LogMe("here is the message_id:" + message_id);
                    LogUtil.LogMe("here is the aka_challenge:" + aka_challenge);

                    //error handling
                    if ((aka_challenge == null) || "".equals(aka_challenge)) {
                        LogUtil.LogMe("invalid aka_challenge value!give up");
                        // Delivery rule used by every outcome: the listener gets the message if
                        // both the callback and its listener are non-null, otherwise a broadcast
                        // carries it in the "error_msg" extra.
                        if(parameter.getPluginCallBack()!=null &&  parameter.getPluginCallBack().loadListener() !=null) {
                            parameter.getPluginCallBack().loadListener().onResponse("aka_error_start:invalid aka_challenge.aka_challenge is null," + jsonValue1.toJsonString());
                        } else {
                            Intent intent = new Intent("com.att.csoiam.mobilekey.ATS_TOKEN_EAP_AKA_TOKEN");
                            intent.putExtra("error_msg", "invalid aka_challenge.aka_challenge is null,"  + jsonValue1.toJsonString() );
                            mContext.sendBroadcast(intent, EAP_AKA_BRC_PERMISSION);
                        }
                        return;
                    }


                    // Returns null when the decoded challenge is shorter than 48 bytes;
                    // `getIccAuthN` then returns null for the null data, and the check below
                    // reports it.
                    String aka_challenge_new = buildAkaChallenge(aka_challenge);

                    // The IMSI is converted with `EakAkaUtil.buildImsiEap` before use, the same
                    // form the request bodies send as "imsi-eap"; `getIccAuthN` rejects
                    // non-positive values of the two int arguments.
                    response_authentication = getIccAuthN((EakAkaUtil.buildImsiEap(subscriberId_IMSI)), aka_challenge_new, 0x81, 2);
                    // A null result ends the flow after reporting the failure.
                    if (response_authentication == null) {
                        LogUtil.LogMe("invalid response_authentication value or the mobile OS does not support EAP-AKA !give up");
                        if(parameter.getPluginCallBack()!=null &&  parameter.getPluginCallBack().loadListener() !=null) {
                            parameter.getPluginCallBack().loadListener().onResponse("aka_error_start:invalid response_authentication value or the mobile OS does not support EAP-AKA");
                        } else {
                            Intent intent = new Intent("com.att.csoiam.mobilekey.ATS_TOKEN_EAP_AKA_TOKEN");
                            intent.putExtra("error_msg", "invalid response_authentication value or the mobile OS does not support EAP-AKA");
                            mContext.sendBroadcast(intent, EAP_AKA_BRC_PERMISSION);
                        }
                        return;
                    }
                    // Only the length of the SES response is logged. The second request below
                    // reuses the IMSI and device id fields together with this value, and its
                    // handler runs later.
                    LogUtil.LogMe("the final ses response_authentication value is:" + maskSecret(response_authentication));

                    //call second call
                    HttpRequestProvider.EPAKAAuthNSecondCall(parameter.getEnv(),mContext, new INetResponse() {
                        @Override
                        public void response(INetRequest i_request, JsonValue jsonValue1) {
                            LogUtil.LogMe("received the response from EPAKAAuthNSecondCall");

                            // Same parsing rule as the first response: only an array is read, and
                            // the last object supplies the token.
                            if (jsonValue1 instanceof JsonArray) {
                                String response_code = "";
                                String message_id = "";
                                String aka_token = "";
                                JsonArray jsonArray1 = (JsonArray) jsonValue1;
                                for (int i = 0; i < jsonArray1.size(); i++) {

                                    JsonValue jsonValue = jsonArray1.get(i);
                                    if (jsonValue instanceof JsonObject) {
                                        JsonObject jsonObject = (JsonObject) jsonValue;

                                        response_code = ("" + jsonObject.getNum("response-code"));
                                        message_id = ("" + jsonObject.getNum("message-id"));
                                        aka_token = jsonObject.getString("aka-token");

                                    }
                                }
                                LogUtil.LogMe("here is the response_code:" + response_code);
                                LogUtil.LogMe("here is the message_id:" + message_id);
                                LogUtil.LogMe("here is the aka-token:" + maskSecret(aka_token));

                                //invalid case
                                if (("".equals(aka_token)) || (aka_token == null)) {
                                    LogUtil.LogMe("aka-token is null give up!");
                                    if(parameter.getPluginCallBack()!=null &&  parameter.getPluginCallBack().loadListener() !=null) {
                                        LogUtil.LogMe("PluginCallBack is available, delivery aka-response PluginCallBack!");
                                        parameter.getPluginCallBack().loadListener().onResponse("aka_error_start:" + jsonValue1.toString() +",testFlagA, aka_token is empty,invalid response-code and invalid message-id,please try later!");
                                    } else {
                                        LogUtil.LogMe("PluginCallBack is null, delivery aka-response by sendBroadcast!");
                                        Intent intent = new Intent("com.att.csoiam.mobilekey.ATS_TOKEN_EAP_AKA_TOKEN");
                                        intent.putExtra("error_msg", jsonValue1.toString() + ",testFlagA, aka_token is empty,invalid response-code and invalid message-id,please try later!" );
                                        mContext.sendBroadcast(intent, EAP_AKA_BRC_PERMISSION);
                                    }

                                    return;
                                }

                                //deliver the token if the action type requires to deliver token
                                if(parameter.getAction() != Action.DELIVERY_EAP_AKA_TOKEN ) {
                                    return;
                                }
                                LogUtil.LogMe("delivery aka-token:" + maskSecret(aka_token));

                                // A success sends the bare token to the listener, or in the
                                // "aka_token" extra of the broadcast, while errors use
                                // "aka_error_start:" or "error_msg". Receivers can tell the two
                                // apart only by that prefix or extra name.
                                if(parameter.getPluginCallBack()!=null &&  parameter.getPluginCallBack().loadListener() !=null) {
                                    LogUtil.LogMe("PluginCallBack is available, delivery aka-response PluginCallBack A!");
                                    parameter.getPluginCallBack().loadListener().onResponse(aka_token);
                                } else {
                                    LogUtil.LogMe("PluginCallBack is unavailable, delivery aka-response PluginCallBack A!");
                                    Intent intent = new Intent("com.att.csoiam.mobilekey.ATS_TOKEN_EAP_AKA_TOKEN");
                                    intent.putExtra("aka_token", aka_token);
                                    mContext.sendBroadcast(intent, EAP_AKA_BRC_PERMISSION);
                                }



                            }
                            else {
                                // The second response was not an array, so no token is read.
                                if(parameter.getPluginCallBack()!=null &&  parameter.getPluginCallBack().loadListener() !=null) {
                                    LogUtil.LogMe("PluginCallBack is available, delivery aka-response PluginCallBack B!");
                                    parameter.getPluginCallBack().loadListener().onResponse("aka_error_start:" + jsonValue1.toString() +" testFlagB,response is not a JsonArray");
                                } else {
                                    LogUtil.LogMe("PluginCallBack is unavailable, delivery aka-response PluginCallBack B!");
                                    Intent intent = new Intent("com.att.csoiam.mobilekey.ATS_TOKEN_EAP_AKA_TOKEN");
                                    intent.putExtra("error_msg", jsonValue1.toString() + " testFlagB,response is not a JsonArray");
                                    mContext.sendBroadcast(intent, EAP_AKA_BRC_PERMISSION);
                                }

                                return;
                            }
                        }
                    }, subscriberId_IMSI, uuid_deviceid, response_authentication);

                }
                else {
                    // The first response was not an array, so the error carries its JSON text and
                    // no second request is made.
                    LogUtil.LogMe("delivery error_msg:" + jsonValue1.toJsonString());

                    if(parameter.getPluginCallBack()!=null &&  parameter.getPluginCallBack().loadListener() !=null) {
                        LogUtil.LogMe("PluginCallBack is available, delivery aka-response PluginCallBack C!");
                        parameter.getPluginCallBack().loadListener().onResponse("aka_error_start:" + jsonValue1.toJsonString() +" testFlagC,response is not a JsonArray in First Call!");
                    } else {
                        LogUtil.LogMe("PluginCallBack is unavailable, delivery aka-response PluginCallBack C!");
                        Intent intent = new Intent("com.att.csoiam.mobilekey.ATS_TOKEN_EAP_AKA_TOKEN");
                        intent.putExtra("error_msg", jsonValue1.toJsonString() + " testFlagC,response is not a JsonArray in First Call!");
                        mContext.sendBroadcast(intent, EAP_AKA_BRC_PERMISSION);
                    }

                    return;
                }

            }
        }, subscriberId_IMSI, uuid_deviceid);


    }

    /**
     * Rebuilds the challenge as two length-prefixed 16-byte blocks. For a decoded buffer of 48 or
     * more bytes, the output is 34 bytes: [16, bytes 12..27, 16, bytes 32..47]. Bytes 0..11,
     * 28..31 and anything past 47 are dropped, and the result is Base64-encoded again.
     */
    private String buildAkaChallenge(String aka_chl) {
        // `"".equals(null)` is false, so a null argument falls through to the second test and also
        // yields null.
        if (("".equals(aka_chl)) || (aka_chl == null)) {
            return null;
        }
        byte[] new_challenge = null;
        byte[] old_challenge = Base64.decode(aka_chl);


        //bytes 12..27 and 32..47 are copied below
        if(old_challenge.length < 48) {
            return null;
        }

        LogUtil.LogMe(("the length of decoded is:") + old_challenge.length);
        // 16 + 16 data bytes plus two length bytes: index 0 and index 17 hold 16, indices 1..16
        // and 18..33 hold the copied bytes.
        new_challenge = new byte[16 + 16 + 2];
        new_challenge[0] = 16;
        for (int i = 12, j = 1; i < 28; i++, j++) {
            new_challenge[j] = old_challenge[i];
        }
        new_challenge[16 + 1] = 16;
        for (int i = 32, j = 18; i < 48; i++, j++) {
            new_challenge[j] = old_challenge[i];
        }

        printme(new_challenge);

        String decValue = new String(Base64.encode(new_challenge));
        LogUtil.LogMe("the decoded value is:" + decValue);
        return decValue;
    }

    /**
     * Logs each byte of the rebuilt challenge as a signed decimal with its index; null or empty
     * arrays log nothing.
     */
    private void printme(byte[] ba) {
        if (ba == null || ba.length == 0) {
            return;
        }
        int i = 0;
        for (byte b : ba) {
            LogUtil.LogMe(("new_challenge[") + i + "]:" + b);
            i++;
        }
        return;
    }

    // keeps authentication material out of the log output
    private static String maskSecret(String value) {
        // `String.valueOf` returns "null" for null and "" for an empty string. Any other value
        // shows only its length, so a 40-character token logs as "<hidden, length 40>".
        if (value == null || value.isEmpty()) {
            return String.valueOf(value);
        }
        return "<hidden, length " + value.length() + ">";
    }


    /**
     * Returns null for empty or null data or IMSI, and for a non-positive auth or app type;
     * otherwise it queries the SIM and converts the answer. `SDK_INT` is only logged and never
     * tested.
     */
    private String getIccAuthN(String subscriberId_IMSI, String data, int authType, int appType) {
        int sdkint = Build.VERSION.SDK_INT;
        LogUtil.LogMe(("in MyMobileKeyBinder getIccAuthN...")+"authType is:" + authType + ",appType is:" + appType + ",data:" + data);
        if (("".equals(data)) || (data == null) || ("".equals(subscriberId_IMSI)) || (subscriberId_IMSI == null)) {
            LogUtil.LogMe("in MyMobileKeyBinder getIccAuthN..." + "Build.VERSION.SDK_INT  is:" + sdkint + ",it is less than 24 or data is null.give up...");
            return null;
        }

        if((authType<=0) || (appType<=0)) {
            LogUtil.LogMe("in MyMobileKeyBinder getIccAuthN..invalid appType and authType");
            return null;
        }

        LogUtil.LogMe(("in MyMobileKeyBinder getIccAuthN.")+" Build.VERSION.SDK_INT  is:" + sdkint);

        // Whatever `getIccAuthentication` returns goes straight to `EakAkaUtil.getSESResponse`
        // with the EAP-form IMSI, and that result is what `runLogic` checks for null.
        LogUtil.LogMe(("going to run getIccAuthentication with aka-challenge:") + data);

        //run telephonyManager.getIccAuthentication()
        String response = mTelephonyManager.getIccAuthentication(appType, authType, data);
        LogUtil.LogMe("getIccAuthentication running is done,response_authentication is:" + maskSecret(response) +
                (",let`s build final SES response ......."));
        String sesResponse = EakAkaUtil.getSESResponse(response, subscriberId_IMSI);
        LogUtil.LogMe("in MyMobileKeyBinder getIccAuthN,final SES response :" + maskSecret(sesResponse));
        return sesResponse;

    }

    @Override
    public void process(EapAkaParameter parameter) {
        // The fields must be set before `runLogic` because the response handlers read them. If the
        // IMSI or device id is null, the request methods return without sending, and neither the
        // listener nor a broadcast is ever notified.
        this.parameter = parameter;
        subscriberId_IMSI =parameter.getDevice_imsi();
        uuid_deviceid    =parameter.getDevice_id();

        runLogic();
    }
}
