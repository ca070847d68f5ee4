/*
 * Keeps a secret-key URL and a secret key, and at construction parses the URL's segments into
 * secret, issuer, period and digits. Parse failures are swallowed and leave those fields null. The
 * four derived values have no setters, and setSecretKeyUrl does not parse again, so they always
 * reflect the URL given to the constructor.
 */
package com.att.halox.common.beans;

/**
 * This Bean represents secret key and the url.
 */
public class SecretKeyResponseBean
{
	private String secretKeyUrl;
	private String secretKey;
	private String secret;
	private String issuer;
	private String digits;
	private String period;

	public SecretKeyResponseBean(String secretKeyUrl,String secretKey)
	{
		this.secretKeyUrl = secretKeyUrl;
		this.secretKey = secretKey;
		try
		{
			decode(secretKeyUrl);
		}
		catch(Exception ignore){}
	}

	private void decode(String url)
	{
		try
		{
			// Drops everything from the first '#' on, then splits the rest on '&'. For example,
			// "a?secret=S&issuer=I&period=30&digits=6#x" splits into four segments. These give
			// secret S, issuer I, period 30 and digits 6.
			url = url.split("#")[0];
			String[] urlArray = url.split("&");
			for(int i = 0;i < urlArray.length;i++)
			{
				// Matching is by substring, so any segment containing a key name sets that field,
				// and a later match overwrites an earlier one. Only the text between the first and
				// second '=' is kept. A matching segment with no '=' throws and ends the parsing.
				if(urlArray[i].contains("secret"))
				{
					secret = urlArray[i].split("=")[1];
				}
				if(urlArray[i].contains("issuer"))
				{
					issuer = urlArray[i].split("=")[1];
				}
				if(urlArray[i].contains("period"))
				{
					period = urlArray[i].split("=")[1];
				}
				if(urlArray[i].contains("digits"))
				{
					digits = urlArray[i].split("=")[1];
				}
			}
		}
		catch(Exception ignore){}
	}


	public String getDigits()
	{
		return digits;
	}

	public String getIssuer()
	{
		return issuer;
	}

	public String getPeriod()
	{
		return period;
	}

	public String getSecret()
	{
		return secret;
	}

	public String getSecretKey()
	{
		return secretKey;
	}

	public String getSecretKeyUrl()
	{
		return secretKeyUrl;
	}

	public void setSecretKey(String secretKey)
	{
		this.secretKey = secretKey;
	}

	public void setSecretKeyUrl(String secretKeyUrl)
	{
		this.secretKeyUrl = secretKeyUrl;
	}

	@Override
	public String toString()
	{
		return "SecretKeyResponseBean{"
				+"secretKeyUrl="+ secretKeyUrl
				+", secretKey="+ secretKey
				+'}';
	}

	/**
	 * Unlike toString, shows the parsed values, each printed as null if parsing never set it.
	 */
	public String decodeURLString(){
		return "SecretKeyDecodeUrl {"
				+"secretKey="+ secretKey
				+", secret="+ secret
				+", issuer="+ issuer
				+", digits="+ digits
				+", period="+ period
				+'}';
	}
}
