package com.att.ui.uiobject;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.att.encore.views.OnSizeChangedListener;

/**
 * Extension of EditText that reports size changes and touched text offsets<br>
 * for more information,please refer to file AttTextView.java
 * 
 */
public class AttEditText extends EditText
{

    /**
     * Only one listener is kept. Setting another replaces it, and null stops reporting.
     */
    private OnSizeChangedListener sizeChangeListener = null;

    public AttEditText( Context context )
    {
        super( context );
    }

    public AttEditText( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public AttEditText( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    public void setOnSizeChangedListener( OnSizeChangedListener l )
    {
        sizeChangeListener = l;
    }

    public OnSizeChangedListener getOnSizeChangedListener()
    {
        return sizeChangeListener;
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged( w, h, oldw, oldh );
        if ( sizeChangeListener != null )
        {
            // No cookie is passed here, unlike AttListView, which sends a SizeChangedCookie.
            sizeChangeListener.onSizeChanged( this, w, h, oldw, oldh, null );
        }
    }

    /**
     * Finds the character offset under the touched position. When the touch falls at the end of
     * the text or on a line break, left of its secondary horizontal position, the offset is moved
     * back by one.
     * 
     * @param event
     * @return the offset of character which has been touched, offset is the position before the
     *         character, return -1 if layout of text view is null
     */
    public int getTextOffsetOnTouch( MotionEvent event )
    {
        // Stays -1 while the view has no layout, for example before its first layout pass.
        int offset = -1;
        Layout layout = getLayout();
        if ( layout != null )
        {
            float x = event.getX();
            // Layout.getLineForVertical clamps to the first or last line, so touches above or
            // below the text still map to a line.
            int line = layout.getLineForVertical( (int) event.getY() );
            offset = layout.getOffsetForHorizontal( line, x );
            CharSequence content = getText();
            if ( content != null )
                if ( offset == content.length() || ( offset < content.length() && content.charAt( offset ) == '\n' ) )
                    if ( x < layout.getSecondaryHorizontal( offset ) )
                        offset--;
        }
        return offset;
    }
}
