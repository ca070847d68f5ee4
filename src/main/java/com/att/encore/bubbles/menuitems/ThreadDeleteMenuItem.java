package com.att.encore.bubbles.menuitems;

import android.widget.ImageView;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.uinbox.db.UMessage;

/**
 * This class will be responsible for deleting threads. It simply performs
 * a click on the delete image.
 * 
 * @see ABubbleMenuItem.execute()
 * @see ABubbleMenuItem.getMenuItemName()
 */
public class ThreadDeleteMenuItem extends ABubbleMenuItem {

	ImageView trashView;

	public ThreadDeleteMenuItem(ImageView tv) {
		super();
		trashView = tv;
	}

	@Override
	public void execute(UMessage msg) {
		// Deleting reuses the click listener set on the trash image, so this item behaves exactly
		// like tapping that image.
		trashView.performClick();
	}

	@Override
	public String getMenuItemName() {
	    return EncoreApplication.getContext().getResources().getString(R.string.delete);
	}

}
