/*
 * Extends BaseRequest with a user ID, an access token and a device id. All three are required by
 * the only constructor, and each can be replaced through its setter.
 */
package com.att.halox.common.beans;

/**
 * This Bean represents secret key.
 */
public class SecretKeyBean extends BaseRequest
{
	private String userID;
	private String access_token;
	private String device_id;

	/**
	 * Parameter order is userID, access_token, device_id, all Strings, so a call with two of them
	 * swapped still compiles.
	 */
	public SecretKeyBean(String userID,String access_token,String device_id)
	{
		this.userID = userID;
		this.access_token = access_token;
		this.device_id = device_id;
	}

	public String getAccess_token()
	{
		return access_token;
	}

	public String getDevice_id()
	{
		return device_id;
	}

	public String getUserID()
	{
		return userID;
	}

	public void setAccess_token(String access_token)
	{
		this.access_token = access_token;
	}

	public void setDevice_id(String device_id)
	{
		this.device_id = device_id;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("SecretKeyBean{");
		sb.append("userID='").append(userID).append('\'');
		sb.append(", access_token='").append(access_token).append('\'');
		sb.append(", device_id='").append(device_id).append('\'');
		// The user agent comes from the inherited getUserAgent. Each value is wrapped in single
		// quotes, so a null shows as 'null'.
		sb.append(", userAgent='").append(getUserAgent()).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
