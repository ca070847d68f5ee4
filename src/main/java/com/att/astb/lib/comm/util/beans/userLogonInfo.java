/*
 * Holds one user's logon state: user, client, access and CTN ids, an id token, the nested Token,
 * two temporary string holders, and flags for guest, keep-me-signed-in and ID-collision cases.
 * accessId, id_token and the real user also exist on Token. The two copies are separate fields,
 * and setting one does not change the other. toString gives a summary only when a Token is
 * attached.
 */
package com.att.astb.lib.comm.util.beans;


import java.io.Serializable;

public class userLogonInfo implements Serializable {

    private String accessId;
    private String clientID;
    private String ctnId;
    /**
     * The three boolean flags default to false on a new instance and change only through their
     * setters.
     */
    private boolean fromIDCollision;
    private String id_token;
    private boolean isGuest;
    private boolean keepMeSignedIn;
    private String rUser;
    private String tempRefreshTokenHolder;
    private String tempServiceInfoHolder;
    private String timeStamp;
    /**
     * May be null; toString checks it before reading the token value, type and method from it.
     */
    private Token token;

    private String userid;

    public userLogonInfo( ) {

    }

    public String getAccessId() {
        return this.accessId;
    }

    public String getClientID() {
        return this.clientID;
    }

    public String getCtnId() {
        return this.ctnId;
    }

    public String getId_token() {
        return this.id_token;
    }

    public String getRealUser() {
        return this.rUser;
    }

    public String getTempRefreshTokenHolder() {
        return this.tempRefreshTokenHolder;
    }

    public String getTempServiceInfoHolder() {
        return this.tempServiceInfoHolder;
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public Token getToken() {
        return this.token;
    }

    public String getUserid() {
        return this.userid;
    }

    public boolean isFromIDCollision() {
        return this.fromIDCollision;
    }

    public boolean isGuest() {
        return this.isGuest;
    }

    public boolean isKeepMeSignedIn() {
        return this.keepMeSignedIn;
    }

    public void setAccessId( String accessId ) {
        this.accessId = accessId;
    }

    public void setClientID( String clientID ) {
        this.clientID = clientID;
    }

    public void setCtnId( String ctnId ) {
        this.ctnId = ctnId;
    }

    public void setFromIDCollision( boolean fromCollision ) {
        this.fromIDCollision = fromCollision;
    }

    public void setGuest( boolean isGuest ) {
        this.isGuest = isGuest;
    }

    public void setId_token( String id_token ) {
        this.id_token = id_token;
    }

    public void setKeepMeSignedIn( boolean bool ) {
        this.keepMeSignedIn = bool;
    }

    public void setRealUser( String rUser ) {
        this.rUser = rUser;
    }

    public void setTempRefreshTokenHolder( String tempRefreshTokenHolder ) {
        this.tempRefreshTokenHolder = tempRefreshTokenHolder;
    }

    public void setTempServiceInfoHolder( String tempServiceInfoHolder ) {
        this.tempServiceInfoHolder = tempServiceInfoHolder;
    }

    public void setTimeStamp( String timeStamp ) {
        this.timeStamp = timeStamp;
    }

    public void setToken( Token token ) {
        this.token = token;
    }

    public void setUserid( String userid ) {
        this.userid = userid;
    }

    @Override
    public String toString()
    {

        // Without a Token, returns the fixed text token= null and reports none of the other
        // fields, even if they are set.
        if ( this.token != null )
        {
            // Takes the token value, authNType and authNMethod from the nested Token and the ids
            // from this object. For example, a logon with token value abc and userid u1 starts
            // [accessToken=abc, userID='u1'.
            StringBuilder SB = new StringBuilder("[accessToken=").append( this.token.getTokenValue() ).append( ", userID='" ).append( getUserid() ).append( '\'' ).append( ", clientID='" ).append( getClientID() ).append( '\'' ).append( ", accessID='" ).append( getAccessId() ).append( '\'' ).append( ", ctnID='" ).append( getCtnId() ).append( '\'' ).append( ", rUserID='" ).append( getRealUser() ).append( '\'' ).append( ", authNType='" ).append( this.token.getAuthNType() ).append( '\'' );
            SB.append( ", authNMethod='" ).append( this.token.getAuthNMethod() ).append( '\'' ).append( ", keepMeSignedIn=" ).append( this.keepMeSignedIn );
            SB.append( ']' );
            return SB.toString();
        }
        return "token= null";
    }
}
