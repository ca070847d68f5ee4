/*
 * Carries the four string fields of a step-up request, plus constants for the JSON key names
 * opType, state, stateToken and trID. Each field starts as an empty string. Each field is public
 * and also has a getter and setter, so callers can use either.
 */
package com.att.astb.lib.comm.util.beans;

public class StepUpBean {

    public static final String opTypeJSONName = "opType";

    public static final String stateJSONName = "state";

    public static final String stateTokenJSONName = "stateToken";

    public static final String trIDJSONName = "trID";

    /**
     * The empty default holds only until a setter runs; setters store whatever they get, including
     * null.
     */
    public String stateUserId = "";

    public String opType = "";

    public String trID = "";

    public String stateToken = "";

    public String getOpType() {
        return opType;
    }

    public String getStateToken() {
        return stateToken;
    }

    public String getStateUserId() {
        return stateUserId;
    }

    public String getTrID() {
        return trID;
    }

    public void setOpType(String opType) {
        this.opType = opType;

    }

    public void setStateToken(String stateToken) {
        this.stateToken = stateToken;

    }

    public void setStateUserId(String id) {
        this.stateUserId = id;

    }

    public void setTrID(String trID) {
        this.trID = trID;

    }

}
