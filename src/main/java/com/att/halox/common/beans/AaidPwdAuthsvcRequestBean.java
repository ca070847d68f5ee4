/*
 * Request bean for user ID and password sign-in. It adds userID and password to the BaseRequest
 * fields, which the long constructor forwards to the superclass. Both values can be set through
 * the constructor, the chainable build methods or the plain setters. toString masks the password.
 */
package com.att.halox.common.beans;

import com.att.halox.common.conf.CCLanguage;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;

public class AaidPwdAuthsvcRequestBean extends BaseRequest {
    private String password;
    private String userID;

    @Override
    public String toString() {
        // A null password prints as null; any other value, including an empty one, prints as four
        // asterisks, so the password's length never shows.
        return super.toString()+",AaidPwAuthNAuthsvcRequestBean{userID="+userID+", password="+(password == null ? null : "****")+"}";
    }

    /**
     * Leaves userID and password null; fill them in later with the build methods or the setters.
     */
    public AaidPwdAuthsvcRequestBean() {
    }
    // nonce comes before response_mode here, while BaseRequest takes response_mode first
    public AaidPwdAuthsvcRequestBean(String userID, String password, ResponseType[] responseTypes, String client_id, String redirect_uri, ScopeItem[] scopeItems, String state, String nonce, String response_mode, String eapToken, String mspToken, String deviceMake, String deviceModel, String deviceType, String deviceIdentifier, String deviceOS, String deviceOSVersion, String pushToken, String mkUUID, String mkVersion, String mkSDKVersion, CCLanguage language, String code_challenge, String code_challenge_method, String mcc, String mnc) {
        super(responseTypes, client_id, redirect_uri, scopeItems, state, response_mode, nonce, eapToken, mspToken, deviceMake, deviceModel, deviceType, deviceIdentifier, deviceOS, deviceOSVersion, pushToken, mkUUID, mkVersion, mkSDKVersion, language, code_challenge, code_challenge_method, mcc, mnc);
        this.userID = userID;
        this.password = password;
    }
    
    /**
     * Returns this so calls chain, for example new
     * AaidPwdAuthsvcRequestBean().buildUserID(id).buildPassword(pw).
     */
    public AaidPwdAuthsvcRequestBean buildPassword(String password) {
        this.password = password;
        return this;
    }
    
    public AaidPwdAuthsvcRequestBean buildUserID(String userID) {
        this.userID = userID;
        return this;
    }

    /**
     * Returns the password.
     *
     * @return Value of password.
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * Returns the userID.
     *
     * @return Value of userID.
     */
    public String getUserID() {
        return userID;
    }
    
    /**
     * Sets new password.
     *
     * @param password New value of password.
     */
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * Sets new userID.
     *
     * @param userID New value of userID.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

}
