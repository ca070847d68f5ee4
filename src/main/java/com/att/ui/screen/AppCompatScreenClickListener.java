/*
 * Click handler that picks its action by screen id: 0 opens the do-not-sell page on an
 * AboutScreen, and every other id opens the terms of service on a SettingsScreen.
 */
package com.att.ui.screen;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class AppCompatScreenClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final int screenId;

    public AppCompatScreenClickListener(AppCompatActivity activity, int screenId) {
        this.screenId = screenId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Each branch casts the activity to its own screen type, so the activity passed in must
        // match the id.
        switch (this.screenId) {
            case 0:
                AboutScreen.openDoNotSell((AboutScreen) this.activity, v);
                return;
            default:
                SettingsScreen.openTermsOfService((SettingsScreen) this.activity, v);
                return;
        }
    }
}
