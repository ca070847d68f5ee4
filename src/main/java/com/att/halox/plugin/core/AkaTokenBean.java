/*
 * Holds an AKA token together with the IMSI it belongs to and a timestamp, all as public mutable
 * fields that toString prints.
 */
package com.att.halox.plugin.core;

/**
 * the bean for an aka token
 *
 */
public final  class AkaTokenBean
{

	@Override
	public final String toString()
	{
		return new StringBuilder().append("AkaTokenBean{").append("imsi=")
						.append(imsi).append(", theTimeStamp=")
						.append(timeStamp).append(", aka_token=")
						.append(akaToken)
						.append('}').toString();
	}

	public String akaToken;
	public String imsi;

	public long timeStamp;

	/**
	 * The arguments come in the order imsi, token, timestamp.
	 */
	public AkaTokenBean(String imsi,String aka,long theTimeStamp)
	{
		this.imsi=imsi;
		this.timeStamp=theTimeStamp;
		this.akaToken=aka;
	}


}
