package com.att.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout the message row layouts use as their content container.
 */
public class EncoreRelativeLayout extends RelativeLayout {

    public EncoreRelativeLayout(Context context) {
        super(context);
    }

    public EncoreRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
