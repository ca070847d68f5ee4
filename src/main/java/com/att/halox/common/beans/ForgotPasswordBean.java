package com.att.halox.common.beans;

/**
 * A FirstNet forgotten-password change: the user, the one-time token and the new password.
 */
public class ForgotPasswordBean extends BaseRequest {
    private final String userid;
    private final String token;
    private final String password;

    public ForgotPasswordBean(String userid, String token, String password) {
        this.userid = userid;
        this.token = token;
        this.password = password;
    }

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }
}
