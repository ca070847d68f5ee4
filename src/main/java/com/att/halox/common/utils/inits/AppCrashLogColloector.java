/*
 * On init, works out the crash-log directory as a crashLog subfolder of the app data folder and
 * logs the call. Once set, the path is kept by later inits.
 */
package com.att.halox.common.utils.inits;

import android.content.Context;

import com.att.halox.common.utils.LogUtils;
import com.dorrira.MyDroidLib.util.JFileKit;
import com.dalvarel.itool.TextUtils2;
import com.dalvarel.itool.listener.scan.MessageTables;

import java.io.File;

public class AppCrashLogColloector implements MessageTables<Context>{

	private String crashLogSavedDirectoryInSDCard;

	@Override
	public void onInit(Context context) {
		if(TextUtils2.isEmpty(this.crashLogSavedDirectoryInSDCard)) {
			String dataPath = JFileKit.getDataFolderPath(context);
			String splash = File.separator;
			// Adds a separator only when it is missing, so both /data/x and /data/x/ give
			// /data/x/crashLog/.
			if(!dataPath.endsWith(splash)) {
				dataPath += splash;
			}
			
			this.crashLogSavedDirectoryInSDCard = dataPath +"crashLog"+splash;
		}
		LogUtils.d("HaloXRemoteConfigInitializer","in AppCrashLogColloector.onInit() ...   ");
	}
	
	
	
	

}
