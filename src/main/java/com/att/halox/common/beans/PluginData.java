/*
 * Wraps a single string, IData, given at construction and replaceable through setIData, with
 * toString showing its value.
 */
package com.att.halox.common.beans;

/**
 * This Bean represents plugins data.
 */
public class PluginData
{
	private String IData;

	public PluginData(String idata)
	{
		IData = idata;
	}

	public String getIData()
	{
		return IData;
	}

	public void setIData(String idata)
	{
		IData = idata;
	}

	@Override
	public String toString()
	{
		return "PluginData{"
				+"IData="+ IData
				+'}';
	}
}
