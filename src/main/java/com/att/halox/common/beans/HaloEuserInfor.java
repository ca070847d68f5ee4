/*
 * Carries a user's first name, last name, user id and server as four plain strings. They can be
 * set all at once through the four-argument constructor or one at a time through the setters.
 */
package com.att.halox.common.beans;

/**
 * This Bean represents userInfo(FirstName,LastName,UserId,Server).
 */
public class HaloEuserInfor
{
	private String mFirstName;
	private String mLastName;
	private String mUserId;
	private String mServer;

	public HaloEuserInfor(String mFirstName,String mLastName,String mUserId,String mServer)
	{
		this.mFirstName = mFirstName;
		this.mLastName = mLastName;
		this.mUserId = mUserId;
		this.mServer = mServer;
	}

	/**
	 * Leaves all four fields null until the setters fill them.
	 */
	public HaloEuserInfor()
	{
	}

	/**
	 * Accessor names keep the field's m prefix, so callers use getmFirstName and setmFirstName
	 * rather than getFirstName.
	 */
	public String getmFirstName()
	{
		return mFirstName;
	}

	public String getmLastName()
	{
		return mLastName;
	}

	public String getmServer()
	{
		return mServer;
	}

	public String getmUserId()
	{
		return mUserId;
	}

	public void setmFirstName(String mFirstName)
	{
		this.mFirstName = mFirstName;
	}

	public void setmLastName(String mLastName)
	{
		this.mLastName = mLastName;
	}

	public void setmServer(String mServer)
	{
		this.mServer = mServer;
	}

	public void setmUserId(String mUserId)
	{
		this.mUserId = mUserId;
	}

	@Override
	public String toString()
	{
		return "HaloEuserInfor{"
				+"mFirstName="+ mFirstName
				+", mLastName="+ mLastName
				+", mUserId="+ mUserId
				+", mServer="+ mServer
				+'}';
	}
}
