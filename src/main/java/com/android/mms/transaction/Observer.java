package com.android.mms.transaction;

/**
 * Told when an Observable it is attached to changes, e.g. when a transaction ends.
 */
public interface Observer {
    void update(Observable observable);
}
