/*
 * Holds a user ID and a PIN value for a PIN authentication request, and passes every other request
 * field through to BaseRequest. It can be built three ways: the no-argument constructor followed
 * by the chaining build methods, the same constructor followed by setters, or the full
 * constructor, which fills this class and the base class in one call.
 */
package com.att.halox.common.beans;

import com.att.halox.common.conf.CCLanguage;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;

public class XID_PinAuthsvcRequestBean extends BaseRequest{

	private String userID;
	
	private String mkPIN;
	
	@Override
	public String toString() {
		// Starts with the base class's text so one string shows the whole request, then appends
		// userID and mkPIN.
		return super.toString() + ",CCIDPinAuthsvcRequestBean{" +
				"userID=" + userID +
				", mkPIN=" + mkPIN +
				'}';
	}

	public XID_PinAuthsvcRequestBean(){}
	
	public XID_PinAuthsvcRequestBean(String userID, String mkPIN ,
	                                  ResponseType[] supportedResponseTypes,
	                                  String userCode, String notCPType, ScopeItem[] scopes, 
	                                  String redirectUri, String clientID, String state, String nonce,
	                                  String twoFAdeviceID,String twoFAchallenge, String twoFAdeviceName,
	                                  String twoFAdeviceOsVersion, String twoFAdeviceModel, String twoFAdeviceBrand,
	                                  String twoFADeviceCapability, String twoFADeviceOsType,String registrationID,
	                                  String twoFAlanguageID, String extraInfo, CCLanguage ccLanguage, String emailAddress, String phone_number) {
		// clientID and state are handed to the base class in swapped order
		super(supportedResponseTypes, userCode, notCPType, scopes, redirectUri, state, clientID, nonce,
				twoFAdeviceID, twoFAchallenge, twoFAdeviceName, twoFAdeviceOsVersion, twoFAdeviceModel,
				twoFAdeviceBrand, twoFADeviceCapability, twoFADeviceOsType, registrationID, twoFAlanguageID,
				extraInfo, ccLanguage, emailAddress, phone_number, "", "");
		// The base-class call above ends with two empty strings, so the last two BaseRequest
		// parameters always start out empty when this constructor is used.
		this.userID = userID;
		this.mkPIN = mkPIN;

	}

	/**
	 * Returns this so calls can be chained, e.g. new
	 * XID_PinAuthsvcRequestBean().buildUserID(id).buildMkPIN(pin).
	 */
	public XID_PinAuthsvcRequestBean buildMkPIN(String mkPIN){
	this.mkPIN=mkPIN;
	return this;
	}


	public XID_PinAuthsvcRequestBean buildUserID(String userID){
	this.userID=userID;
	return this;
	}
	
	public String getMkPIN() {
		return mkPIN;
	}

	public String getUserID() {
		return userID;
	}

	public void setMkPIN(String mkPIN) {
		this.mkPIN = mkPIN;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
