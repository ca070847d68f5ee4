/*
 * Mutable holder for one error: its code, message, description, source, numeric type and the user
 * ID it belongs to. Every constructor stamps the creation time in epoch milliseconds and fills a
 * different subset of the fields, leaving the rest null. The setters can overwrite any field
 * afterwards, including the timestamp. The original response is never stored.
 */
package com.att.astb.lib.exceptions;

import com.att.astb.lib.comm.util.json.JsonTransition;

public class SDKError {
    private long OnError_TimeStamp;
    private String error_from;
    /**
     * Null until setErrorType is called; no constructor sets it, so unboxing getErrorType() into
     * an int before then throws NullPointerException.
     */
    private Integer errorType;
    private String error_code;
    private String error_msg, error_description;
    private JsonTransition original_response;
    private String userID_ErrorBelongTo;


    public Integer getErrorType() {
        return errorType;
    }

    public void setErrorType(Integer errorType) {
        this.errorType = errorType;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    public String getError_from() {
        return error_from;
    }

    public void setError_from(String error_from) {
        this.error_from = error_from;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public long getOnError_TimeStamp() {
        return OnError_TimeStamp;
    }

    public void setOnError_TimeStamp(long onError_TimeStamp) {
        this.OnError_TimeStamp = onError_TimeStamp;
    }

    // The original response is not retained
    public JsonTransition getOriginal_response() {
        return null;
    }

    public void setOriginal_response(JsonTransition original_response) {
    }


    public String getUserID_ErrorBelongTo() {
        return userID_ErrorBelongTo;
    }

    public void setUserID_ErrorBelongTo(String userID_ErrorBelongTo) {
        this.userID_ErrorBelongTo = userID_ErrorBelongTo;
    }

    /**
     * Sets only the timestamp; every text field and errorType stay null until their setters run.
     */
    public SDKError() {
        this.OnError_TimeStamp = System.currentTimeMillis();
    }

    public SDKError(String error_code, String error_msg) {
        this.error_code = error_code;
        this.error_msg = error_msg;
        this.OnError_TimeStamp = System.currentTimeMillis();

    }

    /**
     * The code goes through String.valueOf(double): 201.9 gives "201.9", but 100 gives "100.0",
     * which does not equal ERROR_CODE_100 ("100").
     */
    public SDKError(double error_code, String error_msg, String error_description) {
        this.error_code = String.valueOf(error_code);
        this.error_msg = error_msg;
        this.error_description = error_description;
        this.OnError_TimeStamp = System.currentTimeMillis();
    }

    public SDKError(String error_code, String error_msg, String error_description) {
        this.error_code = error_code;
        this.error_msg = error_msg;
        this.error_description = error_description;
        this.OnError_TimeStamp = System.currentTimeMillis();
    }

    /**
     * error_from comes first, before the code, and error_description stays null.
     */
    public SDKError(String error_from, String error_code, String error_msg, JsonTransition original_response) {
        this.error_from = error_from;
        this.error_code = error_code;
        this.error_msg = error_msg;
        this.OnError_TimeStamp = System.currentTimeMillis();
    }


    /**
     * The "MyError" label is fixed text, and errorType and userID_ErrorBelongTo are not part of
     * the output.
     */
    @Override
    public String toString() {
        return "MyError{" +
                "error_from='" + error_from + '\'' +
                ", error_code='" + error_code + '\'' +
                ", error_description='" + error_description + '\'' +
                ", error_msg='" + error_msg + '\'' +
                ", OnError_TimeStamp=" + OnError_TimeStamp +
                '}';
    }
}
