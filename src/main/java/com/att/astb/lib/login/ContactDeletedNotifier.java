/*
 * Runs one of three deferred actions chosen by variant on the stored target and argument:
 * background initialization of an AuthnContext with a config, delivery of a migration success to a
 * SeamlessMigrationResponse, or an accessibility announcement of a deleted contact. The variant
 * must be paired with matching target and argument types, or run throws ClassCastException.
 */
package com.att.astb.lib.login;

import com.att.astb.lib.comm.util.beans.MigrationResponse;
import com.att.astb.lib.comm.util.handler.SeamlessMigrationResponse;
import com.att.astb.lib.util.ConsumerSdkConfig;
import com.att.ui.recipientbox.RecipientBoxManager;
import com.att.encore.Accessibility.AccessibilityUtils;

public final class ContactDeletedNotifier implements Runnable {
    public final int variant;
    public final Object target;
    public final Object argument;

    public ContactDeletedNotifier(int variant, Object target, Object argument) {
        this.variant = variant;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        
        // Every variant other than 0 and 1 lands in the default branch, which casts target to
        // RecipientBoxManager.
        switch (this.variant) {
            case 0:
                ((AuthnContext) this.target).initializeInBackground((ConsumerSdkConfig) this.argument);
                return;
            case 1:
                ((SeamlessMigrationResponse) this.target).onSuccess((MigrationResponse) this.argument);
                return;
            default:
                RecipientBoxManager recipientBoxManager = (RecipientBoxManager) this.target;
                String contactName = (String) this.argument;
                // Throws NullPointerException here when target is null, before any message is
                // built.
                recipientBoxManager.getClass();
                String message = "Contact " + contactName + " deleted";
                AccessibilityUtils.sendAccessibilityEvent(message, recipientBoxManager.recipientBox);
                return;
        }
    }
}
