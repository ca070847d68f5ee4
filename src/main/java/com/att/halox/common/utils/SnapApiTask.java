/*
 * Job that calls the SNAP API with request id, action, nonce, device id and application id. It
 * parses the reply into a SnapApiResponseBean and passes the returned token to
 * deviceAuthRequest.buildMspToken. When the project is MK_HALOFN, both the request and the reply
 * are wrapped in a JSON array; other projects use a bare object. Parse failures and HTTP errors
 * both reach SnapApiListener.onFailure, parse failures wrapped in HttpRequestException.
 * snapListener must be non-null, since every path calls it without a check.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.DeviceAuthsvcRequestBean;
import com.att.halox.common.beans.ProjectId;
import com.att.halox.common.beans.SnapApiRequestBean;
import com.att.halox.common.beans.SnapApiResponseBean;
import com.att.halox.common.core.SnapApiListener;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpEngine;
import com.dalvarel.YesHttp.core.HttpRequestException;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.TextResponseHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SnapApiTask implements Job {

	public final SnapApiRequestBean snapRequest;
	public final DeviceAuthsvcRequestBean deviceAuthRequest;
	public final SnapApiListener snapListener;

	public SnapApiTask(SnapApiRequestBean snapApiRequestBean,
                       DeviceAuthsvcRequestBean deviceAuthsvcRequestBean,
                       SnapApiListener snapCallBack) {
		this.snapRequest = snapApiRequestBean;
		this.deviceAuthRequest = deviceAuthsvcRequestBean;
		this.snapListener = snapCallBack;
	}

	@Override
	public final void execute() {

		String endPoint = null;

		// A non-empty URL on the request bean overrides the environment's default SNAP endpoint.
		if (!TextUtils.isEmpty(this.snapRequest.getRequestUrl())) {
			endPoint = this.snapRequest.getRequestUrl();
		} else {
			endPoint = EnvSelector.endPoint.EndPoint4SnapApi();
		}

		JsonRequest jr = new JsonRequest(endPoint,
				new TextResponseHandler() {

					@Override
					public final void responseMe(String responseText) {
						HaloXCommonCore.yeslog.logInfo(">>> response of sendSnapApiNew received");

						try {
							JSONObject responseJson = null;
							// the FN project answers with an array
							if(ProjectId.MK_HALOFN.equals(HaloXCommonCore.mProjectId)) {
								JSONArray responseJsonArray = new JSONArray(responseText);
								// Only the first element is read; an empty array throws and ends
								// in the catch below, which reports it as a failure.
								responseJson = responseJsonArray.getJSONObject(0);
							} else {
								responseJson = new JSONObject(
										responseText);
								// The push token is only checked for presence and logged; it does
								// not enter the result.
								String DevicePushToken = deviceAuthRequest.getPushToken();
								HaloXCommonCore.yeslog
										.logInfo("Device Push Token present: " + (DevicePushToken != null));
							}
							// getString throws JSONException when "data", "status" or "nonce" is
							// missing, and the catch below reports it as a failure.
							String snapToken = responseJson.getString("data");
							HaloXCommonCore.yeslog.logInfo("SNAP Token present: " + (snapToken != null));
							// The token is applied before status and nonce are read. A reply that
							// has "data" but lacks "nonce" therefore still updates
							// deviceAuthRequest and then ends in onFailure.
							deviceAuthRequest.buildMspToken(snapToken);
							SnapApiResponseBean snapResponseBean = new SnapApiResponseBean(
									responseJson.getString("status"),
									responseJson.getString("nonce"), snapToken);
							snapListener.onSuccess(snapResponseBean);
						} catch (Exception e) {
							e.printStackTrace();
							snapListener.onFailure(new HttpRequestException(e.getMessage()));
						}
					}
				}, new ErrorHandler() {

					@Override
					public final void onError(HttpRequestException error) {
						HaloXCommonCore.yeslog.logInfo(new StringBuilder(">>> error in sendSnapApiNew: ")
								.append(error.getMessage()).toString());
						snapListener.onFailure(error);
					}
				}, HaloXCommonCore.yeslog, (short) 2) {

			// Filled on the first buildBody call and reused afterwards; a null field value leaves
			// that key out, because put with null removes it.
			public final JSONObject requestBody = new JSONObject();

			@Override
			public final void applyParams(HashMap params) {
				// These headers are set on every send, in both the array and object formats.
				params.put("Content-Type", "application/json");
				params.put("Accept", "*/*");
				params.put("content-encoding", "gzip");
				params.put("accept-encoding", "gzip");
			}


			@Override
			public final String buildBody() {
				if (requestBody.length() == 0) {
					try {
						requestBody
								.put("request-id", snapRequest.getRequestId());
						requestBody.put("action", snapRequest.getAction());
						requestBody.put("nonce", snapRequest.getNonce());
						requestBody.put("device-id", deviceAuthRequest.getDeviceIdentifier());
						requestBody.put("application-id", snapRequest.getApplicationId());
					} catch (JSONException e) {
						LogUtils.e("JSONException in sendSnapApiNew", e.getMessage());
					}

					if (requestBody == null) {
						throw new IllegalArgumentException(
								"parameter is null in sendSnapApiNew!");
					}
				}
				// the FN project expects the body wrapped in an array
				if(ProjectId.MK_HALOFN.equals(HaloXCommonCore.mProjectId)) {
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(requestBody);
					return jsonArray.toString();
				}
				return requestBody.toString();
			}
		};
		new HttpEngine().execute(jr);
	}
}
