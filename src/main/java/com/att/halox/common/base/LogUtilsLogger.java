package com.att.halox.common.base;

import com.att.halox.common.utils.LogUtils;
import com.dalvarel.itool.logs.Logger2;

/**
 * Sends error, debug and warn to error, debug and info, tagged with this class's simple name.
 */
public final class LogUtilsLogger implements Logger2 {

	@Override
	public  final void error(String message) {
		LogUtils.e(LogUtilsLogger.class.getSimpleName(), message);
	}

	@Override
	public  final void debug(String message) {
		LogUtils.d(LogUtilsLogger.class.getSimpleName(), message);
	}

	@Override
	public  final void warn(String message) {
		LogUtils.i(LogUtilsLogger.class.getSimpleName(), message);
	}
}
