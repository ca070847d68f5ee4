/*
 * Holds an error reply as four @JSONField strings (code, message, variables and url) plus an
 * optional Java Exception that carries no @JSONField mark. It is a plain data class, not a
 * Throwable, so it is returned or passed along rather than thrown.
 */
package com.att.halox.common.beans;

import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;

@JSONClass
public class RegisterationPolicyException
{
	@JSONField
	private String code;
	@JSONField
	private String message;
	@JSONField
	private String variables;
	@JSONField
	private String url;
	/**
	 * Stays null unless the five-argument constructor or setException supplies one; toString
	 * leaves it out.
	 */
	private Exception exception = null;

	public RegisterationPolicyException()
	{
	}

	public RegisterationPolicyException(String code,String message,String variables,String url)
	{
		this.code = code;
		this.message = message;
		this.variables = variables;
		this.url = url;
	}

	/**
	 * Same as the four-argument form, with the exception passed first and stored after the four
	 * strings.
	 */
	public RegisterationPolicyException(Exception exe,String code,String message,String
	variables,String url)
	{
		this.code = code;
		this.message = message;
		this.variables = variables;
		this.url = url;
		exception = exe;
	}


	public String getCode()
	{
		return code;
	}

	public Exception getException()
	{
		return exception;
	}

	public String getMessage()
	{
		return message;
	}

	public String getUrl()
	{
		return url;
	}

	public String getVariables()
	{
		return variables;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setVariables(String variables)
	{
		this.variables = variables;
	}

	@Override
	public String toString()
	{
		return "RegisterationPolicyException{"
				+"code="+ code
				+", message="+ message
				+", variables="+ variables
				+", url="+ url
				+'}';
	}
}
