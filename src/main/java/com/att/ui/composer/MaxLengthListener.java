package com.att.ui.composer;

import android.view.View;

import com.att.utils.MaxLengthInputFilter;

/**
 * Told by MaxLengthInputFilter that input was cut at the length limit; the warning runs on the
 * queue of view.
 */
public abstract class MaxLengthListener implements MaxLengthInputFilter.OnLimitReachedListener {

    public final View view;

    protected MaxLengthListener(View view) {
        this.view = view;
    }

    public abstract void onLimitReached();
}
