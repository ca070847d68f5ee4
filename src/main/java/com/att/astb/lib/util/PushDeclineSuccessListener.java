/*
 * Parses the decline reply and reports it to the owning task's push listener, passing the raw body
 * in every case.
 */
package com.att.astb.lib.util;

import org.json.JSONObject;

public final class PushDeclineSuccessListener extends com.dalvarel.YesHttp.core.TextResponseHandler {
    public final PushDeclineTask declineTask;

    public PushDeclineSuccessListener(PushDeclineTask pushDeclineTask) {
        this.declineTask = pushDeclineTask;
    }

    public final void responseMe(String response) {
        try {
            LogUtil.LogMe("HaloCHttpProvider" + "pushDeclineRequest Response: " + response);
            JSONObject jsonObject = new JSONObject(response);
            // Only a status equal to success, ignoring case, calls onSuccess; a missing status,
            // any other value or a non-JSON body calls onFailed.
            String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
            if (status.equalsIgnoreCase("success")) {
                this.declineTask.pushListener.onSuccess(response, null, null);
            } else {
                this.declineTask.pushListener.onFailed(response, null, null);
            }
        } catch (Exception e) {
            this.declineTask.pushListener.onFailed(response, null, null);
        }
    }
}
