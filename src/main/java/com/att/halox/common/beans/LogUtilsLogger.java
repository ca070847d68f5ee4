/*
 * Adapts the UniversalLogSupporter interface to the static LogUtils helpers, forwarding d, i, w
 * and e to the LogUtils methods of the same name.
 */
package com.att.halox.common.beans;

import com.att.halox.common.utils.LogUtils;
import com.dalvarel.IProtocol.log.UniversalLogSupporter;

/**
 * Final and holding no state, so creating one per call costs nothing, as
 * AuthsvcResponse.loadIdToken() does.
 */
public final class LogUtilsLogger implements UniversalLogSupporter {

    @Override
    public final void v(final String tag, final String msg) {
        LogUtils.e(tag, msg);
    }

    @Override
    public final void d(final String tag, final String msg) {
        LogUtils.d(tag, msg);
    }

    @Override
    public final void i(final String tag, final String msg) {
        LogUtils.i(tag, msg);

    }

    @Override
    public final void w(String tag, String msg) {
        LogUtils.w(tag, msg);

    }

    @Override
    public final void e(final String tag, final String msg) {
        LogUtils.e(tag, msg);
    }

}
