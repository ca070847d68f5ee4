/*
 * POST to the logout endpoint. It authenticates with the task's access token as a Bearer header,
 * followed by any extra headers from the task.
 */
package com.att.halox.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import com.dalvarel.YesHttp.core.HttpMethod;
import com.dalvarel.YesHttp.core.StringRequest;
import com.dalvarel.YesHttp.core.Request2.RequestListener;

public final class LogoutRequest extends StringRequest {
    public final LogoutTask task;

    public LogoutRequest(LogoutTask logoutTask, String URL, LogoutResponseListener listener, LogoutErrorListener errListener, RequestListener requestListener) {
        super(HttpMethod. POST, URL, listener, errListener, requestListener, (short) 2);
        this.task = logoutTask;
    }

    @Override
    public final void applyParams(HashMap headers) {
        // Put before the extra headers, so an Authorization entry in the task's map replaces this
        // value. A null token becomes the text "Bearer null" through string concatenation.
        headers.put("Authorization", "Bearer " + this.task.accessToken);
        if (this.task.headers != null && !this.task.headers.isEmpty()) {
            Set keySet = this.task.headers.keySet();
            if (keySet != null && !keySet.isEmpty()) {
                Iterator it = keySet.iterator();
                while (it.hasNext()) {
                    String name = (String) it.next();
                    headers.put(name, (String) this.task.headers.get(name));
                }
            }
        }
    }
}
