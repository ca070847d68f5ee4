/*
 * Runnable that retries parsing a message's payload parts. run calls the controller's
 * parsePayloadParts with the stored model, message, payload id and context, passing the retry
 * count plus one. Only when that returns normally does it send an inbox update through SyncEvents.
 * UiException and PayloadException are logged with the controller's tag, and any other Exception
 * is printed; none escape run.
 */
package com.att.uinbox.metaswitch;

import android.content.Context;

import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.messages.models.ServerMessage;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.uinbox.db.Message2;

public final class ParsePayloadTask implements Runnable {
    public final MetaSwitchController controller;
    public final ServerMessage model;
    public final Message2 message;
    public final long payloadId;
    public final int retryCount;
    public final Context context;

    public ParsePayloadTask(final MetaSwitchController controller, final ServerMessage model, final Message2 message, final long payloadId, final int retryCount, final Context context) {
        this.controller = controller;
        this.model = model;
        this.message = message;
        this.payloadId = payloadId;
        this.retryCount = retryCount;
        this.context = context;
    }

    @Override
    public void run() {
        final int nextRetryCount = retryCount + 1;
        try {
            controller.parsePayloadParts(model,  message,  payloadId,  nextRetryCount,  context);
            // Skipped whenever parsing throws, so listeners only hear about payloads that parsed.
            SyncEvents.sendInboxUpdate();            
        }
        catch (UiException | PayloadException e) {
            Logger2.errorTagged("MetaSwitchController",
                    "MetaSwitchController.parsePayloadPart:, catch UInboxException - " + e);
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
