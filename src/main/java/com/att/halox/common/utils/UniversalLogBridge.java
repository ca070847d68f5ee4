/*
 * Implements UniversalLogSupporter by forwarding each level with the same tag and message to
 * LogUtils. PluginInvoker.logger is an instance of it, and EapPluginCallback.logProvider hands it
 * to plugins.
 */
package com.att.halox.common.utils;

import com.dalvarel.IProtocol.log.UniversalLogSupporter;

/**
 * privode the universal log for the common sdk 
 * @see com.dalvarel.IProtocol.log.UniversalLogSupporter
 *
 */
public final class UniversalLogBridge implements UniversalLogSupporter {

	@Override
	public final void d(String tag, String msg) {
		LogUtils.d(tag, msg);
	}
	 
	@Override
	public final void e(String tag, String msg) {
		LogUtils.e(tag, msg);
	}
	 
	@Override
	public final void i(String tag, String msg) {
		LogUtils.i(tag, msg);
	}

	@Override
	public final void w(String tag, String msg) {
		LogUtils.w(tag, msg);
	}

	@Override
	public final void v(String tag, String msg) {
		LogUtils.v(tag, msg);
	}
}
