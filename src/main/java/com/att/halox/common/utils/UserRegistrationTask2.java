/*
 * Job that registers a user by POSTing a JSON body built from a UserRegistrationMKBean, with
 * identity values and a bearer token sent as headers. execute picks the URL, then builds an
 * anonymous JsonRequest with two handlers. The success handler checks the reply's status and data
 * before passing accessID and mkid_GUID to the listener. The error handler turns a JSON error body
 * into a RegisterationPolicyException carrying the server's code and message. Each listener call
 * is guarded against a null listener.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.RegisterationPolicyException;
import com.att.halox.common.beans.RegistrationUserDetails;
import com.att.halox.common.beans.UserRegistrationMKBean;
import com.att.halox.common.core.UserRegistrationListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * user registration request task
 *
 */
public final class UserRegistrationTask2 implements com.dalvarel.MyConveyor.core.Job {
	public final UserRegistrationMKBean userBean;
	public final UserRegistrationListener listener;
	public UserRegistrationTask2(UserRegistrationMKBean userBean,
			UserRegistrationListener listener) {
		this.userBean = userBean;
		this.listener = listener;
	}

	@Override
	public void execute() {
		final String url;

		// An empty or null bean URL falls back to the environment's registration endpoint.
		if (TextUtils.isEmpty(userBean.getRequestUrl())) {
			url = EnvSelector.endPoint.Endpoint4UserRegistration();
		} else {
			url = userBean.getRequestUrl();
		}
		com.dalvarel.YesHttp.core.JsonRequest request = new com.dalvarel.YesHttp.core.JsonRequest(url,new com.dalvarel.YesHttp.core.TextResponseHandler() {
			@Override
			public void responseMe(String response) {
				HaloXCommonCore.yeslog.logError("the response on userRegistration.responseMe=====>:"+ response);
				
				// The checks run in order: the reply must parse as JSON, have a status key, have
				// status exactly "SUCCESS", and have a data key. The first check that fails sends
				// the listener a RegisterationPolicyException with a null code and returns.
				JSONObject jSONresponse=null;
				try {
					jSONresponse=new JSONObject(response);
				} catch (JSONException e1) {
					HaloXCommonCore.yeslog.logError("invalid json format response in userRegistration.responseMe=====>:"+e1.getMessage());
					if(listener!=null){
						listener.onFailed(new RegisterationPolicyException(null,
								"invalid json format response in userRegistration.responseMe=====>:"+ e1.getMessage(), null, null));
					}
					return;
				}
				
				if(!jSONresponse.has("status")){
					HaloXCommonCore.yeslog.logError("invalid status in response ! status is null!");
					if(listener!=null){
						listener.onFailed(new RegisterationPolicyException(null,
								"invalid status in response ! status is not exist!", null, null));
					}
					return;
				}
				
				
				try {
					String status=jSONresponse.getString("status");
					// The comparison is case-sensitive, so a status of "success" counts as a
					// failure.
					if(!"SUCCESS".equals(status)){
						HaloXCommonCore.yeslog.logError("invalid status in response ! status is :!" + status);
						if(listener!=null){
							listener.onFailed(new RegisterationPolicyException(null,
									"invalid status in response ! status is :!"+ status, null, null));
						}
						return;
					}
					if(!jSONresponse.has("data")){
						HaloXCommonCore.yeslog.logError("invalid data in response ! data is null!");
						if(listener!=null){
							listener.onFailed(new RegisterationPolicyException(null,
									"invalid data in response ! data is null!", null, null));
						}
						return;
					}
					
					JSONObject data=jSONresponse.getJSONObject("data");
					
					// accessID and mkid_GUID are each optional inside data and stay null when
					// absent, so a success can carry nulls. For example, data {"accessID":"a1"}
					// yields details ("a1", null).
					String accessID=null;
					String mkid_GUID=null;
					
					if(data.has("accessID")){
						accessID=data.getString("accessID");
					}
					if(data.has("mkid_GUID")){
						mkid_GUID=data.getString("mkid_GUID");
					}
					
					if(listener!=null){
						listener.onSuccess(new RegistrationUserDetails(accessID, mkid_GUID));
					}
				} catch (JSONException e) {
					HaloXCommonCore.yeslog.logError("exception in getting json property:"+e.getMessage());
				}
			}
		}, new com.dalvarel.YesHttp.core.ErrorHandler() {
			@Override
			public void onError(com.dalvarel.YesHttp.core.HttpRequestException error) {
				HaloXCommonCore.yeslog.logError("the onErrorResponse in userRegistration======>>>:"+error.getMessage());
				String error_response=error.getMessage();
				// A null error message is only logged; the listener is not called in that case.
				if(error_response==null){
					HaloXCommonCore.yeslog.logError("error_response is null in userRegistration.onErrorResponse!");
					return;
				}
				JSONObject jSONresponse=null;
				try {
					jSONresponse=new JSONObject(error_response);
				} catch (JSONException e1) {
					HaloXCommonCore.yeslog.logError("invalid json format response in userRegistration.onErrorResponse=====>:"+error_response);
					if(listener!=null){
						listener.onFailed(new RegisterationPolicyException(null,
								"invalid json format response in userRegistration.onErrorResponse=====>:"+ error_response, null, null));
					}
					return;
				}
				
				// If requestError is missing, or lacks code or message, the exception is logged
				// and the listener still gets a RegisterationPolicyException, possibly with null
				// code or message. For {"requestError":{"code":"E1","message":"bad"}} it gets code
				// "E1" and message "bad".
				JSONObject requestError;
				String code=null;
				String message=null;;
				try {
					requestError=jSONresponse.getJSONObject("requestError");
					if(requestError==null){
						HaloXCommonCore.yeslog
						.logDebug("the jSONArray is null!");
						return;
					}
					
					code=requestError.getString("code");
	                message=requestError.getString("message");
	                HaloXCommonCore.yeslog
					.logDebug("the code:"+code);
	                HaloXCommonCore.yeslog
					.logDebug("the message:"+message);

				} catch (JSONException e) {
					HaloXCommonCore.yeslog
					.logError("=====>:"+e.getMessage());
				}
				if(listener!=null){
					RegisterationPolicyException serverException = new RegisterationPolicyException(
							code, message, null, null);
					listener.onFailed(serverException);
				}
			}
		}, HaloXCommonCore.yeslog, (short) 2){
			// The body is filled on the first call and reused after that. If an exception occurs
			// partway, the fields put before it stay, and later calls return that partial body
			// because it is no longer empty.
			public JSONObject body = new JSONObject();
			// request body
			@Override
			public String buildBody() {
				if(body.length() == 0){
					try {
						body.put("firstName", userBean.getFirstName());
						body.put("lastName", userBean.getLastName());
						
						// The address is embedded as a nested JSON object built from the bean's
						// address value.
						JSONObject address = new JSONObject(userBean.getAddress());
						body.put("address", address);
						
						body.put("zipcode", userBean.getZipcode());
						body.put("password_verified",userBean.isPassword_verified());
						body.put("pin",userBean.getPin());
						body.put("contactNumber",userBean.getContactNumber());
						body.put("email_verified",userBean.isEmail_verified());
						body.put("contactEmail",userBean.getContactEmail());
						body.put("accessId_value",userBean.getAccessId_value());
						body.put("mkid_create",userBean.isMkid_create());
						body.put("accessId_create",userBean.isAccessId_create());
						
					}catch (JSONException e) {
						HaloXCommonCore.yeslog.logError("error in userRegistration:"
										+ e.getMessage());
					}
				}
				return body.toString();
			}
			// request headers
			@Override
			public void applyParams(HashMap params) {
				params.put("Content-Type", "application/json");
				params.put("deviceIMSI",userBean.getdeviceIMSI());
				params.put("subscriberID",userBean.getsubscriberID());
				params.put("Authorization",
						new StringBuilder().append("Bearer ").append(userBean.getAccess_token()).toString());
				// The contact number goes out twice: here as the mobile header, and in the body as
				// contactNumber.
				params.put("mobile",userBean.getContactNumber());
				params.put("userGUID",userBean.getUserGUID());
			}
			
		};
		new com.dalvarel.YesHttp.core.HttpEngine().execute(request);
	}

}
