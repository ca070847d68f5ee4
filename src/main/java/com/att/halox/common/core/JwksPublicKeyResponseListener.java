/*
 * Receives either the JWKS public-key response text or the HTTP failure.
 */
package com.att.halox.common.core;

import com.dalvarel.YesHttp.core.HttpRequestException;

public interface JwksPublicKeyResponseListener {

    void onSuccess(String response);

    void onFailed(HttpRequestException msg);
}
