/*
 * Delivers a user list to a callback when run, and the constructor used fixes the variant. The
 * first constructor gives variant 0, which strips sensitive data through the callback's
 * AuthnContext before handing the list to a FetchListOfUsersListener. The second gives variant 1,
 * which passes the list and a service header straight to the callback.
 */
package com.att.astb.lib.login;

import com.att.astb.lib.services.UserServiceInfoFetcher;

import java.util.List;

public final class UserListResponseTask implements Runnable {
    public final int variant;
    public final UserServiceInfoFetcher.UserServiceInfoCallback callback;
    public final Object argument;
    public final List users;

    public UserListResponseTask(AuthnContext.UserInfoCallback userInfoCallback, FetchListOfUsersListener fetchListOfUsersListener, List users) {
        this.variant = 0;
        // This assignment compiles only because AuthnContext.UserInfoCallback is a
        // UserServiceInfoCallback, and run casts the field back to that type in variant 0.
        this.callback = userInfoCallback;
        this.argument = fetchListOfUsersListener;
        this.users = users;
    }

    public UserListResponseTask(UserServiceInfoFetcher.UserServiceInfoCallback userServiceInfoCallback, List users, String serviceHeader) {
        this.variant = 1;
        this.callback = userServiceInfoCallback;
        this.users = users;
        this.argument = serviceHeader;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                AuthnContext.UserInfoCallback userInfoCallback = (AuthnContext.UserInfoCallback) this.callback;
                ((FetchListOfUsersListener) this.argument).onResponse(userInfoCallback.authnContext.removeSensitiveDataFromUserInfoList(this.users));
                return;
            default:
                this.callback.onResponse(this.users, (String) this.argument);
                return;
        }
    }
}
