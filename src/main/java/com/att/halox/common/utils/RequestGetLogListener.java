package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

/**
 * Only logs the response text and notifies nobody.
 */
public final class RequestGetLogListener extends com.dalvarel.YesHttp.core.l {

        @Override
        public final void responseMe(String response) {
            HaloXCommonCore.yeslog.c("the requestGet TextBaseResponseListener.responseMe:" + response);

        }
}
