package com.dorrira.MyDroidLib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File-system helpers.
 */
public class JFileKit {

	/**
	 * The app's own data folder: on external storage when it is mounted, else in internal
	 * storage.
	 */
	public static String getDataFolderPath(Context context) {
		File folder = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			folder = context.getExternalFilesDir(null);
		}
		if (folder == null) {
			folder = context.getFilesDir();
		}
		return folder.getAbsolutePath();
	}
}
