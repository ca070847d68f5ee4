/*
 * Holds a sub, a PIN and an access token for a PIN update request, and the constructor sets all
 * three together. As a BaseRequest subclass it also inherits whatever state that type holds.
 */
package com.att.halox.common.beans;

public class UpdatePinRequestBean extends BaseRequest {
    private String sub;
    private String pin;
    private String access_token;

    public UpdatePinRequestBean(String sub, String pin, String access_token) {
        this.sub = sub;
        this.pin = pin;
        this.access_token = access_token;

    }

    public String getAccess_token() {
        return access_token;
    }

    public String getPin() {
        return pin;
    }

    public String getSub() {
        return sub;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }


    /**
     * Always prints the PIN as six hash marks, even when the PIN is null, so neither its value nor
     * its length reaches the output.
     */
    @Override
    public String toString() {
        return "CredentialPinRequestBean{" +
                "sub=" + sub +
                ", pin=######" +
                ", access_token=" + access_token +
                '}';
    }
}
