/*
 * Forwards the untyped success and failure callbacks to an AccessTokenResponse, casting the
 * success object to AuthsvcResponse and the failure object to MyError; with a null target both
 * calls do nothing.
 */
package com.att.astb.lib.util;

import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.core.UniversalCallBack;
import com.att.halox.common.oauth.AccessTokenResponse;
import com.att.halox.common.utils.MyError;

public final class TokenCallbackAdapter implements UniversalCallBack {

    public final AccessTokenResponse tokenResponse;

    public TokenCallbackAdapter(AccessTokenResponse tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    /**
     * An argument that is not an AuthsvcResponse throws ClassCastException before the target is
     * reached.
     */
    @Override
    public final void onSuccess(Object successhRet){
        if(tokenResponse != null)
            tokenResponse.onTokenSuccess((AuthsvcResponse)successhRet);
    }

    @Override
    public final void OnFailed(Object failedhRet){
        if(tokenResponse != null)
            tokenResponse.onTokenFailed((MyError)failedhRet);
    }
}
