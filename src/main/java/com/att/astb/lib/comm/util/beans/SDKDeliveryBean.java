/*
 * Builds the record handed back after a sign-in attempt, holding token details on success and
 * error details on failure. The main constructor copies fields from a Token and turns its lifetime
 * in seconds into an expiry string. It takes error fields only when isOnerror is true. appID and
 * OnEvent_TimeStamp are filled at construction, though not by every constructor, and fromError can
 * mark an existing bean as failed later.
 */
package com.att.astb.lib.comm.util.beans;

import com.att.astb.lib.constants.AuthenticationMethod;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.common.beans.AccountTypes;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * carries with success or error response details
 */
public class SDKDeliveryBean implements Serializable {

	private String tokenName;
	private String tokenValue;
	private String userID;
	private boolean kms;
	private String accessID;
	private String ctn_id;
	private String rUser;
	private AuthenticationType authNType;
	private AuthenticationMethod authNMethod;
	private String clientID;
	private String error_code;
	private String error_description;
	private String error_msg;
	private Integer errorType;
	/**
	 * Milliseconds since the epoch when the bean was built; the (boolean, String) constructor
	 * leaves it 0.
	 */
	private long OnEvent_TimeStamp;
	private boolean isGuest4DTV;
	private String webSSOTokenValue;
	/**
	 * Filled by the main constructor from expires_in as Date.toString() text; the other
	 * constructors leave it null until setTokenExpiryDate runs.
	 */
	private String tokenExpiryDate;
	private boolean isReAuthSuccess;
	private String message;
	private boolean didGoBack;
	private String accountType;
	/**
	 * Taken from VariableKeeper.currentClientID at construction. It is separate from clientID,
	 * which comes from the token.
	 */
	private String appID;
	private boolean isOnerror;

	/**
	 * A null token leaves every token field null, and error may also be null, so this constructor
	 * covers success and error results alike.
	 */
	public SDKDeliveryBean(boolean isOnerror, Token token, SDKError error) {
		this.isOnerror = isOnerror;
		this.didGoBack = false;
		appID = VariableKeeper.currentClientID;
		OnEvent_TimeStamp = System.currentTimeMillis();
		if (token != null) {
			this.tokenName = token.getTokenName();
			this.tokenValue = token.getTokenValue();
			// The user ID passes through AccountTypes.removeDummyUserIdDomain before being stored;
			// the other token fields are copied as given.
			this.userID = AccountTypes.removeDummyUserIdDomain(token.getUserId());
			this.ctn_id = token.getCTN();
			this.accessID = token.getAccessId();
			this.rUser = token.getRealUser();
			this.kms = token.isKms();
			long expireInSecond = token.getExpires_in();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = null;
			// Example: at 1,700,000,000,123 ms with expires_in 3600, integer division gives
			// 1,700,000,000 s. Adding 3600 gives 1,700,003,600 s, and times 1000 gives
			// 1,700,003,600,000 ms, so the milliseconds are dropped. The result is then formatted
			// in the default time zone.
			String strDate = format.format(new Date(((System.currentTimeMillis() / 1000) + expireInSecond) * 1000));

			// Parsing the formatted text back with the same pattern gives a Date at whole-second
			// precision.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				date = dateFormat.parse(strDate);

			} catch (ParseException e) {
				LogUtil.LogMe("SystemUtil" + e.getMessage());
			}

			// Date.toString() renders as EEE MMM dd HH:mm:ss zzz yyyy in the default time zone, so
			// the stored text differs from the yyyy-MM-dd HH:mm:ss pattern used above.
			setTokenExpiryDate(date.toString());

			this.clientID = token.getClientID();
			this.accountType = token.getAccountType();
			this.authNMethod = token.getAuthNMethod();
			this.authNType = token.getAuthNType();
		}
		// Error fields are copied only when the bean is flagged as an error, so a non-null error
		// with isOnerror false is ignored. errorType is not copied here.
		if (this.isOnerror && error != null) {
			this.error_code = error.getError_code();
			this.error_msg = error.getError_msg();
			this.error_description = error.getError_description();
		}
	}

	/**
	 * Sets only the flag and the message, with no timestamp or appID, so OnEvent_TimeStamp reads 0
	 * and appID reads null.
	 */
	public SDKDeliveryBean(boolean isOnerror, String message) {
		this.isOnerror = isOnerror;
		this.message = message;
	}

	/**
	 * Records only a re-authentication outcome plus the timestamp. Token and error fields stay
	 * null, isOnerror stays false, and appID is not set.
	 */
	public SDKDeliveryBean(boolean isReAuthSuccess) {
		super();
		this.isReAuthSuccess = isReAuthSuccess;
		this.didGoBack = false;
		this.OnEvent_TimeStamp = System.currentTimeMillis();
	}

	public SDKDeliveryBean() {
		super();
		this.isGuest4DTV = false;
		this.didGoBack = false;
		this.OnEvent_TimeStamp = System.currentTimeMillis();
	}

	/**
	 * Includes the message, token value and error fields, but omits appID, webSSOTokenValue,
	 * errorType, isOnerror, isGuest4DTV and isReAuthSuccess.
	 */
	@Override
	public String toString() {
		return "SDKDeliveryBean{" + "Message : " + message + " -- " + "tokenName='" + tokenName + '\''
				+ ", tokenValue='" + tokenValue + '\'' + ", kms=" + kms + ", isDidGoBack=" + isDidGoBack() + ", userID='"
				+ userID + '\'' + ", accessID='" + accessID + '\'' + ", ctnID='" + ctn_id + '\'' + ", rUserID='"
				+ rUser + '\'' + ", authNType=" + authNType + ", authNMethod=" + authNMethod + ", clientID='" + clientID
				+ '\'' + ", error_code='" + error_code + '\'' + ", error_description='" + error_description + '\''
				+ ", error_msg='" + error_msg + '\'' + ", OnEvent_TimeStamp=" + OnEvent_TimeStamp + ", tokenExpiryDate="
				+ tokenExpiryDate + ", accountType='" + accountType + "}";
	}

	/**
	 * Marks the bean as an error and copies the code, message and errorType, leaving
	 * error_description as it was. The main constructor does the reverse: it copies the
	 * description but not errorType. A null argument changes nothing.
	 */
	public void fromError(SDKError sdkError) {
		if (sdkError != null) {
			this.setOnerror(true);
			this.setError_code(sdkError.getError_code());
			this.setError_msg(sdkError.getError_msg());
			this.setErrorType(sdkError.getErrorType());
		}
	}

	public String getAccessID() {
		return accessID;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getAppID() {
		return appID;
	}

	public AuthenticationMethod getAuthNMethod() {
		return authNMethod;
	}

	public AuthenticationType getAuthNType() {
		return authNType;
	}

	public String getClientID() {
		return clientID;
	}

	public String getCtn_id() {
		return ctn_id;
	}

	public Integer getErrorType() {
		return errorType;
	}

	public String getError_code() {
		return error_code;
	}

	public String getError_description() {
		return error_description;
	}

	public String getError_msg() {
		return error_msg;
	}

	/**
	 * Returns isGuest4DTV, which only the no-argument constructor and setGuest4DTV assign.
	 */
	public boolean getGuest4DTV() {
		return isGuest4DTV;
	}

	public String getMessage() {
		return message;
	}

	public long getOnEvent_TimeStamp() {
		return OnEvent_TimeStamp;
	}

	public String getRealUser() {
		return rUser;
	}

	public String getTokenExpiryDate() {
		return tokenExpiryDate;
	}

	public String getTokenName() {
		return tokenName;
	}

	public String getTokenValue() {
		return tokenValue;
	}

	public String getUserID() {
		return userID;
	}

	public String getWebSSOTokenValue() {
		return webSSOTokenValue;
	}

	public boolean isDidGoBack() {
		return didGoBack;
	}

	public boolean isKms() {
		return kms;
	}

	public boolean isOnerror() {
		return isOnerror;
	}

	public boolean isReAuthSuccess() {
		return isReAuthSuccess;
	}

	public void setAccessID(String accessID) {
		this.accessID = accessID;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAuthNMethod(AuthenticationMethod authNMethod) {
		this.authNMethod = authNMethod;
	}

	public void setAuthNType(AuthenticationType authNType) {
		this.authNType = authNType;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void setCtn_id(String ctn_id) {
		this.ctn_id = ctn_id;
	}

	public void setDidGoBack(boolean didGoBack) {
		this.didGoBack = didGoBack;
	}

	public void setErrorType(Integer errorType) {
		this.errorType = errorType;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public void setError_description(String error_description) {
		this.error_description = error_description;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public void setGuest4DTV(boolean isGuest4DTV) {
		this.isGuest4DTV = isGuest4DTV;
	}

	public void setKms(boolean kms) {
		this.kms = kms;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOnEvent_TimeStamp(long onEvent_TimeStamp) {
		OnEvent_TimeStamp = onEvent_TimeStamp;
	}

	public void setOnerror(boolean onerror) {
		isOnerror = onerror;
	}

	public void setReAuthSuccess(boolean isReAuthSuccess) {
		this.isReAuthSuccess = isReAuthSuccess;
	}

	public void setRealUser(String ruser) {
		this.rUser = ruser;
	}

	public void setTokenExpiryDate(String tokenExpiryDate) {
		this.tokenExpiryDate = tokenExpiryDate;
	}

	public void setTokenName(String tokenName) {
		this.tokenName = tokenName;
	}

	public void setTokenValue(String tokenValue) {
		this.tokenValue = tokenValue;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setWebSSOTokenValue(String webSSOTokenValue) {
		this.webSSOTokenValue = webSSOTokenValue;
	}

}
