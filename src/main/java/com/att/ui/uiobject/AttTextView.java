package com.att.ui.uiobject;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Extension of TextView<br>
 * Return a character offset from the character string underlying this TextView when the screen is
 * touched by user
 * 
 */
public class AttTextView extends TextView
{
    public AttTextView( Context context )
    {
        super( context );
    }

    public AttTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public AttTextView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    /**
     * Finds the character offset under the touched position. When the touch falls at the end of
     * the text or on a line break, left of its secondary horizontal position, the offset is moved
     * back by one.
     * 
     * @param event
     *            the Motion event of device
     * @return the offset of character that has been touched, the offset is the position before the
     *         character, return -1 if the layout of text view is null
     */
    public int getTextOffsetOnTouch( MotionEvent event )
    {
        // -1 while the view has no layout yet.
        int offset = -1;
        Layout layout = getLayout();
        if ( layout != null )
        {
            float x = event.getX();
            // The y coordinate is truncated to int. Touches above or below the text clamp to the
            // first or last line.
            int line = layout.getLineForVertical( (int) event.getY() );
            // This is the caret offset nearest to x, not necessarily the character whose box
            // contains x.
            offset = layout.getOffsetForHorizontal( line, x );
            CharSequence content = getText();
            if ( content != null )
            {
                // Example with "ab\ncd": a tap past "b" can return 2, the '\n'. If x is left of
                // offset 2's secondary horizontal, 1 is returned.
                if ( offset == content.length() || ( offset < content.length() && content.charAt( offset ) == '\n' ) )
                {
                    if ( x < layout.getSecondaryHorizontal( offset ) )
                    {
                        offset--;
                    }
                }
            }

        }
        return offset;
    }
}
