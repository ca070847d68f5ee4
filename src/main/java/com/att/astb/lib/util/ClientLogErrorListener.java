/*
 * Logs the error from a failed client log upload; nothing is retried.
 */
package com.att.astb.lib.util;

import com.dalvarel.YesHttp.core.ErrorHandler;
import com.dalvarel.YesHttp.core.HttpRequestException;

public final class ClientLogErrorListener implements ErrorHandler {
  @Override
  public final void onError(HttpRequestException e) {
    LogUtil.LogMe("CommonSaveClientLog: error: " + e.toString());
  }
}
