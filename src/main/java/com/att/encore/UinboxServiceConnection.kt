/*
 * Receives the bound UinboxService, publishes it in EncoreApplication.uinboxService and hands it
 * to callbacks queued while it was unavailable. The reference is cleared again on disconnect.
 */
package com.att.encore

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.att.bl.managers.syncmanager.UinboxService

class UinboxServiceConnection : ServiceConnection {

    override fun onServiceConnected(className: ComponentName?, iBinder: IBinder?) {
        try {
            val binder = iBinder as UinboxService.LocalBinder
            val service = binder.service

            EncoreApplication.uinboxService = service

            // Draining from the last index means removeAt never shifts an unvisited entry.
            // Callbacks therefore run in reverse order of queueing, and an exception stops the
            // drain with the rest still queued.
            var i = EncoreApplication.pendingServiceCallbacks.size
            while (--i >= 0) {
                val callback = EncoreApplication.pendingServiceCallbacks.removeAt(i)
                callback.onServiceReady(service)
            }
        } catch (error: Exception) {
            // do nothing;
        }

    }

    /**
     * Only the reference is cleared; callbacks queued from now on wait for a later
     * onServiceConnected.
     */
    override fun onServiceDisconnected(className: ComponentName?) {
        EncoreApplication.uinboxService = null
    }

}
