/*
 * Carries one identity-verification request: an identifier for the user plus where and how a
 * notification should go, on top of whatever BaseRequest holds. The constructor fills only the
 * identifier and the notification value. Flow and method keep their defaults of "cc" and "email"
 * unless a setter replaces them.
 */
package com.att.halox.common.beans;

public class VerifiIdentityRequestBean extends BaseRequest{

	private String userid_ccid_GUID;
	

	
	private String notification_flow="cc";
	
	private String notification_method="email";
	
	private String notification_value;
	
	
	
	@Override
	public String toString() {
		return "VerifiIdentityRequestBean{" +
				"userid_ccid_GUID=" + userid_ccid_GUID +
				", notification_flow=" + notification_flow +
				", notification_method=" + notification_method +
				", notification_value=" + notification_value +
				'}';
	}

	public VerifiIdentityRequestBean(String userid_ccid_GUID,String notification_value){
		this.userid_ccid_GUID=userid_ccid_GUID;
		this.notification_value=notification_value;
	}

	public String getNotification_flow() {
		return notification_flow;
	}
	public String getNotification_method() {
		return notification_method;
	}
	public String getNotification_value() {
		return notification_value;
	}
	public String getUserid_ccid_GUID() {
		return userid_ccid_GUID;
	}

	public void setNotification_flow(String notification_flow) {
		this.notification_flow = notification_flow;
	}

	public void setNotification_method(String notification_method) {
		this.notification_method = notification_method;
	}

	public void setNotification_value(String notification_value) {
		this.notification_value = notification_value;
	}

	public void setUserid_ccid_GUID(String userid_ccid_GUID) {
		this.userid_ccid_GUID = userid_ccid_GUID;
	}

}
