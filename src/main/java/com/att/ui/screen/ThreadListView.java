/*
 * A list view that tells an optional listener when its width changes, and closes the owning
 * conversation fragment's popups when its height jumps sharply.
 */
package com.att.ui.screen;

import android.content.Context;
import android.util.AttributeSet;

import com.att.encore.views.OnSizeChangedListener;
import com.att.ui.uiobject.AttListView;

import java.lang.ref.WeakReference;

public class ThreadListView extends AttListView {

    private WeakReference<ConversationThreadFragment> ctFragment;

    public ThreadListView(Context context) {
        super(context);
    }

    public ThreadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts at -1 so the first measured width always counts as a change.
     */
    private int listWidth = -1;
    private OnSizeChangedListener sizeChangedListener = null;

    public void setParent(WeakReference<ConversationThreadFragment> ctf){
        ctFragment = ctf;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Height-only changes never reach the listener.
        if(w != listWidth){
            int oldWidth=listWidth;
            listWidth=w;
            if(sizeChangedListener!=null){
                // Passes the last stored width instead of oldw.
                sizeChangedListener.onSizeChanged(this, w, h, oldWidth, oldh,null);
            }
        }
        // For example, oldh 800 and h 500 differ by 300, which exceeds 150, so the popups close.
        if(Math.abs(oldh-h)>150 && ctFragment!=null)
        {
            // get() returns null once the fragment is gone, because the weak reference does not
            // keep it alive.
            ConversationThreadFragment conversationThreadFragment = ctFragment.get();
            if (conversationThreadFragment != null)
            {
                conversationThreadFragment.dismissPopupWindows();
            }
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener l){
        sizeChangedListener=l;
    }

    public OnSizeChangedListener getOnSizeChangeListener(){
        return sizeChangedListener;
    }

}
