/*
 * A ListView that, before each measure, records its last visible position and the top of its last
 * child. When the view later changes to a non-zero size, it passes both values to the registered
 * listener in a SizeChangedCookie, so the listener can reposition the list relative to its earlier
 * state.
 */
package com.att.ui.uiobject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.att.encore.views.OnSizeChangedListener;

public class AttListView extends ListView
{

    private OnSizeChangedListener hcListener = null;
    /**
     * This is the top edge of the last child view, in pixels relative to the list, as of the
     * latest measure.
     */
    private int offset;
    /**
     * The value stays -1 until a measure occurs while items are visible, and no cookie is sent
     * while it is -1.
     */
    private int lastVisiblePosition = -1;

    public AttListView( Context context )
    {
        super( context );
    }

    public AttListView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public AttListView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    public void setOnListHeightChangedListener( OnSizeChangedListener l )
    {
        hcListener = l;
    }

    public OnSizeChangedListener getOnListHeightChangedListener()
    {
        return hcListener;
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // The values are captured before super.onMeasure so they describe the layout as it was
        // before the new size.
        int childNumber = getChildCount();
        if ( childNumber > 0 )
        {
            View v = getChildAt( childNumber - 1 );
            if ( v != null )
            {
                offset = v.getTop();
            }
        }
        lastVisiblePosition = getLastVisiblePosition();
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged( w, h, oldw, oldh );
        // Changes to a zero width or height are not reported.
        if ( w > 0 && h > 0 )
        {
            if ( lastVisiblePosition != -1 )
            {
                if ( hcListener != null )
                {
                    hcListener.onSizeChanged( this, w, h, oldw, oldh, new SizeChangedCookie( lastVisiblePosition, offset ) );
                }
            }
        }
    }

    public static class SizeChangedCookie
    {
        public int oldLastPosition = -1;
        public int oldLastItemOffset = -1;

        public SizeChangedCookie( int oldLastPosition, int oldLastItemOffset )
        {
            this.oldLastPosition = oldLastPosition;
            this.oldLastItemOffset = oldLastItemOffset;
        }
    }
}
