/*
 * Turns a failed change-password call into one onFailure report. onError reads the exception
 * message as JSON. A FAILED status yields a bean built from requestError's code and message.
 * Unparseable text yields FAILED with the parse message, and any other status yields FAILED with
 * the whole JSON text. Each report is skipped when the task has no listener.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.MKeChangePasswordResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

final class ChangePasswordErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler
{
    private final ChangePasswordTask task;
	   	ChangePasswordErrorListener(ChangePasswordTask task) {
        this.task =task;
    }

    @Override
    public void onError(com.dalvarel.YesHttp.core.HttpRequestException e) {
        HaloXCommonCore.yeslog.logDebug("ChangePasswordMKHaloE.onErrorResponse:"+e.getMessage());
        
        JSONObject errorResponse;
        try{
        	// Text that is not a JSON object throws JSONException and lands in the catch, and so
        	// does a missing status key.
        	errorResponse = new JSONObject(e.getMessage());
        	String status = errorResponse.getString("status");
        	// The match is exact and case-sensitive. A missing requestError, code or message
        	// throws into the catch below. After this report, the method returns.
        	if (status.equals("FAILED")) {
        		JSONObject requestEType = errorResponse.getJSONObject("requestError");
        		String code = requestEType.getString("code");
        		String message = requestEType.getString("message");
                if (null != task.listener) {
                    task.listener.onFailure(new MKeChangePasswordResponseBean(status,code,message));
                }
                return;
            }
        }catch(JSONException je){
        	// Parse failures are logged through logProvider rather than yeslog, and the report
        	// then carries a null code.
        	HaloXCommonCore.logProvider.e(ChangePasswordErrorListener.class.getSimpleName(), "JSONException:"+je.getMessage());
        	if (null != task.listener) {
                task.listener.onFailure(new MKeChangePasswordResponseBean("FAILED",null,je.getMessage()));
            }
        	
        	return;
        }
        
        // Every message that parses reaches this point, unless its status is FAILED.
        if (null != task.listener) {
            task.listener.onFailure(new MKeChangePasswordResponseBean("FAILED",null,errorResponse.toString()));
        }
    }
	
}
