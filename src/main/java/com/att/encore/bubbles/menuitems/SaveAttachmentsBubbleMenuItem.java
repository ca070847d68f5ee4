/*
 * Saves either one given attachment or every attachment of a message into a Download folder on
 * external storage, away from the UI thread. execute builds the attachment array and passes it to
 * SaveToDiskAsyncTask. doInBackground copies each file there, and onPostExecute then shows a toast
 * on success or an alert dialog on failure. The task's isSDPresent field carries into
 * onPostExecute which failure text to show.
 */
package com.att.encore.bubbles.menuitems;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileUtils;
import android.view.View;
import android.widget.Toast;

import com.android.mms.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.data.Attachment;
import com.att.ui.screen.AlertDlg;
import com.att.ui.screen.AlertDlgInterface;
import com.att.uinbox.db.UMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class will be responsible for saving attachments to disk.
 * @see ABubbleMenuItem.execute()
 * @see ABubbleMenuItem.getMenuItemName()
 */
public class SaveAttachmentsBubbleMenuItem extends ABubbleMenuItem {
	static final String TAG = "SaveAttachmentsBubbleMenuItem";
	Attachment attachment;

	public SaveAttachmentsBubbleMenuItem(Attachment attachment) {
		this.attachment = attachment;
	}

	@Override
	public void execute(UMessage msg) {
		// An attachment given to the constructor takes precedence; only when it is null are msg's
		// attachments used, so msg must then be non-null.
		Attachment[] attachments = null;
		if (attachment != null){
			attachments = new Attachment[1];
			attachments[0] = attachment;
		}else{
			attachments = msg.attachments;
		}
		
		// A null or empty array starts no task and shows no feedback.
		if (attachments != null && attachments.length > 0) {
			Log.d(TAG, "Attachments count: " + attachments.length);
			SaveToDiskAsyncTask task = new SaveToDiskAsyncTask();
			Log.d(TAG, "Starting SaveToDiskAsyncTask");
			// The array is wrapped so the varargs parameter gets one element, which doInBackground
			// reads as params[0].
			task.execute(new Attachment[][]{attachments});
		}
	}

	@Override
	public String getMenuItemName() {
		return EncoreApplication.getContext().getResources().getString(R.string.storage_limits_title);
	}

	static class SaveToDiskAsyncTask extends AsyncTask<Attachment[], Void, Boolean> {
		/**
		 * Resolved when the task is constructed, and also used by onPostExecute for the toast
		 * text.
		 */
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//Download");
		/**
		 * Stays true for every failure except unmounted storage, which selects the generic failure
		 * message.
		 */
		Boolean isSDPresent = true;
		
		@Override
		protected Boolean doInBackground(Attachment[]... params) {
			Log.d(TAG, "SaveToDiskAsyncTask - doInBackground");
			Attachment[] attachments = params[0];
			for (Attachment att : attachments) {
				// Checked before each attachment; a return here leaves files that were already
				// copied in place.
				isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
				
	            if (!isSDPresent) {
	                return false;
	            } 
				String mime = att.mimeType;
				Log.d(TAG, "mime type: " + mime);
				// If every attachment is text or SMIL, the task still returns true with nothing
				// copied.
				if (mime.equals("text/plain") || mime.equals("application/smil")) {
					// Don't save text and SMIL.
					continue;
				}
				String uri = att.mediaUri;
				// Only the last path segment of fileName is kept before the timestamp is added.
				String name = addDateToFileName(new File(att.fileName).getName());
				Log.d(TAG, "file name: " + name);
				try {
					File data = new File(uri);
					Log.d(TAG, "content read");
					if (!dir.exists() && !dir.mkdirs()) {
					    Log.e(TAG, "cannot create the directory");
						return false;
					}
					File file = new File(dir, name);
					// Rejects names that resolve outside dir; for example, a name of ".." has no
					// dot, stays unchanged, and canonicalizes to dir's parent.
					if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
						Log.e(TAG, "file name is outside the directory: " + name);
						return false;
					}
				    FileUtils.copyFile(data, file);
					Log.d(TAG, "content written to file: " + file.getAbsolutePath());
				} catch (Exception ex) {
					Log.e(TAG, ex);
					return false;
				}
			}
			return true;
		}
		
        /**
         * Inserts "_", the time and a dot at the last dot, so "a.tar.gz" becomes "a.tar_" + time +
         * ".gz"; a name without a dot is returned with no timestamp.
         */
        private String addDateToFileName(String fileName)
        {
            String currentDateandTime = "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS");
            currentDateandTime = sdf.format(new Date());
            currentDateandTime +=".";

            int delimeterIndex = fileName.lastIndexOf(".");
            StringBuilder newFileNameWithTime = null; 
            if(delimeterIndex != -1)
            {
                newFileNameWithTime = new StringBuilder(fileName.substring(0, delimeterIndex)).append("_").append(currentDateandTime).append(fileName.subSequence(delimeterIndex + 1, fileName.length()));
            }
            else
            {
                newFileNameWithTime = new StringBuilder(fileName);
            }
            return newFileNameWithTime.toString();
        }
        
    	@Override
    	protected void onPostExecute(Boolean result) {
    		Log.d(TAG, "SaveToDiskAsyncTask - onPostExecute");
    		Log.d(TAG, "result is: " + result.toString());
    		super.onPostExecute(result);
    		if (result) {
				Toast.makeText(EncoreApplication.getContext(), "Attachments saved to " + dir.getPath(), Toast.LENGTH_LONG).show();
    		} else {
    			int textResourceToShow;
    			// isSDPresent is false only when the background step saw unmounted storage.
    			if (isSDPresent){
    				textResourceToShow = com.att.android.tablet.attmessages.R.string.sd_card_save_attachments_fail;
    			} else {
    				textResourceToShow = com.att.android.tablet.attmessages.R.string.sd_card_unavailable_save_attachments_fail;
    			}
    			// All button handlers are empty, so pressing OK triggers no further action here.
    			AlertDlg dlg = new AlertDlg(EncoreApplication.getInstance().getCurrentActivity(), 0, textResourceToShow, 0, com.att.encore.R.string.ok, 0, 0, new AlertDlgInterface() {
					
					@Override
					public void handleSecondary2Button(View view, boolean isChecked) {}
					
					@Override
					public void handleSecondary1Button(View view, boolean isChecked) {}
					
					@Override
					public void handlePrimaryButton(View view, boolean isChecked) {}
				});
				dlg.show();

    		}
    	}
	}
}
