/*
 * Job that sends the bean's PIN as a JSON body to the update-PIN endpoint, with a bearer token and
 * the user GUID in the headers. Success is reported from two places: the response-code handler on
 * HTTP 200, and the text handler when the body's status is SUCCESS. Error responses are parsed for
 * a requestError object, whose code and message are wrapped in a RegisterationPolicyException for
 * onFailed. An empty endpoint fails at once.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.RegisterationPolicyException;
import com.att.halox.common.beans.UpdatePinRequestBean;
import com.att.halox.common.core.UpdatePinMKListener;

import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class UpdatePinTask.
 */
public final class UpdatePinTask implements com.dalvarel.MyConveyor.core.Job {

	/** The bean. */
	public final UpdatePinRequestBean bean;

	/** The listener. */
	public final UpdatePinMKListener listener;

	/**
	 * Instantiates a new update pin task.
	 *
	 * @param bean
	 *            the bean
	 * @param listener
	 *            the listener
	 */
	public UpdatePinTask(final UpdatePinRequestBean bean, final UpdatePinMKListener listener) {

		this.bean = bean;
		this.listener = listener;
	}

	@Override
	public void execute() {

		String endPoint = TextUtils.isEmpty(bean.getRequestUrl()) ? EnvSelector.endPoint.Endpoint4UpdatePin() : bean.getRequestUrl();
		if (!TextUtils.isEmpty(endPoint)) {
			com.dalvarel.YesHttp.core.JsonRequest jsonRequest = new com.dalvarel.YesHttp.core.JsonRequest(endPoint,
					new com.dalvarel.YesHttp.core.TextResponseHandler() {

				@Override
				public void responseMe(final String response) {

					try {

						JSONObject responseJson = new JSONObject(response);
						if (responseJson.has("status")) {
							HaloXCommonCore.yeslog.logError("The response status is:" + responseJson.getString("status"));
							// Only an exact, upper-case SUCCESS triggers onSuccess; any other
							// status, or a non-JSON body, is only logged.
							if (responseJson.getString("status").equals("SUCCESS")) {

								listener.onSuccess();
							}

						}

					} catch (JSONException e) {
						HaloXCommonCore.yeslog.logError("Response has JSON Exception" + e);
					}
					HaloXCommonCore.yeslog.logDebug("the response in UpdatePin>>>:" + response);

				}

			}, new com.dalvarel.YesHttp.core.ErrorHandler() {

				@Override
				public void onError(final com.dalvarel.YesHttp.core.HttpRequestException error) {

					HaloXCommonCore.yeslog.logError("the onErrorResponseA in UpdatePin>>>:" + error.getMessage());
					String errorResponse = error.getMessage();
					HaloXCommonCore.yeslog.logError("the onErrorResponse in UpdatePin======>>>:" + error.getMessage());
					if (null == errorResponse) {
						HaloXCommonCore.yeslog.logError("error_response is null in UpdatePin.onErrorResponse!");

					} else {
						JSONObject errorJson = null;
						try {
							// Error text that is not JSON, such as a plain network message, ends
							// here: onFailed receives the raw text and no code.
							errorJson = new JSONObject(errorResponse);
						} catch (JSONException e) {
							HaloXCommonCore.yeslog.logError(
									"invalid json format response in UpdatePin.onErrorResponse=====>:" + errorResponse);
							if (listener != null) {
								RegisterationPolicyException registerationPolicyException = new RegisterationPolicyException(null,
										"invalid json format response in UpdatePin.onErrorResponse=====>:" + errorResponse, null, null);
								listener.onFailed(registerationPolicyException);

							}
							return;
						}
						String errMessage = null;
						String errCode = null;
						try {
							// org.json throws JSONException when requestError, code or message is
							// missing, so values read before that point are kept and the rest stay
							// null.
							JSONObject jSONArray = errorJson.getJSONObject("requestError");
							if (null == jSONArray) {
								HaloXCommonCore.yeslog.logDebug("the jSONArray is null!");
								return;
							} else {
								errCode = jSONArray.getString("code");
								errMessage = jSONArray.getString("message");
								HaloXCommonCore.yeslog.logDebug("the code:" + errCode);
								HaloXCommonCore.yeslog.logDebug("the message:" + errMessage);

							}

						} catch (JSONException e) {
							HaloXCommonCore.yeslog.logError("=====>:" + e.getMessage());

						}
						// onFailed is still called when fields could not be read; for example, a
						// body of {} gives an exception with a null code and a null message.
						if (listener != null) {
							RegisterationPolicyException registerationPolicyException = new RegisterationPolicyException(errCode,
									errMessage, null, null);
							listener.onFailed(registerationPolicyException);
						}
					}

				}
			}, HaloXCommonCore.yeslog) {
				public JSONObject jsonBody = new JSONObject();

				public final com.dalvarel.YesHttp.core.ResponseCodeHandler responseCodeHandler = new com.dalvarel.YesHttp.core.ResponseCodeHandler() {

					@Override
					public void onResponseCode(final URLConnection urlConnection, final int responseCode) {

						// Non-200 codes are only logged here, even when a listener is present;
						// this handler sends no failure callback.
						if (responseCode == 200) {

							if (null != listener) {
								HaloXCommonCore.yeslog.logError("OnSuccess Called in Update Pin");
								listener.onSuccess();
							}
						} else {

							if (null != listener) {
								HaloXCommonCore.yeslog.logError("OnFailed Called in Update Pin");
								HaloXCommonCore.yeslog.logError("The Response Code for Update Pin is : " + responseCode);

							}

						}
					}
				};

				@Override
				public final void applyParams(final HashMap headerMap) {

					// Header values come straight from the bean, and the userGUID header takes the
					// bean's sub value.
					headerMap.put("Authorization", new StringBuilder("Bearer ").append(bean.getAccess_token()).toString());
					headerMap.put("userGUID", bean.getSub());
					headerMap.put("Content-Type", "application/json");
				}

				@Override
				public final com.dalvarel.YesHttp.core.ResponseCodeHandler getResponseCodeHandler() {

					return responseCodeHandler;
				}

				@Override
				public final String buildBody() {

					// The body is built once and then reused; a null PIN leaves it as {}, so the
					// build runs again on the next call.
					if (jsonBody.length() == 0) {
						try {
							if (bean.getPin() != null) {

								jsonBody.put("pin", bean.getPin());

							}

						} catch (JSONException e) {

							HaloXCommonCore.yeslog.logError(e.getMessage());
						}

					}
					return jsonBody.toString();
				}

			};

			com.dalvarel.YesHttp.core.HttpEngine engine = new com.dalvarel.YesHttp.core.HttpEngine();
			engine.execute(jsonRequest);

		} else {

			// With no endpoint available, failure is reported at once with a fixed message and no
			// request is made; unlike in the handlers, the listener is not null-checked here.
			listener.onFailed(new RegisterationPolicyException(null, "Response Code is 300", null, null));
		}
	}
}
