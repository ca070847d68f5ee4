/*
 * A POST request whose headers come from a PushDataBean: a form-urlencoded content type, a bearer
 * access token and a user agent. preparePost adds no parameters. applyParams dereferences
 * pushData, so it must be non-null.
 */
package com.att.halox.common.utils;

import com.att.astb.lib.login.DeviceInfoCallback;
import com.att.halox.common.beans.PushDataBean;

import java.util.HashMap;

public final class PushDataRequest extends com.dalvarel.YesHttp.core.StringRequest {
	public final PushDataBean pushData;

	public PushDataRequest(String endpoint, PushAckResponseHandler responseHandler,
			DeviceInfoCallback errorHandler, com.dalvarel.YesHttp.core.Request2.RequestListener httpRequestListener, PushDataBean pushData) {
		super(com.dalvarel.YesHttp.core.HttpMethod.POST, endpoint, responseHandler, errorHandler,
				httpRequestListener, (short) 2);
		this.pushData = pushData;
	}

	// POST parameters
	@Override
	public final void preparePost(HashMap postParams) {
	}

	// request headers
	@Override
	public final void applyParams(HashMap urlParams) {
		urlParams.put("Content-Type", "application/x-www-form-urlencoded");
		urlParams.put("Authorization", "bearer "+ pushData.getAccess_token());
		urlParams.put("User-Agent", pushData.getUserAgent());
	}
}
