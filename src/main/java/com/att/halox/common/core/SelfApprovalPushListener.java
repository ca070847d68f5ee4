package com.att.halox.common.core;

import com.att.halox.common.beans.SelfApprovalResponseBean;

/**
 * Told the reply of a self-approval push, or its error.
 */
public interface SelfApprovalPushListener {
    void onSuccess(SelfApprovalResponseBean response);
    void onFailure(String error);
}
