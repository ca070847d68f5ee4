/*
 * Handles the backend's reply to the first EAP-AKA request. It rejects empty or error-marked text,
 * reads the aka-challenge from the first object of a JSON array, repacks it with buildAkaChallenge
 * and gets the SIM's answer to it. That answer comes either synchronously from
 * TelephonyManager.getIccAuthentication, when the app holds READ_PRIVILEGED_PHONE_STATE or carrier
 * privileges, or asynchronously from a remote EapService bound through EapServiceHelper. A
 * computed answer goes to the ResponseHandlerListener, while each failure goes as an
 * "aka_error_start:" string to EapAkaProcessor.TheResponse, which ends the exchange and unbinds
 * the helper stored on the shared EapAkaParameter.
 */
package com.att.halox.plugin.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.att.csoiam.mobilekey.lib.EapService;
import com.att.halox.plugin.utils.LogUtil;
import com.dalvarel.itool.TextUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EapAkaFirstResponse implements NetWorkResponse {
    private final EapAkaProcessor.TheResponse mResponse;
    private final EapAkaParameter mParameter;
    /**
     * Not final because the constructor may replace it with a subscription-bound instance.
     */
    private TelephonyManager mTelephonyManager;
    private final Context mContext;

    public EapAkaFirstResponse(Context context,EapAkaParameter parameter, EapAkaProcessor.TheResponse response) {
        mResponse = response;
        mParameter = parameter;
        mContext = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int subId = parameter.getSubId();
        // A subscription id of 0 keeps the default TelephonyManager; any other value binds SIM
        // queries to that subscription, so getIccAuthentication talks to the SIM the caller chose.
        if(subId != 0)
            mTelephonyManager = mTelephonyManager.createForSubscriptionId(subId);
}


    @Override
    public String onResponse(String responseString,ResponseHandlerListener listener) {
        String response_data;
        if(TextUtils2.isEmpty(responseString)){
            mResponse.doResponse(mParameter,"aka_error_start:The response of backend is null in the first call.");
            return null;
        }else{
            response_data = responseString;
        }

        // The error marker can arrive as plain text from the transport layer, so such a string is
        // forwarded unchanged to the caller instead of being parsed as JSON.
        if(response_data.contains("aka_error_start")){
            mResponse.doResponse(mParameter,response_data);
            return null;
        }else{
            // First-Response of server.the normal case.
            try {
                // Only the first element of the array is read and further elements are ignored; a
                // missing key leaves its value empty, and an empty aka-challenge ends in an error
                // below.
                JSONArray jsonArray = new JSONArray(response_data);
                int size = jsonArray.length();
                LogUtil.LogMe("the size of it:" + size);
                if (size > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String response_code = "";
                    boolean isRC = jsonObject.has("response-code");

                    if (isRC) {
                        response_code = jsonObject.getString("response-code");
                    }
                    String message_id = "";
                    boolean isMI = jsonObject.has("message-id");

                    if (isMI) {
                        message_id = jsonObject.getString("message-id");
                    }
                    String aka_challenge = "";
                    boolean isAC = jsonObject.has("aka-challenge");

                    if (isAC) {
                        aka_challenge = jsonObject.getString("aka-challenge");
                    }
                    LogUtil.LogMe("response_code:" + response_code + ",message_id:" + message_id + ",aka_challenge:" + aka_challenge);

                    if (!TextUtils2.isEmpty(aka_challenge)) {

                        // Null when the decoded challenge is shorter than 48 bytes, which is
                        // reported below as a null corrected challenge.
                        String correctChallenge = buildAkaChallenge(aka_challenge);
                        if (!TextUtils2.isEmpty(correctChallenge)) {
                            String aka_response;
                            // all is good.
                            //invoke the SDK of android to get the special key
                            //And then deliver it to the real caller app.
                            if(ContextCompat.checkSelfPermission(mContext, "android.permission.READ_PRIVILEGED_PHONE_STATE")!= PackageManager.PERMISSION_GRANTED
                                    && !mTelephonyManager.hasCarrierPrivileges()){
                                // A helper stored on the parameter by an earlier pass is reused
                                // and its service called synchronously, without binding again.
                                if (null != mParameter.getEapServiceHelper()) {
                                    // reuse the already bound service
                                    String resultLoadChallengeResponse = mParameter.getEapServiceHelper().getEapService().loadChallengeResponse(correctChallenge);
                                    LogUtil.LogMe("eapService.loadChallengeResponse !");
                                    // The EAP identity built from the IMSI is passed with the SIM
                                    // answer so that getSESResponse can form the reply for the
                                    // second request; a null result is treated as a failure.
                                    String sesResponse = EakAkaUtil.getSESResponse(resultLoadChallengeResponse, EakAkaUtil.buildImsiEap(mParameter.getDevice_imsi()));
                                    LogUtil.LogMe("eapService.loadChallengeResponse !!");
                                    if (null != listener && null != sesResponse) {
                                        LogUtil.LogMe("eapService.loadChallengeResponse !!!");
                                        listener.onResult(sesResponse);
                                        return null;
                                    }
                                    LogUtil.LogMe("eapService.loadChallengeResponse !!!!");
                                    Log.e(getClass().getSimpleName(), "the error in xxxxxxxxxx");
                                    mResponse.doResponse(mParameter, "aka_error_start:the error in xxxxxxxxxx :");
                                    return null;
                                }
                                // The helper is stored on the parameter before binding so that
                                // TheResponse.doResponse can unbind it when the exchange ends,
                                // whether it succeeds or fails.
                                EapServiceHelper iMSIHelper = new EapServiceHelper(mContext);
                                mParameter.setEapServiceHelper(iMSIHelper);
                                try {
                                    // Binding is asynchronous: onResponse returns null at once and
                                    // the answer arrives through onEapServiceBound, which
                                    // EapServiceHelper calls only when the connection supplies a
                                    // non-null service.
                                    iMSIHelper.bindEapService(new EapServiceListener() {
                                        @Override
                                        public void onEapServiceBound(EapService eapService) {
                                            try {
                                                LogUtil.LogMe("eapService.loadChallengeResponse 22");
                                                String resultLoadChallengeResponse = eapService.loadChallengeResponse(correctChallenge);
                                                LogUtil.LogMe("eapService.loadChallengeResponse 33");
                                                String aka_response = EakAkaUtil.getSESResponse(resultLoadChallengeResponse, EakAkaUtil.buildImsiEap(mParameter.getDevice_imsi()));
                                                LogUtil.LogMe("eapService.loadChallengeResponse 44");
                                                if (null != listener && null != aka_response) {
                                                    LogUtil.LogMe("eapService.loadChallengeResponse 55");
                                                    listener.onResult(aka_response);
                                                } else {
                                                    Log.e(getClass().getSimpleName(), "the error in yyyyyyyyy");
                                                    mResponse.doResponse(mParameter, "aka_error_start:the error in yyyyyyyyy :");
                                                }
                                            } catch (RemoteException e) {
                                                mResponse.doResponse(mParameter, "aka_error_start:The aka_correctChallenge exception :" + e.getMessage());
                                                // TheResponse has already unbound this same helper
                                                // through the parameter, so this second disconnect
                                                // only logs, because disconnect checks bindStatus.
                                                if (null != iMSIHelper) {
                                                    iMSIHelper.disconnect();
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    mResponse.doResponse(mParameter, "aka_error_start:The aka_correctChallenge exception :" + e.getMessage());
                                    // Covers failures thrown while binding; disconnect ignores the
                                    // call if binding never succeeded.
                                    iMSIHelper.disconnect();
                                }
                            }else{
                                // Invoked when the app holds READ_PRIVILEGED_PHONE_STATE or carrier privileges.
                                aka_response = getIccAuthN(EakAkaUtil.buildImsiEap(mParameter.getDevice_imsi()),correctChallenge,TelephonyManager.AUTHTYPE_EAP_AKA,TelephonyManager.APPTYPE_USIM);
                                if(null != listener && null != aka_response)
                                    listener.onResult(aka_response);
                                // May be null when getIccAuthN failed or rejected its input; the
                                // listener is then not called.
                                return aka_response;
                            }

                        } else {
                            mResponse.doResponse(mParameter, "aka_error_start:The aka_correctChallenge is null in the first call.");
                            return null;
                        }
                    } else {
                        mResponse.doResponse(mParameter, "aka_error_start:The aka_challenge is null in the first call.");
                        return null;
                    }
                } else {
                    mResponse.doResponse(mParameter, "aka_error_start:The response json array from backend is empty in the first call.");
                    return null;
                }
            } catch (JSONException e) {
                // Both catch blocks report the exception message through TheResponse; the
                // RemoteException block then falls through to the final return null.
                mResponse.doResponse(mParameter, "aka_error_start:The exception in the first call of EapAka,Error is:" + e.getMessage());
                return null;
            } catch (RemoteException e) {
                mResponse.doResponse(mParameter, "aka_error_start:The exception in the first call of EapAka,Error is:" + e.getMessage());
            }
        }
        return null;
    }

    private void printme(byte[] b) {
        if (null != b && b.length != 0) {
        for (byte element : b) {
        }
    }
    }

    /**
     * @param aka_eap base64 EAP-AKA challenge payload
     * @return    base64 of the bytes 12-27 and 32-47 of the decoded payload, each block prefixed with 0x10, or null
     */
    private String buildAkaChallenge(String aka_eap) {
        if (!"".equals(aka_eap) && null != aka_eap) {
            byte[] decoded_src = Base64.decode(aka_eap);
            // The copies below read up to index 47, so a shorter payload returns null rather than
            // throwing ArrayIndexOutOfBoundsException.
            if(decoded_src.length < 48)
                return null;
            LogUtil.LogMe("the length of decoded is:"+decoded_src.length);
            // 34 bytes hold two 16-byte blocks, each preceded by one length byte; 0x10 is that
            // length, 16.
            byte[] filter_src = new byte[34];
            filter_src[0] = 0x10;
            // k tracks the output index: i from 12 to 27 lands at k 1 to 16, so the second length
            // byte goes at 17 and i from 32 to 47 lands at 18 to 33.
            for (int i = 12, k = 1; i < 28; i++, k++) {
                filter_src[k] = decoded_src[i];
            }
            filter_src[17] = 0x10;
            for (int i = 32, k = 18; i < 48; i++, k++) {
                filter_src[k] = decoded_src[i];
            }
            printme(filter_src);
            String value = new String(Base64.encode(filter_src));
            LogUtil.LogMe("the decoded value is:"+value);
            return value;
        }
        return null;
    }

    /**
     * Returns the SES-formatted answer or null. Null or empty data or eap, or a non-positive
     * authType or appType, gives null with only a log entry; an exception from the SIM call is
     * also reported through TheResponse before null is returned.
     */
    private String getIccAuthN(String eap, String data, int authType, int appType) {
        LogUtil.LogMe("in MyMobileKeyBinder getIccAuthN...authType is:"+authType+",appType is:"+appType+",data:"+data);
        String final_ses_response = null;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (!"".equals(data) && null != data && !"".equals(eap) && null != eap) {
            if(authType > 0 && appType > 0){
                LogUtil.LogMe("in MyMobileKeyBinder getIccAuthN. Build.VERSION.SDK_INT  is:"+currentApiVersion);
                LogUtil.LogMe("going to run getIccAuthentication with aka-challenge:"+data);
                try {
                    // The argument order here is appType, authType, data, as
                    // TelephonyManager.getIccAuthentication takes them, while this method receives
                    // authType before appType.
                    String response_authentication = mTelephonyManager.getIccAuthentication(appType,authType,data);
                    LogUtil.LogMe("getIccAuthentication running is done,response_authentication is:"+response_authentication+",let`s build final SES response .......");
                    final_ses_response = EakAkaUtil.getSESResponse(response_authentication,eap);
                }catch (Exception e){
                    LogUtil.LogMe("crashing in getIccAuthN:"+e.getMessage());
                    mResponse.doResponse(mParameter, "aka_error_start:The exception in getIccAuthentication,Error is:" + e.getMessage());
                }
                LogUtil.LogMe("in MyMobileKeyBinder getIccAuthN,final SES response :"+final_ses_response);
            }else{
                LogUtil.LogMe("in MyMobileKeyBinder getIccAuthN..invalid appType and authType");
            }
        }else{
            LogUtil.LogMe("in MyMobileKeyBinder getIccAuthN...Build.VERSION.SDK_INT  is:"+currentApiVersion+",it is less than 24 or data is null.give up...");
        }
        return final_ses_response;
    }
}
