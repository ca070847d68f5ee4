package com.att.halox.common.core;

import com.att.halox.common.beans.SnapApiResponseBean;

/**
 * An authsvc listener that also takes the raw SNAP reply (MK_HALOE).
 */
public interface SnapRequestListener {
    void onSuccess(SnapApiResponseBean response);
}
