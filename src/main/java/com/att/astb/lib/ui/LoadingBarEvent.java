/*
 * Marker event class with no fields or state to carry.
 */
package com.att.astb.lib.ui;

class LoadingBarEvent {
    public LoadingBarEvent() {}
}
