/*
 * Puts a failed outgoing message back into the send queue by resetting its sync status, reporting
 * a send start, and asking the sync service to resend it by message id. Messages already being
 * sent, or with no usable first recipient, are left unchanged.
 */
package com.att.ui.bubbles.menuitems;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.messages.models.UInboxManager;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.ui.SyncRequester;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;

import java.util.Vector;

public final class ResendBubbleMenuItem extends MenuItem2 {
	public Context context;

	public ResendBubbleMenuItem(final Context context) {
		this.context = context;
	}

	@Override
	public void execute(final Message2 message) {
		if (message == null) {
			Logger2.errorTagged("ResendBubbleMenuItem", "OnResendMenuClick - message is null");
			return;
		}

		final Vector<String> recipients = message.recipients;
		// The resend goes ahead only if the message is not in progress by subtype or by sync
		// status 8, and has at least one recipient whose first entry is non-empty.
		if (!(message.subType == UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS || message.syncStatus == 8)  
				&& recipients != null
				&& recipients.size() > 0
				&& !TextUtils.isEmpty(message.recipients.get(0))) {
			final UInboxManager manager = UInboxManager
					.getInstance(context);
			try {
				// The status is reset before the send-start report and the service request, so the
				// message shows as pending while the resend runs.
				MessageStore.instance.updateSyncStatus(
						0, message.messageId);
				SyncEvents.reportSendStart(
						context,
						new long[] { message.messageId },
						"Resend", false);
				final long messageId = message.messageId;
				// Must run before syncRequester is read on the next line, because the field is
				// taken as it stands after this call.
				manager.prepareSyncRequester();
				final SyncRequester requester = manager.syncRequester;
				final Intent intent = requester.createRefreshIntent();
				intent.putExtra("synmanager-action", "RESEND");
				intent.putExtra("messageId", messageId);
				// From API 26 the intent is handed to startForegroundService instead of startService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					ContextCompat.startForegroundService(requester.context, intent);
				} else {
					requester.context.startService(intent);
				}
				SyncEvents.sendInboxUpdate();
			} catch (final UiException e) {
				Logger2.errorTagged("ResendBubbleMenuItem", "sendDraft:",e);
			}
		}
	}

	@Override
	public String getLabel() {
		return EncoreApplication.appContext.getResources().getString(R.string.resend);
	}
}
