/*
 * Returns the app version string, preferring a versionNumber entry in ATTMessagesSettings over the
 * installed package's versionName.
 */
package com.att.ui.utils;

import android.content.pm.PackageManager;

import com.att.encore.EncoreApplication;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

public class DeviceUtils {

    public static String getVersionNumber() throws PackageManager.NameNotFoundException {
		String versionNumber;
		// The package lookup runs only when the setting is absent, and its NameNotFoundException
		// passes to the caller.
		if (ATTMessagesSettings.getInstance().containsKey(ATTMessagesSettings.versionNumber)) {
			versionNumber = ATTMessagesSettings.getInstance().getStringFromSettings(ATTMessagesSettings.versionNumber, "");
		} else {
			versionNumber = EncoreApplication.getContext().getPackageManager().getPackageInfo(EncoreApplication.getContext().getPackageName(), 0).versionName;
		}
		return versionNumber;
	}

}
