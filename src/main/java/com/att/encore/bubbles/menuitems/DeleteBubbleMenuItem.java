/*
 * Shows a confirmation dialog and deletes the bubble's message only when its secondary-1 button is
 * pressed. That handler starts an AsyncDelete task, which runs deleteMsg off the UI thread.
 * deleteMsg either removes every message in an aggregated group or just the one message, each
 * through the listener's deleteBubble. A progress dialog with id 10 is shown on the listener's
 * thread activity before the work and removed after it.
 */
package com.att.encore.bubbles.menuitems;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.encore.bubbles.Bubbles;
import com.att.ui.screen.AlertDlg;
import com.att.ui.screen.AlertDlgInterface;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.UMessage;

/*
 * Deleting bubble
 */
public class DeleteBubbleMenuItem extends ABubbleMenuItem{
	/**
	 * Used only to build the confirmation dialog, so it must be a context that can show a dialog.
	 */
	Context context;
	/**
	 * Receives one deleteBubble call per removed message id and supplies the activity that hosts
	 * the progress dialog.
	 */
	Bubbles.BubblesListener adapterLitener;
	
	public DeleteBubbleMenuItem(Context cont, Bubbles.BubblesListener al){
		context = cont;
		adapterLitener = al;
	}
	
	public String getMenuItemName(){
		return EncoreApplication.getContext().getResources().getString(R.string.delete);
	}
	
	/**
	 * The message is final so that the anonymous dialog callback can pass it on to the background
	 * task.
	 */
	public void execute(final UMessage message){
		AlertDlg newDeleteDialog = new AlertDlg(context, R.string.askDeleteMessage,
				R.string.thisMsgWillBeDeleted, 0,com.android.mms.R.string.pref_title_notification_vibrate
				, com.android.mms.R.string.slide_number, 0, new AlertDlgInterface() {

					@Override
					public void handleSecondary1Button(View secondary1Button, boolean checkBoxIsChecked) {
						// This is the only path that deletes; the primary and secondary-2 handlers
						// are empty, so those buttons delete nothing.
						AsyncDelete del = new AsyncDelete();
						del.execute(message);
					}
					
					@Override
					public void handleSecondary2Button(View secondary2Button, boolean checkBoxIsChecked) {
						// not used
					}
					
					@Override
					public void handlePrimaryButton(View secondary2Button, boolean checkBoxIsChecked) {
						// not used
					}
				});
		newDeleteDialog.show();
	}

	private void deleteMsg(UMessage msg){
		long mId = msg.getId();
		
		//check if message is of aggregated type 
		if (msg.getMessagetType() == 104) {
			//get all messages in this aggregated group
			Cursor c = MBox.getInstance().getMessagesDB().getAggregatedMessages(msg.getAggregationId(), msg.conversationId);
			
			if (c != null) {
				try {
					// An empty cursor makes moveToFirst false, so nothing is deleted, not even the
					// clicked message's own id.
					if (c.moveToFirst()) {
						//need to remove every message now
						do {
							adapterLitener.deleteBubble(c.getLong(c.getColumnIndex("_id")));			
						}while(c.moveToNext());
					}
				}finally{
					//always close cursor
					if (c != null) {
						c.close();
					}
				}
			}	
		}else{//it is not aggregated, we can just remove message and get the next one
			// A message that is not in a group is deleted by its own id with a single listener
			// call.
			adapterLitener.deleteBubble(mId);
		}		
	}
	
	/**
	 * Asynchronous task
	 * shows spinning wheel while delete is in progress
	 *
	 */
	class AsyncDelete extends AsyncTask<UMessage, Void, Void> {
		/**
		 * Set on the UI thread in onPreExecute so that onPostExecute removes the dialog from the
		 * same activity that showed it.
		 */
		Activity threadActivity;

		@Override
		protected void onPreExecute() {
			threadActivity = adapterLitener.getThreadActivity();
			if (threadActivity != null) {
				// Dialog id 10 must match the id passed to removeDialog in onPostExecute.
				threadActivity.showDialog(10);
			}
		}
	
	    @Override
	    protected Void doInBackground(final UMessage ...params)  {
	    	UMessage message = params[0];
	    	// Runs on the worker thread, so the listener's deleteBubble is also called off the UI
	    	// thread.
	    	deleteMsg(message);
	        return null;
	    }
	    
	    
	    @Override
	    protected void onPostExecute(final Void v) {
			// When no activity was found, no dialog was shown, so there is nothing to remove.
			if (threadActivity != null) {
				threadActivity.removeDialog(10);
			}
	    }
	}
}
