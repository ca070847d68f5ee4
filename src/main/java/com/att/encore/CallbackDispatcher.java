/*
 * Routes three callback interfaces to the object it holds: a lifecycle Observer, a Play Services
 * task success listener and a text size listener. Each callback casts target to the class it
 * expects and calls into that class. EncoreActivity builds one with mode 0 for its update-info
 * task, so only onSuccess is used on that instance.
 */
package com.att.encore;

import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.att.messages.models.UInboxManager;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.screen.ConversationThreadFragment;
import com.att.ui.screen.WelcomeActivity;
import com.att.ui.views.AdjustingTextView;
import com.att.uinbox.db.Message2;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * mode selects the target type. In onChanged(), 2 means a ConversationThreadFragment and any other value a
 * WelcomeActivity. onSuccess always casts target to EncoreActivity, so target must match the
 * callback used.
 */
public final class CallbackDispatcher implements OnSuccessListener, AdjustingTextView.OnSizeKnownListener, Observer {

	public final int mode;

	public final Object target;

	public CallbackDispatcher(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onChanged(Object value) {
		// Only mode 2 gets thread handling; mode 0 or any other value reaches the default branch
		// and casts value to Boolean.
		switch (mode) {
			case 2: {
				ConversationThreadFragment fragment = (ConversationThreadFragment) target;
				Message2 message = (Message2) value;
				Logger2.debugTagged("ConversationThreadFragment", "handleNewMessage: message = " + message.toString());
				// Messages from other threads are ignored here: no reload and no read marking.
				if (message.threadId == fragment.threadId) {
					// The cast assumes the list uses a LinearLayoutManager. Example: with 10 items
					// and item 9 the last visible, 9 == 10 - 1, so the first setupDataProvider
					// call is made.
					int lastVisiblePosition = ((LinearLayoutManager) fragment.conversationList.getLayoutManager()).findLastVisibleItemPosition();
					Logger2.verbose("ConversationThreadFragment", "newMessageReceived lastVisiblePosition =" + lastVisiblePosition);
					Logger2.verbose("ConversationThreadFragment",
							"newMessageReceived count =" + fragment.messageAdapter.getItemCount());
					// scroll along only when the last message was visible
					if (lastVisiblePosition == fragment.messageAdapter.getItemCount() - 1) {
						fragment.setupDataProvider(fragment.filterType.ordinal(), 0, !fragment.scrolledByUser);
					} else {
						fragment.setupDataProvider(fragment.filterType.ordinal(), 1, false);
					}
					// A failed markAsRead is only logged; the list has already been reloaded, so
					// the message may still show as unread.
					try {
						UInboxManager.getInstance().markAsRead(message.messageId);
					} catch (UiException ex) {
						Logger2.errorTagged("ConversationThreadFragment", ex);
					}
				}
				break;
			}
			default:
				// A null value here would fail when unboxed inside onPatTokenChecked if that
				// method takes a primitive boolean.
				WelcomeActivity.onPatTokenChecked((WelcomeActivity) target, (Boolean) value);
		}
	}

	@Override
	public final void onSuccess(Object value) {
		// Goes through the static bridge because forwardUpdateTaskResult is private to
		// EncoreActivity.
		EncoreActivity.forwardUpdateResult((EncoreActivity) target, (AppUpdateInfo) value);
	}

	/**
	 * The thread title's size is known: target must be a ConversationSplitListScreen.
	 */
	@Override
	public final void onSizeKnown(TextView tv, int left, int top, int right, int bottom) {
		ConversationSplitListScreen.onThreadTitleLayoutChange((ConversationSplitListScreen) target, tv, left, top, right, bottom);
	}

}
