/*
 * Same effect as NullContextErrorTask: sends error response 1001 for a null Context.
 */
package com.att.astb.lib.login;

import com.att.astb.lib.util.SystemUtil;

public final class NullContextLogTask implements Runnable {
    @Override
    public final void run() {
        SystemUtil.sendErrorResponse("1001", "Context object is null");
    }
}
