/*
 * Carries two @JSONField strings, accessID and mkid_GUID, filled either together by the
 * two-argument constructor or one by one through the setters.
 */
package com.att.halox.common.beans;

import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;

/**
 * This Bean represents Register status details.
 * Usage: To receive the accessID and mkid_GUID.
 */
@JSONClass
public class RegistrationUserDetails
{
	@JSONField
	private String accessID;
	@JSONField
	private String mkid_GUID;


	/**
	 * The empty constructor gives a bean with both fields null, for code that fills it afterwards
	 * through the setters.
	 */
	public RegistrationUserDetails(){}

	public RegistrationUserDetails(String accessID,String mkid_GUID)
	{
		this.accessID = accessID;
		this.mkid_GUID = mkid_GUID;
	}

	public String getAccessID()
	{
		return accessID;
	}

	public String getMkid_GUID()
	{
		return mkid_GUID;
	}

	public void setAccessID(String accessID)
	{
		this.accessID = accessID;
	}

	public void setMkid_GUID(String mkid_GUID)
	{
		this.mkid_GUID = mkid_GUID;
	}

	@Override
	public String toString()
	{
		return "RegistrationUserDetails{"
				+"accessID="+ accessID
				+", mkid_GUID="+ mkid_GUID
				+'}';
	}
}
