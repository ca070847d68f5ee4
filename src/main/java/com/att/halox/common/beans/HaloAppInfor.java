/*
 * Bundles the app's client_id, current CCLanguage and HaloXErrorAction into one object. The
 * constructor is the only place client_id is set and the only check in the class. Of the three
 * values, only the error action can be swapped later, through its setter.
 */
package com.att.halox.common.beans;

import com.att.halox.common.conf.CCLanguage;
import com.dalvarel.itool.TextUtils2;

/**
 * This Bean represents HaloApp details.
 */
public class HaloAppInfor
{
	private String client_id;
	private CCLanguage currentLanguage;
	private HaloXErrorAction haloXErrorAction;

	public HaloAppInfor(String client_id,CCLanguage currentLanguage,HaloXErrorAction
	haloXErrorAction)
	{
		// Fails fast on a client_id that TextUtils2.isEmpty reports as empty, before any field is
		// assigned. Because client_id has no setter, no instance ever holds such a value.
		if(TextUtils2.isEmpty(client_id)){
			throw new IllegalArgumentException("client_id is null in HaloAppInfor in XConfig!");
		}
		this.client_id = client_id;
		this.currentLanguage = currentLanguage;
		this.haloXErrorAction = haloXErrorAction;
	}

	public String getClient_id()
	{
		return client_id;
	}

	public CCLanguage getCurrentLanguage()
	{
		return currentLanguage;
	}

	public HaloXErrorAction getHaloXErrorAction()
	{
		return haloXErrorAction;
	}
	public void setHaloXErrorAction(HaloXErrorAction haloXErrorAction)
	{
		this.haloXErrorAction = haloXErrorAction;
	}


	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("HaloAppInfor{");
		sb.append("client_id=").append(client_id);
		sb.append(", currentLanguage=").append(currentLanguage);
		sb.append(", haloXErrorAction=").append(haloXErrorAction);
		sb.append('}');
		return sb.toString();
	}
}
