/*
 * Job that posts a JSON body holding the user id and last name to the forgot-password send-OTP
 * endpoint and reports the result to FNOTPListener. onSuccess is called from two places: the
 * response-code handler when the status is 201, and the text handler when a response body arrives.
 * On error, the message is parsed as JSON into an FNForgotPwdErrorResponseBean. If the message is
 * not JSON, the bean instead carries "FAILED" and the parse error's message. Every listener call
 * is guarded, so a null listener silently drops results.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.FNForgotPwdErrorResponseBean;
import com.att.halox.common.beans.SendOTPBean;
import com.att.halox.common.core.FNOTPListener;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.ResponseCodeHandler;
import com.dalvarel.YesHttp.core.TextResponseHandler;

import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendFNOTPTask implements Job {

	public final SendOTPBean sendOTPBean;
	public final FNOTPListener otpListener;

	public SendFNOTPTask(SendOTPBean sendOTPBean, FNOTPListener listener) {
		this.sendOTPBean = sendOTPBean;
		this.otpListener = listener;
	}

	@Override
	public final void execute() {

		String endpoint = null;

		// A non-empty URL on the bean overrides the environment's default send-OTP endpoint.
		if (!TextUtils.isEmpty(this.sendOTPBean.getRequestUrl())) {
			endpoint = this.sendOTPBean.getRequestUrl();
		} else {
			endpoint = EnvSelector.endPoint.Endpoint4FNForgotPwdSendVerifyOTP();
		}

		JsonRequest jr = new JsonRequest(endpoint, new TextResponseHandler() {

			@Override
			public final void responseMe(String responseText) {
				HaloXCommonCore.yeslog.logInfo("responseMe in sendFNOTP :" + responseText);
				if (otpListener != null) {
					otpListener.onSuccess();
				}
			}
		}, new ErrorHandler() {

			@Override
			public final void onError(HttpRequestException error) {
				HaloXCommonCore.yeslog.logInfo(new StringBuilder("sendFNOTP:").append(error.getMessage()).toString());
				try {
					// Works only when the error message is a JSON object, such as a server error
					// body; any other text goes to the catch below.
					JSONObject responseJson = new JSONObject(error.getMessage());
					if (otpListener != null) {
						otpListener.onFailed(new FNForgotPwdErrorResponseBean(responseJson));
					}
				} catch (JSONException e) {
					HaloXCommonCore.logProvider.e(getClass().getSimpleName(),
							new StringBuilder("JSONException:").append(e.getMessage()).toString());
					if (otpListener != null) {
						FNForgotPwdErrorResponseBean errorResponseBean = new FNForgotPwdErrorResponseBean(
								"FAILED", null, e.getMessage(), null);
						otpListener.onFailed(errorResponseBean);
					}
				}

			}
		}, HaloXCommonCore.yeslog, (short) 2) {

			// Cached across calls. Android's JSONObject.put removes the key for a null value, so a
			// null userid or lastName leaves that field out. If both are null the body stays
			// empty, "{}" is sent, and the build is retried on the next call.
			public JSONObject requestBody = new JSONObject();
			public final ResponseCodeHandler responseCodeListener = new ResponseCodeHandler() {

				@Override
				public final void onResponseCode(URLConnection connection,
                                           int statusCode) {
					HaloXCommonCore.yeslog.logInfo("the http status code of FNsendFNOTP :" + statusCode);
					// Only 201 Created triggers success here; every other code is only logged.
					if (statusCode == HttpURLConnection.HTTP_CREATED) {
						if (otpListener != null) {
							otpListener.onSuccess();
						}
					}
				}
			};

			@Override
			public final void applyParams(HashMap params) {
				// Sets the JSON content type for the outgoing request; no other header is added.
				params.put("Content-Type", "application/json");
			}

			@Override
			public final ResponseCodeHandler getResponseCodeHandler() {
				return this.responseCodeListener;
			}


			@Override
			public final String buildBody() {
				// the body is built once and reused on later calls
				if (requestBody.length() == 0) {
					try {
						requestBody.put("userid", sendOTPBean.getUserid());
						// If the userid put succeeds and this one throws, the one-field body is
						// non-empty and is kept for later calls.
						requestBody.put("lastName", sendOTPBean.getLastName());
					} catch (JSONException e) {
						HaloXCommonCore.yeslog.logInfo(new StringBuilder("sendFNOTP error:").append(e.getMessage()).toString());
					}
				}
				return requestBody.toString();
			}

		};
		new HttpEngine().execute(jr);
	}
}
