/*
 * Adds no state of its own: both constructors hand their arguments unchanged to
 * BaseErrorResponseBean, either a parsed JSON object or explicit status, code, message and
 * variables.
 */
package com.att.halox.common.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The error of a FirstNet forgotten-password request.
 */
public class FNForgotPwdErrorResponseBean extends BaseErrorResponseBean {

    public FNForgotPwdErrorResponseBean(JSONObject json) {
        super(json);
    }

    public FNForgotPwdErrorResponseBean(String status, String code, String message, JSONArray variables) {
        super(status, code, message, variables);
    }
}
