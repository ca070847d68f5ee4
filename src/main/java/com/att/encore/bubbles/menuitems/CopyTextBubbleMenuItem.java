package com.att.encore.bubbles.menuitems;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.utils.ContactUtils;
import com.att.uinbox.db.UMessage;

/*
 * Copying text from bubble
 */
public class CopyTextBubbleMenuItem extends ABubbleMenuItem{

	static final String TAG ="CopyTextBubbleMenuItem";
	String specificText =null;
	
	/**
	 * A null text makes execute copy the whole message body instead.
	 */
	public CopyTextBubbleMenuItem(String textString){
		specificText = textString;
	}

	/**
	 * Spam messages get the reported-as-spam string, converted from HTML to plain text, in front
	 * of the body. Null or empty text copies nothing and shows no toast.
	 */
	public void execute(UMessage currentMessage ){
		Log.d(TAG, "OnCopyTextClickListener" );
		
		String s = null;
		
		if (specificText != null) {//usually when address is clicked directly
			s = specificText;
		}else{
			//get whatever text there is in the body
			s = currentMessage.getText();
			
			//check if this message was reported as spam or not
			if (currentMessage.isSpam()) {
				//dealing with a spam message
				//add prefix "Reported as Spam to text to copy"
				String spamHtml = EncoreApplication.getContext().getResources().getString(R.string.reported_as_spam);
				s = Html.fromHtml(spamHtml).toString() + s;
			}
		}
		
		Log.d(TAG, "Text to copy is: " + s);
		if (!TextUtils.isEmpty(s)) {
			// Trimming happens after the empty check, so whitespace-only text still reaches the
			// clipboard, as an empty string.
			s= s.trim();

				ClipboardManager clipboard = (ClipboardManager) EncoreApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("simple text", s);
				clipboard.setPrimaryClip(clip);
			
			Log.d(TAG, "Text has been placed to clipboard");
			Toast.makeText(EncoreApplication.getContext(), "Text has been copied to Clipboard", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * With no specific text the label comes from a shared resource. Email addresses get the
	 * copy-email label, and any other text gets the copy-number label.
	 */
	public String getMenuItemName() {
		return specificText == null ? EncoreApplication.getContext().getResources().getString(com.android.mms.R.string.message_send_failed_title) : 
			ContactUtils.isEmail(specificText) ? EncoreApplication.getContext().getResources().getString(com.att.encore.R.string.copyEmail) :
				EncoreApplication.getContext().getResources().getString(com.att.encore.R.string.copyNumber);
	}
}
