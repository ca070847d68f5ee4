/*
 * Adds no state of its own: both constructors pass straight to BaseErrorResponseBean, one from
 * parsed JSON and one from explicit status, code, message and variables.
 */
package com.att.halox.common.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The error of a FirstNet password change request.
 */
public class FNChangePasswordErrorResponseBean extends BaseErrorResponseBean {

    public FNChangePasswordErrorResponseBean(JSONObject json) {
        super(json);
    }

    public FNChangePasswordErrorResponseBean(String status, String code, String message, JSONArray variables) {
        super(status, code, message, variables);
    }
}
