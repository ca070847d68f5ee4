/*
 * Runnable that retries creating a subscription with the attempt number plus one; any exception is
 * printed and goes no further.
 */
package com.att.fcmServices;

public final class IndexRetryTask implements Runnable {
  public final FcmNotificationService service;
  public final int attempt;

  public IndexRetryTask(FcmNotificationService service, int attempt) {
    this.service = service;
    this.attempt = attempt;
  }

  @Override public final void run() {
    try {
      service.createNewSubscription(attempt + 1);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
