/*
 * Turns a text HTTP response into objects and reports the outcome to a UniversalCallBack.
 * Subclasses name two classes. responseMe creates one instance of each, fills both from the same
 * JSON object with DroidJsonHandler.ReadJson and passes the success instance to onSuccess. Empty
 * text, a JSON error reply, and parse or reflection failures go to OnFailed instead, and each of
 * these ends the method early.
 */
package com.att.halox.common.core;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.utils.MyError;
import com.dorrira.MyDroidLib.util.json.DroidJsonHandler;
import com.dalvarel.YesHttp.core.TextResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ObjectResponse  extends TextResponseHandler {
    /**
     * May be null; every callback call below is guarded, so with no callback, failures are dropped
     * silently.
     */
    private final UniversalCallBack callBack;

    public ObjectResponse(UniversalCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void responseMe(String responseContent) {
        // Declared outside the try so the outer catch blocks can attach it to the error; it is
        // still null if creating the success instance failed.
        Object instanceFailed = null;
        try {
            HaloXCommonCore.yeslog.logInfo("the requestPOST TextBaseResponseListener.responseMe:" + responseContent);
            if (responseContent == null || "".equals(responseContent)) {
                if (callBack != null)
                    callBack.OnFailed(new MyError("loginErrorA", "login resposne is null!", null));
                return;
            }
            Class successClass = getOnSuccessInstance();
            Class failedClass = getOnFailedInstance();
            Object instanceSuccess = null;
            // This IllegalArgumentException is not caught by any catch block below, so it
            // propagates to whoever called responseMe.
            if (successClass == null || failedClass == null) {
                throw new IllegalArgumentException("class is "
                        + " null in ObjectResponse");
            }
            // newInstance needs an accessible no-argument constructor; otherwise it throws
            // IllegalAccessException or InstantiationException, which the outer catch blocks
            // handle.
            instanceSuccess = successClass.newInstance();
            instanceFailed = failedClass.newInstance();
            if (instanceSuccess == null && instanceFailed == null) {
                HaloXCommonCore.yeslog.logInfo("no call back ,both instanceSuccess and instanceFailed are null!");
                return;
            }

            JSONObject jo = null;
            try
            {
                jo = new JSONObject(responseContent);
                if(callBack!=null)
                {
                    // An error body such as {"error":"invalid_grant","error_description":"bad
                    // pin"} becomes OnFailed with "bad pin" as the first MyError argument and the
                    // full response text as the second. The check runs only when a callback
                    // exists; without one, parsing continues into the instances.
                    if(jo.has("error_description") && jo.has("error"))
                    {
                        callBack.OnFailed(new MyError(jo.get("error_description").toString(), responseContent, null));
                        return;
                    }
                }
            }
            catch (JSONException e) {
                if (callBack != null)
                    callBack.OnFailed(new MyError("JSONException", e.getMessage(), null));
                return;
            }
            try {
                if (instanceSuccess != null) {
                    // Both instances are filled from the same parsed object, whether or not the
                    // reply is an error.
                    DroidJsonHandler.ReadJson(instanceSuccess, jo, HaloXCommonCore.logProvider);
                }
                if (instanceFailed != null) {
                    DroidJsonHandler.ReadJson(instanceFailed, jo, HaloXCommonCore.logProvider);
                }
            } catch (JSONException e) {
                if (callBack != null)
                    callBack.OnFailed(new MyError("JSONException", e.getMessage(), null));
                return;
            } catch (IllegalArgumentException e) {
                HaloXCommonCore.yeslog.logError("IllegalArgumentException:" + e.getMessage());
                if (callBack != null)
                    callBack.OnFailed(new MyError("IllegalArgumentException", "login resposne is invalid IllegalArgumentException!" + e.getMessage(), null));
                return;
            } catch (IllegalAccessException e) {
                HaloXCommonCore.yeslog.logError("IllegalAccessException:" + e.getMessage());
                if (callBack != null)
                    callBack.OnFailed(new MyError("IllegalArgumentException", "login resposne is invalid IllegalAccessException!" + e.getMessage(), null));
                return;
            }
            // The failed instance is not passed on here; it only reaches a callback through the
            // outer catch blocks.
            if (callBack != null)
                callBack.onSuccess(instanceSuccess);

        } catch (IllegalAccessException e) {
            if (callBack != null)
                callBack.OnFailed(new MyError("JSONException", e.getMessage(), instanceFailed, null));
            return;
        } catch (InstantiationException e) {
            if (callBack != null)
                callBack.OnFailed(new MyError("JSONException", e.getMessage(), instanceFailed, null));
            return;
        }

    }

    abstract public Class getOnSuccessInstance();

    abstract public Class getOnFailedInstance();

}
