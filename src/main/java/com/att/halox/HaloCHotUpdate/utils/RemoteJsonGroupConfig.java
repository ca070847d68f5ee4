/*
 * Plain mutable holder: each field starts at its Java default (0 or null) and changes only through
 * its setter, with no validation.
 */
package com.att.halox.HaloCHotUpdate.utils;

/**
 * One remote group entry and its friendly name.
 */
public class RemoteJsonGroupConfig {
    /**
     * Read and written through getID/setID, with ID in capitals, not getId.
     */
    private int id;
    private String group;
    private String groupFriendlyName;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroupFriendlyName() {
        return groupFriendlyName;
    }

    public void setGroupFriendlyName(String groupFriendlyName) {
        this.groupFriendlyName = groupFriendlyName;
    }
}
