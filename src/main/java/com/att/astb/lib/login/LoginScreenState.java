package com.att.astb.lib.login;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.att.astb.lib.ui.LoginActivity;

/**
 * Holds the login screen's context, the redirect message and URL, and the scroll view.
 */

public final class LoginScreenState {
    public Context context;
    public String redirectUrl;
    public View scrollView;
    public int messageResId;

    /**
     * The context is the login activity itself, so holding this object keeps that activity
     * reachable.
     */
    public LoginScreenState(LoginActivity contextThis, int messageResId, String redirectUrl, ScrollView scrollView) {
        this.context = contextThis;
        this.messageResId = messageResId;
        this.redirectUrl = redirectUrl;
        this.scrollView = scrollView;
    }
}
