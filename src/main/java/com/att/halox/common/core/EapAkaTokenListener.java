package com.att.halox.common.core;

import com.att.halox.common.beans.EapAkaError;
import com.att.halox.common.beans.EapAkaToken;

/**
 * Told the EAP-AKA token, or the error that stopped it.
 */
public interface EapAkaTokenListener {
    void onSuccess(EapAkaToken token);
    void onFailed(EapAkaError error);
}
