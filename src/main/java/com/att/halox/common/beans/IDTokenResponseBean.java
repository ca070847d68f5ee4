/*
 * Groups twelve token values, all strings, set together through one twelve-argument constructor.
 * Each field is public and also has a getter and setter, so callers can read or change a field
 * either way with the same effect.
 */
package com.att.halox.common.beans;

/**
 * IdToken Class
 */
public class IDTokenResponseBean
{
	public String email;
	/**
	 * iat and exp are kept as text here, so any numeric comparison needs the caller to parse them
	 * first; IdTokenBean holds the same two as int.
	 */
	public String iat;
	public String iss;
	public String atHash;
	public String sub;
	public String cHash;
	public String aaid;
	public String exp;
	public String aud;
	public String lastName;
	public String firstName;
	public String nonce;

	/**
	 * Arguments are positional and all of type String, so swapping two in a call still compiles.
	 * The order is email, iat, iss, atHash, sub, cHash, aaid, exp, aud, lastName, firstName,
	 * nonce.
	 */
	public IDTokenResponseBean(String email,String iat,String iss,String atHash,String sub,String
			cHash,String aaid,String exp,String aud,String lastName,String firstName,String nonce)
	{
		this.email = email;
		this.iat = iat;
		this.iss = iss;
		this.atHash = atHash;
		this.sub = sub;
		this.cHash = cHash;
		this.aaid = aaid;
		this.exp = exp;
		this.aud = aud;
		this.lastName = lastName;
		this.firstName = firstName;
		this.nonce = nonce;
	}

	public String getAaid()
	{
		return aaid;
	}

	public String getAtHash()
	{
		return atHash;
	}

	public String getAud()
	{
		return aud;
	}

	public String getEmail()
	{
		return email;
	}

	public String getExp()
	{
		return exp;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getIat()
	{
		return iat;
	}

	public String getIss()
	{
		return iss;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getNonce()
	{
		return nonce;
	}

	public String getSub()
	{
		return sub;
	}

	/**
	 * The accessor pair for cHash is getcHash and setcHash, keeping the lower-case c right after
	 * get and set.
	 */
	public String getcHash()
	{
		return cHash;
	}

	public void setAaid(String aaid)
	{
		this.aaid = aaid;
	}

	public void setAtHash(String atHash)
	{
		this.atHash = atHash;
	}

	public void setAud(String aud)
	{
		this.aud = aud;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setExp(String exp)
	{
		this.exp = exp;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setIat(String iat)
	{
		this.iat = iat;
	}

	public void setIss(String iss)
	{
		this.iss = iss;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setNonce(String nonce)
	{
		this.nonce = nonce;
	}

	public void setSub(String sub)
	{
		this.sub = sub;
	}

	public void setcHash(String cHash)
	{
		this.cHash = cHash;
	}

	@Override
	public String toString()
	{
		return "IDTokenResponseBean{"
				+"email="+ email
				+", iat="+ iat
				+", iss="+ iss
				+", atHash="+ atHash
				+", sub="+ sub
				+", cHash="+ cHash
				+", aaid="+ aaid
				+", exp="+ exp
				+", aud="+ aud
				+", lastName="+ lastName
				+", firstName="+ firstName
				+", nonce="+ nonce
				+'}';
	}
}
