/*
 * Runnable whose mode picks the job: mode 0 runs a full update on an FcmNotificationService target
 * with the argument unchanged, and any other mode treats the target as a composer
 * ScrollSizeHandler and the argument as a character offset to scroll to and focus.
 */
package com.att.fcmServices;

import com.att.logger.Logger2;
import com.att.ui.composer.MessageComposer.ScrollSizeHandler;

public final class ScrollOrUpdateTask implements Runnable{
  public final int mode;
  public final Object target;
  public final int argument;

  /**
   * The argument comes first here, unlike the field order, so callers pass (argument, mode,
   * target).
   */
  public ScrollOrUpdateTask(int argument, int mode, Object target) {
    this.mode = mode;
    this.target = target;
    this.argument = argument;
  }

  @Override public final void run() {
    switch (mode) {
      case 0:
        Logger2.errorTagged("FcmNotificationService", "fullUpdate: run:");
        ((FcmNotificationService) target).fullUpdate(argument);
        break;
      default:
        ScrollSizeHandler scrollSizeHandler = (ScrollSizeHandler) target;
        try {
          int lineForOffset = scrollSizeHandler.textView.getLayout().getLineForOffset(
              argument);
          // getLineBounds returns the line's baseline y, which becomes the scroll position; a
          // missing layout or bad offset lands in the catch and is only logged.
          int yPos = scrollSizeHandler.textView.getLineBounds(lineForOffset, null);
          scrollSizeHandler.scrollView.scrollTo(0, yPos);
          scrollSizeHandler.textView.requestFocus();
        } catch (Exception exception2) {
          Logger2.errorTagged("MessageComposer", "error in message coposer scroll", exception2);
        }
    }
  }
}
