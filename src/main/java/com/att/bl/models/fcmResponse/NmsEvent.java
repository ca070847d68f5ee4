/*
 * One event inside a notification, holding a changed, deleted or expired object under separate
 * keys. Fields whose key is missing from the JSON stay null, so a null getter result shows which
 * kinds the event did not carry.
 */
package com.att.bl.models.fcmResponse;

import com.google.gson.annotations.SerializedName;

public final class NmsEvent {
    public final ChangedObject getChangedObject() {
        return changedObject;
    }

    public final DeletedObject getDeletedObject() {
        return deletedObject;
    }

    @SerializedName("changedObject")
    private ChangedObject changedObject;
    @SerializedName("deletedObject")
    private DeletedObject deletedObject;
    @SerializedName("expiredObject")
    private ExpiredObject expiredObject;
}
