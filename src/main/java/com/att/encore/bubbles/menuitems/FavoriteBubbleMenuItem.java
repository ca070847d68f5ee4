/*
 * Toggles the favourite flag of a message, redraws its status icon in the given image view and
 * tells the listener the new state. The menu label comes from the message captured at
 * construction, while execute acts on the message passed in.
 */
package com.att.encore.bubbles.menuitems;

import android.widget.ImageView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.encore.bubbles.Bubbles;
import com.att.uinbox.db.UMessage;

public class FavoriteBubbleMenuItem extends ABubbleMenuItem{

	ImageView imageView;
	Bubbles.BubblesListener adapterLitener;
	UMessage msg;
	
	public FavoriteBubbleMenuItem(ImageView iv, Bubbles.BubblesListener listener, UMessage message){
		imageView = iv;
		adapterLitener = listener;
		msg = message;
	}
	
	public void execute(UMessage message) {
		// The flag is flipped first, so the icon and the listener both see the new value; a
		// message that was not a favourite leads to markBubbleAsFavourite(id, true).
		message.updateFavourite(!message.isFavourite());
		Bubbles.setStatusIcons(message, imageView);
		adapterLitener.markBubbleAsFavourite(message.getId(), message.isFavourite());			

	}

	public String getMenuItemName() {
		// A message that is already a favourite shows the unfavorite label; any other message
		// shows the favorite label.
		return EncoreApplication.getContext().getResources().getString(getFavoriteUnfavoriteString(msg));
	}
	
	private int getFavoriteUnfavoriteString(UMessage message) {
		return message.isFavourite()?R.string.unfavorite:R.string.favorite;
	}

}
