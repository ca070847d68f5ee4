/*
 * Text response handler that only writes the received response body to the debug log and does
 * nothing else with it.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

public final class RequestGetLogListener extends com.dalvarel.YesHttp.core.TextResponseHandler {

        @Override
        public final void responseMe(String response) {
            HaloXCommonCore.yeslog.logDebug("the requestGet TextBaseResponseListener.responseMe:" + response);

        }
}
