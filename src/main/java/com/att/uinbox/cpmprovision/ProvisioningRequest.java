/*
 * Runs the account provisioning step of login: it builds a POST request, sends it with cookie
 * headers, reads the JSON reply and either moves on to the MS token request or retries.
 * startRequest records progress in the shared settings store, sends the request or takes a canned
 * reply from ProvisioningSimulateTestCase, and branches on the HTTP status. handleStatusCode then
 * acts on the status code inside a successful reply. Both methods call startRequest again with a
 * higher counter, so one provisioning attempt is a chain of recursive calls. The boolean result is
 * true only if ProvisioningGetAuiMSToken.startRequest returns true at the end of that chain.
 */
package com.att.uinbox.cpmprovision;

import com.att.logger.Log;
import com.att.ui.data.ATTMessagesConstants;
import com.att.uinbox.bsca.BscaController;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.EncoreHTTPRequestHandlerException;
import com.att.uinbox.metaswitch.EncoreHttpResponse;
import com.att.uinbox.metaswitch.HTTPRequestHandler;
import com.att.uinbox.metaswitch.LoginController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for provisioning request.
 */
public abstract class ProvisioningRequest {
    private static final String TAG = ProvisioningRequest.class.getName();

    /**
     * Retry limit compared against tryLoop. Because the counter starts at 0, an HTTP or status
     * failure gets one retry, so there are at most two attempts: 0 < 1 retries, then 1 < 1 stops.
     */
    private static final long MAX_AUI_PROVISIONING_HTTP_ERROR = 1;

    /**
     * Matched as substrings of the messageId in an HTTP 500 body; a match ends provisioning at
     * once with no retry.
     */
    public static final String SECURITY_CODE_1012 = "1012";
    public static final String SECURITY_CODE_1015 = "1015";

    /**
     * Compared with the statusCode inside a 200 reply body, not with the HTTP status. A match
     * sends the request again with the T&C consent parameters.
     */
    private static final int statusCodeResubmitProvisioningAppendTC = 402;   //402
    private static final int statusCodeSuccess = 0;

    /**
     * Key names that make up the JSON paths read from the reply:
     * AccountResponse.ResponseStatus.statusCode on 200 and requestError.serviceException.messageId
     * on 500.
     */
    public static final String JSON_PARSE_KEY_ACCOUNT_RESPONSE = "AccountResponse";
    public static final String JSON_PARSE_KEY_RESPONSE_STATUS = "ResponseStatus";
    public static final String JSON_PARSE_KEY_STATUS_CODE = "statusCode";
    public static final String JSON_PARSE_KEY_REQUEST_ERROR = "requestError";
    public static final String JSON_PARSE_KEY_SERVICE_EXCEPTION = "serviceException";
    public static final String JSON_PARSE_KEY_MESSAGE_ID = "messageId";

    /**
     * Starts the provisioning request.
     * @return result of provisioning request
     */
    public static boolean startRequest() {
        // Public entry point: the retry counter starts at 0 and neither the T&C parameters nor the
        // socConflictIndicator flag are requested.
        return startRequest(0, false, false);
    }

    /**
     * Starts the provisioning process.
     * <p>
     *     It's sending a post request with the default values of {@link ATTMessagesConstants#NIMBUS_PROVISIONING_REQUEST_PARAMS}.
     * </p>
     *
     * <p>
     *     For development we can use the provisioning simulation feature.<br>
     *     Check {@link com.att.uinbox.cpmprovision.ProvisioningSimulateTestCase} for details.
     * </p>
     *
     * @param tryLoop is a retry counter.<br>
     *                After building the request and send it to server - it checks validation of the response.<br>
     *                If the request is valid - it continue to {@link ProvisioningGetAuiMSToken} to get MS token.<br>
     *                otherwise it invoked again this method by incrementing tryLoop count.<br>
     *                The parameter {@link #MAX_AUI_PROVISIONING_HTTP_ERROR} indicate the number of retries.<br>
     * @param appendTCAcceptTime If true - specify to append the explicit T&C accept time
     */
    private static boolean startRequest(int tryLoop, boolean appendTCAcceptTime, boolean socIndicatorFlag) {

        // Try to get response up to 2 times.
        boolean result = false;

        // One timestamp serves both as the saved start time and as the T&C consent time, so the
        // consent time equals this attempt's start.
        long startingProvisioning = System.currentTimeMillis();

        // The local variable shadows the class name, so the initializer and the later call to get
        // the server URL must use the fully qualified class name.
        ATTMessagesSettings ATTMessagesSettings = com.att.uinbox.metaswitch.ATTMessagesSettings.getInstance();
        
        // These progress values are written again on every attempt, so a retry resets the saved
        // start timestamp.
        ATTMessagesSettings.saveInSettings("loginStatus", LoginController.REQUESTING_CPM_PROVISIONING, false);
        
        ATTMessagesSettings.saveInSettings("provisioningStartTimestamp", startingProvisioning, false);
        ATTMessagesSettings.saveInSettings("provisioningStatus", 1L, false);
        ATTMessagesSettings.finish();
       
        Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest: Starting Provisioning process."
            + "Time stamp: " + startingProvisioning);

        try {
            long httpResponseStatusCode;
            StringBuilder params = new StringBuilder(ATTMessagesConstants.NIMBUS_PROVISIONING_REQUEST_PARAMS);

            params.append("&serviceType=AMG&socConflictIndicator=");
            if (socIndicatorFlag) {
                params.append("true");
            } else {
                params.append("false");
            }

            if (appendTCAcceptTime) {
                Date currentDate = new Date(startingProvisioning);
                // The 'Z' is a literal character, so the formatter must be set to UTC for the
                // suffix to be accurate. The output has the form yyyy-MM-ddTHH:mm:ssZ.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentDateString = sdf.format(currentDate);
                String tcUrlStringPart = "&tc-consent=Accept" + "&tc-consentTimeStamp=" + currentDateString;
                params.append(tcUrlStringPart);
                Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest: appending T&C accepting time: " + currentDateString);
            }

            String bsUrl = com.att.uinbox.metaswitch.ATTMessagesSettings.getInstance().getNimbusProvServerUrl();

            // The query string built above is appended directly after the fixed account path, with
            // no separator added here.
            String url = bsUrl + "/nimbus/services/messages/1/account" + params;
            Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest: url = " + url);

            String contentFromHTTP;
            EncoreHttpResponse httpResponse;

            // Index into the simulation enum, defaulting to 0. A null test case means no
            // simulation is active, so the real request is sent. The last argument tells the
            // simulator whether this is a retry.
            long testCaseIndex = ATTMessagesSettings.getLongFromSettings("nimbus_provisioing_simulate_scenario_code", 0L);
            ProvisioningSimulateTestCase.ProvisioningTestCases testCaseCode = ProvisioningSimulateTestCase.ProvisioningTestCases.values()[(int) testCaseIndex];
            ProvisioningSimulateTestCase testCase = ProvisioningSimulateTestCase.getInstanceForCase(testCaseCode, ProvisioningSimulateTestCase.ProvisioningTestCaseRequest.PROVISIONING_TEST_REQUEST_PROVISION, tryLoop > 0);

            if (testCase == null) {
                Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest: startRequest(). Getting cookies for request.");
                List<Header> cookies = BscaController.buildHeadersArray(false);

                // An empty header list ends the attempt without setting loginStatusErrCode, unlike
                // the null-response case below.
                if (cookies.isEmpty()) {
                    Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest: error - cookies cannot be empty. going to customer care.");
                    return false;
                }

                // When this setting is false, no request is made and httpResponse stays null. The
                // code then takes the null-response path and stores -1, the same as a network
                // failure.
                if (ATTMessagesSettings.getBooleanFromSettings("nimbus_provisioing_simulate_send_request_to_server", true)) {
                    httpResponse = HTTPRequestHandler.doPost(url, null, cookies, false, false, true);
                } else {
                    Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest: Due to setting configuration, the actual provisioning request was not sent to the server. as a result of that - the user will be directed to call customer care");
                    httpResponse = null;
                }

                if (httpResponse == null) {
                    Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest: error - got null response. going to network error dialog.");
                    ATTMessagesSettings.saveInSettings("loginStatusErrCode", -1L, true);
                    return false;
                }

                contentFromHTTP = httpResponse.getBody();
                httpResponseStatusCode = httpResponse.getStatusCode();
            } else {
                Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest - simulating code =  " + testCaseCode);
                httpResponseStatusCode = testCase.getHttpStatusCode();
                contentFromHTTP = testCase.getResponseContent();

                // For the two simulated 504 cases the thread sleeps 15 seconds before the canned
                // reply is processed; an interrupt is ignored.
                if (
                        (testCaseCode == ProvisioningSimulateTestCase.ProvisioningTestCases.PROVISION_TEST_POST_RESULT_504_All_FAIL) ||
                                (testCaseCode == ProvisioningSimulateTestCase.ProvisioningTestCases.PROVISION_TEST_POST_RESULT_504_1_FAIL)
                        ) {
                    // simulating 504 (gateway timeout)
                    try {
                        Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest - sleep for 15 sec (just for this test case!)");
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                    }
                }
            }

            Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest: http response contentFromHTTP = " + contentFromHTTP + " And httpCode = " + httpResponseStatusCode);

            // A 200 reply must contain AccountResponse.ResponseStatus.statusCode. A missing key
            // throws JSONException, which is caught below and returns false with no retry.
            if (httpResponseStatusCode == 200) {
                JSONObject jsonobj = new JSONObject(contentFromHTTP);

                // Get accountResponse from json
                JSONObject accountResponse = jsonobj.getJSONObject(JSON_PARSE_KEY_ACCOUNT_RESPONSE);
                JSONObject res = accountResponse.getJSONObject(JSON_PARSE_KEY_RESPONSE_STATUS);
                int AccountProvisioningStatus = res.getInt(JSON_PARSE_KEY_STATUS_CODE);

                result = handleStatusCode(tryLoop, AccountProvisioningStatus);
            } else {
                // A 500 reply is parsed for requestError.serviceException.messageId. On a 1012 or
                // 1015 match, 501 is stored and the method returns false without retrying. A 500
                // without those keys throws JSONException and is not retried. Any other 500 falls
                // through to the retry check.
                if (httpResponseStatusCode == 500) {
                    // check if the failure reason is security code 1012 or 1015.
                    JSONObject jsonobj = new JSONObject(contentFromHTTP);
                    JSONObject accountResponse = jsonobj.getJSONObject(JSON_PARSE_KEY_REQUEST_ERROR);
                    JSONObject res = accountResponse.getJSONObject(JSON_PARSE_KEY_SERVICE_EXCEPTION);
                    String messageId = res.getString(JSON_PARSE_KEY_MESSAGE_ID);
                    if ((messageId.contains(SECURITY_CODE_1012)) || (messageId.contains(SECURITY_CODE_1015))) {
                        ATTMessagesSettings.saveInSettings("loginStatusErrCode", 501L, true);
                        return false;
                    }
                }

                // Trace: the first call has tryLoop 0, and 0 < 1 retries with tryLoop 1. The
                // second failure sees 1 < 1 as false and gives up with result false. Both flags
                // are kept for the retry.
                if (tryLoop < MAX_AUI_PROVISIONING_HTTP_ERROR) {
                    tryLoop++;
                    Log.i(TAG, "CPM PROVISIONING: Retrying ProvisioningRequest " +
                            tryLoop + " out of " + MAX_AUI_PROVISIONING_HTTP_ERROR + " times");
                    result = startRequest(tryLoop, appendTCAcceptTime, socIndicatorFlag);
                } else {
                    Log.i(TAG, "CPM PROVISIONING: ProvisioningRequest: error - finished all retries. going to customer care.");
                    Log.i(TAG, "CPM PROVISIONING: httpResponseStatusCode- " + httpResponseStatusCode);
                    Log.i(TAG, "CPM PROVISIONING: contentFromHTTP- " + contentFromHTTP);
                }
            }
        } catch (EncoreHTTPRequestHandlerException e) {
            // A transport exception ends the chain with false. There is no retry and
            // loginStatusErrCode is left unchanged.
            Log.e(TAG, e);
            Log.e(TAG, "CPM PROVISIONING: Going to cutomer care");
        } catch (JSONException e) {
            Log.e(TAG, e);
            Log.i(TAG, "CPM PROVISIONING: Going to cutomer care");
        }

        // false unless a deeper call in the chain reached the MS token request and it returned
        // true.
        return result;
    }

    /**
     * Acts on the statusCode from a 200 reply. Code 0 continues to the MS token request. The
     * resubmit code re-sends with the T&C parameters and tryLoop + 1 without checking the limit;
     * any other code retries without T&C only while tryLoop < MAX_AUI_PROVISIONING_HTTP_ERROR.
     * Example: first call with tryLoop 0, a T&C resubmit runs with tryLoop 1, and if that attempt
     * then gets an HTTP error, 1 < 1 stops further retries. Both retry paths pass false for
     * socConflictIndicator.
     */
    private static boolean handleStatusCode(int tryLoop, int AccountProvisioningStatus) {
        boolean result = false;
        Log.i(TAG, "CPM PROVISIONING: handleStatusCode: Status code is " + AccountProvisioningStatus);
        if (AccountProvisioningStatus == statusCodeSuccess) {
            Log.i(TAG, "CPM PROVISIONING: handleStatusCode: Going to GetAuiMSToken");
            result = ProvisioningGetAuiMSToken.startRequest();
        } else if (AccountProvisioningStatus == statusCodeResubmitProvisioningAppendTC) {
            Log.i(TAG, "CPM PROVISIONING: handleStatusCode: Going to provisioning with T&C accept");
            result = startRequest(tryLoop + 1, true, false);
        } else if (tryLoop < MAX_AUI_PROVISIONING_HTTP_ERROR) {
            Log.i(TAG, "CPM PROVISIONING: handleStatusCode: Status code != 0 and Status code != 402 - first time - retry");
            result = startRequest(tryLoop + 1, false, false);
        } else {
            Log.i(TAG, "CPM PROVISIONING: handleStatusCode: Status code != 0 and Status code != 402 - Going to cutomer care");
        }
        return result;
    }
}
