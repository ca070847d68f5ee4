/*
 * Saves one chosen attachment, or all of a message's attachments, into a Download folder on
 * external storage using a background AsyncTask. It then shows a toast on success or an alert on
 * failure. Each saved file gets a timestamp added to its name, so repeated saves do not overwrite
 * earlier copies.
 */
package com.att.ui.bubbles.menuitems;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.data.Attachment;
import com.att.ui.screen.AlertDialog2;
import com.att.uinbox.db.Message2;
import com.att.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SaveAttachmentsBubbleMenuItem extends MenuItem2 {
	public Attachment attachment;

	public SaveAttachmentsBubbleMenuItem(final Attachment attachment) {
		this.attachment = attachment;
	}

	@Override
	public void execute(final Message2 message) {
		Attachment[] attachments = null;
		// A per-attachment item saves only that attachment, and an item with none saves everything
		// on the message.
		if (attachment != null) {
			attachments = new Attachment[] { attachment };
		} else {
			// save all attachments
			attachments = message.attachments;
		}
		// Nothing is started, and nothing is shown, when there are no attachments.
		if (attachments != null && attachments.length > 0) {
			Logger2.debugTagged("SaveAttachmentsBubbleMenuItem", "Attachments count: " + attachments.length);
			final AsyncTask<Attachment, Integer, Boolean> attachmentTask = new SaveToDiskAsyncTask();

			Logger2.debugTagged("SaveAttachmentsBubbleMenuItem", "Starting SaveToDiskAsyncTask");
			attachmentTask.execute(attachments);
		}
	}

	@Override
	public String getLabel() {
		return EncoreApplication.appContext.getResources().getString(R.string.download_attachments);
	}

	public final static class SaveToDiskAsyncTask extends AsyncTask<Attachment, Integer, Boolean> {
		public File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//Download");
		/**
		 * Starts true so that copy failures show the save-failed message, and becomes false only
		 * when storage is found unmounted.
		 */
		public Boolean mountedSD = true;

		@Override
		public Boolean doInBackground(final Attachment... params) {
			Logger2.debugTagged("SaveAttachmentsBubbleMenuItem", "SaveToDiskAsyncTask - doInBackground");
			for (final Attachment item : params) {
				// Storage state is checked again for each item, so an unmount partway through
				// stops the loop with false.
				mountedSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				if (!mountedSD) {
					return false;
				}
				final String mime = item.mimeType;

				Logger2.debugTagged("SaveAttachmentsBubbleMenuItem", "mime type: " + mime);
				// Plain-text bodies and SMIL layout parts are skipped, and a run that skips every
				// item still returns true.
				if (mime.equals("text/plain") || mime.equals("application/smil")) {
					// Do not save these attachments to the disk.
					continue;
				}

				final String fileUri = item.mediaId;
				// getName removes any directory parts from the stored name, leaving only the final
				// segment.
				String storedFilename = new File(item.fileName).getName();
				String dateStep = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS").format(new Date());
				dateStep += ".";
				final int dotIndex = storedFilename.lastIndexOf(".");

				// The timestamp goes before the extension, so "photo.jpg" becomes
				// "photo_yyyyMMdd_HHmmss.SSS.jpg". A name without a dot is kept unchanged.
				if (dotIndex != -1) {
					StringBuilder sb = new StringBuilder(storedFilename.substring(0, dotIndex));
					sb.append("_");
					sb.append(dateStep);
					sb.append(storedFilename.subSequence(dotIndex + 1, storedFilename.length()));
					storedFilename = sb.toString();
				}

				Logger2.debugTagged("SaveAttachmentsBubbleMenuItem", "file name: " + storedFilename);

				try {
					final File srcFile = new File(fileUri); // original file
					Logger2.debugTagged("SaveAttachmentsBubbleMenuItem", "content read");

					if (!destDir.exists() && !destDir.mkdirs()) {
						Logger2.errorTagged("SaveAttachmentsBubbleMenuItem", "cannot create the directory");
						return false;
					}
					final File destFile = new File(destDir, storedFilename);
					// Rejects any name whose canonical path would land outside the download
					// directory.
					if (!destFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
						Logger2.errorTagged("SaveAttachmentsBubbleMenuItem", "file name does not resolve inside the download directory");
						return false;
					}
					FileUtils.copyFile(srcFile, destFile);
					Logger2.debugTagged("SaveAttachmentsBubbleMenuItem", "content written to file: " + destFile.getAbsolutePath());
				} catch (Exception e) {
					Logger2.errorTagged("SaveAttachmentsBubbleMenuItem", e);
					return false;
				}
			}
			return true;
		}

		@Override
		public void onPostExecute(final Boolean result) {
			Logger2.debugTagged("SaveAttachmentsBubbleMenuItem", "SaveToDiskAsyncTask - onPostExecute");
			Logger2.debugTagged("SaveAttachmentsBubbleMenuItem", "result is: " + result.toString());
			super.onPostExecute(result);
			// On failure, mountedSD picks between an unavailable-storage title and a general
			// save-failed title for the alert.
			if (result) {
				Toast.makeText(EncoreApplication.appContext, "Attachments saved to " + destDir.getPath(), Toast.LENGTH_LONG).show();
			} else {
				final int title = mountedSD ? R.string.sd_card_save_attachments_fail : R.string.sd_card_unavailable_save_attachments_fail;
				new AlertDialog2(EncoreApplication.instance.currentActivity, 0, title, 0, R.string.ok, 0, new EmptyScreenListener()).show();
			}
		}
	}
}
