/*
 * Runnable that retries fetching one message by URL with the next attempt number, and refreshes
 * the inbox only when that fetch returns true.
 */
package com.att.fcmServices;

import com.att.bl.managers.syncmanager.SyncEvents;

public final class ReceiveMessageTask implements Runnable{
  public final MessagingService messagingService;
  public final String messageUrl;
  public final int attempt;

  public ReceiveMessageTask(MessagingService messagingService, String messageUrl, int attempt) {
    this.messagingService = messagingService;
    this.messageUrl = messageUrl;
    this.attempt = attempt;
  }

  @Override public final void run() {
    if (messagingService.receiveNewMessage(attempt + 1, messageUrl)) {
      SyncEvents.sendInboxUpdate();
    }
  }
}
