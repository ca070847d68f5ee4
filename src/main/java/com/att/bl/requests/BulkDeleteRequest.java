/*
 * Bulk delete body: each delete call adds one resource URL to the ObjectsHolder serialized under
 * bulkDelete, so URLs build up on this instance.
 */
package com.att.bl.requests;

import com.att.messages.models.ObjectsHolder;
import com.google.gson.annotations.SerializedName;

public final class BulkDeleteRequest {
    public final void delete(String resourceUrl) {
        bulkDelete.addObject(resourceUrl);
    }

    @SerializedName("bulkDelete")
    private ObjectsHolder bulkDelete = new ObjectsHolder();
}
