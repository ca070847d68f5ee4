/*
 * Activity base that sets this activity as the click listener for each view id returned by
 * ListenersForViews, once the parent onCreate has finished.
 */
package com.dorrira.MyDroidLib.activity;

import android.os.Bundle;
import android.view.View;

public abstract class ViewListenerActivity extends IDroidBaseActivity implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        /* init all listener for views */
        initListeners();
    }

    private void initListeners()
    {
        int[] listeners = ListenersForViews();
        if (listeners == null || listeners.length == 0)
            return;
        for (int resId : listeners)
        {
            // Ids that are zero or negative, and ids with no matching view in the current layout,
            // are skipped without error.
            if (resId > 0)
            {
                View view = findViewById(resId);
                if (null != view)
                {
                    view.setOnClickListener(this);
                }
            }

        }
    }

    public abstract int[] ListenersForViews();
}
