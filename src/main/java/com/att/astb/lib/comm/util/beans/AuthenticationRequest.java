package com.att.astb.lib.comm.util.beans;

/**
 * Optional client ID and redirect URI for a third-party device authentication; empty values keep
 * the SDK's own.
 */
public class AuthenticationRequest {
    public String clientID;
    public String redirectURI;

    public AuthenticationRequest(String clientID, String redirectURI) {
        this.clientID = clientID;
        this.redirectURI = redirectURI;
    }
}
