package com.att.halox.common.core;

import com.att.halox.common.beans.VerifiIdentityError;
import com.att.halox.common.beans.VerifiIdentityResponse;

/**
 * Told the identity verification result, or its error.
 */
public interface VerifiIdentityListener {
    void onResponse(VerifiIdentityResponse response);
    void onError(VerifiIdentityError error);
}
