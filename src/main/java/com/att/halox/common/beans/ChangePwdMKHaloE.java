/*
 * Mutable request holder for a password change keyed by uid, carrying the new and current
 * passwords and an access token, with a getter and a setter for each.
 */
package com.att.halox.common.beans;

public class ChangePwdMKHaloE extends BaseRequest {

	private String accessToken;
    private String currentPassword;
	private String uid;
    private String newPassword;

	/**
	 * Order is uid, newPassword, currentPassword, accessToken; because all four are strings, the
	 * compiler cannot catch a swapped pair.
	 */
	public ChangePwdMKHaloE(String uid, String newPassword, String currentPassword, String accessToken) {
		this.newPassword = newPassword;
		this.currentPassword = currentPassword;
		this.accessToken = accessToken;
		this.uid = uid;
		
	}

	public String getAccessToken() {
		return accessToken;
	}
    public String getCurrentPassword() {
        return currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
    
    public String getUid() {
		return uid;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toString() {
		return "ChangePwdMKHaloE{" +
				"uid=" + uid +
				", newPassword=" + newPassword +
				", currentPassword=" + currentPassword +
				", accessToken=" + accessToken +
				'}';
	}
}
