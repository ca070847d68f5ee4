package com.att.encore.bubbles;

import android.content.Context;

import com.att.uinbox.db.UMessage;

/**
 * The VCal/VCard bubble class
 */

@Deprecated
public class VCalVCardBubble extends Bubbles {

    protected VCalVCardBubble(Context context, UMessage item) {
        super(context, item);
    }
        
    /**
     * No popup menu is built for this bubble type.
     */
    @Override
    public void prepareMenu(UMessage item) {
        //Do nothing for now
    }
}
