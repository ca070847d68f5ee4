/*
 * Shows a bubble for a message of sub type 203, 207 or 209, with an animated gauge and a "sending"
 * or "retrieving" title. The constructor picks a layout by sub type. newView inflates it and
 * caches its child views in a ViewHolder stored as the view's tag. bindView reads that tag, so it
 * needs a view made by newView. prepareMenu does nothing, and bindView clears long-click
 * listeners, so these bubbles offer no long-press menu.
 */
package com.att.encore.bubbles;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.ui.screen.IThreadMultiSelectListener;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.SmileyParser;
import com.att.uinbox.db.UMessage;

public class SendingBubble extends Bubbles
{
	public SendingBubble (Context context, UMessage item) 
	{
		super(context, item);
		// The layout is fixed from the message given at construction, so later binds reuse it even
		// if the sub type differs.
		this.layoutId = this.getSendingLayoutId(item);
	}

	/* (non-Javadoc)
	 * @see com.att.encore.bubbles.Bubbles#newView(android.view.ViewGroup)
	 */
	@Override
	public View newView(ViewGroup parent) {
	
	  // An open bubble popup is closed whenever a new view is made.
	  BubblePopupMenu.getInstance(this.context).dismiss();
	  super.newView(parent);
	  LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  View v = inflater.inflate(this.layoutId, null);
	  Bubbles.ViewHolder holder = new Bubbles.ViewHolder();
	  
	  // bindView uses gaugeProgress and convTitle without null checks, so every layout from
	  // getSendingLayoutId must contain them. The phone type, text and bubble views may be
	  // missing.
	  holder.gaugeProgress  = (ImageView) v.findViewById(R.id.gaugeProgress);
	  holder.convTitle = (TextView) v.findViewById(R.id.conversationTitle);
	  holder.convParty = (TextView) v.findViewById(R.id.conversationUsername);
      holder.convPhoneType = (TextView) v.findViewById(R.id.conversationPhoneType);
	  holder.convText = (TextView) v.findViewById(R.id.balloonText);

	  // The title typeface is set once here, not on each bind.
	  holder.convTitle.setTypeface(FontBindingAdapter.loadTypeface(10));
	  
	  holder.bubble = (LinearLayout) v.findViewById(R.id.conversationBubble);

	  v.setTag(holder);
	  
	  return v;
	}

	@Override
	public void bindView(View view, UMessage item, boolean startedFromFTS, String searchToken, IThreadMultiSelectListener mMultiSelectListener, boolean attUiNbCheck) {
		super.bindView(view, item, startedFromFTS, searchToken, mMultiSelectListener, attUiNbCheck);
		// The popup is dismissed again after the superclass bind.
		BubblePopupMenu.getInstance(this.context).dismiss();
		this.setFtsTerm(searchToken);
		this.isStartedFromFTS = startedFromFTS;
		
		Bubbles.ViewHolder holder = (Bubbles.ViewHolder) view.getTag();
		

		// Only these three sub types run the gauge. Any other sub type stops it when its drawable
		// is an AnimationDrawable, so a reused view does not keep animating.
		if	(		(item.getSubType() == 203)
				||	(item.getSubType() == 207)
				||	(item.getSubType() == 209)
		   ) 
		{


		    // The cast needs the gauge drawable to be an AnimationDrawable. start is skipped when
		    // it is already running, so the animation is not restarted on each bind.
		    AnimationDrawable gaugeProgress = (AnimationDrawable) holder.gaugeProgress.getDrawable();
		    if (!gaugeProgress.isRunning()) 
		    	gaugeProgress.start();
		    
			String text = item.getText();

	        if (item.getSubType() == 203) {
	            // Only sub type 203 sets the text here. An http or https URL is shown as is; other
	            // text gets smiley spans with a SPANNABLE buffer.
	            if (URLUtil.isHttpUrl(text) || URLUtil.isHttpsUrl(text)) {
	                holder.convText.setText(text);
	            } else {
	                holder.convText.setText(SmileyParser.getInstance(this.context)
	                        .addSmiley18PxSpans(this.context, text), TextView.BufferType.SPANNABLE);
	            }
	        }
	        
	        if(item.getSubType() == 203){
			holder.convTitle.setText(com.att.encore.R.string.sending);
                    } 
	        else 
	        {
			// Sub types 207 and 209 show the retrieving title. When the layout has a phone type
			// view, they also show the sender and phone type, highlighted with the search term set
			// at the start of bindView.
			holder.convTitle.setText(com.att.encore.R.string.retrieving);
                        if (holder.convPhoneType != null) 
                        {
                          holder.convPhoneType.setTypeface(FontBindingAdapter.loadTypeface(13));
                          setSenderName(context, holder.convParty, holder.convPhoneType, null,
                                    null, item);
                            highlightSearchedSender(holder.convParty);
                            highlightSearchedSender(holder.convPhoneType);
                        }
	        }
		} else if (holder.gaugeProgress.getDrawable() instanceof AnimationDrawable) 
			((AnimationDrawable) holder.gaugeProgress.getDrawable()).stop();


	    // The text style is applied for every sub type, including ones that skipped the branch
	    // above.
	    this.setupBubbleTextStyle (holder.convText, false, true);

	    // The accessibility delegate is only installed on KitKat and later, to match the helper's
	    // target API.
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
	      setViewForAccessibility(view);
	    }
		
       
		// Long-click listeners are cleared on the text, the bubble and the root, so a long press
		// triggers nothing set earlier on these views.
		if (holder.convText != null)
		{
			holder.convText.setOnLongClickListener(null);
		}

		if (holder.bubble != null)
		{
			holder.bubble.setOnLongClickListener(null);
		}

       view.setOnLongClickListener(null);
	}

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setViewForAccessibility(View v)   {
      if(v != null)     {
        v.setAccessibilityDelegate(new View.AccessibilityDelegate()   {

            public boolean performAccessibilityAction(View host, int action, Bundle args)
            {
              // The requested action runs first; then accessibility focus is cleared from the
              // host, and the first call's result is returned.
              boolean ret = super.performAccessibilityAction(host, action, args);
              super.performAccessibilityAction(host, AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, args);
              return ret;
            }
          });
      }
    }
    
    
	@Override
	public void prepareMenu(UMessage item) {
	  //Do nothing for now
	}
	
	/**
	 * Sub type 207 and 209 get their own layouts; 203 and every other sub type use the default.
	 */
	public int getSendingLayoutId (UMessage msg){
		int layoutId = com.android.cts.stub.R.layout.textview_layout;
   	     
        if (msg.getSubType() == 207)
        {
             layoutId = com.android.cts.stub.R.layout.textview_inputmethod_blank;
        }
        else if(msg.getSubType() == 209)
        {
          layoutId = R.layout.retrieving_sent_message;
        }
        return layoutId;
	}
	
	
}
