/*
 * An empty ResendCallback; the interface declares no methods, so nothing is overridden.
 */
package com.att.bl.managers.syncmanager;

import com.att.bl.managers.syncmanager.actions.ResendAction;

public final class NoopResendListener implements ResendAction.ResendCallback {
}
