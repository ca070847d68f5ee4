/*
 * Holds an error reply as plain mutable state. The two-argument constructor fills error and
 * errorDescription, while result and exception can only be set through their setters and start out
 * null.
 */
package com.att.halox.common.beans;

public class CertEapErrorResponseBean {
    private Exception exception;
    private String errorDescription;
    private String error;
    private String result;

    public CertEapErrorResponseBean() {
    }

    public CertEapErrorResponseBean(String errorDescription, String error) {
        this.errorDescription = errorDescription;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public Exception getException() {
        return exception;
    }

    public String getResult() {
        return result;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Prints only errorDescription and error, so result and exception never appear in this
        // text. A null field prints as the word null.
        final StringBuilder sb = new StringBuilder("CertEapErrorResponseBean{");
        sb.append("errorDescription='").append(errorDescription).append('\'');
        sb.append(", error='").append(error).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
