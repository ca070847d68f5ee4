/*
 * Runs a deferred callback chosen by type: 0 passes data as a MigrationResponse to the
 * SeamlessMigrationResponse's onSuccess, and any other value signs out of the given Activity.
 */
package com.att.astb.lib.services

import android.app.Activity
import com.att.astb.lib.comm.util.beans.MigrationResponse
import com.att.astb.lib.comm.util.handler.SeamlessMigrationResponse
import com.att.utils.AppUtils
import kotlin.jvm.internal.Ref

class ServiceCallbackRunnable(
        val type: Int,
        val activity: Any,
        val data: Any
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val response = data as MigrationResponse
                (activity as SeamlessMigrationResponse).onSuccess(response)
            }
            else -> {
                // The BooleanRef's element is read only when run executes, so a change made to the
                // ref after construction is what signOut receives.
                AppUtils.signOut(
                        activity as Activity,
                        false,
                        (data as Ref.BooleanRef).element
                )
            }
        }


    }
}
