/*
 * A callback interface that receives a UinboxService through onServiceReady.
 */
package com.att.bl.managers.syncmanager;

public interface UinboxServiceCallback {

    void onServiceReady(UinboxService service);
}
