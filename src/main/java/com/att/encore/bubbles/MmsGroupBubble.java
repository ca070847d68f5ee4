/*
 * Builds the long-press popup menu for a group MMS bubble. It creates a MenuArrayAdapter, fills it
 * with items chosen from the message's error type, its text flag and its attachments, and hands
 * the adapter with the message to the shared BubblePopupMenu. Construction and views come from
 * MmsBubble.
 */
package com.att.encore.bubbles;

import android.content.Context;
import android.widget.ImageView;

import com.android.cts.stub.R;
import com.att.encore.bubbles.menuitems.CopyTextBubbleMenuItem;
import com.att.encore.bubbles.menuitems.DeleteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.EditBubbleMenuItem;
import com.att.encore.bubbles.menuitems.FavoriteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.ForwardBubbleMenuItem;
import com.att.encore.bubbles.menuitems.MenuArrayAdapter;
import com.att.encore.bubbles.menuitems.ReplyToSenderBubbleMenuItem;
import com.att.encore.bubbles.menuitems.ResendBubbleMenuItem;
import com.att.encore.bubbles.menuitems.RetrieveBubbleMenuItem;
import com.att.encore.bubbles.menuitems.SaveAttachmentsBubbleMenuItem;
import com.att.uinbox.db.UMessage;

import java.util.ArrayList;

public class MmsGroupBubble extends MmsBubble 
{
     
	public MmsGroupBubble (Context context, UMessage item) 
	{
		super(context, item);
	}

	@Override
	public void prepareMenu(UMessage item)
	{
	  // A null message builds no menu and leaves the popup as it was.
	  if(item != null){
	    MenuArrayAdapter popupMenuAdapter = new MenuArrayAdapter(context, R.layout.viewtreeobserver_layout, new ArrayList<>());
	    // Delete is added first in every case, so it always heads the list.
	    popupMenuAdapter.add(new DeleteBubbleMenuItem(this.context, adapterLitener));	    
	    // Error type 3 or 5 gives only Delete and Retrieve; no reply, forward, copy or save
	    // entries.
	    if (item.getErrorType() == 3
	        || item.getErrorType() == 5) {
	        popupMenuAdapter.add(new RetrieveBubbleMenuItem(this.context));
	      } else {
	        popupMenuAdapter.add(new ReplyToSenderBubbleMenuItem(adapterLitener, item.getSender()));
	        // Error type 0 adds Favorite, built from the status icon found in getBubbleView(), so
	        // the bubble view must exist by now. Any other error type adds Resend and Edit
	        // instead.
	        if (item.getErrorType() == 0)
	          popupMenuAdapter.add(new FavoriteBubbleMenuItem((ImageView)this.getBubbleView().findViewById(com.att.android.tablet.attmessages.R.id.bubble_status_icon), adapterLitener, item));
	        else {
	          popupMenuAdapter.add(new ResendBubbleMenuItem(this.context));
	          popupMenuAdapter.add(new EditBubbleMenuItem());
	        }
	        if(item.isContainsText())
	          popupMenuAdapter.add(new CopyTextBubbleMenuItem(null));    	        
	        popupMenuAdapter.add(new ForwardBubbleMenuItem(forwardSsb, adapterLitener));         
	        // Save Attachments is offered only when areValidAttachments accepts the message.
	        if (item.areValidAttachments(null)){
	          popupMenuAdapter.add(new SaveAttachmentsBubbleMenuItem(null));
	        }
	      }
	    // Example: error type 0 with text and valid attachments gives Delete, Reply, Favorite,
	    // Copy, Forward and Save, in that order.
	    BubblePopupMenu.getInstance(this.context).prepareMenu(popupMenuAdapter, item);
	  }
	}
}
