/*
 * Authentication methods, each holding a string that getValue and toString both return, so ID_PWD
 * prints as "USERID_PASSWORD" and not as its constant name.
 */
package com.att.astb.lib.constants;

public enum AuthenticationMethod {
    ID_PWD("USERID_PASSWORD"),
    EAP_AUTH("EAP_AUTH"),

    //Native SSO
    NATIVE_SSO("NATIVE_SSO"),

    SNAP("SNAP");



    private final String mAuthMethod;

    AuthenticationMethod(String name) {
        this.mAuthMethod = name;
    }
    public String getValue() {
        return mAuthMethod;
    }

    @Override
    public String toString() {
        return mAuthMethod;
    }
}
