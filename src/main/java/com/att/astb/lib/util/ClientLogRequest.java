/*
 * An HTTP JSON request that uploads one client error log entry. ClientLogTask builds it with
 * itself as the source of the fields. buildBody copies those fields and device metadata into body,
 * applyParams adds JSON headers, and both timeouts are 3000 ms.
 */
package com.att.astb.lib.util;

import android.os.Build;
import android.text.TextUtils;

import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.Request2;

import java.util.HashMap;

import org.json.JSONObject;

public final class ClientLogRequest extends JsonRequest {
  public final ClientLogTask task;
  public final String appName;
  /**
   * buildBody writes into this same object, so a repeated call overwrites the same keys.
   */
  public JSONObject body = new JSONObject();

  @Override
  public final String buildBody() {
    // Any exception is swallowed. A null errorDescription, for example, stops the build at the
    // replaceAll step, and the body is still sent without errDesc and the device keys.
    try {
      JSONObject jsonObject = this.body;
      // A null or empty trId is replaced by a random string, so every entry has a trid.
      if (!TextUtils.isEmpty(this.task.trId)) {
        jsonObject.put("trid", this.task.trId);
      } else {
        jsonObject.put("trid", SystemUtil.generateRandomString());
      }
      if (!TextUtils.isEmpty(this.task.iamOn)) {
        jsonObject.put("iamOn", this.task.iamOn);
      }
      jsonObject.put("appName", this.appName);
      jsonObject.put("cat", this.task.category);
      jsonObject.put("eventID", this.task.eventId);
      jsonObject.put("usrName", this.task.userName);
      jsonObject.put("errCode", this.task.errorCode);
      // Strips braces and double quotes, turns commas into hyphens and drops newlines. For example
      // {"a":1,"b":2} becomes a:1-b:2.
      String errDesc = this.task.errorDescription;
      errDesc = errDesc.replaceAll("\\{", "");
      errDesc = errDesc.replaceAll("\\}", "");
      errDesc = errDesc.replaceAll("\"", "");
      errDesc = errDesc.replaceAll(",", "-");
      errDesc = errDesc.replaceAll("\n", "");
      jsonObject.put("errDesc", errDesc);
      jsonObject.put("device", Build.MANUFACTURER + " - " + Build.MODEL);
      jsonObject.put("deviceType", DeviceMetadataUtil.getDeviceType());
      jsonObject.put("deviceIdentifier", DeviceMetadataUtil.getDeviceIdentifier());
      jsonObject.put("deviceOS", "Android" + " - " + DeviceMetadataUtil.getOsVersion());
      jsonObject.put("mkSDKVersion", "1.0.086");
    } catch (Exception e) {
    }
    LogUtil.LogMe("CommonSaveClientLog: request body: " + this.body.toString());
    return this.body.toString();
  }

  @Override
  public final int getConnectTimeout() {
    return 3000;
  }

  @Override
  public final int getReadTimeout() {
    return 3000;
  }

  @Override
  public final void applyParams(HashMap params) {
    // Both keys declare JSON for the request and the response.
    params.put("Content-Type", "application/json");
    params.put("accept", "application/json");
  }

  public ClientLogRequest(ClientLogTask task, String url, ClientLogResponseListener clientLogResponseListener, ClientLogErrorListener clientLogErrorListener, Request2.RequestListener requestListener, String appName) {
    super(url, clientLogResponseListener, clientLogErrorListener, requestListener, (short) 2);
    this.task = task;
    this.appName = appName;
  }
}
