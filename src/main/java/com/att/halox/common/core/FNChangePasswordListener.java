package com.att.halox.common.core;

import com.att.halox.common.beans.FNChangePasswordErrorResponseBean;

/**
 * Told the outcome of a FirstNet password change.
 */
public interface FNChangePasswordListener {
    void onSuccess();
    void onFailed(FNChangePasswordErrorResponseBean error);
}
