/*
 * Only logs the raw text of an update-PIN response; UpdatePinTask2 decides the outcome from the
 * status code instead.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.dalvarel.YesHttp.core.TextResponseHandler;

public final  class UpdatePinResponseHandler extends TextResponseHandler  {

    @Override
    public final void responseMe(String response) {
        HaloXCommonCore.yeslog.logInfo("the response in UpdatePin>>>:"+response);
    }

}
