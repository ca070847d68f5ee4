package com.att.astb.lib.authentication;

import android.content.Context;

import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.constants.AuthenticationMethod;

/**
 * Receives the result of one authentication screen (login, SSO, device authentication).
 */
public interface AuthCallback {
    void onSuccess(Token token, Context context);

    void onFailed(Object exception, AuthenticationMethod authenticationMethod);
}
