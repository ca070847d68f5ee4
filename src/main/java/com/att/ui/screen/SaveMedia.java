/*
 * Copies a media file, read from the URI's path, into a download folder either on external storage
 * or under the app's private files directory, choosing a numbered name when the target already
 * exists. The SaveFile task runs the copy off the main thread, then either shows an error dialog
 * or requests a media scan and shows a confirmation toast. fileName and dstPath are shared state:
 * saveAttachment may rewrite fileName and sets dstPath, and onPostExecute reads both afterwards.
 */
package com.att.ui.screen;

import android.text.TextUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreActivity;
import com.att.logger.Log;
import com.att.utils.FileUtils;
import com.att.ui.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

@Deprecated
public class SaveMedia  extends EncoreActivity {
	private static final String TAG = "SaveMedia";
	/**
	 * Used with matches(), so the whole counter part must be digits; the pattern also accepts an
	 * empty part.
	 */
	private static String REGEX_NUMBER = "([0-9]*)$";
	private static final String SD_CARD_PATH = "/download/";
	private static final String PHONE_MEM_PATH = "/Encore/download/";
	private static final int SAVE_TO_SD = 0;
	private static final int SAVE_TO_PHONE = 1;
	
	private Uri mediaUri = null;
	private String fileName = null;
	private Context context = null;
	/**
	 * Set only after a successful copy, as the directory plus "/" plus the final file name.
	 */
	String dstPath = null;
	
	public SaveMedia (Context context, Uri mediaUri, String fileName) {
		this.mediaUri = mediaUri;
		this.fileName = fileName;
		this.context = context;		
	}

	private boolean saveAttachment(int destination) {
		File dstDir;
		// Only the URI's path is used, so the source must be a local file path.
		File origFilePath = new File(mediaUri.getPath());
		
		// SAVE_TO_SD goes to external storage root + /download/, and any other value goes to
		// filesDir + /Encore/download/.
		if (destination == SAVE_TO_SD) {
			dstDir = new File(Environment.getExternalStorageDirectory()
					.toString() + SD_CARD_PATH);
		} else {
			dstDir = new File(context.getFilesDir().toString() + PHONE_MEM_PATH);
		}

		if (checkFilePaths(destination, origFilePath, dstDir)) {
			boolean spaceEnough = checkAvailableSpace(destination, origFilePath);
			if (spaceEnough) {
				try {
					File newFile = new File(dstDir, fileName);
					// On a name clash a numbered name is chosen; null or empty means no counter
					// could be derived, and the save fails.
					if (newFile.exists()) {
						String newName = getFileName(fileName, dstDir);
						if (TextUtils.isEmpty(newName))
							return false;
						fileName = newName;
					}
					InputStream from = new FileInputStream(origFilePath);
					FileOutputStream to = new FileOutputStream(new File(dstDir,
							fileName));
					FileUtils.copyFile(from, to);
					from.close();
					to.close();
					dstPath = dstDir.toString() + "/" + fileName;
				} catch (IOException e) {
					Log.e(TAG, "Save file failed: " + e.getMessage());
					return false;
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Picks the next free counter name. For photo.jpg, the prefix is photo and the extension is
	 * .jpg; a name without a dot gets an empty extension. If photo_2.jpg and photo_10.jpg exist,
	 * the highest match, photo_10.jpg, gives 10+1 and the result is photo_11.jpg. With no match
	 * the result is photo_1.jpg.
	 */
	private String getFileName(String nameFile, File dirPath) {
		int start = nameFile.lastIndexOf(".");
		if (start < 0)
			start = nameFile.length();
		final String ext = nameFile.substring(start);
		String fName = nameFile.substring(0, start);
		final String fileName = nameFile;
		final String fName_ = fName;

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Skips the original name and compares what lies between the prefix plus one
				// separator character and the extension against REGEX_NUMBER.
				return !name.equals(fileName) && name.startsWith(fName_) && name.endsWith(ext) && name.substring(fName_.length()+1, name.length()-ext.length()).matches(REGEX_NUMBER);

				}};
		
		String[]children = dirPath.list(filter);
		String counterStr = null;
		// File.list returns null on an I/O error or when the path is not a directory, which is
		// handled like an empty folder.
		if (children != null && children.length != 0) { 
			int arrLen = children.length;
			if (arrLen > 1)
				Arrays.sort(children, new Comparator<String>() {
					public int compare(String a, String b) {
						// Orders shorter names first, then lexically, so photo_9 sorts before
						// photo_10 and the last entry holds the largest counter.
						return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
					}
				});
			String counterPart = children[arrLen-1].substring(fName.length()+1, children[arrLen-1].length()-ext.length());
			try {
				int counter = Integer.parseInt(counterPart);
				counterStr = String.format("%d", ++counter);
			} catch (NumberFormatException e) {
				Log.e("SaveMedia.getFileName()", e.getMessage());
			}

		} else {
			counterStr = "1";
		}
		// Null only when the last counter could not be parsed.
		return TextUtils.isEmpty(counterStr) ? null : fName + "_" + counterStr + ext;
	}

	/**
	 * Logs a missing source or a directory that cannot be created, returns false without logging
	 * for an unreadable source, and creates any missing parent directories.
	 */
	private boolean checkFilePaths(int destination, File origFilePath,
			File dstDir) {
		boolean retcode = false;
		if (!origFilePath.exists()) {
			Log.e(TAG, "Can't find source file "
					+ origFilePath.getAbsolutePath());
		} else if (!origFilePath.canRead()) {
			return false;
		} else if (!dstDir.exists() && !new File(dstDir.toString()).mkdirs()) {
			Log.e(TAG, "Can't create destination directory " + dstDir.toString());
		} else 
			retcode = true;
		
		return retcode;
	}

	boolean checkAvailableSpace(int destination, File origFilePath) {
		long availableSpace;
		long origFileSize = origFilePath.length();

		if (destination == SAVE_TO_SD) {
			availableSpace = Utils.getSDcardFreeSpace();
		} else {
			availableSpace = Utils.getPhoneMemoryFreeSpace();
		}

		// Strict comparison: a file exactly the size of the free space is refused.
		return origFileSize < availableSpace;
	}

	/**
	 * Shows a single OK button with the could-not-save text; every button callback only logs.
	 */
	private void showErrorDialog() {
		AlertDlg aid = new AlertDlg(
				context,
				com.att.encore.R.string.could_not_save_file_title,
				com.att.encore.R.string.could_not_save_file_text,
				0,
				com.att.encore.R.string.ok,
				0,
				0, new AlertDlgInterface() {
					@Override
					public void handleSecondary2Button(View v,
							boolean checkBoxIsChecked) {
						Log.d(TAG, "handleSecondary2Button");
					}

					@Override
					public void handleSecondary1Button(View v,
							boolean checkBoxIsChecked) {
						Log.d(TAG, "handleSecondary1Button");
					}

					@Override
					public void handlePrimaryButton(View v,
							boolean checkBoxIsChecked) {
						Log.d(TAG, "handlePrimaryButton");

					}
				});
		aid.show();
	}
	
	/**
	 * Runs saveAttachment on a background thread and reports the outcome on the main thread.
	 */
	private class SaveFile extends AsyncTask<Integer, Void, Boolean> {
		private int destination;
		private Context cont = null;
		
		public SaveFile(Context context) {
			cont = context;
		}

		@Override
		protected Boolean doInBackground(Integer... pDestination) {
			// Kept in a field so onPostExecute can choose the toast text for the destination.
			destination = pDestination[0];
			return saveAttachment(destination);
		}

		protected void onPostExecute(Boolean result) {
			if (result == false) {
				showErrorDialog();
			} else {
				cont.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dstPath)));
				Toast confirmationMessage = null;
				// Uses fileName after any rename, so the toast names the file that was actually
				// written.
				String savedFile =  cont.getText(com.att.encore.R.string.file) + fileName;
				if (destination == SAVE_TO_SD) {
					confirmationMessage = Toast.makeText(cont, savedFile
							+ cont.getText(com.att.encore.R.string.saved_to_sd_card),
							Toast.LENGTH_LONG);
				}
				else if (destination == SAVE_TO_PHONE) {
					confirmationMessage = Toast.makeText(cont, savedFile
							+ cont.getText(com.att.encore.R.string.saved_to_phone_memory),
							Toast.LENGTH_LONG);
				}
				// The toast stays null only when the destination matches neither constant.
				if (confirmationMessage != null) {
					confirmationMessage.show();
				}				
			}
		}
	}
		
}
