/*
 * Run-time logging in which all five levels behave the same: i, e, v and w just call d. d sends
 * the tag and message to the "SDLogWriter" plugin through PluginInvoker, but only with a non-null
 * context, a non-empty tag and message, and an environment other than PROD.
 */
package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.XEnv;
import com.dalvarel.itool.TextUtils2;

/**
 * Provider for the users who need run-time log function.
 */

public class RunTimeLoggerProvider {
	private static final String pluginID = "SDLogWriter";

	public static void i(Context context, String tag,
	                        String msg) {
		d(context, tag, msg);
	}

	public static void e(Context context, String tag,
	                         String msg) {
		d(context, tag, msg);
	}

	public static void v(Context context, String tag,
	                           String msg) {
		d(context, tag, msg);
	}

	public static void w(Context context, String tag,
	                           String msg) {
		d(context, tag, msg);
	}

	public static void d(Context context, String tag,
	                         String msg) {
		if (context != null && !TextUtils2.isEmpty(tag) && !TextUtils2.isEmpty(msg)) {
			// A null HaloXCommonCore.xEnv also counts as non-PROD, since PROD.equals(null) is
			// false.
			if (!XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				PluginInvoker.getInstance(context).invokePlugin(context, pluginID, tag, msg);
			}
		}
	}

}
