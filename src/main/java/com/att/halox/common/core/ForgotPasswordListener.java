package com.att.halox.common.core;

import com.att.halox.common.beans.FNForgotPwdErrorResponseBean;

/**
 * Told the outcome of a FirstNet forgotten-password change.
 */
public interface ForgotPasswordListener {
    void onSuccess();
    void onFailed(FNForgotPwdErrorResponseBean error);
}
