/*
 * Selection request body. Each setSelectionCriteria call builds a new CursorRequest from the sort
 * criteria; until then the field is null, which Gson omits by default.
 */
package com.att.bl.requests;

import com.att.messages.models.CursorRequest;
import com.google.gson.annotations.SerializedName;

public final class SelectionCriteriaRequest {
    public final void setSelectionCriteria(String sortCriteria) {
        selectionCriteria = new CursorRequest(sortCriteria);
    }

    @SerializedName("selectionCriteria")
    private CursorRequest selectionCriteria;
}
