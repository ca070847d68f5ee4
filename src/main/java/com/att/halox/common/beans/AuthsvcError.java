package com.att.halox.common.beans;

import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;

import java.util.Map;

@JSONClass
public class AuthsvcError {
    @JSONField private String appName;
    @JSONField private String state;
    @JSONField private String error;
    @JSONField private String error_description;
    /**
     * The field is errorCode, but the accessors are getError_code and setError_code, and toString
     * prints it as Error_code.
     */
    @JSONField private String errorCode;
    private Map<String, String> httpResponseHeader;
    /**
     * Neither constructor sets this. It changes only through setFullFailedResponse.
     */
    private String fullFailedResponse;

    /**
     * Headers and fullFailedResponse are left out of this output.
     */
    @Override
    public String toString() {
        return "AuthsvcError{"
                + "appName="
                + appName
                + ", state="
                + state
                + ", error="
                + error
                + ", error_description="
                + error_description
                + ", Error_code="
                + errorCode
                + '}';
    }

    public AuthsvcError() {
    }

    /**
     * Order is appName, state, error, description, code, headers. The headers map is stored by
     * reference, so later changes by the caller show through.
     */
    public AuthsvcError(String appName,String state,String error,
                        String error_description,String errorCode,Map<String, String> headers){
        this.appName = appName;
        this.state = state;
        this.error = error;
        this.error_description = error_description;
        this.errorCode = errorCode;
        this.httpResponseHeader = headers;
    }
    
    /**
     * Returns the appName.
     *
     * @return Value of appName.
     */
    public String getAppName() {
        return appName;
    }
    
    /**
     * Returns the error.
     *
     * @return Value of error.
     */
    public String getError() {
        return error;
    }

    /**
     * Returns the error_code.
     *
     * @return Value of error_code.
     */
    public String getError_code() {
        return errorCode;
    }

    /**
     * Returns the error_description.
     *
     * @return Value of error_description.
     */
    public String getError_description() {
        return error_description;
    }

    public String getFullFailedResponse() {
            return fullFailedResponse;

    }

    /**
     * Returns the head.
     *
     * @return Value of head.
     */
    public Map<String, String> getHttpResponseHeader() {
        return httpResponseHeader;
    }

    /**
     * Returns the state.
     *
     * @return Value of state.
     */
    public String getState() {
        return state;
    }
    
    /**
     * Sets new appName.
     *
     * @param appName New value of appName.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    /**
     * Sets new error.
     *
     * @param error New value of error.
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * Sets new error_code.
     *
     * @param error_code New value of error_code.
     */
    public void setError_code(String error_code) {
        this.errorCode = error_code;
    }

    /**
     * Sets new error_description.
     *
     * @param error_description New value of error_description.
     */
    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    /**
     * Null or empty input leaves the previous value unchanged. Example: "a &quot;b&quot;<br>c"
     * becomes a "b" with real quote marks.
     */
    public void setFullFailedResponse(String paramfullFailedResponse) {
        if(paramfullFailedResponse!=null&&!paramfullFailedResponse.isEmpty()) {
            // unescape quotes and keep only the text before any markup
            String current = paramfullFailedResponse.replaceAll("&quot;", "\"");
            String[] s = current.split("<");
            current = s[0];
            fullFailedResponse = current;
        }
    }

    /**
     * Sets new head.
     *
     * @param head New value of head.
     */
    public void setHttpResponseHeader(Map<String, String> head) {
        // The map is stored by reference, not copied.
        this.httpResponseHeader = head;
    }

    /**
     * Sets new state.
     *
     * @param state New value of state.
     */
    public void setState(String state) {
        this.state = state;
    }

}
