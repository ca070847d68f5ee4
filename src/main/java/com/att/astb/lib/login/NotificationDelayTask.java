/*
 * Variant 0 passes a FetchListOfUsersListener to AuthnContext.notifyEmptyUserList. Any other
 * variant waits two seconds on the running thread and then clears a NotificationService's tablet
 * notifications.
 */
package com.att.astb.lib.login;

import com.att.ui.receiver.NotificationService;

public final class NotificationDelayTask implements Runnable {
    public final int variant;
    public final Object target;

    public NotificationDelayTask(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        
        switch (this.variant) {
            case 0:
                AuthnContext.notifyEmptyUserList((FetchListOfUsersListener) this.target);
                return;
            default:
                NotificationService notificationService = (NotificationService) this.target;
                notificationService.getClass();
                // The sleep blocks whatever thread runs this task. An interrupt cuts the wait
                // short, and the notifications are still cleared.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException unused) {
                }
                notificationService.clearTabletNotifications();
                return;
        }
    }
}
