package com.att.astb.lib.login;

import android.os.Handler;


import com.att.astb.lib.comm.util.beans.MigrationResponse;
import com.att.astb.lib.comm.util.handler.SeamlessMigrationResponse;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.util.VariableKeeper;

/**
 * This class is responsible for forwarding success or failure responses
 * to a specified SeamlessMigrationResponse listener.
 * After handling the response, it resets the state of the ongoing migration process.
 */
public final class MigrationResponseRelay implements SeamlessMigrationResponse {
    public final Handler handler;

    public final SeamlessMigrationResponse response;

    /**
     * Constructs a MigrationResponseRelay.
     *
     * @param handler  The handler for posting response tasks on the main thread.
     * @param response The listener for seamless migration response events.
     */
    public MigrationResponseRelay(Handler handler, SeamlessMigrationResponse response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void onFailure(SDKError error) {
        // Cleared on the calling thread before the listener is posted, so a new migration may
        // start as soon as any result arrives.
        VariableKeeper.isMigrationInProgress = false;
        handler.post(() -> response.onFailure(error));
    }

    @Override
    public void onSuccess(MigrationResponse migrationResponse) {
        // Same as onFailure: the flag is cleared before the success is posted.
        VariableKeeper.isMigrationInProgress = false;
        handler.post(new ContactDeletedNotifier(1, response, migrationResponse));
    }

}
