package com.att.halox.common.base;

import com.att.halox.common.utils.LogUtils;
import com.dalvarel.itool.logs.a;

/**
 * Sends b, c and e to error, debug and info, tagged with this class's simple name.
 */
public final class LogUtilsLogger implements a {

	@Override
	public  final void b(String message) {
		LogUtils.e(LogUtilsLogger.class.getSimpleName(), message);
	}

	@Override
	public  final void c(String message) {
		LogUtils.d(LogUtilsLogger.class.getSimpleName(), message);
	}

	@Override
	public  final void e(String message) {
		LogUtils.i(LogUtilsLogger.class.getSimpleName(), message);
	}
}
