/*
 * Fetches a session token by POSTing to the GetHUIMSToken endpoint on the host from
 * TGuardHandler.getAppJunctionUrl, or takes a simulated status and body, and turns the reply into
 * stored login state. Values are pulled from the body by text search in getValueFromResponse. A
 * 200 reply with a non-empty msToken goes to handleLoginSuccess, which saves the session, redirect
 * domain and directory number, wipes local mail data if the directory number changed, and starts a
 * sync. Any other reply reaches handleErrors, which sleeps and calls startRequest again up to
 * MAX_AUI_MSTOKEN_RETRIES times, then either restarts at ProvisioningCheckStatus for error 6014 or
 * returns false. Retries run recursively on the calling thread and block it during each sleep.
 */
package com.att.uinbox.cpmprovision;

import android.text.TextUtils;

import com.att.logger.Log;
import com.att.ui.data.ATTMessagesConstants;
import com.att.uinbox.bsca.BscaController;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.EncoreDbHelper;
import com.att.uinbox.login.TGuardHandler;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.EncoreHTTPRequestHandlerException;
import com.att.uinbox.metaswitch.EncoreHttpResponse;
import com.att.uinbox.metaswitch.HTTPRequestHandler;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.syncmanager.CometManager;
import com.att.uinbox.syncmanager.EventsHelper;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Requests the msToken session and stores the resulting login data.
 *
 */
public abstract class ProvisioningGetAuiMSToken 
{
    private static final String TAG = ProvisioningGetAuiMSToken.class.getName();
    /**
     * Pause before a retry, in milliseconds: 10 000 for most errors and 20 000 when the server
     * reports error6014.
     */
    private static final int TIME_TO_SLEEP_DEFAULT = 1000*10;
    private static final int TIME_TO_SLEEP_ERR6014 = 1000*20;
    /**
     * Matched only when the HTTP status is 200 and the JSON error body carries exactly this code.
     * It lengthens the pause and, once retries run out, sends the flow back to the provisioning
     * status check.
     */
    private static final String error6014 = "ENCOREESB.SECURITY-6014";
    /**
     * Trace with every attempt failing: the counter goes from 0 to 1, 2 and 3 across three nested
     * retries, so the fourth failure finds 3, which is not below 3, and stops after four requests
     * in total.
     */
    private static final long MAX_AUI_MSTOKEN_RETRIES = 3;
    /**
     * Static, so the count is shared by every call, including the nested ones from handleErrors.
     * It goes back to 0 when a retried request returns, and in clearExecutionVariables.
     */
    private static long numOfRetryResponseFailed = 0;

    /**
     * Names searched for as plain text in the body, not parsed as XML elements.
     */
    private static final String XML_PARSE_KEY_MSTOKEN = "msToken";
    private static final String XML_PARSE_KEY_REDIRECT_DOMAIN = "redirectDomain";
    private static final String XML_PARSE_KEY_DIRECTORY_NUMBER = "directoryNumber";
    /**
     * Error replies with HTTP 200 are read as JSON of the form {"ERROR":[{"Code":...}]}.
     */
    private static final String JSON_PARSE_KEY_ERROR = "ERROR";
    private static final String JSON_PARSE_KEY_CODE = "Code";



    public static boolean startRequest(){
        boolean result = false;
        try{
            Log.i(TAG, "CPM PROVISIONING: Starting ProvisioningGetAuiMSToken process.");
            Log.i(TAG, "CPM PROVISIONING: startRequest(). Getting cookies for request.");

            String mAppJunctionDomainName = TGuardHandler.getAppJunctionUrl();
            String url = "https" + "://" + mAppJunctionDomainName + "/encore/security/GetHUIMSToken?" + ATTMessagesConstants.NIMBUS_PROVISIONING_REQUEST_PARAMS;

            Log.i(TAG, "CPM PROVISIONING: GetAuiMSToken - url = " + url);

            ATTMessagesSettings settings = ATTMessagesSettings.getInstance();

            long testCaseIndex = settings.getLongFromSettings("nimbus_provisioing_simulate_scenario_code", 0);
            ProvisioningSimulateTestCase.ProvisioningTestCases testCase = ProvisioningSimulateTestCase.ProvisioningTestCases.values()[(int) testCaseIndex];
            // The simulator is told this is a retry whenever the counter is above 0, that is,
            // inside a call made from handleErrors.
            ProvisioningSimulateTestCase simulatedTestCase = ProvisioningSimulateTestCase.getInstanceForCase(testCase, ProvisioningSimulateTestCase.ProvisioningTestCaseRequest.PROVISIONING_TEST_REQUEST_GET_HUI_MS_TOKEN, 0L < numOfRetryResponseFailed);

            String contentFromHTTP;
            int httpResponseStatusCode;

            if (simulatedTestCase == null) {
                // regular request
                List<Header> cookieHeaders = BscaController.buildHeadersArray(false);
                // Missing cookies end the attempt with false at once without going through
                // handleErrors, so no retry happens.
                if (cookieHeaders.isEmpty()) {
                    Log.i(TAG, "CPM PROVISIONING: GetAuiMSToken error - cookies cannot be empty. going to customer care.");
                    return false;
                }

                // The request has no body; the cookie headers are the only headers sent.
                EncoreHttpResponse response = HTTPRequestHandler.doPost(url,null, cookieHeaders, false, false, true);

                if (response == null) {
                    Log.i(TAG, "CPM PROVISIONING: GetAuiMSToken error - got null response. going to network error dialog.");
                    // -1 under loginStatusErrCode marks a network failure for the caller; like the
                    // empty-cookie case, it bypasses retries.
                    settings.saveInSettings("loginStatusErrCode", -1L, true);
                    return false;
                }

                httpResponseStatusCode = response.getStatusCode();
                contentFromHTTP = response.getBody();
            }
            else {
                Log.i(TAG, "CPM PROVISIONING: GetAuiMSToken - simulating code =  " + testCase);
                httpResponseStatusCode = simulatedTestCase.getHttpStatusCode();
                contentFromHTTP = simulatedTestCase.getResponseContent();
            }

            // A status code of 0 is handled as no answer and returns false without a retry, unlike
            // other failures, which go through parseResponse to handleErrors.
            if (httpResponseStatusCode != 0){
                result = parseResponse(httpResponseStatusCode, contentFromHTTP);
            } else {
                Log.i(TAG, "CPM PROVISIONING: Provisioning error - got null response. going to customer care.");
            }
        }
        catch (EncoreHTTPRequestHandlerException ee) {
            Log.e(TAG, ee);
            Log.i(TAG, "CPM PROVISIONING: Going to cutomer care");
        }

        return result;
    }

    /**
     * Lets a caller that made the request itself reuse the same handling, including retries
     * through handleErrors; only a null response skips them and returns false.
     */
    public static boolean parseResponse(EncoreHttpResponse response) {
        Log.v(TAG, "parseResponse started");
        boolean result;
        if (response == null){
            Log.i(TAG, "CPM PROVISIONING: ProvisioningGetAuiMSToken response is null. Going to cutomer care");
            result = false;
        }
        else {
            result = parseResponse(response.getStatusCode(), response.getBody());
        }

        return result;
    }

    private static boolean parseResponse(int httpStatusCode, String httpContent){
        Log.v(TAG, "parseResponse before httpContent, has content = " + (httpContent != null));
        boolean loginResult;

        if (!(httpContent == null)) {
            Log.i(TAG, "CPM PROVISIONING: parseResponse() http response contentFromHTTP length = " + httpContent.length());

            String msSessionId = getValueFromResponse(httpContent, XML_PARSE_KEY_MSTOKEN);
            String redirectDomain = getValueFromResponse(httpContent, XML_PARSE_KEY_REDIRECT_DOMAIN);
            // Both conditions are needed: a 200 without msToken is treated as an error reply, and
            // an msToken in a non-200 reply is ignored.
            if (httpStatusCode == HttpStatus.SC_OK && !TextUtils.isEmpty(msSessionId)) {

                Log.i(TAG,"CPM PROVISIONING: ProvisioningGetAuiMSToken got SessionId, redirectDomain = " + redirectDomain);
                loginResult = handleLoginSuccess(httpStatusCode, httpContent);

            } else {
                Log.i(TAG, "CPM PROVISIONING: parseResponse() - before error");
                try {
                    String code = null;
                    // Only 200 replies are read for an error code; other statuses pass null, so
                    // they can never count as error6014.
                    if (httpStatusCode == HttpStatus.SC_OK) {

                        code = (new JSONObject(httpContent)).getJSONArray(JSON_PARSE_KEY_ERROR).getJSONObject(0).getString(JSON_PARSE_KEY_CODE);

                        Log.i(TAG, "CPM PROVISIONING: parseResponse() - error code = " + code);
                        loginResult = handleErrors(code, httpStatusCode);

                    } else {
                        loginResult = handleErrors(null, httpStatusCode);
                    }
                }
                catch (JSONException e) {
                    Log.e(TAG, e);
                    Log.i(TAG, "CPM PROVISIONING: json error");
                    // An unparseable error body, like a missing body in the branch below, is
                    // retried as if the server had answered 503, which also rules out the longer
                    // 6014 pause.
                    loginResult = handleErrors(null, HttpStatus.SC_SERVICE_UNAVAILABLE);
                }
            }
        } else {
            Log.i(TAG, "CPM PROVISIONING: no content from http going to retry as SC_SERVICE_UNAVAILABLE");
            loginResult = handleErrors(null, HttpStatus.SC_SERVICE_UNAVAILABLE);
        }
        return loginResult;
    }

    private static boolean handleErrors(String errorCode, int httpResponseStatusCode){
        boolean result = false;
        Log.i(TAG, "CPM PROVISIONING: handleErrors() - error code = " + errorCode + " httpResponseStatusCode = " + httpResponseStatusCode);

        // The isEmpty check keeps equals from being called on a null code, which every non-200
        // path passes.
        boolean is6014 = httpResponseStatusCode == HttpStatus.SC_OK
                && !TextUtils.isEmpty(errorCode)  && errorCode.equals(error6014);


        if (numOfRetryResponseFailed < MAX_AUI_MSTOKEN_RETRIES) {
            try{
                if (is6014) {
                    Log.i(TAG, "CPM PROVISIONING: Got error 6014. going to sleep for 20 seconds.");
                    Thread.sleep(TIME_TO_SLEEP_ERR6014);
                }
                else {
                    Log.i(TAG, "CPM PROVISIONING: Got error. going to sleep for 10 seconds.");
                    Thread.sleep(TIME_TO_SLEEP_DEFAULT);
                }
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the retry still goes ahead at once.
                Log.e(TAG, "CPM PROVISIONING: unable to sleep", e);
            }
            // The counter must be raised before the nested call, because the nested handleErrors
            // compares it against MAX_AUI_MSTOKEN_RETRIES.
            numOfRetryResponseFailed++;
            Log.i(TAG, "CPM PROVISIONING: Retrying GetAuiMSToken " + numOfRetryResponseFailed + " out of 3 times");
            result = startRequest();
            numOfRetryResponseFailed = 0;
        }
        else
        {
            if (is6014){
                Log.i(TAG, "CPM PROVISIONING: Got error 6014. going to check provisioning status.");
                clearExecutionVariables();
                // Restarts the whole chain from the status check, which can in turn call
                // startRequest here with the counter back at 0.
                result = ProvisioningCheckStatus.startRequest();
            }
            else{
                Log.i(TAG, "CPM PROVISIONING: We failed all the retries. Going to cutomer care");
                // Without 6014, result stays false.
                clearExecutionVariables();
            }

        }
        return result;
    }

    /**
     * Returns null when the body is empty or the name is absent. Otherwise the first occurrence of
     * the name anywhere in the body is used. Example: for msToken="abc" next, the name is at 0,
     * the value starts at 0+7+2=9 after the two characters =", the next space is at 13, and the
     * end is 13-1=12 to drop the closing quote, giving abc. With no space after the value, the
     * rest of the string is returned.
     */
    private static String getValueFromResponse(String responseString, String headerName){
        String result = null;

        if (!TextUtils.isEmpty(responseString)){
            try{
                int sessionIndex = responseString.indexOf(headerName);
                if (sessionIndex < 0){
                    return result;
                }
                int initLocation = sessionIndex + headerName.length() + 2;
                int finalLocation = responseString.indexOf(" ", initLocation) - 1;

                if (finalLocation < 0 || finalLocation < initLocation){
                    result = responseString.substring(initLocation);
                } else {
                    result = responseString.substring(initLocation, finalLocation);
                }
            }
            catch (Throwable e){
                Log.e(TAG, "ProvisioningGetAuiMSToken: getValueFromResponse() there is a problem with the session", e);
            }
        }
        return result;

    }

    /**
     * The three values are extracted again from the body instead of being passed in;
     * httpStatusCode is not used.
     */
    private static boolean handleLoginSuccess(int httpStatusCode, String httpContent) {
        boolean loggedIn = false;
        ATTMessagesSettings settings = ATTMessagesSettings.getInstance();

        Log.i(TAG, "handleLoginSuccess started");

        String msSessionId = getValueFromResponse(httpContent, XML_PARSE_KEY_MSTOKEN);
        String redirectDomain = getValueFromResponse(httpContent,XML_PARSE_KEY_REDIRECT_DOMAIN);
        String directoryNumber = getValueFromResponse(httpContent,XML_PARSE_KEY_DIRECTORY_NUMBER);

        String oldDirectoryNumber = settings.getStringFromSettings("DirectoryNumber", "");
        // A stored number that differs from the new one, including a new null, triggers the reset.
        // Nothing happens on a first login, because the stored default is empty.
        if (!TextUtils.isEmpty(oldDirectoryNumber) && !oldDirectoryNumber.equals(directoryNumber)) {
            Log.v(TAG, "2 phase auth: new directory number =" + directoryNumber + "  is not equals to the previus " + oldDirectoryNumber);
            settings.saveInSettings("mailBoxWasReset", true, true);
            //clear all data and caches
            resetMailBox(settings);
        }

        if (!TextUtils.isEmpty(redirectDomain)) {
            // Uri is derived as the redirect domain followed by /handset/.
            settings.saveInSettings("Uri", redirectDomain + "/handset/", false);
            settings.saveInSettings("redirectDomain", redirectDomain, false);
            settings.finish();
        }

        // With a null token the outcome is stored as LOGIN_STILL_IN_PROVISION and false is
        // returned, leaving the session values unchanged.
        if (msSessionId == null) {
            settings.saveInSettings("loginStatus", LoginController.LOGIN_STILL_IN_PROVISION, true);
            Log.i(TAG, "Login ended with no session in response;");
        } else {
            Log.i(TAG, "Login sucessful, session stored");
            settings.saveInSettings("sessionId", msSessionId, false);
            settings.saveInSettings("SessionTime", new Date().getTime(), false);

            if (directoryNumber != null) {
                settings.saveInSettings("DirectoryNumber", directoryNumber, false);
            }

            settings.saveInSettings("provisioningStatus", 2L, false);

            settings.finish();

            // Any running Comet thread is stopped before the new session is stored; turnCometOn is
            // set to true further down.
            if (CometManager.isCometAlive()) {
                CometManager.stopThread();
            }

            String token = settings.getStringFromSettings("Token", null);

            // A Token is requested with the new session only when none is stored; a failure there
            // is logged, and the login still counts as successful.
            if (token == null) {
                try {
                    LoginController.getInstance().getToken(msSessionId);
                } catch (EncoreHTTPRequestHandlerException e) {
                    Log.e(TAG, e);
                }
            }

            settings.saveInSettings("IsSignOut", false, false);
            settings.saveInSettings("IsSignOutByUser", false, false);

            settings.saveInSettings("turnCometOn", true, false);

            settings.finish();

            Log.i(TAG, "Sync Reason: ProvisioningGetAuiMSToken->handleLoginSuccess");
            // The sync starts only after all settings are written and finished, so it sees the new
            // session.
            EventsHelper.syncDeviceDataToServerAndViceVersa();
            Log.i(TAG, "Sync Reason: ProvisioningGetAuiMSToken after syncDeviceDataToServerAndViceVersa ");

            loggedIn = true;
        }

        return loggedIn;
    }

    /**
     * Clears stored messages, attachment files and the session-related settings, and sets
     * isFirstRun to true. It runs before the new values are saved, so the session written
     * afterwards is not erased.
     */
    private static void resetMailBox(ATTMessagesSettings settings) {
        Log.v(TAG, "2 phase auth: clear DB");
        MessageStore.getInstance().clearDatabase();

        Log.v(TAG, "2 phase auth: delete encore folder");
        EncoreDbHelper.deleteAttachmentFiles();

        settings.saveInSettings("Uri", null, false);
        settings.saveInSettings("redirectDomain", null, false);
        settings.saveInSettings("sessionId", null, false);
        settings.saveInSettings("SessionTime", -1L, false);
        settings.saveInSettings("isFirstRun", true, false);

        settings.finish();
    }

    /**
     * Resets the shared retry counter and sets provisioningStatus back to 0 unless it is already
     * 2, the value stored after a successful check or login.
     */
    private static void clearExecutionVariables() {
        Log.i(TAG, "clearExecutionVariables");
        numOfRetryResponseFailed = 0;
        ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
        long cpmStatus = settings.getLongFromSettings("provisioningStatus", 0);
        if (cpmStatus != 2L){
            settings.saveInSettings("provisioningStatus", 0L, true);
        }
    }
}
