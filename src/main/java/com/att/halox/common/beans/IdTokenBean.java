/*
 * Maps a token payload of twenty-five @JSONField-marked fields: twenty-three strings and the two
 * ints iat and exp. No constructor is declared, so an instance starts from the implicit
 * no-argument one, with every string null and both ints 0. It is then filled by the setters or by
 * whatever reads the JSON annotations. Each getter and setter repeats its field's spelling
 * exactly, as in getPostal_code, so a change to a field name must be mirrored in its accessors.
 */
package com.att.halox.common.beans;

import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;

/**
 * This Bean represents IDToken response bean.
 */
@JSONClass
public class IdTokenBean
{
	@JSONField
	private String kid;
	@JSONField
	private String alg;
	@JSONField
	private String postal_code;
	/**
	 * userGroups is the only multi-word name written in camelCase; every other multi-word field
	 * uses underscores.
	 */
	@JSONField
	private String userGroups;
	@JSONField
	private String device_subid;
	@JSONField
	private String email;
	@JSONField
	private String phone_number;
	@JSONField
	private String warnings;
	@JSONField
	private String updated_at;
	@JSONField
	private String mkid_guid;
	@JSONField
	private String mkid_status;
	@JSONField
	private String device_imsi;
	/**
	 * email_verified is held as a String, not a boolean, so any check on it must compare text.
	 */
	@JSONField
	private String email_verified;
	@JSONField
	private String given_name;
	@JSONField
	private String nonce;
	@JSONField
	private String aaid;
	/**
	 * iat is an int, so it reads 0 until set and can hold whole numbers only up to 2147483647.
	 */
	@JSONField
	private int iat;
	@JSONField
	private String iss;
	@JSONField
	private String at_hash;
	@JSONField
	private String sub;
	@JSONField
	private String family_name;
	/**
	 * exp follows the same int rules as iat; with iat = 1000 and exp = 4600, exp - iat gives 3600
	 * directly, with no parsing.
	 */
	@JSONField
	private int exp;
	@JSONField
	private String c_hash;
	@JSONField
	private String process_info;
	@JSONField
	private String aud;

	public String getKid()
	{
		return kid;
	}

	public String getAlg()
	{
		return alg;
	}

	public String getPostal_code()
	{
		return postal_code;
	}

	public String getUserGroups()
	{
		return userGroups;
	}

	public String getDevice_subid()
	{
		return device_subid;
	}

	public String getEmail()
	{
		return email;
	}

	public String getPhone_number()
	{
		return phone_number;
	}

	public String getWarnings()
	{
		return warnings;
	}

	public String getUpdated_at()
	{
		return updated_at;
	}

	public String getMkid_guid()
	{
		return mkid_guid;
	}

	public String getMkid_status()
	{
		return mkid_status;
	}

	public String getDevice_imsi()
	{
		return device_imsi;
	}

	public String getEmail_verified()
	{
		return email_verified;
	}

	public String getGiven_name()
	{
		return given_name;
	}

	public String getNonce()
	{
		return nonce;
	}

	public String getAaid()
	{
		return aaid;
	}

	/**
	 * Returns 0 when setIat was never called, and callers cannot tell that apart from a stored 0.
	 */
	public int getIat()
	{
		return iat;
	}

	public String getIss()
	{
		return iss;
	}

	public String getAt_hash()
	{
		return at_hash;
	}

	public String getSub()
	{
		return sub;
	}

	public String getFamily_name()
	{
		return family_name;
	}

	/**
	 * Like getIat, a result of 0 means either unset or a stored 0; nothing in the bean records
	 * which.
	 */
	public int getExp()
	{
		return exp;
	}

	public String getC_hash()
	{
		return c_hash;
	}

	public String getProcess_info()
	{
		return process_info;
	}

	public String getAud()
	{
		return aud;
	}

	public void setKid(String kid)
	{
		this.kid = kid;
	}

	public void setAlg(String alg)
	{
		this.alg = alg;
	}

	public void setPostal_code(String postal_code)
	{
		this.postal_code = postal_code;
	}

	public void setUserGroups(String userGroups)
	{
		this.userGroups = userGroups;
	}

	public void setDevice_subid(String device_subid)
	{
		this.device_subid = device_subid;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setPhone_number(String phone_number)
	{
		this.phone_number = phone_number;
	}

	public void setWarnings(String warnings)
	{
		this.warnings = warnings;
	}

	public void setUpdated_at(String updated_at)
	{
		this.updated_at = updated_at;
	}

	public void setMkid_guid(String mkid_guid)
	{
		this.mkid_guid = mkid_guid;
	}

	public void setMkid_status(String mkid_status)
	{
		this.mkid_status = mkid_status;
	}

	public void setDevice_imsi(String device_imsi)
	{
		this.device_imsi = device_imsi;
	}

	public void setEmail_verified(String email_verified)
	{
		this.email_verified = email_verified;
	}

	public void setGiven_name(String given_name)
	{
		this.given_name = given_name;
	}

	public void setNonce(String nonce)
	{
		this.nonce = nonce;
	}

	public void setAaid(String aaid)
	{
		this.aaid = aaid;
	}

	public void setIat(int iat)
	{
		this.iat = iat;
	}

	public void setIss(String iss)
	{
		this.iss = iss;
	}

	public void setAt_hash(String at_hash)
	{
		this.at_hash = at_hash;
	}

	public void setSub(String sub)
	{
		this.sub = sub;
	}

	public void setFamily_name(String family_name)
	{
		this.family_name = family_name;
	}

	public void setExp(int exp)
	{
		this.exp = exp;
	}

	public void setC_hash(String c_hash)
	{
		this.c_hash = c_hash;
	}

	public void setProcess_info(String process_info)
	{
		this.process_info = process_info;
	}

	public void setAud(String aud)
	{
		this.aud = aud;
	}

	/**
	 * Lists all twenty-five fields in declaration order, with the ints printed as numbers and any
	 * null string printed as the word null.
	 */
	@Override
	public String toString()
	{
		return "IdTokenBean{"
				+"kid="+ kid
				+", alg="+ alg
				+", postal_code="+ postal_code
				+", userGroups="+ userGroups
				+", device_subid="+ device_subid
				+", email="+ email
				+", phone_number="+ phone_number
				+", warnings="+ warnings
				+", updated_at="+ updated_at
				+", mkid_guid="+ mkid_guid
				+", mkid_status="+ mkid_status
				+", device_imsi="+ device_imsi
				+", email_verified="+ email_verified
				+", given_name="+ given_name
				+", nonce="+ nonce
				+", aaid="+ aaid
				+", iat="+ iat
				+", iss="+ iss
				+", at_hash="+ at_hash
				+", sub="+ sub
				+", family_name="+ family_name
				+", exp="+ exp
				+", c_hash="+ c_hash
				+", process_info="+ process_info
				+", aud="+ aud
				+'}';
	}
}
