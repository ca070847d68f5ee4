/*
 * Binds one message to a bubble popup list: a click runs the chosen item's execute with that
 * message, then dismisses the shared popup menu. The list's adapter must be a MenuArrayAdapter,
 * because of the cast; execute runs before the popup is dismissed.
 */
package com.att.encore.bubbles.menuitems;

import android.view.View;
import android.widget.AdapterView;

import com.att.encore.EncoreApplication;
import com.att.encore.bubbles.BubblePopupMenu;
import com.att.uinbox.db.UMessage;

public class OnMenuClickListener implements AdapterView.OnItemClickListener{

	UMessage message =null;
	
	public OnMenuClickListener(UMessage message){
		this.message = message;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		//retrieve item and execute
		((MenuArrayAdapter)parent.getAdapter()).getItem(position).execute(message);
		
		//dismiss menu
		BubblePopupMenu.getInstance(EncoreApplication.getContext()).dismiss();
		

	}

}
