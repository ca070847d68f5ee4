/*
 * Base for error beans that pull a status plus a nested error code, message and variable list out
 * of a service's JSON error reply. The JSON constructor reads each key only when it is present, so
 * absent keys leave the field null, and it logs what it found. The second constructor takes the
 * four values directly. Subclasses inherit plain getters and setters over the same four fields.
 */
package com.att.halox.common.beans;

import com.att.halox.common.base.HaloXCommonCore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对于所有请求的错误返回基本bean<br>
 */

public abstract class BaseErrorResponseBean {

    /**
     * Read from a JSON object of the form:<br>
     * {"status": ..., "requestError": {"code": ..., "message": ..., "variables": [...]}}
     */
    private String status;
    private String code;
    private String message;
    /**
     * Kept as the JSONArray from the reply, so its elements are not converted to strings.
     */
    private JSONArray variables;

    /**
     * ctor of BaseErrorResponseBean
     *
     * @param json JSONObject of the error info
     */
    public BaseErrorResponseBean(org.json.JSONObject json) {
        // A null object is rejected outright instead of producing an empty bean.
        if (null == json) {
            throw new IllegalArgumentException("JSONObject is null in BaseErrorResponseBean...");
        }
        HaloXCommonCore.yeslog.logInfo("ChangePasswordFirstNet error:" + json.toString());
        // A JSONException, for example when requestError is not an object, is logged and
        // swallowed. Fields read before it keep their values and the later ones stay null.
        try {
            if (json.has("status")) {
                status = json.getString("status");
            }

            HaloXCommonCore.logProvider.d(getClass().getSimpleName(), "status:" + status);
            // code, message and variables are read only from inside requestError, never from the
            // top level.
            if (json.has("requestError")) {
                JSONObject requestError = json.getJSONObject("requestError");
                if (requestError.has("code")) {
                    code = requestError.getString("code");
                }
                if (requestError.has("message")) {
                    message = requestError.getString("message");
                }
                HaloXCommonCore.logProvider.d(getClass().getSimpleName(), "code:" + code + ",message:" + message);

                if (requestError.has("variables")) {
                    variables = requestError.getJSONArray("variables");
                }
                HaloXCommonCore.logProvider.d(getClass().getSimpleName(), "variables jSONArray:" + variables);
            }
        } catch (org.json.JSONException e) {
            HaloXCommonCore.logProvider.e(getClass().getSimpleName(), "JSONException:" + e.getMessage());
        }

    }

    /**
     * Builds the bean directly, with no parsing or logging.
     */
    public BaseErrorResponseBean(String status, String code, String message, JSONArray variables) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.variables = variables;
    }

    /**
     * @return the error code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the variables
     */
    public JSONArray getVariables() {
        return variables;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @param variables the variables to set
     */
    public void setVariables(JSONArray variables) {
        this.variables = variables;
    }

    @Override
    public String toString() {

        return "BaseErrorResponseBean{" +
                "status=" + status +
                ", code=" + code +
                ", message=" + message +
                ", variables=" + variables +
                '}';
    }

}
