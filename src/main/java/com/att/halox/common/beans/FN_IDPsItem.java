/*
 * Holds one IDP entry as a display name and a login URL. Both fields are marked @JSONField so the
 * JSON annotations can map them. The values come in through the constructor and can be replaced
 * with the two setters.
 */
package com.att.halox.common.beans;

import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;

/**
 * This Class represents Idp details.
 */
@JSONClass
public class FN_IDPsItem
{
	@JSONField
	private String idpDisplayName;
	@JSONField
	private String idpLoginURL;

	/**
	 * No no-argument constructor is declared, so every instance starts from these two values, and
	 * neither is checked for null.
	 */
	public FN_IDPsItem(String idpDisplayName,String idpLoginURL)
	{
		this.idpDisplayName = idpDisplayName;
		this.idpLoginURL = idpLoginURL;
	}

	public String getIdpDisplayName()
	{
		return idpDisplayName;
	}

	public String getIdpLoginURL()
	{
		return idpLoginURL;
	}

	public void setIdpDisplayName(String idpDisplayName)
	{
		this.idpDisplayName = idpDisplayName;
	}

	public void setIdpLoginURL(String idpLoginURL)
	{
		this.idpLoginURL = idpLoginURL;
	}

	@Override
	public String toString()
	{
		return "FN_IDPsItem{"
				+", idpDisplayName="+ idpDisplayName
				+", idpLoginURL="+ idpLoginURL
				+'}';
	}
}
