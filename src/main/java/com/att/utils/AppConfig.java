package com.att.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;

import com.att.halox.common.conf.RemoteTimeProvider;
import com.att.ui.recipientbox.StyledTypefaceSpan;

/**
 * The app-wide settings object, made once when the application starts, and the look the app
 * gives to system widgets such as option menus.
 */
public final class AppConfig implements RemoteTimeProvider {

    /** Set by the application when it starts. */
    public static AppConfig instance;

    public static AppConfig getInstance() {
        return instance;
    }

    /** Shows every item title of the menu in the typeface. */
    public static void applyMenuFont(Menu menu, Typeface typeface) {
        if (menu == null || typeface == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            CharSequence title = item.getTitle();
            if (title != null) {
                SpannableString styled = new SpannableString(title);
                styled.setSpan(new StyledTypefaceSpan("self", typeface), 0, styled.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                item.setTitle(styled);
            }
        }
    }
}
