/*
 * Holds the fields of a received push message, named by the key constants below, together with the
 * tokens and outcome flags of the sign-in it drives. Most members are plain getters and setters,
 * but three setters also change other fields. setIdToken fills userId and userType from the
 * token's payload. setEAPSuccess(false) and setSavedIdATSuccess(false) blank the tokens tied to
 * that outcome, so a false flag set after its token wipes that token.
 */
package com.att.astb.lib.comm.util.beans;

import com.att.astb.lib.util.SystemUtil;
import com.att.halox.common.beans.AccountTypes;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * carries with data about the push notification that is received
 */
public class PushDataBean {
	// Constants of the keys at server side
	public static final String clientRedirectUriKeyName = "client_redirect_uri";
	public static final String denyUriKeyName = "deny_uri";
	public static final String pushExpKeyName = "push_exp";
	public static final String soundKeyName = "sound";
	public static final String alertKeyName = "alert";
	public static final String contextKeyName = "context";
	public static final String langKeyName = "lang";
	public static final String titleKeyName = "title";
	public static final String flowTypeKeyName = "flow_type";
	public static final String verificationUriCompleteKeyName = "verification_uri_complete";
	public static final String authReqIdKeyName = "auth_req_id";
	public static final String stateKeyName = "state";
	public static final String trIdKeyName = "trid";
	public static final String clientIdKeyName = "client_id";

	private String clientRedirectUri;
	private String denyUri;
	private String pushExp;
	private String sound;
	private String alert;
	private String context;
	private String lang;
	private String title;
	private String authReqId;
	private String verificationUriComplete;
	private String flowType;
	private String state;
	private String trId;
	private String clientId;

	private String idToken;
	private String accessToken;

	private JSONArray refreshTokenList;
	/**
	 * When false, eapIdToken holds "" unless setEapIdToken ran after setEAPSuccess.
	 */
	private boolean isEAPSuccess;
	private String eapIdToken;

	private boolean isSavedIdATSuccess;

	/**
	 * userId and userType are derived by setIdToken but also have their own setters; whichever
	 * runs last wins.
	 */
	private String userId;
	private String userType;

	public PushDataBean() {
	}

	// Getters and setters
	public String getClientRedirectUri() {
		return clientRedirectUri;
	}

	public void setClientRedirectUri(String clientRedirectUri) {
		this.clientRedirectUri = clientRedirectUri;
	}

	public String getDenyUri() {
		return denyUri;
	}

	public void setDenyUri(String denyUri) {
		this.denyUri = denyUri;
	}

	public String getPushExp() {
		return pushExp;
	}

	public void setPushExp(String pushExp) {
		this.pushExp = pushExp;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthReqId() {
		return authReqId;
	}

	public void setAuthReqId(String authReqId) {
		this.authReqId = authReqId;
	}

	public String getVerificationUriComplete() {
		return verificationUriComplete;
	}

	public void setVerificationUriComplete(String verificationUriComplete) {
		this.verificationUriComplete = verificationUriComplete;
	}

	public String getFlowType() {
		return flowType;
	}

	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTrId() {
		return trId;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getIdToken() {
		return idToken;
	}

	/**
	 * Any non-empty value is taken as a JWT. SystemUtil.decodeJwtPayload yields its payload, and
	 * the payload's "userid" entry, after AccountTypes.removeDummyUserIdDomain, becomes userId.
	 */
	public void setIdToken(String idToken) {
		this.idToken = idToken;

		// An empty token skips the decode and leaves userId and userType as they were, so blanking
		// the token does not clear them.
		if (!"".equals(idToken)) {

			JSONObject decodedjson = SystemUtil.decodeJwtPayload(idToken);

			String userId = decodedjson.optString("userid", "");
			userId = AccountTypes.removeDummyUserIdDomain(userId);
			setUserId(userId);

			// userType is set only when a user ID survives the stripping. An empty one sets userId
			// to "" but leaves the old userType in place.
			if (!"".equals(userId)) {
				// The account type is looked up from the user ID's domain, then mapped through
				// AccountTypes.getAdobeAccountType to the stored string.
				String userType = AccountTypes.getAdobeAccountType(AccountTypes.getAccountTypeByUserIdDomain(userId));
				setUserType(userType);
			}
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public JSONArray getRefreshTokenList() {
		return refreshTokenList;
	}

	public void setRefreshTokenList(JSONArray refreshTokenList) {
		this.refreshTokenList = refreshTokenList;
	}

	public boolean isEAPSuccess() {
		return isEAPSuccess;
	}

	public void setEAPSuccess(boolean EAPSuccess) {
		isEAPSuccess = EAPSuccess;

		// A false result also blanks eapIdToken to "", so calling setEapIdToken before
		// setEAPSuccess(false) loses the token. A true result leaves it untouched.
		if (!EAPSuccess) {
			setEapIdToken("");
		}
	}

	public String getEapIdToken() {
		return eapIdToken;
	}

	public void setEapIdToken(String eapIdToken) {
		this.eapIdToken = eapIdToken;
	}

	public boolean isSavedIdATSuccess() {
		return isSavedIdATSuccess;
	}

	public void setSavedIdATSuccess(boolean savedIdATSuccess) {
		isSavedIdATSuccess = savedIdATSuccess;

		// A false result blanks both tokens through their setters. setIdToken("") skips decoding,
		// so userId and userType keep their earlier values.
		if (!savedIdATSuccess) {
			setAccessToken("");
			setIdToken("");
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

}
