package com.att.halox.common.core;

/**
 * Told the approval status of a self-approval push, or its error.
 */
public interface SelfApprovalPollingListener {
    void onSuccess(String approvalStatus);
    void onFailure(String error);
}
