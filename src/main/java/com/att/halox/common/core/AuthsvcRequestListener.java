package com.att.halox.common.core;

import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;

/**
 * Told the outcome of an authsvc request.
 */
public interface AuthsvcRequestListener {
    void onSuccess(AuthsvcResponse response);
    void onFailed(AuthsvcError error);
}
