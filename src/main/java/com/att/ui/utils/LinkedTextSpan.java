package com.att.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.att.logger.Logger2;

/**
 * A part of a text that opens a web address when tapped. The text keeps the colour its other
 * spans give it; it is underlined only when asked.
 */
public class LinkedTextSpan extends ClickableSpan {
    private final String url;
    private final Context context;
    private final boolean underline;

    public LinkedTextSpan(String url, Context context) {
        this(url, context, false);
    }

    public LinkedTextSpan(String url, Context context, boolean underline) {
        this.url = url;
        this.context = context;
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger2.errorTagged("LinkedTextSpan", e);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(underline);
    }
}
