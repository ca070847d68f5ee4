/*
 * Bulk update body wrapping one BulkUpdate under the key bulkUpdate. add appends resource URLs,
 * remove passes a flag to setOperation and reset calls resetFlags. The getter exposes that same
 * BulkUpdate instance.
 */
package com.att.bl.requests;

import com.att.messages.models.BulkUpdate;
import com.google.gson.annotations.SerializedName;

public final class BulkUpdateRequest {
    public final void reset() {
        bulkUpdate.resetFlags();
    }

    public final void add(String resourceUrl) {
        bulkUpdate.addObject(resourceUrl);
    }

    public final void remove(String flag) {
        bulkUpdate.setOperation(flag);
    }

    public final BulkUpdate getBulkUpdate() {
        return bulkUpdate;
    }

    @SerializedName("bulkUpdate")
    private BulkUpdate bulkUpdate = new BulkUpdate();
}
