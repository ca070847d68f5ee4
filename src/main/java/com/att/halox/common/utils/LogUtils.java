/*
 * Forwards log calls at five levels to the logger held in HaloXCommonCore.xLogger, adding a fixed
 * library prefix to each message. When that logger is null, the message is dropped silently, so
 * logging before it is set has no effect.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.core.XLogger;

/**
 * Utility to dispatch different log level message to Log.
 */
public class LogUtils {

	public static void v(final String tag, final String msg) {
		// Read once into a local so the null check and the call use the same logger.
		XLogger xLogger = HaloXCommonCore.xLogger;
		if (xLogger != null) {
			xLogger.v(tag, "in HaloXCommon-1.1.1," + msg);
		}
	}

	public static void d(final String tag, final String msg) {
		XLogger xLogger = HaloXCommonCore.xLogger;
		if (xLogger != null) {
			xLogger.d(tag, "in HaloXCommon-1.1.1," + msg);
		}
	}

	public static void i(final String tag, final String msg) {
		XLogger xLogger = HaloXCommonCore.xLogger;
		if (xLogger != null) {
			xLogger.i(tag, "in HaloXCommon-1.1.1," + msg);
		}
	}

	public static void w(final String tag, final String msg) {
		XLogger xLogger = HaloXCommonCore.xLogger;
		if (xLogger != null) {
			xLogger.w(tag, "in HaloXCommon-1.1.1," + msg);
		}
	}

	public static void e(final String tag, final String msg) {
		XLogger xLogger = HaloXCommonCore.xLogger;
		if (xLogger != null) {
			xLogger.e(tag, "in HaloXCommon-1.1.1," + msg);
		}
	}
}
