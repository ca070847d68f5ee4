package com.att.halox.common.beans;

import com.att.halox.common.conf.CCLanguage;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;

/**
 * Adds userID and password to BaseRequest. The build methods return this so calls can be chained.
 */
public class AaidPwdAuthsvcRequestBean extends BaseRequest {
    private String password;
    private String userID;

    @Override
    public String toString() {
        return super.toString()+",AaidPwAuthNAuthsvcRequestBean{userID="+userID+", password="+(password == null ? null : "****")+"}";
    }

    public AaidPwdAuthsvcRequestBean() {
    }
    // baseArg6 and baseArg7 are passed to BaseRequest in swapped order
    public AaidPwdAuthsvcRequestBean(String userID, String password, ResponseType[] responseTypes, String baseArg2, String baseArg3, ScopeItem[] scopeItems, String baseArg5, String baseArg7, String baseArg6, String baseArg8, String baseArg9, String baseArg10, String baseArg11, String baseArg12, String baseArg13, String baseArg14, String baseArg15, String baseArg16, String baseArg17, String baseArg18, String baseArg19, CCLanguage language, String baseArg21, String baseArg22, String baseArg23, String baseArg24) {
        // Worked example: the 9th constructor argument reaches BaseRequest as its 6th, and the 8th
        // reaches it as its 7th.
        super(responseTypes, baseArg2, baseArg3, scopeItems, baseArg5, baseArg6, baseArg7, baseArg8, baseArg9, baseArg10, baseArg11, baseArg12, baseArg13, baseArg14, baseArg15, baseArg16, baseArg17, baseArg18, baseArg19, language, baseArg21, baseArg22, baseArg23, baseArg24);
        this.userID = userID;
        this.password = password;
    }
    
    /**
     * For example new AaidPwdAuthsvcRequestBean().buildUserID(u).buildPassword(p). Both values
     * stay null until set.
     */
    public AaidPwdAuthsvcRequestBean buildPassword(String tx) {
        this.password = tx;
        return this;
    }
    
    public AaidPwdAuthsvcRequestBean buildUserID(String tx) {
        this.userID = tx;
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
