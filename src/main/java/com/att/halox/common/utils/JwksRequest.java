/*
 * Defines the GET request for the key set. Its header setup always asks for JSON, then lays the
 * task's optional extra headers on top.
 */
package com.att.halox.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import com.dalvarel.YesHttp.core.HttpMethod;
import com.dalvarel.YesHttp.core.StringRequest;
import com.dalvarel.YesHttp.core.Request2.RequestListener;

public final class JwksRequest extends StringRequest {
    public final JwksFetchTask task;

    public JwksRequest(JwksFetchTask jwksFetchTask, String url, JwksResponseListener jwksResponseListener, JwksErrorListener jwksErrorListener, RequestListener requestListener) {
        super(HttpMethod. GET, url, jwksResponseListener, jwksErrorListener, requestListener, (short) 2);
        this.task = jwksFetchTask;
    }

    @Override
    public final void applyParams(HashMap headers) {
        // Set first, so an Accept entry in the task's headers replaces it, because a later put
        // overwrites an earlier one.
        headers.put("Accept", "application/json");
        if (this.task.headers != null && !this.task.headers.isEmpty()) {
            Set keySet = this.task.headers.keySet();
            if (keySet != null && !keySet.isEmpty()) {
                Iterator it = keySet.iterator();
                while (it.hasNext()) {
                    // Keys and values are cast to String, so the extra-headers map must hold only
                    // strings or a ClassCastException is thrown.
                    String name = (String) it.next();
                    headers.put(name, (String) this.task.headers.get(name));
                }
            }
        }
    }
}
