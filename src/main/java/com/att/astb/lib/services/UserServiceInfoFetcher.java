package com.att.astb.lib.services;

import android.os.Handler;
import android.os.Looper;

import com.att.astb.lib.comm.util.beans.userLogonInfo;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Fetches UserServiceInfo based on certain input conditions.
 */
public final class UserServiceInfoFetcher {

    /**
     * Fetches UserServiceInfo based on certain input conditions.
     *
     * @param userInfoList   List of user information
     * @param skipTokenSave  Flag indicating whether to skip token saving
     * @param skipSavedIds   Flag indicating whether to skip saved IDs
     * @param callback       Callback interface for user service info
     */
    public static void fetchUserServiceInfo(
            final List<userLogonInfo> userInfoList,
            boolean skipTokenSave,
            boolean skipSavedIds,
            final UserServiceInfoCallback callback) {

        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new UserServiceInfoTask(skipSavedIds, userInfoList, skipTokenSave, handler, callback));
    }

    /**
     * Callback interface for handling user service info responses.
     */
    public interface UserServiceInfoCallback {

        /**
         * Callback method invoked upon receiving user service info.
         *
         * @param userInfoList   List of user information
         * @param serviceHeader  Service header received from the server
         */
        void onResponse(List<userLogonInfo> userInfoList, String serviceHeader);
    }

}
