/*
 * Carries a single event message string, set at construction and read back.
 */
package com.att.astb.lib.ui;

class ErrorEventObject {
    private String eventMessage;

    public ErrorEventObject(String eventMessage) {
        this.eventMessage = eventMessage;
    }

    public String getEventMessage() {
        return eventMessage;
    }
}
