/*
 * Records one attempt to move a user's token from an old client id to a new one, along with the
 * account type and the result. The constructor fills in the request side. status, errorCode and
 * errorDesc are set afterwards through setters. toString summarizes the user and the outcome.
 */
package com.att.astb.lib.comm.util.beans;


import java.io.Serializable;

public class TokenMigrationBean
        implements Serializable
{
    private String errorCode;
    private String errorDesc;
    private String newClientId;
    private String oldClientId;
    private String status;
    private String userId;
    private String accountType;

    /**
     * This is the only constructor, so every instance starts with both client ids, the user id and
     * the account type as given, even if null. The three result fields stay null until set.
     */
    public TokenMigrationBean( String oldClientId, String newClientId, String userId, String accountType )
    {
        this.oldClientId = oldClientId;
        this.newClientId = newClientId;
        this.userId = userId;
        this.accountType = accountType;
    }

    public String getAccountType()
    {
        return this.accountType;
    }

    public String getErrorCode()
    {
        return this.errorCode;
    }

    public String getErrorDesc()
    {
        return this.errorDesc;
    }

    public String getNewClientId()
    {
        return this.newClientId;
    }

    public String getOldClientId()
    {
        return this.oldClientId;
    }

    public String getStatus()
    {
        return this.status;
    }

    public String getUserId()
    {
        return this.userId;
    }

    public void setAccountType( String accountType )
    {
        this.accountType = accountType;
    }

    public void setErrorCode( String errorCode )
    {
        this.errorCode = errorCode;
    }

    public void setErrorDesc( String errorDesc )
    {
        this.errorDesc = errorDesc;
    }

    public void setNewClientId( String newClientId )
    {
        this.newClientId = newClientId;
    }

    public void setOldClientId( String oldClientId )
    {
        this.oldClientId = oldClientId;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public void setUserId( String userId )
    {
        this.userId = userId;
    }

    @Override
    public String toString()
    {
        // Prints user id, account type, status, error code and error description in that order,
        // all read through the getters. The old and new client ids are not included, and unset
        // result fields print as null.
        return new StringBuilder("[userID='").append( getUserId() ).append( '\'' ).append( ", accountType='" ).append( getAccountType() ).append( '\'' ).append( ", status='" ).append( getStatus() ).append( '\'' ).append( ", errorCode='" ).append( getErrorCode() ).append( '\'' ).append( ", errorDesc='" ).append( getErrorDesc() ).append( ']' ).toString();
    }
}
