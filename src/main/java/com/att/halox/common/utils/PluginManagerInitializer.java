/*
 * Initialization hook that logs its call and, only for the smart-device release set in
 * SdkConfiguration, calls PluginInvoker.getInstance with the given context.
 */
package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.conf.ReleaseID;
import com.dalvarel.itool.listener.scan.MessageTables;

/**
 * Plug-in System Inner Initialization
 */
public class PluginManagerInitializer implements MessageTables<Context> {
	@Override
	public void onInit(Context context) {
		LogUtils.d(getClass().getSimpleName(), "in PluginManagerInitializer !");
		if (ReleaseID.DROID_SMART_DEVICE.equals(SdkConfiguration.make_Release)) {
			PluginInvoker.getInstance(context);
		}
	}
}
