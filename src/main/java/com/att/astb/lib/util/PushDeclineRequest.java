/*
 * Sends the decline call as a plain GET to the given URL; applyParams is empty, so this request
 * adds no headers of its own.
 */
package com.att.astb.lib.util;

import java.util.HashMap;

public final class PushDeclineRequest extends com.dalvarel.YesHttp.core.StringRequest {
    public PushDeclineRequest(String url, PushDeclineSuccessListener successListener, PushDeclineErrorListener errorListener, com.dalvarel.YesHttp.core.Request2.RequestListener requestLog) {
        super(com.dalvarel.YesHttp.core.HttpMethod.GET, url, successListener, errorListener, requestLog, (short) 2);
    }

    @Override
    public final void applyParams(HashMap hashMap) {
    }
}
