package com.att.astb.lib.login;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.att.astb.lib.ui.LoginActivity;

/**
 * Holds the login screen's context, position, label and scroll view.
 */

public final class LoginScreenState {
    public Context context;
    public String label;
    public View scrollView;
    public int position;

    /**
     * The context is the login activity itself, so holding this object keeps that activity
     * reachable.
     */
    public LoginScreenState(LoginActivity contextThis, int position, String label, ScrollView scrollView) {
        this.context = contextThis;
        this.position = position;
        this.label = label;
        this.scrollView = scrollView;
    }
}
