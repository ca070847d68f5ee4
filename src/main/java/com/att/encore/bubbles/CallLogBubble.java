/*
 * Renders call-log entries in a conversation thread as bubbles. The constructor picks a layout
 * from the message subtype, newView inflates it and caches its child views in a ViewHolder, and
 * bindView fills them in. The call history, meaning the aggregated calls for the same entry, comes
 * from a static LruCache keyed by message id. On a cache miss, InitCallLogHistoryTask builds an
 * ATTMCallLog off the UI thread, caches it and applies it only if the row still shows the same
 * message. Both paths end in initCallLogHistoryView and initCallLogMessageTitle. prepareMenu
 * offers a popup menu whose only item is delete.
 */
package com.att.encore.bubbles;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.AsyncTask;
import androidx.collection.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.phone.R;
import com.att.encore.bubbles.menuitems.ABubbleMenuItem;
import com.att.encore.bubbles.menuitems.DeleteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.MenuArrayAdapter;
import com.att.logger.Log;
import com.att.ui.screen.IThreadMultiSelectListener;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.TimeDateUtils;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.MessagesTable;
import com.att.uinbox.db.UMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CallLogBubble extends Bubbles {
	private static final String TAG = CallLogBubble.class.getSimpleName();

	/**
	 * Shared across all call-log bubbles and holds up to 1000 entries, because the default
	 * LruCache counts one per entry. Entries are written only by InitCallLogHistoryTask.
	 */
	private static LruCache<Long, ATTMCallLog> mTextAttachmentsCache = new LruCache<Long, ATTMCallLog>(1000);
	/**
	 * The title strings and the history colours below are loaded lazily from the first context
	 * that needs them and reused after that. A colour left at -1 means it has not been loaded yet.
	 */
	private static String missedCall;
	private static String incomingCall;
	private static String outgoingCall;
	private static int missed_historytime_color = -1;
	private static int incoming_historytime_color = -1;
	private static int outgoing_historytime_color = -1;

	public CallLogBubble(Context context, UMessage message) {
		super(context, message);
		// Chosen once per bubble. newView inflates this layout id.
		layoutId = getCallLogLayoutId(message);
	}

	@Override
	public void bindView(View convertView, UMessage message, boolean isStartedFromFTS, String ftsTerm, IThreadMultiSelectListener listener, boolean isChecked) {
		super.bindView(convertView, message, isStartedFromFTS, ftsTerm, listener, isChecked);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Log.v("ThreadViewAdapter", "bindView - CallLogBubble");
		if (message.getSubType() == 204) {
			holder.bubble.setBackgroundResource(R.drawable.ic_in_call_touch_round_manage_conference);
		} else if ((message.getSubType() == 201) || (message.getSubType() == 208)) {
			holder.bubble.setBackgroundResource(R.drawable.ic_in_call_touch_round_merge_call);
		} else if (message.getSubType() == 205) {
			holder.bubble.setBackgroundResource(R.drawable.ic_in_call_touch_round_hold);
		} else if (message.getSubType() == 206) {
			holder.bubble.setBackgroundResource(R.drawable.ic_in_call_touch_round_hold);
		}
		// Only these three subtypes get the sender name and search highlighting in this bubble.
		if ((message.getSubType() == 204) || (message.getSubType() == 201) || (message.getSubType() == 208)) {
			holder.convPhoneType.setTypeface(FontBindingAdapter.loadTypeface(13));
			setSenderName(context, holder.convParty, holder.convPhoneType, null, null, message);
			highlightSearchedSender(holder.convParty);
			highlightSearchedSender(holder.convPhoneType);
		}
		holder.convHistoryPhoneType.setTypeface(FontBindingAdapter.loadTypeface(13));
		holder.convHistoryTime.setTypeface(FontBindingAdapter.loadTypeface(13));
		// Tags the history view with the message id. onPostExecute compares against this tag to
		// tell whether the recycled row still belongs to this message.
		holder.convHistoryTime.setTag(message.getId());
		ATTMCallLog callLog = null;
		// A cache hit fills the history and title at once. A miss starts a new background task for
		// every bind until that task stores a result.
		callLog = mTextAttachmentsCache.get(message.getId());
		if (callLog == null) {
			InitCallLogHistoryTask t = new InitCallLogHistoryTask(context, holder, message);
			t.execute();
		} else {
			initCallLogHistoryView(context, message, holder, callLog);
			initCallLogMessageTitle(context, message, callLog.getCallsCount(), holder);
		}
		setupBubbleTextStyle(holder.convTitle, false, false);
	}

	@Override
	public View newView(ViewGroup parent) {
		super.newView(parent);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(layoutId, null);
		ViewHolder holder = new ViewHolder();
		// Set up the holder here
		holder.convText = (TextView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.balloonText);
		holder.convParty = (TextView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.conversationUsername);
		holder.convPhoneType = (TextView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.conversationPhoneType);
		holder.timestampSeparator = (TextView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.messageTimestamp);
		holder.convZoomHint = (ImageView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.conversationZoomHint);
		holder.bubble = (LinearLayout) convertView.findViewById(com.att.android.tablet.attmessages.R.id.conversationBubble);
		holder.topLayout = (ViewGroup) convertView.findViewById(com.att.android.tablet.attmessages.R.id.topLayout);
		holder.cardCalView = (TextView)convertView.findViewById(com.att.android.tablet.attmessages.R.id.vcardvcal);
		holder.convParty.setTypeface(FontBindingAdapter.loadTypeface(13));
		holder.timestampSeparator.setTypeface(FontBindingAdapter.loadTypeface(13));
		holder.statusIcon = (ImageView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.bubble_status_icon);
		holder.convHistoryPhoneType = (TextView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.historyPhoneType);
		holder.convHistoryTime = (TextView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.historyTime);
		holder.convHistoryPhoneType.setTypeface(FontBindingAdapter.loadTypeface(13));
		holder.convHistoryTime.setTypeface(FontBindingAdapter.loadTypeface(13));
		holder.convTitle = (TextView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.conversationTitle);
		holder.convIcon = (ImageView) convertView.findViewById(com.att.android.tablet.attmessages.R.id.conversationIcon);
		holder.convTitle.setTypeface(FontBindingAdapter.loadTypeface(13));
		holder.multiSelectCB = (CheckBox) convertView.findViewById(com.att.android.tablet.attmessages.R.id.MultiSelectCheckBox);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void prepareMenu(UMessage message) {
		if (message != null) {
			// The menu has exactly one item, delete. BubblePopupMenu turns it into a single row.
			MenuArrayAdapter popupMenuAdapter = new MenuArrayAdapter(context, com.android.cts.stub.R.layout.viewtreeobserver_layout, new ArrayList<ABubbleMenuItem>());
			popupMenuAdapter.add(new DeleteBubbleMenuItem(context, adapterLitener));
			BubblePopupMenu.getInstance(context).prepareMenu(popupMenuAdapter, message);
		}
	}

	protected static void initCallLogHistoryView(Context context, UMessage message, ViewHolder holder, ATTMCallLog callLog) {
		// An aggregation id of zero or below means there is no history, so both history views are
		// hidden.
		if (message.getAggregationId() > 0) {
			// Thread cursor contains only last call log (no need to
			// aggregate). So need to show history only if there are more
			// than one call logs with a specific phone number in
			// aggregation cursor.
			if (callLog.getCallsCount() > 1) {
				holder.convHistoryTime.setVisibility(View.VISIBLE);
				// The comma-separated modified values collected by ATTMCallLog are formatted into
				// the group time text.
				holder.convHistoryTime.setText(TimeDateUtils.getCallLogGroupTime(callLog.getModifiedDates()));
				int subType = message.getSubType();
				if (subType == 204) {
					// Subtype 204, which initCallLogMessageTitle titles as a missed call, uses the
					// missed colour. Subtype 201 uses the incoming colour, and every other subtype
					// uses the outgoing colour. Each colour is read from resources once, unless
					// its value is itself -1.
					if (missed_historytime_color == -1) {
						missed_historytime_color = context.getResources().getColor(com.att.android.tablet.attmessages.R.color.missed_historytime_color);
					}
					holder.convHistoryTime.setTextColor(missed_historytime_color);
				} else if (subType == 201) {
					if (incoming_historytime_color == -1) {
						incoming_historytime_color = context.getResources().getColor(com.att.android.tablet.attmessages.R.color.incoming_historytime_color);
					}
					holder.convHistoryTime.setTextColor(incoming_historytime_color);
				} else {
					if (outgoing_historytime_color == -1) {
						outgoing_historytime_color = context.getResources().getColor(com.att.android.tablet.attmessages.R.color.outgoing_historytime_color);
					}
					holder.convHistoryTime.setTextColor(outgoing_historytime_color);
				}
			} else {
				holder.convHistoryTime.setVisibility(View.GONE);
				holder.convHistoryPhoneType.setVisibility(View.GONE);
			}
		} else {
			holder.convHistoryPhoneType.setVisibility(View.GONE);
			holder.convHistoryTime.setVisibility(View.GONE);

		}
	}

	/**
	 * Subtypes 201 and 204 share one layout, and 205 and 206 share another. Any other value, 208
	 * included, is logged and gets the same layout as 201 and 204.
	 */
	public int getCallLogLayoutId(UMessage msg) {
		int id;
		switch (msg.getSubType()) {
		case 201:
		case 204:
			id = com.android.contacts.R.layout.quickcontact_item;
			break;
		case 205:
		case 206:
			id = com.android.contacts.R.layout.recent_calls;
			break;
		default:
			Log.e("ConversationThreadFragmentHC", "invalid call subtype: " + msg.getSubType());
			id = com.android.contacts.R.layout.quickcontact_item;
			break;
		}
		return id;
	}

	/**
	 * Call history gathered from the aggregated-messages cursor: a comma-terminated list of
	 * numbers, a comma-terminated list of modified values, and the row count.
	 */
	public static class ATTMCallLog {
		int mSubtype;
		private StringBuilder phoneNumbers = new StringBuilder();
		StringBuilder modifiedDates = new StringBuilder();
		int mCallsCount = 0;

		public String getPhoneNumbers() {
			return phoneNumbers.toString();
		}

		public String getModifiedDates() {
			return modifiedDates.toString();
		}

		public int getSubType() {
			return mSubtype;
		}

		public int getCallsCount() {
			return mCallsCount;
		}

		public ATTMCallLog(Cursor c, UMessage message) {
			// The call count is set from the cursor's row count inside the condition. A null
			// cursor leaves the count at 0, which makes initCallLogHistoryView hide the history.
			if (c != null && (mCallsCount = c.getCount()) > 0) {
				try {
					do {
						if (mSubtype != 204 && mSubtype != 201) {
							phoneNumbers.append(c.getString(MessagesTable.RECIPIENTS_COLUMN));
						} else {
							phoneNumbers.append(c.getString(MessagesTable.SENDER_COLUMN));
						}
						phoneNumbers.append(",");
						// Each row adds its modified column value and a comma, so three rows give
						// "a,b,c,".
						modifiedDates.append(Long.toString(c.getLong(MessagesTable.MODIFIED_COLUMN))).append(",");
					} while (c.moveToNext());
				} catch (CursorIndexOutOfBoundsException e) {
					Log.e(TAG, "initCallLogHistory - Exception while trying to fetch aggregation records for message: " + message.toString(), e);
					// If a row read fails, the count is reset to 0 so that no history is shown.
					// The strings may still hold the rows read before the failure.
					mCallsCount = 0;
				} finally {
					// Closes the cursor once iteration starts, whether or not the loop succeeded.
					c.close();
				}
			}
		}
	}

	/**
	 * Static nested task, so it keeps no reference to the bubble. The context is held weakly, so
	 * the task does not keep a finished screen alive.
	 */
	static class InitCallLogHistoryTask extends AsyncTask<Void, Void, ATTMCallLog> {
		ViewHolder holder;
		UMessage message;
		WeakReference<Context> mContextWR;

		public InitCallLogHistoryTask(Context context, ViewHolder holder, UMessage message) {
			this.holder = holder;
			this.message = message;
			mContextWR = new WeakReference<Context>(context);
		}

		@Override
		protected ATTMCallLog doInBackground(Void... params) {
			ATTMCallLog callLog = null;
			Cursor c = null;

			try {
				if (message.getAggregationId() > 0) {
					// The aggregated query runs only for messages with a positive aggregation id.
					// Otherwise the cursor stays null and the resulting log has a count of 0.
					c = MBox.getInstance().getMessagesDB().getAggregatedMessages(message.getAggregationId(), message.conversationId);
				}
				callLog = new ATTMCallLog(c, message);
				// The cache is filled from the background thread. An exception skips the put and
				// returns null, so the next bind tries again.
				mTextAttachmentsCache.put(message.getId(), callLog);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return callLog;
		}

		@Override
		protected void onPostExecute(ATTMCallLog result) {
			Context context = mContextWR.get();
			ATTMCallLog callLog = result;
			// A failed query (null result), a collected context or a row rebound to another
			// message leaves the views untouched.
			if (callLog != null && context != null && Long.valueOf(message.getId()).equals(holder.convHistoryTime.getTag())) {
				initCallLogHistoryView(context, message, holder, callLog);
				initCallLogMessageTitle(context, message, callLog.getCallsCount(), holder);
			}
		}
	}

	/**
	 * Builds the title from the subtype's call-type string, adding the count when it is above one.
	 * For example, subtype 204 with three calls gives the missed-call string followed by " (3)".
	 * The same subtype with one call gives the string alone. Unknown subtypes leave the
	 * description empty and the icon unchanged.
	 */
	protected static void initCallLogMessageTitle(Context context, UMessage message, int callsCount, ViewHolder holder) {
		StringBuilder callDescription = new StringBuilder();
		switch (message.getSubType()) {
		case 201:
		case 208:
			if (incomingCall == null) {
				incomingCall = context.getString(com.att.encore.R.string.incomingCall);
			}
			callDescription.append(incomingCall);
			holder.convIcon.setImageResource(com.att.android.tablet.attmessages.R.drawable.icon_in_call);
			break;

		case 204:
			if (missedCall == null) {
				missedCall = context.getString(com.att.encore.R.string.missedCall);
			}
			callDescription.append(missedCall);
			holder.convIcon.setImageResource(com.att.android.tablet.attmessages.R.drawable.icon_miss_call);
			break;

		case 200:
		case 205:
		case 206:
			if (outgoingCall == null) {
				outgoingCall = context.getString(com.att.encore.R.string.outgoingCall);
			}
			callDescription.append(outgoingCall);
			holder.convIcon.setImageResource(com.att.android.tablet.attmessages.R.drawable.icon_out_call);
			break;

		default:
			Log.w(TAG, "switch case statment in method initCallLogMessageTitle() do nothing because it didn't find compatible case");
			break;
		}
		if (callsCount > 1) {
			callDescription.append(" (").append(callsCount).append(")");
		}
		holder.convTitle.setText(callDescription);
	}
}
