/*
 * Holds a client application's authorization-code settings: client id and secret, PKCE verifier,
 * challenge and method, redirect URI, state, and arrays of response types and scopes. Plain
 * getters and setters expose each field. Two joiner methods turn the arrays into single
 * plus-separated strings. The arrays are stored and returned as the very references passed in, so
 * later changes to their elements show up in the joined strings.
 */
package com.att.halox.common.beans;

import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;

public class ClientAppInforBean extends BaseRequest{
    private String clientId_AuthorizeCode;
    private String clientSecret_AuthorizeCode;
    private String code_verifier;
    private String redirect_uri;
    private String state;
    private String code_challenge;
    private String code_challenge_method;
    private ResponseType[] response_type;
    private ScopeItem[] scopes;

    /**
     * The verifier comes last in the parameter list although it is assigned together with the id
     * and secret; every other string is positional, so the argument order must match exactly.
     */
    public ClientAppInforBean(String clientId_AuthorizeCode, String clientSecret_AuthorizeCode
            ,String redirect_uri, String state, String code_challenge, String code_challenge_method
            , ResponseType[] response_type, ScopeItem[] scopes, String code_verifier) {
        this.clientId_AuthorizeCode = clientId_AuthorizeCode;
        this.clientSecret_AuthorizeCode = clientSecret_AuthorizeCode;
        this.code_verifier = code_verifier;

        this.redirect_uri = redirect_uri;
        this.state = state;
        this.code_challenge = code_challenge;
        this.code_challenge_method = code_challenge_method;
        this.response_type = response_type;
        this.scopes = scopes;

    }

    public String getClientId_AuthorizeCode() {
        return clientId_AuthorizeCode;
    }

    public String getClientSecret_AuthorizeCode() {
        return clientSecret_AuthorizeCode;
    }

    public String getCode_verifier() {
        return code_verifier;
    }

    public String getRedirect_uri() {
        return redirect_uri;
    }

    public String getCode_challenge() {
        return code_challenge;
    }

    public String getCode_challenge_method() {
        return code_challenge_method;
    }

    public ResponseType[] getResponse_type() {
        return response_type;
    }

    public ScopeItem[] getScopes() {
        return scopes;
    }

    public String getState() {
        return state;
    }

    public void setClientId_AuthorizeCode(String clientId_AuthorizeCode) {
        this.clientId_AuthorizeCode = clientId_AuthorizeCode;
    }

    public void setClientSecret_AuthorizeCode(String clientSecret_AuthorizeCode) {
        this.clientSecret_AuthorizeCode = clientSecret_AuthorizeCode;
    }

    public void setCode_verifier(String code_verifier) {
        this.code_verifier = code_verifier;
    }

    public void setRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }

    public void setCode_challenge(String code_challenge) {
        this.code_challenge = code_challenge;
    }

    public void setCode_challenge_method(String code_challenge_method) {
        this.code_challenge_method = code_challenge_method;
    }

    public void setResponse_type(ResponseType[] response_type) {
        this.response_type = response_type;
    }

    public void setScopes(ScopeItem[] scopes) {
        this.scopes = scopes;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Joins the getValue text of each non-null response type with '+'. A null array throws
     * IllegalArgumentException, and an empty array or one holding only nulls gives an empty
     * string. With values A, null, B the loop builds A+B+, and removing the trailing plus gives
     * A+B.
     */
    public String getResponse_typeByString() {
        StringBuilder sb = new StringBuilder();
        if (response_type==null){
            throw new IllegalArgumentException("response_type is null...");
        }
        for (ResponseType rt : response_type) {
            if (rt==null) continue;
            sb.append(rt.getValue());
            sb.append("+");
        }
        // drop the trailing separator
        if (sb.length() > 0) {
            // Reached only when something was appended, so the last character is always the
            // separator added in the loop.
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    /**
     * Applies the same joining rule to scopes: a null array throws, null entries are skipped, and
     * a single scope S yields just S.
     */
    public String getScopesByString() {
        StringBuilder sb = new StringBuilder();
        if (scopes==null){
            throw new IllegalArgumentException("scopes is null...");
        }
        for (ScopeItem si : scopes) {
            if (si==null) continue;
            sb.append(si.getValue());
            sb.append("+");
        }
        // drop the trailing separator
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    public String toString() {
        return "ClientAppInforBean{" +
                "clientId_AuthorizeCode=" + clientId_AuthorizeCode +
                ", clientSecret_AuthorizeCode=" + clientSecret_AuthorizeCode +
                ", code_verifier=" + code_verifier +
                ", redirect_uri=" + redirect_uri +
                ", state=" + state +
                ", code_challenge=" + code_challenge +
                ", code_challenge_method=" + code_challenge_method +
                ", response_type=" + response_type +
                ", scopes=" + scopes +
                '}';
    }
}
