package com.att.halox.common.jwt;

import com.att.halox.common.utils.MyError;

/**
 * Told that a check of an ID token passed, or why it failed.
 */
public interface HaloJwtVerificationListener {
    void onSuccess(boolean valid);

    void onFailure(MyError error);
}
