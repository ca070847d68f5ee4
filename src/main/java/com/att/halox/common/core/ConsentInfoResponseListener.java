package com.att.halox.common.core;

import com.att.halox.common.beans.ConsentCheckResponse;

/**
 * Told the consent check result, or its error.
 */
public interface ConsentInfoResponseListener {
    void onSuccess(ConsentCheckResponse response);
    void onFailed(String error);
}
