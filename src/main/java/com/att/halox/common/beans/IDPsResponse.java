package com.att.halox.common.beans;

import java.util.List;

/**
 * Told the FirstNet identity providers (FN_IDPsItem), or the errors (MyError) that stopped the list.
 */
public interface IDPsResponse {
    void onIDPsResponse(List idps);

    void onIDPsError(List errors);
}
