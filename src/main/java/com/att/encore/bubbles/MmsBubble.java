/*
 * Gives MMS bubbles the display of SmsBubble with their own popup menu. prepareMenu always offers
 * delete and then chooses further items from the message's error type, text content and attachment
 * validity before passing them to the shared BubblePopupMenu.
 */
package com.att.encore.bubbles;

import android.content.Context;
import android.widget.ImageView;

import com.android.cts.stub.R;
import com.att.encore.bubbles.menuitems.ABubbleMenuItem;
import com.att.encore.bubbles.menuitems.CopyTextBubbleMenuItem;
import com.att.encore.bubbles.menuitems.DeleteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.EditBubbleMenuItem;
import com.att.encore.bubbles.menuitems.FavoriteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.ForwardBubbleMenuItem;
import com.att.encore.bubbles.menuitems.MenuArrayAdapter;
import com.att.encore.bubbles.menuitems.ResendBubbleMenuItem;
import com.att.encore.bubbles.menuitems.RetrieveBubbleMenuItem;
import com.att.encore.bubbles.menuitems.SaveAttachmentsBubbleMenuItem;
import com.att.logger.Log;
import com.att.uinbox.db.UMessage;

import java.util.ArrayList;

public class MmsBubble extends SmsBubble {
	public MmsBubble(Context context, UMessage message) {
		super(context, message);
		Log.v("ThreadViewAdapter", "MmsBubble");
	}

	@Override
	public void prepareMenu(UMessage message) {
		if (message != null) {
			MenuArrayAdapter popupMenuAdapter = new MenuArrayAdapter(context, R.layout.viewtreeobserver_layout, new ArrayList<ABubbleMenuItem>());
			popupMenuAdapter.add(new DeleteBubbleMenuItem(context, adapterLitener));
			// Error types 3 and 5 offer only retrieve after delete. None of the favourite, copy,
			// forward or save items are added for them.
			if (message.getErrorType() == 3 || message.getErrorType() == 5) {
				popupMenuAdapter.add(new RetrieveBubbleMenuItem(context));
			} else {
				// Error type 0 offers favourite, which is tied to the bubble's status icon. Any
				// other error type offers resend and edit instead.
				if (message.getErrorType() == 0) {
					popupMenuAdapter.add(new FavoriteBubbleMenuItem((ImageView) getBubbleView().findViewById(com.att.android.tablet.attmessages.R.id.bubble_status_icon), adapterLitener, message));
				} else {
					popupMenuAdapter.add(new ResendBubbleMenuItem(context));
					popupMenuAdapter.add(new EditBubbleMenuItem());
				}
				if (message.isContainsText()) {
					popupMenuAdapter.add(new CopyTextBubbleMenuItem(null));
				}
				// Every message that is not of error type 3 or 5 can be forwarded, using the
				// bubble's forwardSsb.
				popupMenuAdapter.add(new ForwardBubbleMenuItem(forwardSsb, adapterLitener));
				// Save attachments is offered only when areValidAttachments reports usable
				// attachments.
				if (message.areValidAttachments(null)) {
					popupMenuAdapter.add(new SaveAttachmentsBubbleMenuItem(null));
				}
			}
			BubblePopupMenu.getInstance(context).prepareMenu(popupMenuAdapter, message);
		}
	}
}
