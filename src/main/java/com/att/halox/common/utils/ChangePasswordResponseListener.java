package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import org.json.JSONException;
import org.json.JSONObject;

final class ChangePasswordResponseListener extends com.dalvarel.YesHttp.core.TextResponseHandler
{
	private final ChangePasswordTask task;
	   	ChangePasswordResponseListener(ChangePasswordTask task) {
    	super();
        this.task =task;
    }
    
	//SuccessListener
	@Override
	public void responseMe(String s) {
		HaloXCommonCore.yeslog.logDebug("ChangePasswordMKHaloE.responseMe:"+s);
		try{
			JSONObject response = new JSONObject(s);
			String status = response.getString("status");
			// The match is case-insensitive. Any other status, or a null listener, calls no listener
			// method here, and a missing status or bad JSON is only logged.
			if(status.toLowerCase().equals("success") && null != task.listener){
				task.listener.onSuccess(status);
			}
			
		}catch(JSONException e){
			HaloXCommonCore.yeslog.logDebug("ChangePasswordMKHaloE caught JSONException : " + e.getMessage());
		}
	}
	
}
