/*
 * Error value holding a code, a message, an optional custom error object and optional HTTP
 * response headers. Only the code and message carry JSONField, and toString prints the code,
 * message and custom error but not the headers. All four values can be read and replaced after
 * construction.
 */
package com.att.halox.common.utils;

import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;

import java.util.Map;

/**
 * Customized Error Information, optionally with the HTTP response headers.
 */

@JSONClass
public class
MyError {

	@JSONField
	private String errorCode;
	@JSONField
	private String errorMsg;
	/**
	 * Extra error detail that may be null; toString prints it through its own toString.
	 */
	private   Object custmizedError;
	private   Map<String, String> httpResponseHeader;

	public MyError(final String errorCode_, final String errorMsg_, Object custmizedError_, Map<String, String> httpResponseHeader) {
		this.errorCode = errorCode_;
		this.errorMsg = errorMsg_;
		this.custmizedError = custmizedError_;
		this.httpResponseHeader = httpResponseHeader;
	}

	/**
	 * Delegates to the full constructor with custmizedError set to null.
	 */
	public MyError(final String errorCode_, final String errorMsg_, Map<String, String> httpResponseHeader) {
		this(errorCode_, errorMsg_, null, httpResponseHeader);
	}

	@Override
	public String toString() {
		return "MyError{" +
				"errorCode=" + errorCode +
				", errorMsg=" + errorMsg +
				", custmizedError=" + custmizedError +
				'}';
	}

	public   Object getCustmizedError() {
		return custmizedError;
	}

	public void setCustmizedError( Object custmizedError) {
		this.custmizedError = custmizedError;
	}

	public   String getErrorCode() {
		return errorCode;
	}

	public   String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorCode(  String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(  String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Map<String, String> getHttpResponseHeader() {
		return httpResponseHeader;
	}

	public void setHttpResponseHeader(Map<String, String> httpResponseHeader) {
		this.httpResponseHeader = httpResponseHeader;
	}
}
