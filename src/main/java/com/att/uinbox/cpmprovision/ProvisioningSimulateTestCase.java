/*
 * Produces canned HTTP responses that stand in for real provisioning server replies, chosen by a
 * named test scenario and the kind of request being made. getInstanceForCase first maps the
 * scenario onto six status/body slots: a first-attempt pair and a retry pair for each of the
 * login, status-check (GET) and provision (POST) requests. It then picks one pair from the request
 * kind and the retry flag, and wraps it in an immutable instance read through the two getters. A
 * null result means the scenario does not touch that request or attempt, so the caller gets no
 * simulated response for it.
 */
package com.att.uinbox.cpmprovision;

public class ProvisioningSimulateTestCase {	
    /**
     * Sentinel for an unset status slot; real HTTP codes are never -1, so the factory's final
     * switch treats a slot still holding this value as "no simulated response" and returns null.
     */
    private static final int INITIAL_EMPTY_VALUE                       = -1;
    /**
     * Placeholder body; only the first-attempt login HTTP 404 scenario uses it, while the other
     * HTTP 404 scenarios leave the body null.
     */
    private static final String EMPTY_BODY                             = "Not relevant";
    public static final String NIMBUS_PROVISIONING_SIMULATE_SCENARIO_CODE = "nimbus_provisioing_simulate_scenario_code";
    public static final String NIMBUS_PROVISIONING_SIMULATE_SEND_REQUEST_TO_SERVER = "nimbus_provisioing_simulate_send_request_to_server";
    
	/**
	 * Simulated HTTP status to report; either a code chosen by getInstanceForCase or the -1
	 * sentinel from the no-argument constructor.
	 */
	private int httpCode;
	private String responseBody;
	
	/**
	 * Builds the empty state (-1 sentinel, null body); both constructors are private, so instances
	 * come only from inside this class.
	 */
	private ProvisioningSimulateTestCase() {
	    httpCode = INITIAL_EMPTY_VALUE;
	    responseBody = null;
	}

	/**
	 * Stores the chosen status and body as given; the factory calls this only after checking that
	 * the status is not the sentinel.
	 */
	private ProvisioningSimulateTestCase(int responseCode, String responseContent) {
		httpCode = responseCode;
		responseBody = responseContent;
	}

	/**
	 * Returns the status exactly as stored; for the RESULT scenarios this is 200, because their
	 * error code is inside the body instead.
	 */
	public int getHttpStatusCode() {
		return httpCode;
	}
	
	/**
	 * May be null for the HTTP 404 scenarios other than the first-attempt login one, since those
	 * never set a body.
	 */
	public String getResponseContent() {
		return responseBody;
	}
	
    /**
     * Scenario names encode the request (GET, POST, LOGIN), how the failure is delivered (RESULT
     * means HTTP 200 with an error code in the body, HTTP means the status itself) and its reach:
     * 1_FAIL fills only the first-attempt slot, All_FAIL fills the retry slot too, and
     * POST_RESULT_402 fills only the first attempt.
     */
    public enum ProvisioningTestCases {
        PROVISION_TEST_NO_TESTING,
        PROVISION_TEST_GET_RESULT_201_1_FAIL,
        PROVISION_TEST_GET_RESULT_201_All_FAIL,
        PROVISION_TEST_GET_RESULT_500_1_FAIL,
        PROVISION_TEST_GET_RESULT_500_All_FAIL,
        PROVISION_TEST_GET_RESULT_501_1_FAIL,
        PROVISION_TEST_GET_RESULT_501_All_FAIL,
        PROVISION_TEST_GET_RESULT_502_1_FAIL,
        PROVISION_TEST_GET_RESULT_502_All_FAIL,
        PROVISION_TEST_GET_RESULT_503_1_FAIL,
        PROVISION_TEST_GET_RESULT_503_All_FAIL,
        PROVISION_TEST_GET_RESULT_504_1_FAIL,
        PROVISION_TEST_GET_RESULT_504_All_FAIL,
        PROVISION_TEST_GET_HTTP_404_1_FAIL,
        PROVISION_TEST_GET_HTTP_404_All_FAIL,
        PROVISION_TEST_POST_RESULT_402,
        PROVISION_TEST_POST_RESULT_201_1_FAIL,
        PROVISION_TEST_POST_RESULT_201_All_FAIL,
        PROVISION_TEST_POST_RESULT_500_1_FAIL,
        PROVISION_TEST_POST_RESULT_500_All_FAIL,
        PROVISION_TEST_POST_RESULT_501_1_FAIL,
        PROVISION_TEST_POST_RESULT_501_All_FAIL,
        PROVISION_TEST_POST_RESULT_502_1_FAIL,
        PROVISION_TEST_POST_RESULT_502_All_FAIL,
        PROVISION_TEST_POST_RESULT_503_1_FAIL,
        PROVISION_TEST_POST_RESULT_503_All_FAIL,
        PROVISION_TEST_POST_RESULT_504_1_FAIL,
        PROVISION_TEST_POST_RESULT_504_All_FAIL,
        PROVISION_TEST_POST_HTTP_404_1_FAIL,
        PROVISION_TEST_POST_HTTP_404_All_FAIL,
        PROVISION_TEST_LOGIN_RESULT_6014_1_FAIL,
        PROVISION_TEST_LOGIN_RESULT_6014_ALL_FAIL,
        PROVISION_TEST_LOGIN_HTTP_404_1_FAIL,
        PROVISION_TEST_LOGIN_HTTP_404_ALL_FAIL
    }

    /**
     * Picks which slot pair the factory reads: CHECK_STATUS reads the GET slots, PROVISION the
     * POST slots, GET_HUI_MS_TOKEN the login slots, and NONE always yields null.
     */
    public enum ProvisioningTestCaseRequest {
        PROVISIONING_TEST_REQUEST_NONE,
        PROVISIONING_TEST_REQUEST_CHECK_STATUS,
        PROVISIONING_TEST_REQUEST_PROVISION,
        PROVISIONING_TEST_REQUEST_GET_HUI_MS_TOKEN
    }
    
    /**
     * Returns the names of all provisioning test cases.
     */
    public static String[] getProvisioningTestCases() {
        // values() returns the constants in declaration order, so the array starts with
        // PROVISION_TEST_NO_TESTING and holds all 34 names.
        ProvisioningTestCases[] cases = ProvisioningTestCases.values();
        String[] values = new String[cases.length];
        for (int index = 0; index < cases.length; ++index) {
            // String.valueOf on an enum calls toString, which for these constants is the declared
            // name, so each entry can be turned back into the constant with valueOf.
            values[index] = String.valueOf(cases[index]);
        }
        return values;
    }
    
    /**
     * Resolves one simulated reply in two stages: the scenario fills some of the local slots, then
     * scope and isRetry choose one slot. Example: POST_RESULT_503_1_FAIL with PROVISION gives
     * (200, body with 503) when isRetry is false and null when it is true; the same scenario with
     * CHECK_STATUS gives null because the GET slots stay -1. A null testCase or scope throws
     * NullPointerException at the switch, as switching on a null enum does in Java.
     */
    public static ProvisioningSimulateTestCase getInstanceForCase(ProvisioningTestCases testCase, ProvisioningTestCaseRequest scope, boolean isRetry) {
        // Stays null unless the selected slot was filled, and that null is what the caller
        // receives for an unsimulated request.
        ProvisioningSimulateTestCase testCaseInstance = null;
        
        // First-attempt slots, read when isRetry is false; each status starts at the sentinel and
        // each body at null, so the scenario switch only has to assign what it changes.
        int loginHttpCode = INITIAL_EMPTY_VALUE; 
        String loginResponse = null;
        int postHttpCode = INITIAL_EMPTY_VALUE;
        String postResponse = null;
        int getHttpCode = INITIAL_EMPTY_VALUE;
        String getResponse = null;
        
        // mask to use either first  attempt or retries in current case evaluation
        int loginHttpCodeRetry = INITIAL_EMPTY_VALUE; 
        String loginResponseRetry = null;
        int postHttpCodeRetry = INITIAL_EMPTY_VALUE;
        String postResponseRetry = null;
        int getHttpCodeRetry = INITIAL_EMPTY_VALUE;
        String getResponseRetry = null;

        // result scenarios answer with HTTP 200 and carry the error code in the response body
        switch (testCase){
            // 1_FAIL scenarios assign only the first-attempt slot, so the retry read of the same
            // request finds the sentinel and returns null.
            case PROVISION_TEST_GET_HTTP_404_1_FAIL: {
                getHttpCode = 404;
                break;
            }
            // All_FAIL scenarios write the retry slot first and copy it into the first-attempt
            // slot, so both attempts return the same status and body.
            case PROVISION_TEST_GET_HTTP_404_All_FAIL: {
                getHttpCodeRetry = 404;
                getHttpCode = getHttpCodeRetry;
                break;
            }
            // The failure is carried only by statusCode inside the body; the transport status is
            // 200 and statusMessage still reads Success, so only code that parses statusCode sees
            // the failure.
            case PROVISION_TEST_GET_RESULT_201_1_FAIL: {
                getHttpCode = 200;
                getResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':201,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_GET_RESULT_201_All_FAIL: {
                getHttpCodeRetry = 200;
                getHttpCode = getHttpCodeRetry;
                getResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':201,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                getResponse = getResponseRetry;
                break;
            }
            case PROVISION_TEST_GET_RESULT_500_1_FAIL: {
                getHttpCode = 200;
                getResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':500,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_GET_RESULT_500_All_FAIL: {
                getHttpCodeRetry = 200;
                getHttpCode = getHttpCodeRetry;
                getResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':500,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                getResponse = getResponseRetry;
                break;
            }
            case PROVISION_TEST_GET_RESULT_501_1_FAIL: {
                getHttpCode = 200;
                getResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':501,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_GET_RESULT_501_All_FAIL: {
                getHttpCodeRetry = 200;
                getHttpCode = getHttpCodeRetry;
                getResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':501,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                getResponse = getResponseRetry;
                break;
            }
            case PROVISION_TEST_GET_RESULT_502_1_FAIL: {
                getHttpCode = 200;
                getResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':502,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_GET_RESULT_502_All_FAIL: {
                getHttpCodeRetry = 200;
                getHttpCode = getHttpCodeRetry;
                getResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':502,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                getResponse = getResponseRetry;
                break;
            }
            case PROVISION_TEST_GET_RESULT_503_1_FAIL: {
                getHttpCode = 200;
                getResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':503,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_GET_RESULT_503_All_FAIL: {
                getHttpCodeRetry = 200;
                getHttpCode = getHttpCodeRetry;
                getResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':503,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                getResponse = getResponseRetry;
                break;
            }
            case PROVISION_TEST_GET_RESULT_504_1_FAIL: {
                getHttpCode = 200;
                getResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':504,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_GET_RESULT_504_All_FAIL: {
                getHttpCodeRetry = 200;
                getHttpCode = getHttpCodeRetry;
                getResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':504,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                getResponse = getResponseRetry;
                break;
            }
            case PROVISION_TEST_POST_RESULT_201_1_FAIL: {
                postHttpCode = 200;
                postResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':201,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_POST_RESULT_201_All_FAIL: {
                postHttpCodeRetry = 200;
                postHttpCode = postHttpCodeRetry;
                postResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':201,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                postResponse = postResponseRetry;
                break;
            }
            case PROVISION_TEST_POST_RESULT_500_1_FAIL: {
                postHttpCode = 200;
                postResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':500,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_POST_RESULT_500_All_FAIL: {
                postHttpCodeRetry = 200;
                postHttpCode = postHttpCodeRetry;
                postResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':500,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                postResponse = postResponseRetry;
                break;
            }
            case PROVISION_TEST_POST_RESULT_501_1_FAIL: {
                postHttpCode = 200;
                postResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':501,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_POST_RESULT_501_All_FAIL: {
                postHttpCodeRetry = 200;
                postHttpCode = postHttpCodeRetry;
                postResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':501,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                postResponse = postResponseRetry;
                break;
            }
            // Unlike the other RESULT scenarios, this one has no All_FAIL counterpart, so it fills
            // only the first-attempt POST slot and a retry read returns null.
            case PROVISION_TEST_POST_RESULT_402: {
                postHttpCode = 200;
                postResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':402,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_POST_RESULT_502_1_FAIL: {
                postHttpCode = 200;
                postResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':502,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_POST_RESULT_502_All_FAIL: {
                postHttpCodeRetry = 200;
                postHttpCode = postHttpCodeRetry;
                postResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':502,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                postResponse = postResponseRetry;
                break;
            }
            case PROVISION_TEST_POST_RESULT_503_1_FAIL: {
                postHttpCode = 200;
                postResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':503,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                break;
            }
            case PROVISION_TEST_POST_RESULT_503_All_FAIL: {
                postHttpCodeRetry = 200;
                postHttpCode = postHttpCodeRetry;
                postResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':503,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                postResponse = postResponseRetry;
                break;
            }
            case PROVISION_TEST_POST_RESULT_504_1_FAIL: {
                postHttpCode = 200;
                postResponse = "{'AccountResponse':{'ResponseStatus':{'statusCode':504,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";                
                break;
            }
            case PROVISION_TEST_POST_RESULT_504_All_FAIL: {
                postHttpCodeRetry = 200;
                postHttpCode = postHttpCodeRetry;
                postResponseRetry = "{'AccountResponse':{'ResponseStatus':{'statusCode':504,'statusMessage':'Success'},'PCO':{'CtnId':5555550100}}}";
                postResponse = postResponseRetry;
                break;
            }
            // This is the only scenario that supplies EMPTY_BODY, so its first-attempt reply has a
            // non-null body even though the status is 404.
            case PROVISION_TEST_LOGIN_HTTP_404_1_FAIL: {
                loginHttpCode = 404;
                loginResponse = EMPTY_BODY;
                break;
            }
            // Only the status is copied into both slots; both bodies stay null, so both attempts
            // report 404 with a null body.
            case PROVISION_TEST_LOGIN_HTTP_404_ALL_FAIL: {
                loginHttpCodeRetry = 404;
                loginHttpCode = loginHttpCodeRetry;
                break;
            }
            case PROVISION_TEST_POST_HTTP_404_1_FAIL: {
                postHttpCode = 404;
                break;
            }
            case PROVISION_TEST_POST_HTTP_404_All_FAIL: {
                postHttpCodeRetry = 404;
                postHttpCode = postHttpCodeRetry;
                break;
            }
            // The login failure uses a different body shape from the account responses: an ERROR
            // array carrying a code and description instead of an AccountResponse status,
            // delivered with HTTP 200.
            case PROVISION_TEST_LOGIN_RESULT_6014_1_FAIL: {
                loginHttpCode = 200;
                loginResponse = "{'ERROR':[{'Code':'ENCOREESB.SECURITY-6014','Description':'ERR_ENCORE_METASWITCH_ACCOUNT_NOT_PROVISIONED','Location':'com.att.encore.security.identity.MSTokenServlet.getMetaswitchSession (EncoreCmdInputDO encoreCmdInputDO)','Trace':''}]}";
                break;
            }
            case PROVISION_TEST_LOGIN_RESULT_6014_ALL_FAIL: {
                loginHttpCodeRetry = 200;
                loginHttpCode = loginHttpCodeRetry;
                loginResponseRetry = "{'ERROR':[{'Code':'ENCOREESB.SECURITY-6014','Description':'ERR_ENCORE_METASWITCH_ACCOUNT_NOT_PROVISIONED','Location':'com.att.encore.security.identity.MSTokenServlet.getMetaswitchSession (EncoreCmdInputDO encoreCmdInputDO)','Trace':''}]}";
                loginResponse = loginResponseRetry;
                break;
            }
            // no simulate of case
            case PROVISION_TEST_NO_TESTING:
            default: {
                break;
            }
        }
        
        // composite new ProvisioningTestCase instance
        switch (scope) {
            // Status checks read only the GET slots. Example: GET_HTTP_404_All_FAIL returns a 404
            // instance with a null body on both the first attempt and the retry.
            case PROVISIONING_TEST_REQUEST_CHECK_STATUS: {
                if (!isRetry) {
                    if (INITIAL_EMPTY_VALUE != getHttpCode) {
                        testCaseInstance = new ProvisioningSimulateTestCase(getHttpCode, getResponse);
                    }
                } else { 
                    if (INITIAL_EMPTY_VALUE != getHttpCodeRetry) {
                        testCaseInstance = new ProvisioningSimulateTestCase(getHttpCodeRetry, getResponseRetry);
                    }
                }
                
                break;
            }
            // Token requests read only the login slots. Example: LOGIN_RESULT_6014_1_FAIL returns
            // (200, ERROR body) first and null on retry.
            case PROVISIONING_TEST_REQUEST_GET_HUI_MS_TOKEN: {
                if (!isRetry) { 
                    if (INITIAL_EMPTY_VALUE != loginHttpCode) {
                        testCaseInstance = new ProvisioningSimulateTestCase(loginHttpCode, loginResponse);
                    }
                } else {
                    if (INITIAL_EMPTY_VALUE != loginHttpCodeRetry) {
                        testCaseInstance = new ProvisioningSimulateTestCase(loginHttpCodeRetry, loginResponseRetry);
                    }
                }
                
                break;
            }
            // Provision requests read only the POST slots. Example: POST_RESULT_504_All_FAIL
            // returns (200, body with 504) whether or not isRetry is set.
            case PROVISIONING_TEST_REQUEST_PROVISION: {
                if (!isRetry) {
                    if (INITIAL_EMPTY_VALUE != postHttpCode) {
                        testCaseInstance = new ProvisioningSimulateTestCase(postHttpCode, postResponse);
                    }
                } else {
                    if (INITIAL_EMPTY_VALUE != postHttpCodeRetry) {
                        testCaseInstance = new ProvisioningSimulateTestCase(postHttpCodeRetry, postResponseRetry);
                    }                    
                }
                
                break;
            }
            // Reached for PROVISIONING_TEST_REQUEST_NONE; no slot is read, so the result stays
            // null whatever the scenario.
            default: {
                
                break;
            }
        }
        
        // Callers must treat null as "no simulated reply for this request and attempt"; a fresh
        // instance is built on every call, and none is shared between calls.
        return testCaseInstance;
    }
}
