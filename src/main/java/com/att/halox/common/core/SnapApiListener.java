package com.att.halox.common.core;

import com.att.halox.common.beans.SnapApiResponseBean;

/**
 * Told the SNAP API reply, or its error.
 */
public interface SnapApiListener {
    void onSuccess(SnapApiResponseBean response);
    void onFailure(Object error);
}
