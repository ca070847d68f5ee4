/*
 * Extends BaseRequest with an access token and an auth_req_id, both set by the only constructor
 * and replaceable through their setters.
 */
package com.att.halox.common.beans;

/**
 * This Bean represents SelfApprovalPollingBean.
 */
public class SelfApprovalPollingBean extends BaseRequest
{
	private String access_token;
	private String auth_req_id;

	/**
	 * Both arguments are Strings in the order access_token then auth_req_id, so swapping them
	 * still compiles.
	 */
	public SelfApprovalPollingBean(String access_token,String auth_req_id)
	{
		this.access_token = access_token;
		this.auth_req_id = auth_req_id;
	}

	public String getAccess_token()
	{
		return access_token;
	}

	public String getAuth_req_id()
	{
		return auth_req_id;
	}

	public void setAccess_token(String access_token)
	{
		this.access_token = access_token;
	}

	public void setAuth_req_id(String auth_req_id)
	{
		this.auth_req_id = auth_req_id;
	}

	@Override
	public String toString()
	{
		return "SelfApprovalPushBean{"
				+"access_token="+ access_token
				+", auth_req_id="+ auth_req_id
				+'}';
	}
}
