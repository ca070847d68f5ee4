/*
 * Builds the long-press popup menu for a group voice message bubble. Items are chosen from the
 * message's error type and text flag, and the filled adapter goes to the shared BubblePopupMenu.
 * Views and the rest of the behaviour come from VoiceMessageBubble.
 */
package com.att.encore.bubbles;

import android.content.Context;
import android.widget.ImageView;

import com.android.cts.stub.R;
import com.att.encore.bubbles.menuitems.CopyTextBubbleMenuItem;
import com.att.encore.bubbles.menuitems.DeleteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.FavoriteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.ForwardBubbleMenuItem;
import com.att.encore.bubbles.menuitems.MenuArrayAdapter;
import com.att.encore.bubbles.menuitems.ReplyToSenderBubbleMenuItem;
import com.att.encore.bubbles.menuitems.ResendBubbleMenuItem;
import com.att.encore.bubbles.menuitems.RetrieveBubbleMenuItem;
import com.att.encore.bubbles.menuitems.SaveAttachmentsBubbleMenuItem;
import com.att.uinbox.db.UMessage;

import java.util.ArrayList;

public class VoiceGroupBubble extends VoiceMessageBubble 
{

	public VoiceGroupBubble (Context context, UMessage item) 
	{
		super(context, item);
	}

	@Override
	public void prepareMenu(UMessage item)
	{
	  // A null message builds no menu.
	  if(item != null){
      MenuArrayAdapter popupMenuAdapter = 
          new MenuArrayAdapter(context, R.layout.viewtreeobserver_layout, new ArrayList<>());
      popupMenuAdapter.add(new DeleteBubbleMenuItem(this.context, adapterLitener));     
      // Error type 3 or 5 gives only Delete and Retrieve.
      if (item.getErrorType() == 3|| item.getErrorType() == 5){
          popupMenuAdapter.add(new RetrieveBubbleMenuItem(this.context));
      } else {
            popupMenuAdapter.add(new ReplyToSenderBubbleMenuItem(adapterLitener, item.getSender()));
            // Error type 0 adds Favorite with the bubble's status icon. Any other type adds
            // Resend, with no Edit entry, unlike the MMS group menu.
            if (item.getErrorType() == 0)
              popupMenuAdapter.add(new FavoriteBubbleMenuItem((ImageView) this.getBubbleView().findViewById(com.att.android.tablet.attmessages.R.id.bubble_status_icon), adapterLitener, item));
            else
              popupMenuAdapter.add(new ResendBubbleMenuItem(this.context));
            if (item.isContainsText())
              popupMenuAdapter.add(new CopyTextBubbleMenuItem(null));             
            // Forward is given this bubble's mTextView, and Save Attachments is added with no
            // attachment check.
            popupMenuAdapter.add(new ForwardBubbleMenuItem(this.mTextView, adapterLitener));
            popupMenuAdapter.add(new SaveAttachmentsBubbleMenuItem(null));
          }
        // Example: error type 1 with no text gives Delete, Reply, Resend, Forward and Save.
        BubblePopupMenu.getInstance(this.context).prepareMenu(popupMenuAdapter, item);
      
	  }
	}
}
