/*
 * Extends BaseRequest with an access token, a user ID and mkapprvGuid. All three are set by the
 * only constructor, and each can be replaced through its setter.
 */
package com.att.halox.common.beans;

/**
 * This Bean represents SelfApprovalPushBean.
 */
public class SelfApprovalPushBean extends BaseRequest
{
	private String access_token;
	private String userID;
	private String mkapprvGuid;

	public SelfApprovalPushBean(String access_token,String userID,String mkapprvGuid)
	{
		this.access_token = access_token;
		this.userID = userID;
		this.mkapprvGuid = mkapprvGuid;
	}

	public String getAccess_token()
	{
		return access_token;
	}

	public String getMkapprvGuid()
	{
		return mkapprvGuid;
	}

	public String getUserID()
	{
		return userID;
	}

	public void setAccess_token(String access_token)
	{
		this.access_token = access_token;
	}

	public void setMkapprvGuid(String mkapprvGuid)
	{
		this.mkapprvGuid = mkapprvGuid;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	/**
	 * Prints the three fields declared here without quotes, and leaves out the inherited user
	 * agent that SecretKeyBean's string includes.
	 */
	@Override
	public String toString()
	{
		return "SelfApprovalPushBean{"
				+"access_token="+ access_token
				+", userID="+ userID
				+", mkapprvGuid="+ mkapprvGuid
				+'}';
	}
}
