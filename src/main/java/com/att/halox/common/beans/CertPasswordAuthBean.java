/*
 * Builds a password- or PIN-based authentication request in its constructor from device, user and
 * OAuth authorization-code arguments. The OAuth parameters are kept as fields and joined into a
 * query string in postUrl. The user and device data go into a JSON body in postData. A hand-built
 * copy of that body, with the secret replaced by hash marks, goes to postDataToPrint and to the
 * log. Getters and setters touch single fields only, and no setter rebuilds postUrl or postData.
 * Those two keep the constructor's values unless replaced through setPostUrl or setPostData.
 */
package com.att.halox.common.beans;

import android.text.TextUtils;

import com.att.halox.common.X509CertUtils.WebServiceTask;
import com.att.halox.common.utils.LogUtils;

import org.json.JSONObject;

public class CertPasswordAuthBean extends BaseRequest {
    private String userID;
    private String password;
    private String mkPin;
    private String deviceIMSI;
    private String alias;
    private WebServiceTask.AUTH_TYPE auth_type;
    private String userAgentValue;
    private String mcc;
    private String mnc;

    /**
     * JSON body text with a leading newline, set once by the constructor; it stays null if
     * building the body throws.
     */
    private String postData;
    /**
     * Same keys as postData, written by hand with the password or PIN masked; used for logging and
     * by toString.
     */
    private String postDataToPrint;

    /**
     * Query string starting with '?' built from the OAuth arguments; it holds no host or path.
     */
    private String postUrl;

    /**
     * Authorization code policy id.
     **/
    private String policyId;

    private String response_type;

    private String client_id;

    private String scope;

	private String state;

    private String response_mode;

	private String nonce;

	private String code_challenge;

	private String code_challenge_method;
    private String redirect_uri;



	public CertPasswordAuthBean(String alias, String userID, String password, String mkPin, String deviceIMSI, String deviceOS, String deviceMake,
			String deviceModel, String deviceType, String deviceIdentifier, String deviceOSVersion, String pushToken, String mkUUID, String mkVersion, String mKSDKVersion,
			String mkLanguage, String authorizeCode, String responseType, String clientId, String redirectUri, String scope, String state,
			String response_mode, String codeChallengeNonce, String codeChallenge, String codeChallengeMethod, String mcc, String mnc, WebServiceTask.AUTH_TYPE auth_type, String userAgentValue) {
		
		// The device arguments from deviceOS through mkLanguage, including pushToken, are not
		// stored in fields or passed to BaseRequest; they exist only inside the JSON body built
		// below.
		this.alias = alias;
		this.userID = userID;
		this.password = password;
		this.deviceIMSI = deviceIMSI;
		// authorizeCode is kept under the name policyId and sent as the PolicyId query parameter.
		this.policyId = authorizeCode;
		this.response_type = responseType;
		this.client_id = clientId;
        this.redirect_uri = redirectUri;
        this.scope = scope;
		this.state = state;
		this.response_mode = response_mode;
		this.nonce = codeChallengeNonce;
		this.code_challenge = codeChallenge;
		this.code_challenge_method = codeChallengeMethod;
		this.mkPin = mkPin;
		this.userAgentValue = userAgentValue;
		this.mcc = mcc;
		this.mnc = mnc;
		this.auth_type = auth_type;
		
		// Values are appended exactly as given, and a null argument appears as the text null. For
		// example, authorizeCode P1 and responseType code make the string start
		// ?PolicyId=P1&response_type=code&client_id=...
		postUrl = "?PolicyId=" + authorizeCode +
				"&response_type=" + response_type +
				"&client_id=" + clientId +
				"&redirect_uri=" + redirectUri +
				"&scope=" + scope +
				"&state=" + state +
				"&response_mode=" + response_mode +
				"&nonce=" + codeChallengeNonce +
				"&code_challenge=" + codeChallenge +
				"&code_challenge_method=" + codeChallengeMethod;
		try {
			// This local JSON object shadows the postData field until its string form is stored
			// below.
			JSONObject postData = new JSONObject(); // request post data.
			postData.put("userID", userID);
			postData.put("deviceIMSI", deviceIMSI);
			postData.put("deviceOS", deviceOS);
			postData.put("deviceMake", deviceMake);
			postData.put("deviceModel", deviceModel);
			postData.put("deviceType", deviceType);  // "mobile_device|tablet_device"
			postData.put("deviceIdentifier", deviceIdentifier);
			postData.put("deviceOSVersion", deviceOSVersion);
			postData.put("pushToken", pushToken);
			postData.put("mkUUID", mkUUID);
			postData.put("mkVersion", mkVersion);
			postData.put("mkSDKVersion", mKSDKVersion);
			postData.put("mkLanguage", mkLanguage);
			postData.put("mcc", mcc);
			postData.put("mnc", mnc);
			// TextUtils.isEmpty treats null and empty alike, so a null or empty password sends
			// mkPIN instead; at most one of the two secret keys is ever put in the body.
			if (!TextUtils.isEmpty(password)) {
				postData.put("password", password);
				// The masked copy repeats the JSON keys by hand, so a key added to the body must
				// also be added here to keep the log matching what is sent.
				this.postDataToPrint = new StringBuilder()
						.append("{\"userID\":\"").append(userID)
						.append("\",\"password\":\"##########")
						.append("\",\"deviceIMSI\":\"").append(deviceIMSI)
						.append("\",\"deviceOS\":\"").append(deviceOS)
						.append("\",\"deviceMake\":\"").append(deviceMake)
						.append("\",\"deviceModel\":\"").append(deviceModel)
						.append("\",\"deviceType\":\"").append(deviceType)
						.append("\",\"deviceIdentifier\":\"").append(deviceIdentifier)
						.append("\",\"deviceOSVersion\":\"").append(deviceOSVersion)
						.append("\",\"pushToken\":\"").append(pushToken)
						.append("\",\"mkUUID\":\"").append(mkUUID)
						.append("\",\"mkVersion\":\"").append(mkVersion)
						.append("\",\"mkSDKVersion\":\"").append(mKSDKVersion)
						.append("\",\"mkLanguage\":\"").append(mkLanguage)
						.append("\",\"mcc\":\"").append(mcc)
						.append("\",\"mnc\":\"").append(mnc)
						.append("\"}")
						.toString();
			} else  {
				// The key is spelled mkPIN here and in the masked copy below.
				postData.put("mkPIN", mkPin);
				this.postDataToPrint = new StringBuilder()
						.append("{\"userID\":\"").append(userID)
						.append("\",\"mkPIN\":\"######")
						.append("\",\"deviceIMSI\":\"").append(deviceIMSI)
						.append("\",\"deviceOS\":\"").append(deviceOS)
						.append("\",\"deviceMake\":\"").append(deviceMake)
						.append("\",\"deviceModel\":\"").append(deviceModel)
						.append("\",\"deviceType\":\"").append(deviceType)
						.append("\",\"deviceIdentifier\":\"").append(deviceIdentifier)
						.append("\",\"deviceOSVersion\":\"").append(deviceOSVersion)
						.append("\",\"pushToken\":\"").append(pushToken)
						.append("\",\"mkUUID\":\"").append(mkUUID)
						.append("\",\"mkVersion\":\"").append(mkVersion)
						.append("\",\"mkSDKVersion\":\"").append(mKSDKVersion)
						.append("\",\"mkLanguage\":\"").append(mkLanguage)
						.append("\",\"mcc\":\"").append(mcc)
						.append("\",\"mnc\":\"").append(mnc)
						.append("\"}")
						.toString();
			}

			// String concatenation calls JSONObject.toString, giving compact JSON text preceded by
			// a newline character.
			this.postData = "\n" + postData;
			// Only the masked copy is logged, under the tag CertEapPassAuthBean.
			LogUtils.i("CertEapPassAuthBean", this.postDataToPrint);
		} catch (Exception e) {
			// The failure is only printed and the object is still built. postData is then null,
			// and postDataToPrint is null or set depending on where the failure happened.
			e.printStackTrace();
		}

	}
    public String getAlias() {
        return alias;
    }
    public WebServiceTask.AUTH_TYPE getAuth_type() {
    	return auth_type;
    }
	public String getClient_id() {
		return client_id;
	}
	public String getCodeChallengeMethod() {
		return code_challenge_method;
	}
	public String getCodechallenge() {
		return code_challenge;
	}
    public String getDeviceIMSI() {
        return deviceIMSI;
    }
    public String getMcc() {
        return mcc;
    }
	public String getMnc() {
		return mnc;
	}
	public String getNonce() {
		return nonce;
	}
    public String getPassword() {
        return password;
    }
	public String getPolicyId() {
		return policyId;
	}
	/**
	 * Returns the newline-prefixed JSON text from the constructor, or whatever setPostData last
	 * stored.
	 */
	public String getPostData() {
		return postData;
	}
    public String getPostDataToPrint() {
        return postDataToPrint;
    }

    public String getPostUrl() {
        return postUrl;
    }
	public String getRedirect_uri() {
		return redirect_uri;
	}
	public String getResponse_mode() {
		return response_mode;
	}
    public String getResponse_type() {
        return response_type;
    }
    public String getScope() {
        return scope;
    }
	public String getState() {
		return state;
	}
	public String getUserAgentValue() {
		return userAgentValue;
	}

	public String getUserID() {
		return userID;
	}
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAuth_type(WebServiceTask.AUTH_TYPE auth_type) {
    	this.auth_type = auth_type;
    }

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	public void setCodeChallengeMethod(String code_challenge_method) {
		this.code_challenge_method = code_challenge_method;
	}
	public void setCodechallenge(String codechallenge) {
		this.code_challenge = codechallenge;
	}
	public void setDeviceIMSI(String deviceIMSI) {
		this.deviceIMSI = deviceIMSI;
	}
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}
	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

    public void setPassword(String password) {
        this.password = password;
    }
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}
	/**
	 * Replaces the body text directly; nothing re-derives it from the other fields.
	 */
	public void setPostData(String postData) {
		this.postData = postData;
	}
    /**
     * Replaces the query string directly; changing the OAuth fields through their setters never
     * updates it.
     */
    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }
	public void setRedirect_uri(String redirect_uri) {
		this.redirect_uri = redirect_uri;
	}
	public void setResponse_mode(String response_mode) {
		this.response_mode = response_mode;
	}
    public void setResponse_type(String responseType) {
        this.response_type = responseType;
    }
    public void setScope(String scope) {
        this.scope = scope;
    }

	public void setState(String state) {
		this.state = state;
	}

	public void setUserAgentValue(String userAgentValue) {
		this.userAgentValue = userAgentValue;
	}
    public void setUserID(String userID) {
        this.userID = userID;
    }
	/**
	 * The password and PIN always print as fixed hash marks, whichever one was set, and the body
	 * shown is the masked postDataToPrint. Device values are read through inherited getters,
	 * because this constructor put its device arguments only into the JSON body.
	 */
	public String toString() {
		return "CertPasswordAuthBean{" +
				"alias=" + alias +
				", userID=" + userID +
				", password=###########" + ", mkPin= ###### "+
				", deviceIMSI=" + deviceIMSI +
				", deviceOS=" + getDeviceOS() +
				", deviceMake=" + getDeviceMake() +
				", deviceModel=" + getDeviceModel() +
				", deviceType=" + getDeviceType() +
				", deviceIdentifier=" + getDeviceIdentifier() +
				", deviceOSVersion=" + getDeviceOSVersion() +
				", pushToken=" + getPushToken() +
				", mkUUID=" + getMkUUID() +
				", mkVersion=" + getMkVersion() +
				", mkSDKVersion=" + getMkSDKVersion() +
				", mkLanguage=" + getMkLanguage() +
				", postData=" + postDataToPrint +
				", postUrl=" + postUrl +
				// authorize code
				", policyId=" + policyId +

				", response_type=" + response_type +

				", client_id=" + client_id +

				", scope=" + scope +

				", state=" + state +

				", response_mode=" + response_mode +

				", nonce=" + nonce +

				", code_challenge=" + code_challenge +

				", code_challenge_method=" + code_challenge_method +

				", redirect_uri=" + redirect_uri+
				", mcc=" + mcc +
				", mnc=" + mnc +
				'}';
	}
}
