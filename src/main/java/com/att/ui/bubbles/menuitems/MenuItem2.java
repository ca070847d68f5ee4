package com.att.ui.bubbles.menuitems;

import com.att.uinbox.db.Message2;

/**
 * Base class for popup menu items.
 */
public abstract class MenuItem2 {
    /**
     * Text shown for this item in the popup list.
     */
    public abstract String getLabel();

    /**
     * Execute the command (call).
     * 
     * @param message the message item associated with the command (call).
     */
    public abstract void execute(Message2 message);
}
