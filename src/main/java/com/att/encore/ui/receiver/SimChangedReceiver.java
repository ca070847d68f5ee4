package com.att.encore.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.att.logger.Log;
import com.att.uinbox.metaswitch.HTTPRequestHandler;

/**
 *
 * Class that notifies when state of SIM card changed
 * @see BroadcastReceiver
 */

public class SimChangedReceiver extends BroadcastReceiver {


    /**
     * Method onReceive.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs for every SIM state broadcast whatever the new state; the intent is not read before
        // the cached header info is reset.
        Log.v("SimChangedReceiver", "--> SIM state changed <--");

        //remove all cached info from Headers
        HTTPRequestHandler.resetInfoHeaders();

    }
}
