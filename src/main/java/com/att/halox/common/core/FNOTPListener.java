package com.att.halox.common.core;

import com.att.halox.common.beans.FNForgotPwdErrorResponseBean;

/**
 * Told the outcome of sending a FirstNet one-time password.
 */
public interface FNOTPListener {
    void onSuccess();
    void onFailed(FNForgotPwdErrorResponseBean error);
}
