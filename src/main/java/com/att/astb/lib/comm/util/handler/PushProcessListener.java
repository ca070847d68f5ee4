/*
 * Callback with two outcomes: onSuccess receives a result string and onFailed any failure object,
 * both with the push type and action.
 */
package com.att.astb.lib.comm.util.handler;

import com.att.astb.lib.constants.HaloCPushAction;
import com.att.astb.lib.constants.HaloCPushType;

public interface PushProcessListener {
    void onSuccess(String success, HaloCPushType requestType,HaloCPushAction pushAction);

    void onFailed(Object failure, HaloCPushType requestType,HaloCPushAction pushAction);
}
