/*
 * Extends BaseRequest with an access token and a trusted client id, both set by the only
 * constructor and replaceable through setters.
 */
package com.att.halox.common.beans;

/**
 * This Bean represents RemoveAppConsentBean details.
 */
public class RemoveAppConsentBean extends BaseRequest
{
	private String accessToken;
	private String trustedClientId;

	public RemoveAppConsentBean(String accessToken,String trustedClientId)
	{
		this.accessToken = accessToken;
		this.trustedClientId = trustedClientId;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getTrustedClientId()
	{
		return trustedClientId;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public void setTrustedClientId(String trustedClientId)
	{
		this.trustedClientId = trustedClientId;
	}

	/**
	 * Prints only the two fields declared here, nothing inherited from BaseRequest, and prints the
	 * access token in full.
	 */
	@Override
	public String toString()
	{
		return "RemoveAppConsentBean{"
				+"accessToken="+ accessToken
				+", trustedClientId="+ trustedClientId
				+'}';
	}
}
