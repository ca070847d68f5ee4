package com.att.astb.lib.comm.util.handler;

import com.att.astb.lib.comm.util.beans.MigrationResponse;
import com.att.astb.lib.exceptions.SDKError;

/**
 * Receives the outcome of a token migration from one client ID to another.
 */
public interface SeamlessMigrationResponse {
    void onSuccess(MigrationResponse migrationResponse);

    void onFailure(SDKError error);
}
