/*
 * Runnable that calls updateNotificationService again with the stored retry count plus one, so
 * each scheduled retry carries the next count.
 */
package com.att.fcmServices;

public final class NotificationRetryTask implements Runnable {
  public final FcmNotificationService notificationService;
  public final int retryCount;

  public NotificationRetryTask(FcmNotificationService notificationService, int retryCount) {
    this.notificationService = notificationService;
    this.retryCount = retryCount;
  }

  @Override public final void run() {
    notificationService.updateNotificationService(retryCount + 1);
  }
}
