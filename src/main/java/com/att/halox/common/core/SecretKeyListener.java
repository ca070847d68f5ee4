package com.att.halox.common.core;

import com.att.halox.common.beans.SecretKeyResponseBean;

/**
 * Told the secret key, or what stopped it.
 */
public interface SecretKeyListener {
    void onSuccess(SecretKeyResponseBean response);
    void onFailure(Object error);
}
