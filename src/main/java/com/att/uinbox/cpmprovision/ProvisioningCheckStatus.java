/*
 * Asks the server, by an authenticated GET, whether the account's messaging is already
 * provisioned, or takes a canned status and body from ProvisioningSimulateTestCase when the
 * settings select a simulated scenario, and then picks the next provisioning step. A 200 reply
 * whose ResponseStatus.statusCode is 0 is read for the Messages AMG flag: true records
 * provisioningStatus 2 and hands over to ProvisioningGetAuiMSToken, and false hands over to
 * ProvisioningRequest. Every other reply goes through handleExceptions, which repeats the check
 * once and then gives up. The boolean returned is the result of whichever step ran last, and false
 * means the flow ends in an error path.
 */
package com.att.uinbox.cpmprovision;

import com.att.logger.Log;
import com.att.ui.data.ATTMessagesConstants;
import com.att.uinbox.bsca.BscaController;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.EncoreHTTPRequestHandlerException;
import com.att.uinbox.metaswitch.EncoreHttpResponse;
import com.att.uinbox.metaswitch.HTTPRequestHandler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks with the Nimbus service whether messaging provisioning still has to be done.
 * 
 */
public abstract class ProvisioningCheckStatus {

    private static final String TAG = ProvisioningCheckStatus.class.getName();

    /**
     * Only a ResponseStatus.statusCode equal to this value leads on to reading the provisioning
     * flags; any other code counts as a failed check.
     */
    private static final int STATUS_SUCCESS = 0;

    /**
     * Keys of the JSON path read on success: AccountResponse, then ProvStatus, FeatureInfo,
     * Messages, and finally the AMG and NCY fields.
     */
    private static final String JSON_PARSE_KEY_PROV_STATUS = "ProvStatus";
    private static final String JSON_PARSE_KEY_FEATURE_INFO = "FeatureInfo";
    private static final String JSON_PARSE_KEY_MESSAGES = "Messages";
    private static final String JSON_PARSE_KEY_AMG = "AMG";
    private static final String JSON_PARSE_KEY_NCY = "NCY";

    /**
     * Public entry point; it always starts as a first attempt, so one retry remains available.
     */
    public static boolean startRequest() {
        return startRequest(false);
    }

    /**
     * isRetry is true only for the second attempt made from handleExceptions. It stops further
     * retries and is also passed to the simulator, so a scenario can return a different answer the
     * second time.
     */
    private static boolean startRequest(boolean isRetry) {
        Log.i(TAG,"CPM PROVISIONING: checking provisioning status - started. (is retry: " + isRetry + ")");
        boolean result;
        try {
            ATTMessagesSettings settings = ATTMessagesSettings.getInstance();

            long testCaseIndex = settings.getLongFromSettings("nimbus_provisioing_simulate_scenario_code", 0);
            // The stored long is used directly as an ordinal of ProvisioningTestCases, so 0 picks
            // the first constant; whether anything is simulated is decided by getInstanceForCase
            // below.
            ProvisioningSimulateTestCase.ProvisioningTestCases testCase = ProvisioningSimulateTestCase.ProvisioningTestCases.values()[(int) testCaseIndex];

            ProvisioningSimulateTestCase simulatedTestCase = ProvisioningSimulateTestCase.getInstanceForCase(testCase, ProvisioningSimulateTestCase.ProvisioningTestCaseRequest.PROVISIONING_TEST_REQUEST_CHECK_STATUS, isRetry);

            String url = settings.getNimbusProvServerUrl() + "/nimbus/services/messages/1/account" + ATTMessagesConstants.NIMBUS_PROVISIONING_REQUEST_PARAMS;
            Log.i(TAG, "CPM PROVISIONING: checking provisioning status - url = " + url);
            String contentFromHTTP;
            long httpResponseStatusCode;

            // A null simulated case means a real network request; otherwise the status code and
            // body come from the simulator and no cookies are needed.
            if (simulatedTestCase == null) {
                // regular request
                List<Header> cookieHeaders = BscaController.buildHeadersArray(false);
                // Without the cookies built by BscaController the request is not sent, so the
                // check ends with false before any network call and without a retry.
                if (cookieHeaders.isEmpty()) {
                    Log.i(TAG, "CPM PROVISIONING: checking provisioning status - error: cookies cannot be empty. Going to cutomer care.");
                    return false;
                }
                // The list returned by buildHeadersArray is appended to directly; the Accept
                // header asks for the JSON body parsed below.
                cookieHeaders.add(new BasicHeader("Accept", "application/json"));

                EncoreHttpResponse response = HTTPRequestHandler.doGet(url, cookieHeaders, null, false, false, true);

                if (response == null) {
                    Log.i(TAG,"CPM PROVISIONING: checking provisioning status error - got null response. going to network error dialog.");
                    // Storing -1 under loginStatusErrCode marks this failure as a network error
                    // for the caller; no retry is made.
                    settings.saveInSettings("loginStatusErrCode", -1L, true);
                    return false;
                }

                contentFromHTTP = response.getBody();
                httpResponseStatusCode = response.getStatusCode();

            } else {
                Log.i(TAG, "CPM PROVISIONING: checking provisioning status - simulating code =  " + testCase);
                httpResponseStatusCode = simulatedTestCase.getHttpStatusCode();
                contentFromHTTP = simulatedTestCase.getResponseContent();
            }

            Log.i(TAG,"CPM PROVISIONING: checking provisioning status - http response contentFromHTTP = " + contentFromHTTP + " And httpCode = " + httpResponseStatusCode);

            if (httpResponseStatusCode == 200) {
                // A missing key or a non-JSON body throws JSONException, which skips the retry
                // logic and ends in the catch below with false.
                JSONObject accountResponseObj = (new JSONObject(contentFromHTTP)).getJSONObject("AccountResponse");
                JSONObject responseStatusJsonObj = accountResponseObj.getJSONObject("ResponseStatus");

                int resStatus = responseStatusJsonObj.getInt("statusCode");
                Log.i(TAG, "CPM PROVISIONING: checking provisioning status - status code is " + resStatus);
                if (resStatus == STATUS_SUCCESS) {
                    // AccountResponse -> ProvStatus -> FeatureInfo -> Messages -> {AMG, NCY}
                    JSONObject provStatusJsonObj = accountResponseObj.getJSONObject(JSON_PARSE_KEY_PROV_STATUS);
                    JSONObject messagesJsonObj = provStatusJsonObj.getJSONObject(JSON_PARSE_KEY_FEATURE_INFO).getJSONObject(JSON_PARSE_KEY_MESSAGES);

                    boolean amg = messagesJsonObj.getBoolean(JSON_PARSE_KEY_AMG);
                    // NCY is read and logged but plays no part in the decision; getString still
                    // throws if the key is absent.
                    String ncy = messagesJsonObj.getString(JSON_PARSE_KEY_NCY);

                    Log.i(TAG, "CPM PROVISIONING: checking provisioning status - amg is " + amg + " ncy is " + ncy);

                    if (amg) {

                        Log.i(TAG,"CPM PROVISIONING: checking provisioning status - already done. start getAuiMSToken");
                        // provisioningStatus 2 is the value that
                        // ProvisioningGetAuiMSToken.clearExecutionVariables leaves in place
                        // instead of resetting it to 0.
                        settings.saveInSettings("provisioningStatus", 2L, true);
                        result = ProvisioningGetAuiMSToken.startRequest();

                    } else {
                        Log.i(TAG,"CPM PROVISIONING: checking provisioning status - account not provisioned to any of the service - perform complete provisioning");
                        result = ProvisioningRequest.startRequest();
                    }
                } else {
                    result = handleExceptions(isRetry, resStatus, accountResponseObj, httpResponseStatusCode);
                }
            } else {
                // A non-200 status has no parsed body, so -1 is passed as the status code and null
                // as the account object; for example, a 503 reply is logged as error -1 and
                // retried once.
                result = handleExceptions(isRetry, -1, null, httpResponseStatusCode);
            }
            return result;

        } catch (EncoreHTTPRequestHandlerException ee) {
            // Transport and parse exceptions are not retried; both fall through to the shared
            // false return below.
            Log.e(TAG, ee);
        } catch (JSONException e) {
            Log.e(TAG, e);
        }

        Log.i(TAG, "CPM PROVISIONING: checking provisioning status - going to customer care.");
        return false;
    }

    /**
     * Only isRetry decides the outcome; statusCode is used for logging, and accountResponseObj and
     * httpResponseStatusCode are not read.
     */
    private static boolean handleExceptions(boolean isRetry, int statusCode, JSONObject accountResponseObj, long httpResponseStatusCode)
    {
        boolean result;
        Log.i(TAG, "CPM PROVISIONING: checking provisioning status - error: " + statusCode + ", is this the second time: " + isRetry);
        // Trace: the first call fails with isRetry false, so startRequest(true) runs; if that also
        // fails it arrives here with isRetry true and returns false, giving at most two status
        // requests in one retry chain.
        if (isRetry) {
            Log.i(TAG, "CPM PROVISIONING: checking provisioning status - error: going to customer care");
            result = false;
        }
        else {
            Log.i(TAG, "CPM PROVISIONING: checking provisioning status - error: retrying");
            result = startRequest(true);
        }
        return result;
    }
}
