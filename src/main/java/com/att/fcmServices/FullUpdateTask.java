/*
 * Runnable that reruns a full update on the service, passing the stored attempt number plus one.
 */
package com.att.fcmServices;

public final class FullUpdateTask implements Runnable {
  public final FcmNotificationService service;
  public final int attempt;

  public FullUpdateTask(FcmNotificationService service, int attempt) {
    this.service = service;
    this.attempt = attempt;
  }

  @Override public final void run() {
    service.fullUpdate(attempt + 1);
  }
}
