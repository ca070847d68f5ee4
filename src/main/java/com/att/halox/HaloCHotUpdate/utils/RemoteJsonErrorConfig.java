/*
 * Plain holder for one configurable error entry: an id, an error code string, a description,
 * English and Spanish message text, a numeric type and a style string. Fields start at Java
 * defaults (0 or null) and are filled only through the setters, which store values as given
 * without any checks.
 */
package com.att.halox.HaloCHotUpdate.utils;

public class RemoteJsonErrorConfig {

    public RemoteJsonErrorConfig(){
        //Empty constructor
    }

    private int id;
    private String error;
    private String errorDescription;
    private String errorMessageEnglish;
    private String errorMessageSpanish;
    private int errorType;
    private String errorStyle;

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorMessageEnglish() {
        return errorMessageEnglish;
    }

    public String getErrorMessageSpanish() {
        return errorMessageSpanish;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getErrorStyle() {
        return errorStyle;
    }

    /**
     * Named getID rather than getId, so JavaBeans-style introspection sees a property named ID.
     */
    public int getID() {
        return id;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setErrorMessageEnglish(String errorMessageEnglish) {
        this.errorMessageEnglish = errorMessageEnglish;
    }

    public void setErrorMessageSpanish(String errorMessageSpanish) {
        this.errorMessageSpanish = errorMessageSpanish;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setErrorStyle(String errorStyle) {
        this.errorStyle = errorStyle;
    }

    public void setID(int id) {
        this.id = id;
    }
}
