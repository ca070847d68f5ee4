/*
 * Holds one error as six string fields and moves it to and from a flat JSON object that uses the
 * same key names in both directions. The JSON constructor reads each key through
 * getStringFromJSON, and toJSONString writes the same six keys back. So new
 * CustomizedError(e.toJSONString()) equals e when all six fields are non-null. equals compares all
 * six fields with TextUtils.equals.
 */
package com.att.astb.lib.comm.util.beans;

import android.text.TextUtils;

import com.att.astb.lib.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizedError {

	private String errorType;
	private String errorCodeIn;
	private String errorCodeOut;
	private String errorMessage;
	private String errorMessage_SP;
	private String errorFrom;

	private static final String keyErrorType = "errorType";
	private static final String keyErrorCodeIn = "errorCodeIn";
	private static final String keyErrorCodeOut = "errorCodeOut";
	private static final String keyErrorMessage = "errorMessage";
	private static final String keyErrorMessage_sp = "errorMessage_SP";
	private static final String keyErrorFrom = "errorFrom";


	/**
	 * Text that does not parse as a JSON object is logged and leaves all six fields null. A parsed
	 * object with a key missing gives that field "" instead.
	 */
	public CustomizedError(String objectJSONString) {
		super();
		try {
			JSONObject jsonObject = new JSONObject(objectJSONString);

			String mErrorType = getStringFromJSON(keyErrorType, jsonObject, "");
			String mErrorCodeIn = getStringFromJSON(keyErrorCodeIn, jsonObject, "");
			String mErrorCodeOut = getStringFromJSON(keyErrorCodeOut, jsonObject, "");
			String mErrorFrom = getStringFromJSON(keyErrorFrom, jsonObject, "");
			String mErrorMessage = getStringFromJSON(keyErrorMessage, jsonObject, "");
			String mErrorMessage_sp = getStringFromJSON(keyErrorMessage_sp, jsonObject, "");

			setErrorType(mErrorType);
			setErrorCodeIn(mErrorCodeIn);
			setErrorCodeOut(mErrorCodeOut);
			setErrorFrom(mErrorFrom);
			setErrorMessage(mErrorMessage);
			setErrorMessage_SP(mErrorMessage_sp);

		} catch (JSONException json) {
			LogUtil.LogMe("Failed to make customized error object : " + json.getMessage());

		}

	}

	/**
	 * getString throws JSONException for a missing key. That exception is caught and logged and
	 * defaultValue is returned, which is how an absent key becomes "" here.
	 */
	private static String getStringFromJSON(String key, JSONObject jsonObject, String defaultValue) {
		String value = defaultValue;
		if (null != jsonObject) {
			try {
				if (null != jsonObject.getString(key)) {
					value = jsonObject.getString(key);
				}
			} catch (JSONException json) {
				LogUtil.LogMe("CustomizedError : Unable to get JSON for " + key + " Reason : " + json.getMessage());
			}
		}
		return value;
	}

	/**
	 * Android's JSONObject.put drops a key whose value is null, so a null field is absent from the
	 * output. Example: errorFrom null is written with no errorFrom key, reads back as "", and
	 * TextUtils.equals(null, "") is false. Returns null if a put throws.
	 */
	public String toJSONString() {
		String json = null;
		try {

			JSONObject errorJson = new JSONObject();
			errorJson.put(keyErrorType, getErrorType());
			errorJson.put(keyErrorMessage, getErrorMessage());
			errorJson.put(keyErrorCodeOut, getErrorCodeOut());
			errorJson.put(keyErrorMessage_sp, getErrorMessage_SP());
			errorJson.put(keyErrorCodeIn, getErrorCodeIn());
			errorJson.put(keyErrorFrom, getErrorFrom());
			json = errorJson.toString();
		} catch (JSONException e) {
			LogUtil.LogMe("Failed to convert to String : " + e.getMessage());
			return null;
		}
		return json;
	}

	/**
	 * Lists five fields and leaves out errorFrom, which equals and toJSONString do include.
	 */
	@Override
	public String toString() {
		return "CustomizedError{" +
				"errorType='" + errorType + '\'' +
				", errorCodeIn='" + errorCodeIn + '\'' +
				", errorCodeOut='" + errorCodeOut + '\'' +
				", errorMessage='" + errorMessage + '\'' +
				", errorMessage_SP ='" + errorMessage_SP + '\'' +
				'}';
	}

	/**
	 * Leaves every field null until a setter runs.
	 */
	public CustomizedError() {
	}

	/**
	 * Unlike the JSON constructor, stores the arguments as given, nulls included.
	 */
	public CustomizedError(String errorFrom, String errorType, String errorCodeIn, String errorCodeOut, String errorMessage, String errorMessage_SP) {
		this.errorFrom = errorFrom;
		this.errorType = errorType;
		this.errorCodeIn = errorCodeIn;
		this.errorCodeOut = errorCodeOut;
		this.errorMessage = errorMessage;
		this.errorMessage_SP = errorMessage_SP;
	}

	@Override
	public boolean equals(Object obj) {
		// TextUtils.equals counts two nulls as equal but null and "" as different. Any object that
		// is not a CustomizedError, null included, gives false.
		if (obj instanceof CustomizedError) {
			CustomizedError compare = (CustomizedError) obj;
			return TextUtils.equals(errorCodeOut, compare.getErrorCodeOut()) &&
					TextUtils.equals(errorCodeIn, compare.getErrorCodeIn()) &&
					TextUtils.equals(errorFrom, compare.getErrorFrom()) &&
					TextUtils.equals(errorMessage, compare.getErrorMessage()) &&
					TextUtils.equals(errorMessage_SP, compare.getErrorMessage_SP()) &&
					TextUtils.equals(errorType, compare.getErrorType());

		} else return false;
	}

	public String getErrorCodeIn() {
		return errorCodeIn;
	}

	public String getErrorCodeOut() {
		return errorCodeOut;
	}

	public String getErrorFrom() {
		return errorFrom;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorMessage_SP() {
		return errorMessage_SP;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorCodeIn(String errorCodeIn) {
		this.errorCodeIn = errorCodeIn;
	}

	public void setErrorCodeOut(String errorCodeOut) {
		this.errorCodeOut = errorCodeOut;
	}

	public void setErrorFrom(String errorFrom) {
		this.errorFrom = errorFrom;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setErrorMessage_SP(String errorMessage_SP) {
		this.errorMessage_SP = errorMessage_SP;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

}
