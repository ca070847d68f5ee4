/*
 * Logs the server's text reply to a client log upload and does nothing else.
 */
package com.att.astb.lib.util;

import com.dalvarel.YesHttp.core.TextResponseHandler;

public final class ClientLogResponseListener extends TextResponseHandler {
  @Override
  public final void responseMe(String response) {
    LogUtil.LogMe("CommonSaveClientLog: response: " + response);
  }
}
