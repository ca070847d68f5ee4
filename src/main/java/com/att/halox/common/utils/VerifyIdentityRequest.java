/*
 * Sends the verify-identity POST for a VerifyIdentityTask, and the handlers passed in deal with
 * success and error. The body is read from the task's request bean when preparePost runs. The
 * bean's user id, notification flow, method and value map to the keys userid, notification_flow,
 * notification_method and notification_value.
 */
package com.att.halox.common.utils;

import java.util.HashMap;

public final class VerifyIdentityRequest extends com.dalvarel.YesHttp.core.StringRequest {

	private final VerifyIdentityTask task;

	public VerifyIdentityRequest(VerifyIdentityTask verifyIdentityTask,
			String endpoint, VerifyIdentityResponseHandler handler, VerifyIdentityErrorHandler errorHandler,
			com.dalvarel.YesHttp.core.Request2.RequestListener reqListener) {	
		super(com.dalvarel.YesHttp.core.HttpMethod.POST, endpoint, handler, errorHandler, reqListener, (short) 2);
		this.task = verifyIdentityTask;
	}

	// POST parameters
	@Override
	public final void preparePost(HashMap postParams) {
		// Each field is added only when TextUtils2.isEmpty returns false for it, so the body
		// carries anywhere from none to all four keys.
		if (!com.dalvarel.itool.TextUtils2.isEmpty(task.requestBean.getUserid_ccid_GUID())) {
			// For example, a bean with only user id "u1" and method "sms" set gives {userid=u1,
			// notification_method=sms}.
			postParams.put("userid",task.requestBean.getUserid_ccid_GUID());
		}
		
		if (!com.dalvarel.itool.TextUtils2.isEmpty(task.requestBean.getNotification_flow())) {
			postParams.put("notification_flow",task.requestBean.getNotification_flow());
		}
		
		if (!com.dalvarel.itool.TextUtils2.isEmpty(task.requestBean.getNotification_method())) {
			postParams.put("notification_method",task.requestBean.getNotification_method());
		}
		
		if (!com.dalvarel.itool.TextUtils2.isEmpty(task.requestBean.getNotification_value())) {
			postParams.put("notification_value",task.requestBean.getNotification_value());
		}
	}

}
