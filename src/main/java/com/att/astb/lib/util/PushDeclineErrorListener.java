/*
 * Logs a transport error for the decline request, then reports it to the owning task's push
 * listener through onFailed with the exception message and two null arguments.
 */
package com.att.astb.lib.util;

public final class PushDeclineErrorListener implements com.dalvarel.YesHttp.core.ErrorHandler {
    public final PushDeclineTask declineTask;

    public PushDeclineErrorListener(PushDeclineTask declineTask) {
        this.declineTask = declineTask;
    }

    @Override
    public final void onError(com.dalvarel.YesHttp.core.HttpRequestException requestException) {
        LogUtil.LogMe(new StringBuilder("HaloCHttpProvider").append("pushDeclineRequest onErrorResponse: ").append(requestException.getMessage()).toString());
        this.declineTask.pushListener.onFailed(requestException.getMessage(), null, null);
    }
}
