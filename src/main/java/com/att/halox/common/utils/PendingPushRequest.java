/*
 * Builds the GET request for pending push data. applyParams puts the JSON content type, accept and
 * bearer authorization entries, then copies every queryParams entry into the same map. A query key
 * that equals one of those names therefore replaces that entry.
 */
package com.att.halox.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PendingPushRequest extends com.dalvarel.YesHttp.core.StringRequest {

	public final String accessToken;
	/**
	 * This is a raw Map, and its keys and values are cast to String in applyParams, so a
	 * non-String entry throws ClassCastException.
	 */
	public final Map queryParams;
	
	public PendingPushRequest(String endpoint, PendingPushResponseHandler responseHandler, DispatchingCallback errorHandler,
			com.dalvarel.YesHttp.core.Request2.RequestListener httpRequestListener, String accessToken, Map queryParams) {
		super(com.dalvarel.YesHttp.core.HttpMethod.GET, endpoint, responseHandler, errorHandler,
				httpRequestListener, (short) 2);
		this.accessToken = accessToken;
		this.queryParams = queryParams;
	}

	// request headers
	@Override
	public final void applyParams(HashMap urlParams) {
		urlParams.put("Content-Type", "application/json");
		urlParams.put("accept", "application/json");		
		// A null token is concatenated as text, giving "bearer null".
		urlParams.put("Authorization", "bearer "+ accessToken);
		
		if ((queryParams != null) && (!queryParams.isEmpty())) {
			Set dataEntries = queryParams.keySet();
			if ((dataEntries != null) && (!dataEntries.isEmpty())) {
				Iterator dataIterator = dataEntries.iterator();
				while (dataIterator.hasNext()) {
					String dataKey = (String) dataIterator.next();
					urlParams.put(dataKey, (String)queryParams.get(dataKey));
				}
			}
		}
	}
}
