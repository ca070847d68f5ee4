/*
 * Runs as a queued job that sends a decline GET to the stored URL on a fresh engine each time. The
 * success and error listeners both receive this task and read its pushListener field, so that
 * field receives every outcome.
 */
package com.att.astb.lib.util;

import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.halox.common.base.HaloXCommonCore;

public final class PushDeclineTask implements com.dalvarel.MyConveyor.core.Job {
    public final String pushDeclineUrl;
    public final PushProcessListener pushListener;

    public PushDeclineTask(String pushDeclineUrl, PushProcessListener pushListener) {
        this.pushDeclineUrl = pushDeclineUrl;
        this.pushListener = pushListener;
    }

    @Override
    public final void execute() {
        PushDeclineRequest request = new PushDeclineRequest(this.pushDeclineUrl, new PushDeclineSuccessListener(this), new PushDeclineErrorListener(this), HaloXCommonCore.yeslog);
        com.dalvarel.YesHttp.core.HttpEngine engine = new com.dalvarel.YesHttp.core.HttpEngine();
        engine.execute(request);
    }
}
