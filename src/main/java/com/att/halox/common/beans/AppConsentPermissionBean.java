package com.att.halox.common.beans;

/**
 * The constructor takes consent_verifier first, then set_new_cookie. The superclass uses its
 * no-argument constructor. set_new_cookie is kept as a String, not a boolean.
 */
public class AppConsentPermissionBean   extends BaseRequest{
    private String consent_verifier;
    private String set_new_cookie;
    @Override
    public String toString()
    {
        return "AppConsentPermissionBean{consent_verifier=" + this.consent_verifier + ", set_new_cookie=" + this.set_new_cookie + '}';
    }
    public AppConsentPermissionBean(String consent_verifier, String set_new_cookie){
        this.consent_verifier = consent_verifier;
        this.set_new_cookie = set_new_cookie;
    }

    /**
     * Returns the consent_verifier.
     *
     * @return Value of consent_verifier.
     */
    public String getConsent_verifier() {
        return consent_verifier;
    }
    /**
     * Returns the set_new_cookie.
     *
     * @return Value of set_new_cookie.
     */
    public String getSet_new_cookie() {
        return set_new_cookie;
    }



    /**
     * Sets new consent_verifier.
     *
     * @param consent_verifier New value of consent_verifier.
     */
    public void setConsent_verifier(String consent_verifier) {
        this.consent_verifier = consent_verifier;
    }
    /**
     * Sets new set_new_cookie.
     *
     * @param  set_new_cookie New value of set_new_cookie.
     */
    public void setSet_new_cookie(String set_new_cookie) {
        this.set_new_cookie = set_new_cookie;
    }
}
