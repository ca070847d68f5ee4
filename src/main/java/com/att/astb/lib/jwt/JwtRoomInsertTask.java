package com.att.astb.lib.jwt;

import android.content.Intent;
import android.os.Handler;

import com.att.astb.lib.room.JsonWebKeyDao;
import com.att.astb.lib.room.JsonWebKeySet;
import com.att.bl.managers.syncmanager.SyncManagerRefresh;

/**
 * A {@link Runnable} for single execution with external objects as dependencies
 * used for:
 * - Inserting a new Json Web Key Set into Room DB
 * - Scheduling a delayed sync refresh
 */
public final class JwtRoomInsertTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object argument;

    /**
     * @param taskType selects the task to run
     * @param target object the task works on
     * @param argument value handed to the target
     */
    public JwtRoomInsertTask(int taskType,
                      Object target,
                      Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                JsonWebKeyDao jsonWebKeyDao = (JsonWebKeyDao) target;
                JsonWebKeySet jsonWebKeySet = (JsonWebKeySet) argument;
                jsonWebKeyDao.insert(jsonWebKeySet);
                break;
            }
            default:
                SyncManagerRefresh syncManagerRefresh = ((SyncManagerRefresh) target);
                Intent intent = (Intent) argument;

                try {
                    Handler handler = new Handler();
                    // The refresh request is sent to the service again after 7 s.
                    handler.postDelayed(() -> syncManagerRefresh.startService(intent), 7000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
