package com.att.halox.common.beans;

/**
 * Holds access_token and rediect_uri. toString labels the output AppConsentList, not the class
 * name.
 */
public class AppConsentInfoBean extends BaseRequest {
    private String access_token;
    private String rediect_uri;
    @Override
    public String toString()
    {
        return "AppConsentList{access_token=" + this.access_token + ", rediect_uri=" + this.rediect_uri + '}';
    }
    public AppConsentInfoBean(String access_token, String rediect_uri){
        this.access_token = access_token;
        this.rediect_uri = rediect_uri;
    }

    /**
     * Returns the access_token.
     *
     * @return Value of access_token.
     */
    public String getAccess_token() {
        return access_token;
    }
    /**
     * Returns the rediect_uri.
     *
     * @return Value of rediect_uri.
     */
    public String getRediect_uri() {
        return rediect_uri;
    }



    /**
     * Sets new access_token.
     *
     * @param access_token New value of access_token.
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
    /**
     * Sets new rediect_uri.
     *
     * @param  rediect_uri New value of rediect_uri.
     */
    public void setRediect_uri(String rediect_uri) {
        this.rediect_uri = rediect_uri;
    }

}
