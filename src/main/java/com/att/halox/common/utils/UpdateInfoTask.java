/*
 * Job that posts the device and SDK details from the bean as a JSON body to the device-info update
 * endpoint, sending the bean's access token and user agent as headers. The parsed reply decides
 * between the listener's onSuccess and onFailure, and transport errors also go to onFailure.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.UpdateInfoBean;
import com.att.halox.common.core.UpdateInfoApiListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class UpdateInfoTask.
 */
public final class UpdateInfoTask implements com.dalvarel.MyConveyor.core.Job {

	/** The bean. */
	public final UpdateInfoBean bean;

	/** The listener. */
	public final UpdateInfoApiListener listener;

	/**
	 * Instantiates a new update info task.
	 *
	 * @param bean
	 *            the bean
	 * @param listener
	 *            the listener
	 */
	public UpdateInfoTask(final UpdateInfoBean bean, final UpdateInfoApiListener listener) {

		this.bean = bean;
		this.listener = listener;
	}

	@Override
	public void execute() {

		// A null or empty request URL in the bean selects the environment's device-info endpoint
		// instead.
		String endPoint = TextUtils.isEmpty(bean.getRequestUrl()) ? EnvSelector.endPoint.EndPoint4UpdateDeviceInfo() : bean
				.getRequestUrl();
		com.dalvarel.YesHttp.core.JsonRequest jsonRequest = new com.dalvarel.YesHttp.core.JsonRequest(endPoint,
				new com.dalvarel.YesHttp.core.TextResponseHandler() {
			@Override
			public void responseMe(final String response) {

				HaloXCommonCore.yeslog.logDebug(">>> response of updateDeviceInfo: " + response);
				try {
					final JSONObject responseJson = new JSONObject(response);
					// Success needs status exactly "success"; any other outcome hands the full body
					// to onFailure.
					if (responseJson.has("status")) {
						// The match is case-sensitive, so a status of SUCCESS counts as a failure.
						if (responseJson.getString("status").equals("success")) {
							listener.onSuccess();
						} else {
							listener.onFailure(response);
						}
					} else if (responseJson.has("error")) {
						listener.onFailure(response.toString());
					} else {
						listener.onFailure(response);
					}
				} catch (final JSONException e) {
					// A body that is not a JSON object, such as an HTML error page or empty text,
					// reports the exception text rather than the body.
					listener.onFailure(e.toString());

				}
			}
		},

				new com.dalvarel.YesHttp.core.ErrorHandler() {
					@Override
					public void onError(final com.dalvarel.YesHttp.core.HttpRequestException error) {

						HaloXCommonCore.yeslog.logDebug(">>> error in updateDeviceInfo: " + error.getMessage());
						// The listener receives the localized message, which is null if the
						// exception carries no message.
						listener.onFailure(error.getLocalizedMessage());
					}
				},
				HaloXCommonCore.yeslog,
				(short) 2) {

			// Cached body: once filled, it is reused on later buildBody calls instead of being
			// rebuilt from the bean.
			public final JSONObject jsonBody = new JSONObject();

			@Override
			public final void applyParams(final HashMap headerMap) {

				headerMap.put("Content-Type", "application/json");
				headerMap.put("Authorization", "bearer " + bean.getAccessToken());
				headerMap.put("User-Agent", bean.getUserAgent());
			}

			@Override
			public final String buildBody() {

				// Only non-null bean fields are written, so a bean with every field null yields
				// the body {} and the build is attempted again on each call.
				if (jsonBody.length() == 0) {
					try {

						if (bean.getDeviceIMSI() != null) {
							jsonBody.put("deviceIMSI", bean.getDeviceIMSI());
						}
						if (bean.getDeviceMake() != null) {
							jsonBody.put("deviceMake", bean.getDeviceMake());
						}
						if (bean.getDeviceModel() != null) {
							jsonBody.put("deviceModel", bean.getDeviceModel());
						}
						if (bean.getDeviceType() != null) {
							jsonBody.put("deviceType", bean.getDeviceType());
						}
						if (bean.getDeviceIdentifier() != null) {
							jsonBody.put("deviceIdentifier", bean.getDeviceIdentifier());
						}
						if (bean.getDeviceOS() != null) {
							jsonBody.put("deviceOS", bean.getDeviceOS());
						}
						if (bean.getDeviceOSVersion() != null) {
							jsonBody.put("deviceOSVersion", bean.getDeviceOSVersion());
						}
						if (bean.getPushToken() != null) {
							jsonBody.put("pushToken", bean.getPushToken());
						}
						if (bean.getMkUUID() != null) {
							jsonBody.put("mkUUID", bean.getMkUUID());
						}
						if (bean.getMkVersion() != null) {
							jsonBody.put("mkVersion", bean.getMkVersion());
						}
						if (bean.getMkSDKVersion() != null) {
							jsonBody.put("mkSDKVersion", bean.getMkSDKVersion());
						}
						if (bean.getMkLanguage() != null) {
							jsonBody.put("mkLanguage", bean.getMkLanguage());
						}

					} catch (final JSONException e) {
						// A JSONException stops adding fields; fields already put remain and are
						// still sent.
						com.att.halox.common.utils.LogUtils.e("JSONException in runSvcLogic", e.getMessage());
					}

					if (jsonBody == null) {
						throw new IllegalArgumentException("parameter is null in AuthsvcLogic!");
					}
				}
				return jsonBody.toString();
			}
		};
		// Each execution creates its own engine and runs the request through it.
		com.dalvarel.YesHttp.core.HttpEngine engine = new com.dalvarel.YesHttp.core.HttpEngine();
		engine.execute(jsonRequest);
	}

}
