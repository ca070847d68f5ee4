/*
 * Packs an analytics event into one JSON object, logs it, and submits an SsafAnalyticsTask through
 * TaskSubmitter with the endpoint URL from EndpointsManager. Failures while getting the URL or
 * submitting are logged and swallowed, but a JSONException from building the object reaches the
 * caller. copyExtraFields is a separate instance step that merges extraFields into a given object;
 * sendAnalytics does not call it.
 */
package com.att.astb.lib.ssaf;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SsafAnalyticsTask;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;
import com.dalvarel.MyConveyor.util.TaskSubmitter;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracking related methods are available in this class
 *
 */
public final class AnalyticsSender {
    public JSONObject extraFields = null;

    /**
     * Sends Analytics data to SSAF
     */

    public static void sendAnalytics(String evtAction, String evtCode,
                                     JSONObject evtDetails, JSONObject allIds, JSONObject time) throws JSONException {
        // With org.json, putting a null value removes the key, so a null argument is simply left
        // out of the payload.
        JSONObject jsonfields = new JSONObject();
        jsonfields.put("evtAction", evtAction);
        jsonfields.put("evtCode", evtCode);
        jsonfields.put("evtDetails", evtDetails);
        jsonfields.put("allids", allIds);
        jsonfields.put("time", time);

        String finaljsonfields = jsonfields.toString();
        LogUtil.LogMe("SSAF - " + "Final Tracking JSON data to SSAF: " + finaljsonfields);
        sendSSAFAnalyticsRequest(finaljsonfields);

    }

    /**
     * Method that copy extra fields
     */

    public final void copyExtraFields(JSONObject jsonfields) throws JSONException {
        if (extraFields != null && extraFields.length() > 0) {
            // Keys from extraFields overwrite keys of the same name already in jsonfields; a null
            // or empty extraFields copies nothing.
            for (Iterator<?> i = extraFields.keys(); i.hasNext(); ) {
                String currentKey = (String) i.next();
                jsonfields.put(currentKey, extraFields.getString(currentKey));
            }
        }
    }

    private static void sendSSAFAnalyticsRequest(String finaljsonfields) {
        LogUtil.LogMe("SSAF - sendSSAFAnalyticsRequest");
        try {
            String applicationTrackId = EndpointsManager.getRequestUrlForSSAFControllerData(SdkLoginInitializer.appContext);
            TaskSubmitter.submit(new SsafAnalyticsTask(applicationTrackId, finaljsonfields));
        } catch (Exception ex) {
            LogUtil.LogMe(new StringBuilder("SSAF - sendSSAFAnalyticsRequest Failed - ").append(ex.getMessage()).toString());
        }
    }
}
