package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;

import a_vcard.android.syncml.pim.vcard.LogUtils;

import com.dalvarel.YesHttp.core.TextResponseHandler;

public final class RevokeResponseListener extends TextResponseHandler {
    public RevokeResponseListener() {
    }

    @Override
    public final void responseMe(String response) {
        LogUtils.logWithPrefix("the response in Logout>>>:", response, HaloXCommonCore.yeslog);
    }
}
