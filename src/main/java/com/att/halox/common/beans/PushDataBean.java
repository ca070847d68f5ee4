/*
 * Extends BaseRequest with an access token and a redirect_uri. It overrides the inherited
 * redirect_uri accessors so the value lives in this class's own field.
 */
package com.att.halox.common.beans;

public class PushDataBean extends BaseRequest
{
	private String redirect_uri;
	private String access_token;
	public PushDataBean()
	{
	}

	public String getAccess_token()
	{
		return access_token;
	}

	@Override
	public String getRedirect_uri()
	{
		return redirect_uri;
	}

	public void setAccess_token(String access_token)
	{
		this.access_token = access_token;
	}

	@Override
	public void setRedirect_uri(String redirect_uri)
	{
		this.redirect_uri = redirect_uri;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("PushDataBean{");
		sb.append("redirect_uri='").append(redirect_uri).append('\'');
		sb.append(", access_token='").append(access_token).append('\'');
		// The user agent is read through the inherited getUserAgent; it is the only inherited
		// value this string includes.
		sb.append(", userAgent='").append(getUserAgent()).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
