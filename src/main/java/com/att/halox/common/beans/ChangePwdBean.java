/*
 * Mutable request holder for a password change, carrying the new and old passwords, an access
 * token, a user GUID and a user group, with a getter and a setter for each.
 */
package com.att.halox.common.beans;

public class ChangePwdBean extends BaseRequest {
    private String userGroup;
    private String userGuid;
    private String oldPassword;
    private String newPassword;
    private String accessToken;



	/**
	 * Parameter order is newPassword, oldPassword, accessToken, userGuid, userGroup, which differs
	 * from the field order; all are strings, so swapped arguments still compile.
	 */
	public ChangePwdBean(String newPassword, String oldPassword, String accessToken, String userGuid, String userGroup) {
		this.newPassword = newPassword;
		this.oldPassword = oldPassword;
		this.accessToken = accessToken;
		this.userGuid = userGuid;
		this.userGroup = userGroup;
		
	}
	
	public String getAccessToken() {
		return accessToken;
	}
    public String getNewPassword() {
        return newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getUserGroup() {
        return userGroup;
    }
    
	public String getUserGuid() {
		return userGuid;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
    
	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
	/**
	 * Lists the fields in constructor order, not declaration order.
	 */
	public String toString() {
		return "ChangePwdBean{" +
				"newPassword=" + newPassword +
				", oldPassword=" + oldPassword +
				", accessToken=" + accessToken +
				", userGuid=" + userGuid +
				", userGroup=" + userGroup +
				'}';
	}
}
