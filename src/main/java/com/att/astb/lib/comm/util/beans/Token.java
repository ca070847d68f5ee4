/*
 * Holds one token result: the token value and its user, refresh token, id token, scope and expiry,
 * the authentication type and method, and an error code and message. It is a plain serializable
 * bean with private fields and simple accessors, except userGroups, which is public and has no
 * accessor. toString builds a one-line summary of most fields.
 */
package com.att.astb.lib.comm.util.beans;


import com.att.astb.lib.constants.AuthenticationMethod;

import java.io.Serializable;

public class Token implements Serializable {
    private String accessId;
    private String accountType;
    private AuthenticationMethod authNMethod;
    private AuthenticationType authNType;
    private String clientID;
    private String code;
    /**
     * Starts as an empty string, not null, unlike most other String fields, so getCTN returns ""
     * on a new token.
     */
    private String cTN = "";
    private String error_code;
    private String error_msg;
    /**
     * Stays 0 until setExpires_in is called; the class applies no unit or range check to it.
     */
    private long expires_in;
    private String id_token;
    private boolean kms;
    private String rUser;
    private String refresh_token;
    private String scope;
    private String serviceInfo;
    private String state;

    private String token_type;
    /**
     * Defaults to "accessToken" under every constructor, and changes only through setTokenName.
     */
    private String tokenName = "accessToken";
    private String tokenValue;
    /**
     * Set by the three-argument constructor or written directly, since it has no getter or setter;
     * toString prints it last.
     */
    public String userGroups;
    private String userId;


    /**
     * Leaves every field at its default: null references, 0 expiry and false kms, except cTN ("")
     * and tokenName ("accessToken").
     */
    public Token( ) {

    }

    /**
     * Sets only the token value and user id; userGroups stays null.
     */
    public Token( String tokenValue, String userId ) {
        this.tokenValue = tokenValue;
        this.userId = userId;
    }

    public Token( String tokenValue, String userId, String userGroups ) {
        this.tokenValue = tokenValue;
        this.userId = userId;
        this.userGroups = userGroups;
    }

    public String getAccessId() {
        return this.accessId;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public AuthenticationMethod getAuthNMethod() {
        return this.authNMethod;
    }

    public AuthenticationType getAuthNType() {
        return this.authNType;
    }

    public String getCTN() {
        return this.cTN;
    }

    public String getClientID() {
        return this.clientID;
    }

    public String getCode() {
        return this.code;
    }

    public String getError_code() {
        return this.error_code;
    }

    public String getError_msg() {
        return this.error_msg;
    }

    public long getExpires_in() {
        return this.expires_in;
    }

    public String getId_token() {
        return this.id_token;
    }

    /**
     * Reads the rUser field; its getter and setter use the name RealUser instead of the field
     * name.
     */
    public String getRealUser() {
        return this.rUser;
    }

    public String getRefresh_token() {
        return this.refresh_token;
    }

    public String getScope() {
        return this.scope;
    }

    public String getServiceInfo() {
        return this.serviceInfo;
    }

    public String getState() {
        return this.state;
    }

    public String getTokenName() {
        return this.tokenName;
    }

    public String getTokenValue() {
        return this.tokenValue;
    }

    public String getToken_type() {
        return this.token_type;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isKms() {
        return this.kms;
    }

    public void setAccessId( String accessId ) {
        this.accessId = accessId;
    }

    public void setAccountType( String accountType ) {
        this.accountType = accountType;

    }

    public void setAuthNMethod( AuthenticationMethod method ) {
        this.authNMethod = method;
    }

    public void setAuthNType( AuthenticationType authNType ) {
        this.authNType = authNType;
    }

    public void setCTN( String cTN ) {
        this.cTN = cTN;
    }

    public void setClientID( String clientID ) {
        this.clientID = clientID;
    }

    public void setCode( String code ) {
        this.code = code;
    }

    public void setError_code( String error_code ) {
        this.error_code = error_code;
    }

    public void setError_msg( String error_msg ) {
        this.error_msg = error_msg;
    }

    public void setExpires_in( long expires_in ) {
        this.expires_in = expires_in;
    }

    public void setId_token( String id_token ) {
        this.id_token = id_token;
    }

    public void setKms( boolean kms ) {
        this.kms = kms;
    }

    public void setRealUser( String real_user ) {
        this.rUser = real_user;
    }

    public void setRefresh_token( String refresh_token ) {
        this.refresh_token = refresh_token;
    }

    public void setScope( String scope ) {
        this.scope = scope;
    }

    public void setServiceInfo( String serviceInfo ) {
        this.serviceInfo = serviceInfo;
    }

    public void setState( String state ) {
        this.state = state;
    }

    public void setTokenName( String tokenName ) {
        this.tokenName = tokenName;
    }

    public void setTokenValue( String token ) {
        this.tokenValue = token;
    }

    public void setToken_type( String token_type ) {
        this.token_type = token_type;
    }

    public void setUserId( String userid ) {
        this.userId = userid;
    }

    @Override
    public String toString()
    {
        // Appends fields in a fixed order, quoting most string values. Null fields print as null,
        // and the two enum fields print through their own toString. accessId and rUser are left
        // out. For example, a new Token with only userId "u1" set starts Token{error_code='null',
        // error_msg='null', userId='u1', authNType=null.
        StringBuilder localStringBuilder = new StringBuilder("Token{error_code='");
        localStringBuilder.append(this.error_code).append('\'').append(", error_msg='");
        localStringBuilder.append(this.error_msg).append('\'').append(", userId='");
        localStringBuilder.append(this.userId).append('\'').append(", authNType=");
        localStringBuilder.append( this.authNType ).append( ", authNMethod=" ).append( this.authNMethod );
        localStringBuilder.append( ", tokenName='" );
        localStringBuilder.append(this.tokenName).append('\'').append(", tokenValue='");
        localStringBuilder.append(this.tokenValue).append('\'').append(", IdToken='");
        localStringBuilder.append(this.id_token).append('\'').append(", code='");
        localStringBuilder.append(this.code).append('\'').append(", refreshToken='");
        localStringBuilder.append(this.refresh_token).append('\'').append(", clientID='");
        localStringBuilder.append(this.clientID).append('\'').append(", state='");
        localStringBuilder.append(this.state).append('\'').append(", scope='");
        localStringBuilder.append(this.scope).append('\'').append(", token_type='");
        localStringBuilder.append(this.token_type).append('\'').append(", expires_in=");
        localStringBuilder.append( this.expires_in ).append( ", kms=" ).append( this.kms );
        localStringBuilder.append( ", accountType='" );
        localStringBuilder.append(this.accountType).append('\'').append(", Eap CTN=");
        localStringBuilder.append( this.cTN ).append( ", clientID='" );
        localStringBuilder.append(this.serviceInfo).append('\'').append(", UserGroups = ");
        return localStringBuilder.append(this.userGroups).append('}').toString();
    }

}
