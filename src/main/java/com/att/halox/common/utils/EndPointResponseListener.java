/*
 * Copies a non-null plugin response into the global endpoint holder through
 * EndPointObject2BeanCopy; a null response leaves the holder unchanged.
 */
package com.att.halox.common.utils;

import com.dalvarel.IProtocol.bridge.ResponseListener;

public final class EndPointResponseListener implements ResponseListener {
    @Override
    public final void onResponse(Object response) {
        if(response!=null) EndPointObject2BeanCopy.Object2BeanCopy(response,GlobalUniqueEndpointsHolder.getEndpointHolder());
    }
}
