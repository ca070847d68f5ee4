package com.att.encore.bubbles.menuitems;

import com.att.uinbox.db.UMessage;

/*
 * Bubble menu item. It's a base class
 */
public abstract class ABubbleMenuItem {

	/**Returns the name of menu to display*/
	public abstract String getMenuItemName();
	/**override this method to handle menu click
	 * @param message is Message associated with the bubble that menu is being executed for 
	 */
	public abstract void execute(UMessage message);
}
