/*
 * Wraps the JSON array under the key flag as a list of strings; the list stays null when the key
 * is absent.
 */
package com.att.bl.models.fcmResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Flags {
    public final List<String> getFlags() {
        return flags;
    }

    @SerializedName("flag")
    private List<String> flags;
}
