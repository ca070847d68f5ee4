/*
 * Plain mutable holder: each field starts at its Java default (0 or null) and is replaced only by
 * its setter, unchecked.
 */
package com.att.halox.HaloCHotUpdate.utils;

/**
 * One remote service entry and its friendly name.
 */
public class RemoteJsonServiceConfig {
    /**
     * Read and written through getID/setID, with ID in capitals, so callers must use that
     * spelling.
     */
    private int id;
    private String service;
    private String serviceFriendlyName;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getServiceFriendlyName() {
        return serviceFriendlyName;
    }

    public void setServiceFriendlyName(String serviceFriendlyName) {
        this.serviceFriendlyName = serviceFriendlyName;
    }
}
