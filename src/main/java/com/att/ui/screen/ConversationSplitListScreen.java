/*
 * Runs a tablet split screen that puts a conversation list fragment beside a thread fragment and
 * coordinates both from one activity. User input arrives through the custom action bar (search,
 * edit, compose), the filter bar and the menu, and is turned into calls on the two fragments, the
 * MessageComposer singleton and the MetaswitchSettings preferences (FILTER_TYPE, ConvID,
 * MARK_AS_READ_LIST). Broadcast receivers feed network, sync, notification and write-error events
 * into indicators and dialogs. Conversation id 1 is treated everywhere as the new-message thread.
 * onCreate must bind the fragments and the filter bar before onResume builds the action bar,
 * because action bar views stay null until createActionBar runs.
 */
package com.att.ui.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.att.android.tablet.attmessages.R;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreActivity;
import com.att.encore.CallbackDispatcher;
import com.att.encore.EncoreApplication;
import com.att.encore.ui.recipientbox.RecipientBoxActivityInterface;
import com.att.encore.ui.recipientbox.RecipientBoxManager2;
import com.att.ui.recipientbox.RecipientBoxMultiAutoComplete;
import com.att.encore.views.AttachmentsPopoverWindow;
import com.att.encore.views.EmoticonsPopoverWindow;
import com.att.encore.views.FilterPopoverWindow;
import com.att.encore.views.MultiSelectThreadTitle;
import com.att.encore.views.OnItemSelectionListener;
import com.att.ui.views.ThreadTitleView;
import com.att.logger.Log;
import com.att.encore.platform.EncoreFragment;
import com.att.ui.UInboxException;
import com.att.ui.adapters.ThreadViewAdapter;
import com.att.ui.composer.ComposerDataInterface;
import com.att.ui.composer.MessageComposer;
import com.att.ui.composer.MessageSendListener;
import com.att.ui.model.ContactName;
import com.att.ui.model.ContactsCacheStorage;
import com.att.ui.model.ContactsManager;
import com.att.ui.model.UInboxManager;
import com.att.ui.utils.ConversationFilterOption;
import com.att.ui.utils.DraftUtils;
import com.att.utils.FontBindingAdapter;
import com.att.utils.ComposerStateHolder;
import com.att.utils.PermissionUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.ActiveStatistics;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.uinbox.syncmanager.CometManager;
import com.att.uinbox.syncmanager.EventsHelper;
import com.att.uinbox.syncmanager.PlatformController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Hosts both fragments and serves as their host, composer data source, send listener and
 * recipient-box owner. Most UI fields below are valid only after onCreate (fragments, filter bar)
 * or createActionBar (action bar views).
 */
public class ConversationSplitListScreen extends EncoreActivity implements ConversationScreenHost,
		MessageSendListener, ComposerDataInterface, SharedPreferences.OnSharedPreferenceChangeListener,
		RecipientBoxActivityInterface {
	/**
	 * Both fragments come from the layout through the support fragment manager in onCreate. Most
	 * methods dereference them without a null check, so they must not run before onCreate.
	 */
	private ConversationListFragment listFragment;
	private ConversationThreadFragment threadFragment;
	/**
	 * Set to true by notifyFragmentReady and back to false once instance state has been saved.
	 */
	private boolean isThreadFragmentReady = false;

	// Static
	/** tag for logging */
	private static final String TAG = "ConversationSplitListScreen";

	/**
	 * A process-wide static flag, so one instance's value is seen by all. This class changes it
	 * only through the setter.
	 */
	public static boolean isOpenedFromAttachmentPress() {
		return isOpenedFromAttachmentPress;
	}

	public static void setOpenedFromAttachmentPress(boolean isOpenedFromAttachmentPress) {
		ConversationSplitListScreen.isOpenedFromAttachmentPress = isOpenedFromAttachmentPress;
	}

	// Static
	private static boolean isOpenedFromAttachmentPress = false;

	// Static

	private static final int ACTION_BAR_MODE_REGULAR = 0;
	/**
	 * Each mode is a child index of actionBarViewSwitcher, so the order of children in the action
	 * bar layout must match 0 regular, 1 edit, 2 compose.
	 */
	private static final int ACTION_BAR_MODE_EDIT = 1;
	private static final int ACTION_BAR_MODE_COMPOSE = 2;
	private static final int SEARCH_MINIMAL_LIMIT = 2;

	/**
	 * Child indexes of filterBarSwitcher: 0 shows the landscape radio group, 1 the portrait
	 * drop-down label.
	 */
	private final int FILTER_BAR_LANDSCAPE = 0;
	private final int FILTER_BAR_PORTRAIT = 1;
	/**
	 * Logo width and left offset, cached by calculateSearchViewWidth the first time both are
	 * non-zero; while both read 0 they are measured again on the next call.
	 */
	private int homeImageWidth = 0;
	private int homeLeftMargin = 0;
	/**
	 * Kept in step with the save-draft dialog by its show, dismiss and cancel listeners, so
	 * onPause dismisses that dialog only while it is actually on screen.
	 */
	private boolean isSaveAttachmentDialogShowing = false;
	/**
	 * Search history for the suggestion drop-down. The set drops duplicate terms, and
	 * setupLastSearchTerms sorts a copy each time it builds an adapter.
	 */
	private HashSet<String> lastSearchTerms = new HashSet<String>();
	private ContactsCacheStorage contactsCache;

	// receiver for recipient box changes
	private BroadcastReceiver recpientBoxReceiver;

	/**
	 * Blocks a second recipient picker from opening while one is already up; onResume sets it back
	 * to false.
	 */
	public boolean isSelectMessageRecipientActivityShown;
	boolean isRecipientReceiverRegistered = false;

	// filter popup menu items
	private OnItemSelectionListener filterSelector = new OnItemSelectionListener() {
		@Override
		public void onItemSelected(long id) {
			int filterOptionType = toFilterType(id);
			triggerOnFilterClick(filterOptionType);
			filterText.setText(filterBarOptions[listFragment.getCurrentFilterOption().ordinal()]);
		}

		// Turns a popover row id into the matching radio-button id, so portrait and landscape both
		// reach triggerOnFilterClick the same way. Example: id 2 gives R.id.optionFavorite, which
		// idToFilterType maps to the saved filter; 0 or any unknown id falls back to All.
		private int toFilterType(long id) {
			int filterOptionType;
			switch ((int) id) {
			case 1:
				filterOptionType = R.id.optionUnread;
				break;
			case 2:
				filterOptionType = R.id.optionFavorite;
				break;
			case 3:
				filterOptionType = R.id.optionMessages;
				break;
			case 4:
				filterOptionType = R.id.optionVoice;
				break;
			case 5:
				filterOptionType = R.id.optionCalls;
				break;
			default:
				filterOptionType = R.id.optionAll;
			}
			return filterOptionType;
		}
	};

	/**
	 * The ConvID preference captured by handleNewMessageOption just before that preference is
	 * overwritten with -1.
	 */
	private long lastConversationForNewMessage;

	NotificationManager mNotificationManager;

	private boolean isDirectoryRecieverRegistered = false;

	/**
	 * Stays null until onCreateOptionsMenu runs, so every menu helper checks it first.
	 */
	private Menu mMenu = null;

	private MultiSelectThreadTitle multiSelectThreadTitle;

	/**
	 * Name of notification manager service
	 */
	String ns = Context.NOTIFICATION_SERVICE;

	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	private final BroadcastReceiver mNotificationReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			threadFragment.onNewIntent(intent);

			EventsHelper.sendInboxUpdate();
		}
	};

	/**
	 * A missing extra counts as a working network with no server issue, so a bare broadcast hides
	 * the banner.
	 */
	private BroadcastReceiver mConnectionReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isAvailable = intent.getBooleanExtra("NetworkAvailable", true);
			boolean isServerIssue = intent.getBooleanExtra("NetworkAvailableServerIssue", false);
			setConnectionNotificationVisibility(!isAvailable, isServerIssue);
		}
	};

	/**
	 * A missing extra counts as syncing, so a bare broadcast shows the sync indicator.
	 */
	private BroadcastReceiver SyncStateReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isSyncing = intent.getBooleanExtra("SyncOngoing", true);
			setSyncDisplay(isSyncing);
		}
	};

	/**
	 * Delivered only while resumed. A write error raised while paused is found later through the
	 * saved setting that onResume checks.
	 */
	private final BroadcastReceiver mErrorWritingSdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showWriteErrorDialog();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("white", "com.att.ui.screen.ConversationSplitListScreen.onCreate");
		super.onCreate(savedInstanceState);
		DataBindingUtil.setContentView(this, R.layout.conversation_split_list_layout);
		// Resets the stored filter to All on every creation, so the filter bar built below starts
		// from the first option.
		MetaswitchSettings.INSTANCE.putValue((long) ConversationFilterOption.ConversationFilterTypeAll.ordinal(),
				"FILTER_TYPE");

		contactsCache = ContactsCacheStorage.getInstance();
		// The fragments are declared in the layout, so they exist right after setContentView.
		// Their own option menus are switched off so that only this activity's menu appears.
		listFragment = (ConversationListFragment) getSupportFragmentManager().findFragmentById(R.id.conversationListFragment);
		listFragment.setHasOptionsMenu(false);
		threadFragment = (ConversationThreadFragment) getSupportFragmentManager().findFragmentById(R.id.thread_fragment);
		threadFragment.setMultiSelectListener(threadMultiSelectListener);
		threadFragment.setHasOptionsMenu(false);
		// The composer is a singleton, so it is pointed at this activity's callbacks on every
		// creation.
		MessageComposer.getInstance().setMessageComposerListener(messageComposerCallbacks);
		threadTitleFlipper = (ViewFlipper) findViewById(R.id.threadTitleViewFlipper);
		threadTitleDropDown = (ImageButton) findViewById(R.id.threadTitle_dropDown);
		ImageButton multiSelectBtn = (ImageButton) findViewById(R.id.threadTitle_multi_select);
		multiSelectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterThreadMultiSelectMode();
			}
		});
		threadTitleDropDown.setOnClickListener(new OnTitleExpand());
		threadTitleList = (ThreadTitleView) findViewById(R.id.threadTitle_recipientsList);
		// The title's state methods use the hosting fragment, the drop-down and the multi-select
		// button; the multi-select button starts hidden.
		threadTitleList.fragment = threadFragment;
		threadTitleList.toggleButton = threadTitleDropDown;
		threadTitleList.actionButton = multiSelectBtn;
		multiSelectBtn.setVisibility(View.GONE);
		threadTitleList.setMovementMethod(LinkMovementMethod.getInstance());
		threadTitleList.setTypeface(FontBindingAdapter.loadTypeface(8));
		threadTitleList.setOnSizeKnownListener(new CallbackDispatcher(1, this));

		// Leaves search, clears the query in the SearchView's inner text field and hides the
		// keyboard. Returning true tells SearchView that the listener has handled the close in
		// place of its default clearing and collapsing.
		mOnCloseSearchListener = new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				deactivateTextSearch();
				final AutoCompleteTextView actv = findAutoCompleteChild(mActionBarSearchView);
				if (actv != null) {
					actv.setText(null);
				}
				if (mActionBarSearchView != null) {
					InputMethodManager imm = (InputMethodManager) EncoreApplication.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mActionBarSearchView.getWindowToken(), 0);
				}
				return true;
			}
		};

		mOnQueryTextListener = new SearchView.OnQueryTextListener() {

			// Records the submitted term in the history and hides the keyboard. Returning false
			// leaves SearchView to carry out its default submit action.
			@Override
			public boolean onQueryTextSubmit(String text) {
				if (listFragment != null) {
					addLastSearchTerm(text);
				}
				if (mActionBarSearchView != null) {
					InputMethodManager imm = (InputMethodManager) EncoreApplication.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mActionBarSearchView.getWindowToken(), 0);
				}
				return false;
			}

			// Copies the text into mActionBarSearchTerm, rebuilds the highlight pattern, then
			// debounces the search: each change cancels the pending SearchList and reposts it 800
			// ms later. Typing "a", "ab", "abc" within 800 ms therefore runs a single search for
			// "abc".
			@Override
			public boolean onQueryTextChange(String text) {
				mActionBarSearchTerm.replace(0, mActionBarSearchTerm.length(), text);
				updateSearchTermAfterTextChanged(mActionBarSearchTerm);
				searchHandler.removeCallbacks(delayedSearch);
				delayedSearch.setText(text);
				searchHandler.postDelayed(delayedSearch, 800);
				return true;
			}
		};

		// Must exist before any query callback fires. The listeners are attached to a view only
		// later, when onResume calls createActionBar.
		mActionBarSearchTerm = new SpannableStringBuilder();

		// Registers these two receivers once per instance; onDestroy unregisters them when the
		// flag is set.
		if (!isDirectoryRecieverRegistered) {
			registerReceiver(mDirectoryNumberChanged, mDirectoryIntent);
			registerReceiver(mNotificationReciever, mNotificationIntent);
			isDirectoryRecieverRegistered = true;
		}

		// The filter bar must be set up before setFilterBarOrientation runs in onResume, because
		// that method dereferences filterRadioOptions and filterBarSwitcher.
		setupFilterBarOptions();
		setOrientation(getResources().getConfiguration());

		// Added Listener to handle Layout Change of message composer
		FrameLayout composerContainer = (FrameLayout) findViewById(R.id.threadsList);
		composerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Fires when the bottom edge of the list container moves by more than 50 pixels,
				// for example from 800 to 700. Smaller shifts such as 800 to 780 leave the
				// emoticon and attachment popovers open.
				if (Math.abs(oldBottom - bottom) > 50) {
					EmoticonsPopoverWindow.getInstance().dismissWindow();
					AttachmentsPopoverWindow.getInstance().dismissWindow();
				}
			}
		});
	}

	/**
	 * Maps a radio-button id to its filter option and logs the choice. Any other id is logged as
	 * an error and yields null, which the only caller takes as "do nothing".
	 */
	private static ConversationFilterOption idToFilterType(int filterOptionId) {
		ConversationFilterOption filterType;
		switch (filterOptionId) {
		case R.id.optionAll:
			Log.v(TAG, "User action: Filterchanged - ALL");
			filterType = ConversationFilterOption.ConversationFilterTypeAll;
			break;
		case R.id.optionUnread:
			Log.v(TAG, "User action: Filterchanged - UNREAD");
			filterType = ConversationFilterOption.ConversationFilterTypeUnread;
			break;
		case R.id.optionFavorite:
			Log.v(TAG, "User action: Filterchanged - FAVORITES");
			filterType = ConversationFilterOption.ConversationFilterTypeSaved;
			break;
		case R.id.optionMessages:
			Log.v(TAG, "User action: Filterchanged - TEXT");
			filterType = ConversationFilterOption.ConversationFilterTypeMessage;
			break;
		case R.id.optionVoice:
			Log.v(TAG, "User action: Filterchanged - VOICE");
			filterType = ConversationFilterOption.ConversationFilterTypeVoice;
			break;
		case R.id.optionCalls:
			Log.v(TAG, "User action: Filterchanged - CALLS");
			filterType = ConversationFilterOption.ConversationFilterTypeCall;
			break;
		default:
			Log.e(TAG, "onClick got none valid option id: " + filterOptionId);
			filterType = null;
			break;
		}
		return filterType;
	}

	/**
	 * Applies a filter from the radio group, the portrait popover or setFilterToDefaultState. It
	 * leaves composition mode first, then makes both fragments reload under the new filter.
	 */
	private void triggerOnFilterClick(int filterOptionId) {

		ConversationFilterOption filterType = idToFilterType(filterOptionId);
		if (filterType != null) {

			// When a filter was already stored, threads queued for marking as read are marked now
			// and the queue preference is removed. A failure on one thread is logged and skipped,
			// so the rest are still marked.
			if (MetaswitchSettings.INSTANCE.isFilterTypeSet()) {
				MetaswitchSettings.INSTANCE.putValue((long) filterType.ordinal(), "FILTER_TYPE");
				ArrayList<Long> markAsReadPendingList = MetaswitchSettings.INSTANCE.getMarkAsReadList();
				for (Long threadId : markAsReadPendingList) {
					try {
						MessageStore.getInstance().markThreadAsRead(threadId, true);
					} catch (Exception e) {
						Log.d(TAG, "failed to mark pending thread as read: " + e.getMessage());
					}
				}
				MetaswitchSettings.INSTANCE.removePreference("MARK_AS_READ_LIST");
			}

			MetaswitchSettings.INSTANCE.putValue((long) filterType.ordinal(), "FILTER_TYPE");
			// Composition mode is left before the fragments reload, so the list and thread do not
			// refresh under an open composer.
			MessageComposer.getInstance().exitCompositionMode();
			if (listFragment != null) {

				listFragment.applyFilter(filterType);
			}
			if (threadFragment != null) {
				threadFragment.applyFilter(filterType);
			}
		}

	}

	// ////////////////////////////////////////////////////////////////////////
	// app life cycle functions
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void onStart() {
		super.onStart();
		// Clears every notification posted by this app each time the screen becomes visible. Any
		// failure is only logged.
		mNotificationManager = (NotificationManager) getSystemService(ns);
		try {
			mNotificationManager.cancelAll();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		// Clears the title while the screen is coming up; onResume fills it again through
		// setTitle(false).
		setTitle(true);
	}

	private boolean resumeToState;
	private String searchTerm;

	/**
	 * Records whether search should come back when the user returns: this happens only for an
	 * ACTION_VIEW launch made while search is active. Example: searching "bob" and opening a link
	 * sets resumeToState true and searchTerm "bob", and onResume then re-enters search with "bob".
	 * Both fields are reset on every launch, so an unrelated launch clears any stale value.
	 */
	@Override
	public void startActivity(Intent intent) {
		resumeToState = false;
		searchTerm = null;
		if (isFTSActive() && Intent.ACTION_VIEW.equals(intent.getAction())) {
			resumeToState = true;
			CharSequence st = getFTSTerm();
			if (!TextUtils.isEmpty(st)) {
				searchTerm = st.toString();
			}
		}

		super.startActivity(intent);
	}

	/**
	 * Lets the thread fragment prepare for the pause with the outgoing intent before the
	 * result-returning activity starts.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (threadFragment != null) {
			threadFragment.fragmentWillPause(intent);
		}
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * this method will be called if we are returning after a 2 phase auth
	 * request and we need to reset mailbox event
	 */
	private void onResumeAfterCached() {
		Log.v(TAG, "2 phase auth: refresh list data");
		// we need to refresh list data in order to get latest changes
		try {
			listFragment.resetAdapter();
			threadFragment.messageAdapter.swapCursor(null);
			ATTMessagesSettings.getInstance().saveInSettings("mailBoxWasReset", false, true);
		} catch (Exception e) {
			Log.e(TAG, "2 phase auth: fail to refresh list data", e);
		}

	}

	@Override
	public void onResume() {

		// in case of resume after 2 phase auth we need to restore list data
		final boolean mailBoxWasReset = ATTMessagesSettings.getInstance().getBooleanFromSettings("mailBoxWasReset",
				false);
		// Runs before super.onResume, so the list and thread cursors are already reset when
		// resuming continues.
		if (mailBoxWasReset) {
			onResumeAfterCached();
		}
		super.onResume();

		// send inbox statistics
		ActiveStatistics statistic = new ActiveStatistics();
		statistic.sendStatisticAsync();

		// These three receivers are active only between onResume and onPause, where each is
		// unregistered again.
		registerReceiver(mConnectionReciever, mConnectionFilter);
		registerReceiver(SyncStateReciever, SyncStateFilter);
		registerReceiver(mErrorWritingSdReceiver, mErrorWritingToSd);

		// The composer reports to this screen only while it is in the foreground; onPause sets
		// both references back to null.
		MessageComposer.getInstance().setMessageSendListener(this);

		MessageComposer.getInstance().setComposerDataObject(this);
		isSelectMessageRecipientActivityShown = false;

		// Search left open by anything other than a recorded ACTION_VIEW launch is collapsed and
		// exited before the action bar is rebuilt.
		if (isFTSActive() && !resumeToState) {
			mActionBarSearchView.setIconified(true);
			deactivateTextSearch();
		}
		final int actionbarLayout = R.layout.action_bar_layout;
		// The action bar is inflated again on every resume, which replaces every action bar view
		// field with a new instance.
		createActionBar(actionbarLayout);

		if (resumeToState && searchTerm != null) {
			enterSearchMode(false);
			setSearchTerm(searchTerm);
		}
		resumeToState = false;
		searchTerm = null;

		// The contact cache is emptied so that names are resolved again, and then both fragments
		// are asked to redraw.
		contactsCache.clearCache();
		listFragment.notifyDataSetChanged();
		threadFragment.refreshContact();

		// The connection and sync indicators are restored from stored state, because their
		// broadcasts are not received while the receivers are unregistered between onPause and
		// onResume.
		boolean isNetworkUnavailable = !MetaswitchSettings.INSTANCE.getBooleanPreference("NetworkAvailable", true);
		boolean isServerIssue = MetaswitchSettings.INSTANCE.getBooleanPreference(
				"NetworkAvailableServerIssue", false);
		setConnectionNotificationVisibility(isNetworkUnavailable, isServerIssue);

		setSyncDisplay(MetaSwitchController.getSyncState());

		if (isContactChanged) {
			isContactChanged = false;
		}
		setTitle(false);

		// A write error recorded while the screen was away is stored as a setting flag, and the
		// dialog is shown for it here.
		if (ATTMessagesSettings.getInstance().getBooleanFromSettings(
				"com.attmessages.tablet.action.ErrorWritingToSdCard", false)) {
			showWriteErrorDialog();
		}

		setFilterBarOrientation(getResources().getConfiguration().orientation);

		final boolean isCallLogExist = MetaswitchSettings.INSTANCE.getBooleanPreference("isCallLogExist",
				false);

		final boolean isVoiceMessageExist = MetaswitchSettings.INSTANCE.getBooleanPreference(
				"isVoiceMessagesExist", false);

		// The preference listener is registered only while call logs or voice messages are
		// missing; onPause unregisters it either way.
		if (!isCallLogExist || !isVoiceMessageExist) {
			MetaswitchSettings.INSTANCE.registerPreferenceListener(this);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			if (recipientBox != null) {
				Bundle boxState = recipientBox.getInstanceState();
				boolean shouldShowPopup = boxState.getBoolean("isPopupVisibleKey", false);
				outState.putBoolean("isPopupVisibleKey", shouldShowPopup);
				int pos = boxState.getInt("spanPosKey", 5);
				outState.putInt("spanPosKey", pos);
				ArrayList<String> numsArrayList = boxState.getStringArrayList("recipientNumbersKey");
				outState.putStringArrayList("recipientNumbersKey", numsArrayList);

			}
		} catch (Exception e) {
			Log.e(TAG, "onSaveInstanceState", e);
		}
		super.onSaveInstanceState(outState);
		setThreadFragmentReady(false);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (recipientBox != null) {
			recipientBox.restoreInstance(savedInstanceState);
		} else {
			ArrayList<String> recipientList = savedInstanceState.getStringArrayList("recipientNumbersKey");
			if (recipientList != null) {
				threadFragment.setRecipientsArray(recipientList.toArray(new String[recipientList.size()]));
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setFilterToDefaultState();
		setTitle(true);
		if (intent.getBooleanExtra("notification_originator", false)) {
			threadFragment.onNewIntent(intent);
			long conversationId = intent.getLongExtra("thread_id", -1);
			MetaswitchSettings.INSTANCE.putValue(conversationId, "ConvID");
		}

	}

	// ////////////////////////////////////////////////////////////////////////
	// ACTION-BAR-MENU
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// mMenu is assigned first because enterNewMessageMode returns early while it is still
		// null.
		mMenu = menu;
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.conversation_split_list_menu, menu);
		configureSignOutMenuItem(menu);

		// conversation id 1 is the new message conversation
		if (threadFragment.getConversationId() == 1L) {
			enterNewMessageMode();
		}

		return true;
	}

	/**
	 * Makes every menu item visible again, except the new-text item, which stays hidden while the
	 * compose bar is showing.
	 */
	private void restoreMenu() {
		if (mMenu != null) {
			final int numOfItems = mMenu.size();
			for (int i = 0; i < numOfItems; i++) {
				if (mMenu.getItem(i).getItemId() == R.id.new_text_menu_item
						&& actionBarViewSwitcher.getDisplayedChild() == ACTION_BAR_MODE_COMPOSE) {
					mMenu.getItem(i).setVisible(false);
				} else {
					mMenu.getItem(i).setVisible(true);
				}
			}
		}
	}

	/**
	 * Hides every item without removing any, so restoreMenu can bring them all back.
	 */
	private void clearMenu() {
		if (mMenu != null) {
			final int numOfItems = mMenu.size();
			for (int i = 0; i < numOfItems; i++) {
				mMenu.getItem(i).setVisible(false);
			}
		}
	}

	/**
	 * Sets the two-line sign-out title and installs a layout inflater factory that styles the
	 * menu's list item views. The factory is installed only when none is set yet, since
	 * LayoutInflater accepts a factory only once.
	 */
	private void configureSignOutMenuItem(Menu menu) {
		if (menu != null) {
			final MenuItem item = menu.findItem(R.id.sign_out_menu_item);

			if (item != null) {
				setSignOutText(item);
				// style the menu item views and adjust text size to the font scale
				final LayoutInflater li = getLayoutInflater();
				if (li.getFactory() == null) {
					li.setFactory(new LayoutInflater.Factory() {
						@Override
						public View onCreateView(String name, Context arg1, AttributeSet attrs) {
							// For any view name other than the menu list item the factory returns
							// null, so normal inflation goes on. For a menu item it inflates the
							// view itself and posts the styling, so the title text has been set by
							// the time the styling runs.
							View retIn = null;
							if (name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
								try {
									final View view = getLayoutInflater().createView(name, null, attrs);
									retIn = view;
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											final View title = view.findViewById(android.R.id.title);
											view.setBackgroundResource(R.drawable.conversation_list_selector);
											if (TextView.class.isInstance(title)) {
												final String signOutText = (String) getResources().getText(
														R.string.sign_out);
												final String textViewTitle = ((TextView) title).getText().toString();
												if (textViewTitle.contains(signOutText)) {
													((TextView) title).setSingleLine(false);
													final float fontScale = EncoreApplication.getContext()
															.getResources().getConfiguration().fontScale;
													// A font scale of at least 1.2 shrinks the sign-out
													// title by 1 sp. Example: at scale 1.3, 130 is at
													// least 120, so a title of 20 sp becomes 19 sp.
													if (fontScale * 100.0f >= 120.0f) {
														final float textSize = ((TextView) title).getTextSize();
														((TextView) title).setTextSize(Utils.pixelsToSp(
																EncoreApplication.getContext(), textSize) - 1.0f);
													}
												}
												((TextView) title).setTypeface(FontBindingAdapter.loadTypeface(13));
											}
										}
									});
								} catch (InflateException e) {
									// When the item view cannot be created, the title is set again
									// and null is returned, so the default inflation is used.
									Log.d(TAG, "Error in layout factory: " + e);
									setSignOutText(item);
								} catch (ClassNotFoundException e) {
									Log.d(TAG, "Error in layout factory: " + e);
									setSignOutText(item);
								}
							}
							return retIn;
						}
					});
				}
			}
		}
	}

	private void setSignOutText(MenuItem item) {
		// With a known directory number the title has two lines: the label and number, at 60% size
		// in the signed-in color, then the sign-out text. The spans are applied before the
		// sign-out text is appended, so that line keeps its normal style. With an empty number
		// only the sign-out text is shown.
		SpannableStringBuilder spb = new SpannableStringBuilder();
		String signOutText = getResources().getString(R.string.sign_out);
		String directory = PlatformController.formatPhoneNumberToString(ATTMessagesSettings.getInstance()
				.getStringFromSettings("DirectoryNumber", ""));
		if (!TextUtils.isEmpty(directory)) {
			spb.append(getResources().getString(R.string.menu_directory_text)).append(" ").append(directory)
					.append("\n");

			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.signed_in_menu_text));
			spb.setSpan(new RelativeSizeSpan(0.6f), 0, spb.length(), 0);
			spb.setSpan(fcs, 0, spb.length(), 0);
		}
		spb.append(signOutText);
		item.setTitle(spb);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		Log.v(TAG, "onOptionsItemSelected item.getItemId = " + item.getItemId());
		switch (item.getItemId()) {
		case R.id.new_text_menu_item:
			Log.v(TAG, "User action: New message button");
			enterNewMessageMode();
			mHandler.sendEmptyMessage(MSG_HANDLER_NEW_MESSAGE);
			retVal = true;
			break;
		case R.id.menu_search:
			Log.v(TAG, "User action: Search button");
			enterSearchMode(true);
			break;
		case R.id.edit_inbox_menu_item:
			Log.v(TAG, "User action: Delete convs menu button");
			retVal = true;
			// The edit-mode action bar is set up before both fragments enter edit mode.
			configureEditModeUi();
			listFragment.activateEditMode();
			threadFragment.activateEditMode();
			break;
		case R.id.about_menu_item:
			Log.v(TAG, "User action: About button");
			retVal = true;
			final Intent intent = new Intent(this, SettingsScreen.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.sign_out_menu_item:
			if (recipientBox != null) {
				recipientBox.changeCrystallizedState(false);
			}
			Log.v(TAG, "User action: Sign out button");
			retVal = true;
			// The activity owns the menu, so it asks for the confirmation the list's own menu asks
			// for; the dialog's sign-out button signs out.
			if (ConversationListFragment.sendingInProgress) {
				showSignOutSendingDialog();
			} else {
				showSignOutDialog();
			}
			break;
		default:
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Search is activated before the view expands, so the filter bar and menu are already reset
	 * when the query field takes focus.
	 */
	private void enterSearchMode(boolean showSuggestions) {
		activateFullTextSearch(showSuggestions);
		mActionBarSearchView.setIconified(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (isDirectoryRecieverRegistered) {
			unregisterReceiver(mDirectoryNumberChanged);
			unregisterReceiver(mNotificationReciever);
		}
		destroyActionBar();

		if (recipientBox != null) {
			recipientBox.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The storage-permission dialog is dismissed on every pause; it is created again if it is
		// requested again.
		if (alertDlgNoDismiss != null) {
			alertDlgNoDismiss.dismiss();
		}
		cancelEditMode();
		if (isSaveAttachmentDialogShowing) {
			// Activity.dismissDialog throws for an id that was never shown, so the call is guarded
			// by the flag the save-draft dialog's listeners keep up to date.
			dismissDialog(UI_DIALOG_ID_SAVE_DRAFT_DIALOG);
		}
		MessageComposer.getInstance().setMessageSendListener(null);

		MessageComposer.getInstance().setComposerDataObject(null);

		if (isFTSActive())
			mActionBarSearchView.setIconified(true);

		// Paired with the registrations in onResume. The recipient receiver and the preference
		// listener are dropped here as well.
		unregisterReceiver(mConnectionReciever);
		unregisterReceiver(SyncStateReciever);
		unregisterReceiver(mErrorWritingSdReceiver);
		unregisterRecipientBR();
		MetaswitchSettings.INSTANCE.unregisterPreferenceListener(this);

	}

	/**
	 * Can be called whether or not the receiver is registered: the failure thrown for an
	 * unregistered receiver is caught, and the flag ends up false either way.
	 */
	private void unregisterRecipientBR() {
		try {
			unregisterReceiver(recpientBoxReceiver);
		} catch (Exception e) {
			Log.v(TAG, "Recipient receiver not registered");
		}
		isRecipientReceiverRegistered = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		setTitle(true);
		threadFragment.dismissPopupWindows();
		if (recipientBox != null) {
			recipientBox.onDestroy();
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// IConversationSplitScreen interface implentation
	// ////////////////////////////////////////////////////////////////////////

	@Override
	public void notifyClearNotification(int conversationFilter) {
		clearNotification(conversationFilter);
	}

	/**
	 * The mirror is updated before setQuery, which with submit true also fires the query
	 * listener's change and submit callbacks.
	 */
	public void setSearchTerm(String term) {
		mActionBarSearchTerm.replace(0, mActionBarSearchTerm.length(), term);
		mActionBarSearchView.setQuery(term, true);
	}

	public Editable getFTSTerm() {
		return mActionBarSearchTerm;
	}

	@Override
	public boolean isFTSActive() {
		return mActionBarSearchView != null && !mActionBarSearchView.isIconified()
				&& mActionBarSearchView.getVisibility() == View.VISIBLE;
	}

	public void activateFullTextSearch(boolean showSuggestions) {
		activateFullTextSearch();
		if (showSuggestions) {
			showSearchSuggestions();
		}
	}

	/**
	 * Enters search: it leaves new-message mode while keeping the thread, hides the title and
	 * menu, resets and disables the filter bar, sizes and shows the search view, switches the list
	 * to search and installs the history drop-down. Connection and sync indicators are hidden for
	 * the length of the search.
	 */
	public void activateFullTextSearch() {
		exitNewMessageMode(false, true);
		mTitleTextView.setVisibility(View.GONE);
		clearMenu();
		setFilterToDefaultState();
		setFilterBarEnabled(false);
		mActionBarSearchView.setLayoutParams(new LinearLayout.LayoutParams(calculateSearchViewWidth(),
				LinearLayout.LayoutParams.MATCH_PARENT));
		mActionBarSearchView.setVisibility(View.VISIBLE);
		// A term still held from an earlier search is added to the history untrimmed before the
		// suggestion adapter is built from it.
		String lastSearchTermStr = getFTSTerm().toString();
		if (!TextUtils.isEmpty(lastSearchTermStr)) {
			if (!lastSearchTerms.contains(lastSearchTermStr)) {
				lastSearchTerms.add(lastSearchTermStr);
			}
		}
		listFragment.activateFullTextSearch();
		// The adapter is null when the history is empty; the cast and setSuggestionsAdapter accept
		// that.
		final CursorAdapter suggestion = (CursorAdapter) setupLastSearchTerms();
		mActionBarSearchView.setSuggestionsAdapter(suggestion);
		mActionBarSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// Column 1 of the history cursor is the term (see buildCursor), and it is
				// submitted as the query. Returning true marks the click as handled; a cursor
				// error is logged and returns false.
				Object cur = mActionBarSearchView.getSuggestionsAdapter().getItem(position);
				if (cur != null) {
					try {
						String pressedSuggestion;
						if (cur instanceof Cursor) {
							pressedSuggestion = ((Cursor) cur).getString(1);
							if (pressedSuggestion != null) {
								mActionBarSearchView.setQuery(pressedSuggestion, true);
							}

						}
					} catch (Exception e) {
						Log.e("SearchView", "History value incorrect: " + e);
						return false;
					}
				}
				// true -> the click was handled here
				return true;

			}
		});
		setConnectionNotificationVisibility(false, false);
		setSyncDisplay(false);
	}

	/**
	 * Show SearchView suggestion popup
	 * */
	private void showSearchSuggestions() {
		final AutoCompleteTextView actv = findAutoCompleteChild(mActionBarSearchView);
		if (actv != null) {
			actv.showDropDown();
		}
	}

	/**
	 * Helper method that finds AutoCompleteTextView child object
	 * 
	 * @param testingView
	 *            , root view where AutoCompleteTextView has to be found
	 * @return AutoCompleteTextView object that is child of testingView
	 * */
	private AutoCompleteTextView findAutoCompleteChild(View testingView) {
		AutoCompleteTextView response = null;
		View child = null;
		if (testingView instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) testingView;

			for (int idx = 0; idx < group.getChildCount(); idx++) {
				child = group.getChildAt(idx);
				if (child instanceof AutoCompleteTextView) {
					response = (AutoCompleteTextView) child;
					return response;
				} else {
					response = findAutoCompleteChild(child);
					if (response != null) {
						return response;
					}
				}
			}
		}
		return response;
	}

	/**
	 * The width is a share of the display (0.38 in landscape, 0.45 in portrait) minus the logo's
	 * width and left offset. Example: a 1280-pixel landscape display with a 100-pixel logo at
	 * offset 16 gives (int)(486.4 - 116) = 370.
	 */
	private int calculateSearchViewWidth() {
		final Display display = getWindowManager().getDefaultDisplay();

		if (homeImageWidth == 0 && homeLeftMargin == 0) {
			homeImageWidth = mHomeImageView.getWidth();
			homeLeftMargin = mHomeImageView.getLeft();
		}

		double widthPrecentage = 0.38;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			widthPrecentage = 0.45;
		}
		int searchViewWidth = (int) (display.getWidth() * widthPrecentage - homeImageWidth - homeLeftMargin);
		return searchViewWidth;

	}

	@Override
	public void deactivateTextSearch() {
		mHomeImageView.setVisibility(View.VISIBLE);
		mTitleTextView.setVisibility(View.VISIBLE);
		numOfSearchResults.setVisibility(View.INVISIBLE);
		foundMessagesText.setVisibility(View.INVISIBLE);
		setFilterBarEnabled(true);

		final int screenOrientation = getResources().getConfiguration().orientation;
		// In portrait the search view shrinks back to 50 pixels; in landscape the width set on
		// activation stays in place.
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mActionBarSearchView.setLayoutParams(new LinearLayout.LayoutParams(50,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}

		restoreActionBar();
		listFragment.deactivateFullTextSearch();
		// The list leaves search mode and the last opened thread is reloaded with force refresh,
		// so search highlighting is removed from it.
		threadFragment.openThread(threadFragment.getLastOpenedThreadId(), true);
		threadFragment.showReplyBar();
		final CursorAdapter suggestionCursorAdapter = mActionBarSearchView.getSuggestionsAdapter();
		if (suggestionCursorAdapter != null) {
			// changeCursor(null) closes the suggestion cursor, and the query is cleared without
			// being submitted.
			suggestionCursorAdapter.changeCursor(null);
		}
		mActionBarSearchView.setQuery(null, false);
		// The indicators are restored from stored state, because activateFullTextSearch hid them.
		boolean isNetworkUnavailable = !MetaswitchSettings.INSTANCE.getBooleanPreference("NetworkAvailable", true);
		boolean isServerIssue = MetaswitchSettings.INSTANCE.getBooleanPreference(
				"NetworkAvailableServerIssue", false);
		setConnectionNotificationVisibility(isNetworkUnavailable, isServerIssue);
		setSyncDisplay(MetaSwitchController.getSyncState());

	}

	@Override
	public void finishActivity() {
	}

	@Override
	public EncoreFragment getFragment(int fragmentId) {
		EncoreFragment fragment = null;

		if (fragmentId == IEncoreFragment.FRAG_ID_CONVERSATION_THREAD) {
			fragment = threadFragment;
		} else if (fragmentId == IEncoreFragment.FRAG_ID_CONVERSATION_LIST) {
			fragment = listFragment;
		}

		return fragment;
	}

	@Override
	public void openThreadScreen(long threadId, boolean forceRefresh) {
		threadFragment.openThread(threadId, forceRefresh);
	}

	/**
	 * Handles a returned activity result. For RESULT_OK, RESULT_CANCELED or code 1, it opens the
	 * returned thread (id 0 when missing) only for a reply to all or a single recipient, then
	 * jumps the list to its selection. Example: three recipients without reply to all leaves the
	 * thread as it is, but the list still jumps. Code 4 only redraws the list, and only during
	 * search.
	 */
	public void setResultData(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED || resultCode == 1) {

			if ((data != null)
					&& (data.getBooleanExtra("is_reply_to_all", false) || data.getIntExtra("recipients_count", 1) == 1)) {
				// open the thread only for a reply to all or a single recipient
				threadFragment.openThread(data.getLongExtra("thread_id", 0), false);
			}
			listFragment.jumpToSelected(true);
		} else if (resultCode == 4 && isFTSActive()) {
			listFragment.notifyDataSetChanged();
		}
	}

	@Override
	public void setTitle(boolean isEmpty) {
		if (isEmpty) {
			threadTitleList.setText("");
		} else {
			long convId = threadFragment.getConversationId();
			if (convId <= 0) {
				threadTitleList.setText("");
			} else if (convId == 1L) {
				// new message conversation
				threadTitleFlipper.setDisplayedChild(NEW_MESSAGE_THREAD_TITLE);
				initRecipientBox(threadFragment.getRecipientsArray(), -1);
			} else {
				threadTitleFlipper.setDisplayedChild(DEFAULT_THREAD_TITLE);
				long lastMsgId = -1;
				String sender = threadFragment.getSender();
				Vector<String> recipients = threadFragment.getRecipients();
				int subType = 0;
				loadContactsAsync(convId, lastMsgId, sender, recipients, subType);
			}
		}
	}

	/**
	 * The cache lookup runs on a background thread; onPostExecute applies the names to the title
	 * on the main thread.
	 */
	private void loadContactsAsync(final long convId, final long lastMsgId, final String sender,
			final Vector<String> recipients, final int subType) {
		new AsyncTask<Void, Void, ContactsCacheStorage.ConversationContactsCacheItem>() {
			@Override
			protected ContactsCacheStorage.ConversationContactsCacheItem doInBackground(Void... params) {
				return contactsCache.getContacts(
						ContactsManager.getInstance(), EncoreApplication.getContext(), convId, lastMsgId, sender,
						recipients, subType);
			}

			@Override
			protected void onPostExecute(ContactsCacheStorage.ConversationContactsCacheItem contacts) {
				updateThreadTitle(ConversationSplitListScreen.this, contacts);
			}
		}.execute();
	}

	/**
	 * Shows the resolved contact names of a conversation in the thread title.
	 */
	public static void updateThreadTitle(ConversationSplitListScreen screen,
			ContactsCacheStorage.ConversationContactsCacheItem contacts) {
		ContactName[] names = contacts.getNames();
		// a single contact with id -2 carries only a display name
		if (names.length == 1 && names[0].getContactId() == -2L) {
			screen.threadTitleList.setText(names[0].getFirstName());
		} else {
			screen.threadTitleList.setState(screen.threadTitleList.getState(), contacts.getConversationId(), names);
		}
	}

	@Override
	public void notifyFragmentReady() {
		setThreadFragmentReady(true);

	}

	private void destroyActionBar() {
		// The view references are dropped, and the search view's listeners are detached so it
		// holds no callbacks into this activity.
		mActionBarView = null;
		mActionBar = null;
		mTitleTextView = null;
		if (mActionBarSearchView != null) {
			mActionBarSearchView.setOnSearchClickListener(null);
			mActionBarSearchView.setOnCloseListener(null);
			mActionBarSearchView.setOnQueryTextListener(null);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// ACTION BAR - BELOW THERE IS THE LOGIC THAT DEALS WITH ACTION BAR
	// ////////////////////////////////////////////////////////////////////////
	private ActionBar mActionBar;

	/**
	 * Action bar views, all replaced by each createActionBar call and valid only after the first
	 * one.
	 */
	private TextView foundMessagesText;
	private TextView numOfSearchResults;

	private View mActionBarView;

	private TextView selectedConversationsCount;
	private TextView selectedConversationsText;
	private Button deleteButton;
	private Button cancelButton;
	private TextView cancelNewMessageButton;

	private ViewFlipper actionBarViewSwitcher;
	private TextView filterBarTitle;
	private LinearLayout filterLinear;
	private TextView filterText;
	private RadioGroup filterRadioOptions;
	private String[] filterBarOptions;
	private ViewSwitcher filterBarSwitcher;

	private SearchView mActionBarSearchView;
	private SpannableStringBuilder mActionBarSearchTerm;
	private SearchView.OnCloseListener mOnCloseSearchListener;
	private SearchView.OnQueryTextListener mOnQueryTextListener;
	private TextView mTitleTextView;
	private ImageView mHomeImageView;
	private View internetErrorNotification;
	private View syncInProgress;

	/* Thread title states */
	private static final int DEFAULT_THREAD_TITLE = 0;
	private static final int NEW_MESSAGE_THREAD_TITLE = 1;
	private static final int MULTI_SELECT_THREAD_TITLE = 2;

	/**
	 * The raw search text and the pattern built from it for highlighting. Both are null while the
	 * term is empty or cannot be compiled.
	 */
	private String userInputSearchTermPattern;

	private Pattern searchTermPattern;

	/**
	 * One handler and one reused runnable, so removeCallbacks in the query listener cancels the
	 * search still pending.
	 */
	Handler searchHandler = new Handler();
	SearchList delayedSearch = new SearchList();

	/**
	 * The debounced search step. It reloads the list, filters the suggestion cursor with the same
	 * text, and reloads the last thread, except when the text length moves between 0 and 1.
	 * Example: from 0 to 1 or from 1 to 0 characters the thread is left alone; from 2 to 3 it is
	 * reloaded.
	 */
	private class SearchList implements Runnable {
		String text;

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			listFragment.refreshData(true);
			CursorAdapter adapter = mActionBarSearchView.getSuggestionsAdapter();
			if (adapter != null)
				adapter.changeCursor(adapter.getFilterQueryProvider().runQuery(text));
			int currentTextLength = text.length();
			if ((!(mPrevSearchTextLength == 1 && currentTextLength == 0))
					&& (!(currentTextLength == 1 && mPrevSearchTextLength == 0))
					&& threadFragment != null) {
				threadFragment.openThread(threadFragment.getLastOpenedThreadId(), true);
			}
			mPrevSearchTextLength = currentTextLength;
		}
	}

	/**
	 * Inflates a new custom action bar and looks up all of its views. The search view starts
	 * hidden until search begins. If either fragment is still in edit mode, the edit bar is
	 * applied again, which requires the delete and cancel buttons to have been looked up first, as
	 * they are above.
	 */
	public void createActionBar(int layoutOption) {

		mActionBarView = getLayoutInflater().inflate(layoutOption, null);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
		mActionBar.setDisplayShowHomeEnabled(false);
		actionBarViewSwitcher = (ViewFlipper) mActionBarView.findViewById(R.id.actionBarViewSwitcher);
		mTitleTextView = (TextView) mActionBarView.findViewById(R.id.ActionBarTitle);
		mTitleTextView.setTypeface(FontBindingAdapter.loadTypeface(12));
		mHomeImageView = (ImageView) mActionBarView.findViewById(R.id.actionBarLogoImageView);
		mActionBarSearchView = (SearchView) mActionBarView.findViewById(R.id.ActionBarSearchView);
		changeTextViewStyle(mActionBarSearchView);
		numOfSearchResults = (TextView) mActionBarView.findViewById(R.id.numberOfSearchedMessages);
		numOfSearchResults.setTypeface(FontBindingAdapter.loadTypeface(15));
		foundMessagesText = (TextView) mActionBarView.findViewById(R.id.searchedMessagesFoundText);
		foundMessagesText.setTypeface(FontBindingAdapter.loadTypeface(13));

		mActionBar.setCustomView(mActionBarView);

		mActionBarSearchView.setOnCloseListener(mOnCloseSearchListener);
		mActionBarSearchView.setOnQueryTextListener(mOnQueryTextListener);
		mActionBarSearchView.setVisibility(View.INVISIBLE);

		selectedConversationsCount = (TextView) mActionBarView.findViewById(R.id.numberOfSelectedConversations);
		selectedConversationsCount.setTypeface(FontBindingAdapter.loadTypeface(15));
		selectedConversationsText = (TextView) mActionBarView.findViewById(R.id.selectedConversationsText);
		selectedConversationsText.setTypeface(FontBindingAdapter.loadTypeface(13));
		deleteButton = (Button) mActionBarView.findViewById(R.id.editModeDeleteButton);
		deleteButton.setTypeface(FontBindingAdapter.loadTypeface(13));
		cancelButton = (Button) mActionBarView.findViewById(R.id.editModeCancelButton);
		cancelButton.setTypeface(FontBindingAdapter.loadTypeface(13));
		final TextView actionBarTitle = (TextView) mActionBarView.findViewById(R.id.actionBarTitle);
		actionBarTitle.setTypeface(FontBindingAdapter.loadTypeface(12));

		cancelNewMessageButton = (TextView) mActionBarView.findViewById(R.id.CancelNewMessage);
		cancelNewMessageButton.setTypeface(FontBindingAdapter.loadTypeface(13));
		cancelNewMessageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v(TAG, "User action: Cancel new message button");
				cancelNewMessagePressed(true);
			}
		});

		if (listFragment.isEditMode() || threadFragment.isEditMode()) {
			configureEditModeUi();
		}

		internetErrorNotification = mActionBarView.findViewById(R.id.no_network_notification);
		// The banner gets its fonts, its underlined link text and the default settings click
		// action.
		initConnectionNotification(internetErrorNotification);

		syncInProgress = mActionBarView.findViewById(R.id.sync_indication);

	}

	/**
	 * When the composer holds content and showAlert is set, the save-draft dialog decides.
	 * Otherwise the bar goes back to regular at once and the handler later drops the draft and
	 * reopens the new-message thread.
	 */
	public void cancelNewMessagePressed(boolean showAlert) {
		if (MessageComposer.getInstance().hasContent() && showAlert) {
			showDialog(UI_DIALOG_ID_SAVE_DRAFT_DIALOG);
		} else {
			setActionBarModeRegular(false);
			mHandler.sendEmptyMessage(MSG_HANDLER_CANCEL_NEW_MESSAGE);
		}
	}

	/**
	 * Styles the SearchView's inner text field. The key listener closes an open suggestion
	 * drop-down when Delete is pressed on empty text, and returns false so the key is still
	 * processed normally.
	 */
	private void changeTextViewStyle(View view) {
		final AutoCompleteTextView actv = findAutoCompleteChild(view);

		if (actv != null) {
			actv.setTypeface(FontBindingAdapter.loadTypeface(13));
			actv.setTextSize(18);
			actv.setTextColor(Color.WHITE);
			actv.setHintTextColor(getResources().getColor(R.color.search_hint_color));
			actv.setDropDownBackgroundResource(R.drawable.popover);
			actv.setThreshold(0);
			actv.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (v instanceof AutoCompleteTextView) {
						AutoCompleteTextView actv = (AutoCompleteTextView) v;
						if (actv.getText().length() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
								&& KeyEvent.KEYCODE_DEL == keyCode && actv.isPopupShowing()) {
							actv.dismissDropDown();
						}
					}
					return false;
				}
			});
		}
	}

	private static final String CONFIG_ORIENTATION_LOG = "User action: Tilt to ";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, CONFIG_ORIENTATION_LOG
				+ (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT"));
		setOrientation(newConfig);
		setFilterBarOrientation(newConfig.orientation);
		boolean isNetworkUnavailable = !MetaswitchSettings.INSTANCE.getBooleanPreference("NetworkAvailable", true);
		final boolean isServerIssue = MetaswitchSettings.INSTANCE.getBooleanPreference(
				"NetworkAvailableServerIssue", false);
		setConnectionNotificationVisibility(isNetworkUnavailable, isServerIssue);

		setSyncDisplay(MetaSwitchController.getSyncState());
		if (recipientBox != null) {
			handleRecipientBoxAtRotate();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The listener removes itself on the first layout after rotation, then rebuilds the box 600 ms
	 * later, so the rebuild runs once per rotation.
	 */
	private void handleRecipientBoxAtRotate() {
		final RecipientBoxMultiAutoComplete editText = recipientBox.getEditText();
		editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				editText.removeOnLayoutChangeListener(this);
				editText.postDelayed(new Runnable() {
					@Override
					public void run() {
						recipientBox.rebuildRecipientBox();
					}
				}, 600);
			}
		});
	}

	private void setFilterBarOrientation(int orientation) {
		// The change listener is detached while the radio group is checked in code, so that check
		// does not run the filter again; it is reattached at the end.
		filterRadioOptions.setOnCheckedChangeListener(null);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			filterBarSwitcher.setDisplayedChild(FILTER_BAR_LANDSCAPE);
			// The radio child at the current option's ordinal is checked, so the order of the
			// radio buttons and of filterBarOptions must match the enum order. Example: ordinal 2
			// checks the third button in landscape and shows the third label in portrait.
			final int resourceId = filterRadioOptions.getChildAt(listFragment.getCurrentFilterOption().ordinal()).getId();
			filterRadioOptions.check(resourceId);
			FilterPopoverWindow.getInstance().dismissWindow();
		} else {
			filterBarSwitcher.setDisplayedChild(FILTER_BAR_PORTRAIT);
			filterText.setText(filterBarOptions[listFragment.getCurrentFilterOption().ordinal()]);
		}
		filterRadioOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				triggerOnFilterClick(checkedId);
			}
		});
	}

	/**
	 * Disables or enables the whole filter bar tree, at half opacity while disabled.
	 */
	public void setFilterBarEnabled(boolean isEnabled) {
		enableDisableView(filterBarSwitcher, isEnabled);
		if (isEnabled) {
			filterBarSwitcher.setAlpha(1.0f);
		} else {
			filterBarSwitcher.setAlpha(.5f);
		}

	}

	/**
	 * Recurses through every descendant, so every nested control is switched, not just the top
	 * view.
	 */
	private void enableDisableView(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;

			for (int idx = 0; idx < group.getChildCount(); idx++) {
				enableDisableView(group.getChildAt(idx), enabled);
			}
		}
	}

	/**
	 * Sets the weights of the two panes: 0.62 and 0.38 with outer margins in landscape, 0.665 and
	 * 0.335 with no margins in portrait. Any other orientation value leaves the layout as it is.
	 */
	private void setOrientation(Configuration newConfig) {
		final FrameLayout threadListLayout = (FrameLayout) findViewById(R.id.threadsList);
		final View areaMessagesListLayout = findViewById(R.id.area_messages_display);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 0.62f);
			listLayoutParams.setMargins(
					(int) getResources().getDimension(R.dimen.threads_list_margin),
					0, 0, 0);
			threadListLayout.setLayoutParams(listLayoutParams);
			threadListLayout.setBackgroundResource(R.drawable.threads_fragment_bg_land);
			findViewById(R.id.messagesList).setBackgroundResource(R.drawable.messages_fragment_bg_land);

			final LinearLayout.LayoutParams threadLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 0.38f);
			threadLayoutParams.setMargins(0, 0,
					(int) getResources().getDimension(R.dimen.messages_area_margin), 0);
			areaMessagesListLayout.setLayoutParams(threadLayoutParams);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			final LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 0.665f);
			listLayoutParams.setMargins(0, 0, 0, 0);
			threadListLayout.setLayoutParams(listLayoutParams);
			threadListLayout.setBackgroundResource(R.drawable.threads_fragment_bg_port);
			findViewById(R.id.messagesList).setBackgroundResource(R.drawable.messages_fragment_bg_port);

			final LinearLayout.LayoutParams threadLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 0.335f);
			threadLayoutParams.setMargins(0, 0, 0, 0);
			areaMessagesListLayout.setLayoutParams(threadLayoutParams);
		}
	}

	private void setThreadFragmentReady(boolean isThreadFragmentReady) {
		this.isThreadFragmentReady = isThreadFragmentReady;
	}

	public boolean isThreadFragmentReady() {
		return isThreadFragmentReady;
	}

	// ////////////////////////////////////////////////////////////////////////
	// EDIT MODE
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menu != null) {
			final MenuItem item = menu.findItem(R.id.edit_inbox_menu_item);
			if (item != null) {
				item.setVisible(true);
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onBackPressed() {
		if (isTrashCanPopupOpen()) {
			listFragment.deleteDialog.dismiss();
		} else if (isFTSActive()) {
			mActionBarSearchView.setIconified(true);
		} else if (cancelEditMode()) {
			mActionBarSearchView.setVisibility(View.INVISIBLE);
			restoreActionBar();
		} else if (threadFragment.isMultiSelectMode()) {
			exitThreadMultiSelectMode();
		} else if (!threadFragment.dismissPopupWindows()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	private boolean isTrashCanPopupOpen() {
		return listFragment != null && listFragment.deleteDialog != null && listFragment.deleteDialog.isShowing();
	}

	/**
	 * Leaves composition and search before switching the bar to edit mode. The list is told
	 * whether the filter was reset, and the delete and cancel listeners are attached again on
	 * every entry.
	 */
	private void configureEditModeUi() {
		MessageComposer.getInstance().exitCompositionMode();
		if (isFTSActive()) {
			deactivateTextSearch();
			mActionBarSearchView.setIconified(true);
		}
		clearActionBar();
		actionBarViewSwitcher.setDisplayedChild(ACTION_BAR_MODE_EDIT);
		final boolean isFilterChaned = setFilterToDefaultState();
		listFragment.setFilterChanged(isFilterChaned);
		setFilterBarEnabled(false);
		updateDeleteCountAndButtons();
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "User action: Delete convs button");
				displayDeleteDialogue();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "User action: Cancel edit mode button");
				cancelEditMode();
			}
		});
	}

	/**
	 * Returns true only when the list was in edit mode. Only then are both fragments taken out of
	 * edit mode, the cached delete dialog discarded and the bar and filter bar restored.
	 */
	private boolean cancelEditMode() {
		boolean leftEditMode = true;
		if (listFragment.isEditMode()) {
			listFragment.deactivateEditMode();
			threadFragment.deactivateEditMode();
			removeDialog(UI_DIALOG_ID_DELETE_CONVERSATION);
			restoreActionBar();
			setFilterBarEnabled(true);
		} else {
			leftEditMode = false;
		}
		return leftEditMode;
	}

	/**
	 * The cached dialog is removed first, so onCreateDialog runs again and the title carries the
	 * current number of marked conversations.
	 */
	private void displayDeleteDialogue() {
		removeDialog(UI_DIALOG_ID_DELETE_CONVERSATION);
		showDialog(UI_DIALOG_ID_DELETE_CONVERSATION);
	}

	private void clearActionBar() {
		clearMenu();
		mActionBarSearchView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Picks the compose bar when the new-message thread (id 1) is open, otherwise the regular bar,
	 * and then restores the menu to match.
	 */
	private void restoreActionBar() {
		mActionBarSearchView.setVisibility(View.INVISIBLE);
		if (threadFragment.getConversationId() == 1L) {
			actionBarViewSwitcher.setDisplayedChild(ACTION_BAR_MODE_COMPOSE);
		} else {
			actionBarViewSwitcher.setDisplayedChild(ACTION_BAR_MODE_REGULAR);
		}
		restoreMenu();
	}

	// ////////////////////////////////////////////////////////////////////////
	// DIALOGUE STUFF
	// ////////////////////////////////////////////////////////////////////////

	/** Dialog ids */
	private static final int UI_DIALOG_ID_DELETE_CONVERSATION = 3;
	private static final int UI_DIALOG_ID_PROGRESS_DIALOG_WITHOUT_BACK = 10;
	private static final int UI_DIALOG_ID_SAVE_DRAFT_DIALOG = 22;
	private static final int UI_DIALOG_ID_SIGN_OUT_BEFORE_MESSAGE_SENT = 31;
	private static final int UI_DIALOG_ID_SIGN_OUT_AFTER_MESSAGE_SENT = 32;
	private static final int UI_DIALOG_ID_WRITE_ERROR_DIALOG = 34;
	private static final int DIALOG_CHECK_STORAGE_PERMISSION = 44;

	private static final int REQUEST_CONTACT_AND_STORAGE_PERMISSIONS = 10;
	private AlertDlgNoDismiss alertDlgNoDismiss;

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		Dialog dialog;
		switch (dialogID) {
		case UI_DIALOG_ID_SAVE_DRAFT_DIALOG:
			final AlertDlg dlg = new AlertDlg(this, com.att.encore.R.string.saveDraftTitle,
					com.att.encore.R.string.saveDraftQuestion, 0, com.att.encore.R.string.dontDiscard,
					com.att.encore.R.string.discard, 0, new AlertDlgInterface() {
						@Override
						public void handleSecondary1Button(View v, boolean checkBoxIsChecked) {
							Log.d(TAG, "SaveDraftDialog handlePrimaryButton-Discard");
							setTitle(true);
							disableCancelButtonIfNeeded();
							MessageComposer.getInstance().clearComposer();
							MessageComposer.getInstance().clearRecipients();
							exitNewMessageMode(true, false);
							listFragment.openThread(1L, false);
						}

						@Override
						public void handleSecondary2Button(View v, boolean checkBoxIsChecked) {
						}

						@Override
						public void handlePrimaryButton(View v, boolean checkBoxIsChecked) {
						}
					});
			dialog = dlg;

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					isSaveAttachmentDialogShowing = true;
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isSaveAttachmentDialogShowing = false;
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					isSaveAttachmentDialogShowing = false;
				}
			});

			break;
		case UI_DIALOG_ID_DELETE_CONVERSATION:
			final AlertDlg dlg1 = new AlertDlg(this, 0, R.string.deleteWarningMessage,
					com.att.encore.R.string.includingFavoriteMessages,
					R.string.cancelDeleteButtonCaption, R.string.deleteButtonCaption, 0,
					new AlertDlgInterface() {
						@Override
						public void handleSecondary1Button(View v, boolean checkBoxIsChecked) {
							Log.d(TAG, "AlertDlg handlePrimaryButton");
							Log.v(TAG, "User action: Confirm delete convs button");
							// Read before the deletion changes the counts. Deleting every
							// conversation ends edit mode; a partial delete only resets the
							// selection count to zero.
							final boolean deletingAll = listFragment.getCount() == listFragment.getMarkedItemsCount();
							listFragment.handleDeleteConversationsFromList(checkBoxIsChecked);
							if (deletingAll)
								cancelEditMode();
							else
								updateSelectedCountMessage(0);
						}

						@Override
						public void handleSecondary2Button(View v, boolean checkBoxIsChecked) {
							Log.d(TAG, "AlertDlg handleSecondary1Button");
						}

						@Override
						public void handlePrimaryButton(View v, boolean checkBoxIsChecked) {
							Log.d(TAG, "AlertDlg handleSecondaryButton");
						}
					});
			// The title is fixed when the dialog is built. Example: 3 marked conversations give
			// the multi title formatted with 3, while exactly 1 gives the single title.
			int markedCount = listFragment.getMarkedItemsCount();
			dlg1.setTitle(markedCount == 1 ? getString(R.string.deleteSingleWarningTitle) : getString(
					R.string.deleteMultiWarningTitle, markedCount));
			dialog = dlg1;
			break;
		case UI_DIALOG_ID_WRITE_ERROR_DIALOG:
			dialog = new AlertDlg(this, 0, R.string.sd_card_no_access, 0, com.att.encore.R.string.ok, 0, 0,
					new AlertDlgInterface() {

						@Override
						public void handleSecondary2Button(View v, boolean checkBoxIsChecked) {
						}

						@Override
						public void handleSecondary1Button(View v, boolean checkBoxIsChecked) {
						}

						@Override
						public void handlePrimaryButton(View v, boolean checkBoxIsChecked) {
						}
					});
			break;
		case UI_DIALOG_ID_PROGRESS_DIALOG_WITHOUT_BACK:
			final ProgressDialog gauge = new ProgressDialog(this);
			gauge.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			gauge.setMessage(getString(com.att.encore.R.string.deleting));
			gauge.setCancelable(false);
			dialog = gauge;
			break;
		case UI_DIALOG_ID_SIGN_OUT_BEFORE_MESSAGE_SENT:
			dialog = new AlertDlg(this, R.string.signoutTitle, R.string.signoutText, 0, R.string.cancelDeleteButtonCaption,
					R.string.signoutButton, 0, new AlertDlgInterface() {

						@Override
						public void handleSecondary2Button(View v, boolean checkBoxIsChecked) {
						}

						@Override
						public void handleSecondary1Button(View v, boolean checkBoxIsChecked) {
							// The dialog shown when no message is being sent calls
							// signOutImpl(true); the sending-in-progress dialog below calls
							// signOutImpl(false).
							listFragment.signOutImpl(true);
						}

						@Override
						public void handlePrimaryButton(View v, boolean checkBoxIsChecked) {
							Log.d(TAG, "Clicked Cancel");
						}
					});
			break;
		case UI_DIALOG_ID_SIGN_OUT_AFTER_MESSAGE_SENT:
			dialog = new AlertDlg(this, R.string.signoutTitle, R.string.signoutSendingText, 0,
					R.string.cancelDeleteButtonCaption, R.string.signoutButton, 0, new AlertDlgInterface() {

						@Override
						public void handleSecondary2Button(View v, boolean checkBoxIsChecked) {
						}

						@Override
						public void handleSecondary1Button(View v, boolean checkBoxIsChecked) {
							listFragment.signOutImpl(false);
						}

						@Override
						public void handlePrimaryButton(View v, boolean checkBoxIsChecked) {
							Log.d(TAG, "Clicked Cancel");
						}
					});
			break;
		case DIALOG_CHECK_STORAGE_PERMISSION:
			// Not cancelable, and its only button finishes the activity and ends the process. The
			// reference is kept so onPause can dismiss it.
			alertDlgNoDismiss = new AlertDlgNoDismiss(this, com.att.encore.R.string.must_allow_storage_title,
					com.att.encore.R.string.must_allow_storage_text, 0, com.att.encore.R.string.exit, 0, 0,
					new AlertDlgInterface() {

						@Override
						public void handleSecondary2Button(View v, boolean checkBoxIsChecked) {
						}

						@Override
						public void handleSecondary1Button(View v, boolean checkBoxIsChecked) {
						}

						@Override
						public void handlePrimaryButton(View v, boolean checkBoxIsChecked) {
							ConversationSplitListScreen.this.finish();
							killProcess();
						}
					});
			alertDlgNoDismiss.setCancelable(false);
			dialog = alertDlgNoDismiss;
			break;
		default:
			dialog = super.onCreateDialog(dialogID);
		}
		return dialog;
	}

	/**
	 * The sync thread is stopped before the process is ended.
	 */
	private void killProcess() {
		CometManager.stopThread();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void saveRecipients() {
		// The comma-joined recipient string is split into numbers; an empty box gives an array
		// holding one empty string. The composer then saves with its flag set to false.
		String[] recipientsArray = recipientBox.getRecipientsAsString().split(",");
		threadFragment.setRecipientsArray(recipientsArray);
		MessageComposer.getInstance().saveMessage(false);
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	// directory number change broadcast
	// ////////////////////////////////////////////////////////////////////////
	private final BroadcastReceiver mDirectoryNumberChanged = new BroadcastReceiver() {
		// The menu may still be null here; configureSignOutMenuItem does nothing in that case.
		@Override
		public void onReceive(Context context, Intent intent) {
			configureSignOutMenuItem(mMenu);
		}
	};
	private IntentFilter mDirectoryIntent = new IntentFilter("com.attmessages.tablet.action.DIRECTORY_NUMBER_CHANGED");
	private IntentFilter mNotificationIntent = new IntentFilter("com.att.android.tablet.attmessages.NOTIFICATION_PRESSED");
	private IntentFilter mConnectionFilter = new IntentFilter("com.attmessages.tablet.action.NETWORK_NOTIFICATION");
	private IntentFilter SyncStateFilter = new IntentFilter("com.attmessages.tablet.action.SYNC_STATE_NOTIFICATION");
	private IntentFilter mErrorWritingToSd = new IntentFilter("com.attmessages.tablet.action.ErrorWritingToSdCard");

	/**
	 * A request to show the banner takes effect only outside search and edit mode; in those modes
	 * the banner keeps its current visibility. A server issue shows its own text with no click
	 * action, while a network outage links to the wireless settings. A request to hide always
	 * hides it.
	 */
	private void setConnectionNotificationVisibility(boolean shouldShow, boolean isServerIssue) {
		Log.d(TAG, "NoNetwotkNotification - show notif: " + shouldShow + ", server issue: " + isServerIssue);
		if (shouldShow) {
			if (!isFTSActive() && !listFragment.isEditMode()) {
				TextView line1Text = (TextView) internetErrorNotification.findViewById(R.id.no_network_line1);
				TextView line2Text = (TextView) internetErrorNotification.findViewById(R.id.no_network_line2);
				if (isServerIssue) {
					line1Text.setText(R.string.notificationText_1_1);
					line2Text.setText(R.string.notificationText_2_1);
					internetErrorNotification.setOnClickListener(null);
					line2Text.setOnClickListener(null);
				} else {
					line1Text.setText(R.string.notificationText_1);
					line2Text.setText(R.string.notificationText_2);
					internetErrorNotification.setOnClickListener(netSettings);
					line2Text.setOnClickListener(netSettings);
				}
				internetErrorNotification.setVisibility(View.VISIBLE);
			}
		} else {
			internetErrorNotification.setVisibility(View.GONE);
		}

	}

	/**
	 * Follows the same rule as the connection banner: showing is suppressed during search and edit
	 * mode, and hiding always applies.
	 */
	private void setSyncDisplay(boolean shouldShow) {
		Log.d(TAG, "setSyncDisplay -> Sync state: " + shouldShow);
		if (shouldShow) {
			if (!isFTSActive() && !listFragment.isEditMode()) {
				Log.d(TAG, "setSyncDisplay -> set syncInProgress to VISIBLE.");
				syncInProgress.setVisibility(View.VISIBLE);
			} else {
				Log.d(TAG, "setSyncDisplay -> No need to set the sync display (FTS or EditMode or it is in Gone state)");
			}
		} else {
			Log.d(TAG, "setSyncDisplay -> set syncInProgress to GONE.");
			syncInProgress.setVisibility(View.GONE);
		}
	}

	private void initConnectionNotification(View root) {
		TextView tv = (TextView) root.findViewById(R.id.no_network_line1);
		tv.setTypeface(FontBindingAdapter.loadTypeface(13));
		tv = (TextView) root.findViewById(R.id.no_network_line2);
		tv.setTypeface(FontBindingAdapter.loadTypeface(10));
		final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
		final UnderlineSpan us = new UnderlineSpan();
		SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.notificationText_2));
		// Characters 11 to 18 of the second banner line are white and underlined, so that string
		// must be at least 19 characters long or setSpan throws.
		ssb.setSpan(fcs, 11, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(us, 11, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
		root.setOnClickListener(netSettings);
	}

	/**
	 * Static, so it holds no reference to the activity; the settings screen is started from the
	 * clicked view's context.
	 */
	private static View.OnClickListener netSettings = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
	};

	private void showWriteErrorDialog() {
		// The dialog is shown only when storage permission is granted. The stored flag is cleared
		// first, so the dialog appears once per error; without permission the flag stays set for a
		// later resume.
		if (PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
			Log.d(TAG, "Set com.attmessages.tablet.action.ErrorWritingToSdCard to false and pop up error dialog");

			ATTMessagesSettings.getInstance().saveInSettings("com.attmessages.tablet.action.ErrorWritingToSdCard",
					false, true);

			showDialog(UI_DIALOG_ID_WRITE_ERROR_DIALOG);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// FUNCTIONS USED BY THE FRAGMENTS
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void addListenersToBusinessLogicReceiver() {
		listFragment.addListenersToBuisnessLogicReceiver();
		threadFragment.addListenersToBuisnessLogicReceiver();
	}

	public void lastMessageOnThreadWasDelete() {
		listFragment.lastMessageOnThreadDeleted();
	}

	@Override
	public boolean setFilterToDefaultState() {
		boolean isChanged;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isChanged = filterRadioOptions.getCheckedRadioButtonId() != R.id.optionAll;
			filterRadioOptions.check(R.id.optionAll);
		} else {
			isChanged = listFragment.getCurrentFilterOption().ordinal() != 0;
			filterText.setText(filterBarOptions[0]);
			triggerOnFilterClick(R.id.optionAll);
		}
		return isChanged;
	}

	/**
	 * Refreshes the list and/or the thread under its current filter; the list jumps to its
	 * selection in every case.
	 */
	public void updateFragments(boolean updateList, boolean updateThread) {
		if (updateList) {
			listFragment.refreshData(true);
		}
		if (updateThread) {
			threadFragment.setupDataProvider(threadFragment.filterType.ordinal(), 0, false);
		}
		listFragment.jumpToSelected(true);
	}

	public ContactsCacheStorage getContactsCache() {
		return contactsCache;
	}

	public void setNumberOfQueryResults(int numberOfQueryResults) {
		displayNumberOfQueryResults(numberOfQueryResults);
	}

	/**
	 * A count of -1 hides the result text. A count of 0 shows the not-found text and closes the
	 * thread (id -1). A count of 1 uses the singular text, and any other count the plural text;
	 * for example, 7 shows "7" with the plural text.
	 */
	private void displayNumberOfQueryResults(int numberOfQueryResults) {
		if (numberOfQueryResults != -1) {
			if (numberOfQueryResults == 0) {
				numOfSearchResults.setVisibility(View.GONE);
				foundMessagesText.setVisibility(View.VISIBLE);
				foundMessagesText.setText(R.string.search_notfound_text);
				threadFragment.openThread(-1, false);
			} else if (numberOfQueryResults == 1) {
				numOfSearchResults.setVisibility(View.VISIBLE);
				foundMessagesText.setVisibility(View.VISIBLE);
				numOfSearchResults.setText(String.valueOf(numberOfQueryResults));
				foundMessagesText.setText(R.string.single_search_found_text);
			} else {
				numOfSearchResults.setVisibility(View.VISIBLE);
				foundMessagesText.setVisibility(View.VISIBLE);
				numOfSearchResults.setText(String.valueOf(numberOfQueryResults));
				foundMessagesText.setText(R.string.searched_found_text);
			}
		} else {
			if (numOfSearchResults.getVisibility() != View.GONE) {
				numOfSearchResults.setVisibility(View.GONE);
				foundMessagesText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing until createActionBar has created the delete button. Delete is enabled only
	 * while at least one conversation is marked.
	 */
	public void updateDeleteCountAndButtons() {
		if (deleteButton != null) {
			final int count = listFragment.getMarkedItemsCount();
			deleteButton.setEnabled(count > 0);
			updateSelectedCountMessage(count);
		}
	}

	public void updateSelectedCountMessage(int count) {
		if (count != 0) {
			selectedConversationsCount.setVisibility(View.VISIBLE);
			selectedConversationsCount.setText(String.valueOf(count));
			selectedConversationsText.setText(count == 1 ? R.string.conversation_selected
					: R.string.conversations_selected);
		} else {
			selectedConversationsCount.setVisibility(View.GONE);
			selectedConversationsText.setText(R.string.no_conversations_selected);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// NEW MESSAGE
	// ////////////////////////////////////////////////////////////////////////
	public void enterNewMessageMode() {
		if (mMenu != null && actionBarViewSwitcher != null && !isFTSActive()
				&& actionBarViewSwitcher.getDisplayedChild() != ACTION_BAR_MODE_COMPOSE) {
			MenuItem mi = mMenu.findItem(R.id.new_text_menu_item);
			if (mi != null) {
				mi.setVisible(false);
			}
			if (!isFTSActive() && !listFragment.isEditMode())
				actionBarViewSwitcher.setDisplayedChild(ACTION_BAR_MODE_COMPOSE);
			threadTitleFlipper.setDisplayedChild(NEW_MESSAGE_THREAD_TITLE);
			setFilterBarEnabled(false);
		}
	}

	public void exitNewMessageMode(boolean deleteEvenNotEmpty) {
		exitNewMessageMode(deleteEvenNotEmpty, false);
	}

	/**
	 * The composer is saved on every call. The draft of conversation 1 is then checked in the
	 * background and deleted when deleteEvenNotEmpty is set or it has no recipients, text or
	 * attachments. A deleted or missing draft forces the bar to regular with the recipient box
	 * destroyed.
	 */
	private void exitNewMessageMode(final boolean deleteEvenNotEmpty, boolean stayInNewMessageThread) {
		MessageComposer.getInstance().saveMessage();
		if (mMenu == null || actionBarViewSwitcher == null)
			return;
		if (actionBarViewSwitcher.getDisplayedChild() == ACTION_BAR_MODE_EDIT)
			return;
		new AsyncTask<Boolean, Void, UMessage>() {

			// Shadows the parameter; its value arrives through execute and may be overridden in
			// onPostExecute.
			boolean stayInNewMessageThread;

			@Override
			protected UMessage doInBackground(Boolean... params) {
				stayInNewMessageThread = params[0];
				// draft of the new message conversation (id 1)
				return MessageStore.getInstance().getMessagesDB().getDraftByConversation(1);
			}

			@Override
			protected void onPostExecute(UMessage msg) {
				if (msg != null) {

					if (deleteEvenNotEmpty || TextUtils.isEmpty(msg.getRecipientNames(",", null))
							&& TextUtils.isEmpty(msg.getText()) && msg.getAttachmentCount() == 0) {

						DraftUtils.deleteMessage(msg.getId());
						stayInNewMessageThread = false;
					}
				} else {
					stayInNewMessageThread = false;
				}
				setActionBarModeRegular(stayInNewMessageThread);
				unregisterRecipientBR();
			}
		}.execute(stayInNewMessageThread);
	}

	/**
	 * The recipient box is destroyed unless the new-message thread stays open. The new-text item
	 * is shown only while the menu has visible items. From compose the bar returns to regular;
	 * from edit mode it stays, but the filter bar is re-enabled.
	 */
	private void setActionBarModeRegular(boolean stayInNewMessageThread) {
		if (!stayInNewMessageThread && recipientBox != null) {
			recipientBox.onDestroy();
		}
		MenuItem mi = mMenu.findItem(R.id.new_text_menu_item);
		if (mi != null && mMenu.hasVisibleItems()) {
			mi.setVisible(true);
		}

		if (actionBarViewSwitcher.getDisplayedChild() == ACTION_BAR_MODE_REGULAR)
			return;

		if (actionBarViewSwitcher.getDisplayedChild() == ACTION_BAR_MODE_COMPOSE) {
			actionBarViewSwitcher.setDisplayedChild(ACTION_BAR_MODE_REGULAR);
		}
		setFilterBarEnabled(true);
	}

	/**
	 * Focus moves to the reply field before search ends, so the composer keeps input focus
	 * afterwards.
	 */
	public void exitFromSearchMode() {
		if (isFTSActive()) {
			final EditText replyTextMsg = (EditText) findViewById(R.id.insertTextButton);
			if (replyTextMsg != null) {
				replyTextMsg.requestFocus();
			}
			deactivateTextSearch();
		}
	}

	@Override
	public void onMessageSend(boolean sent) {
		if (sent) {
			mHandler.sendEmptyMessage(MSG_HANDLER_MESSAGE_SENT);
		}
	}

	@Override
	public void composerActionButtonPressed(View button) {
		exitFromSearchMode();
	}

	/**
	 * Opens a new message. The thread's cursor is dropped, the draft is created in the background
	 * and the stored ConvID is remembered. Under the All filter the new-message thread is opened
	 * right away, and the filter is reset at the end.
	 */
	public void handleNewMessageOption(boolean shouldRefreshData) {
		threadFragment.messageAdapter.swapCursor(null);
		final CreateNewMessageAsyncTask t = new CreateNewMessageAsyncTask();
		t.execute();
		lastConversationForNewMessage = (int) MetaswitchSettings.INSTANCE.getLongPreferenceOrDefault("ConvID");
		listFragment.jumpToFirstItemOnNextRefresh();
		if (shouldRefreshData) {
			// only when the "all" filter is applied
			if (listFragment.getCurrentFilterOption().ordinal() == 0) {
				// The new-message thread has no row in the list: no saved conversation (-1), so the
				// list's reload does not reopen the thread left.
				MetaswitchSettings.INSTANCE.putValue(-1L, "ConvID");
				if (listFragment.getListCount() > 0)
					listFragment.refreshData(false);
				openThreadScreen(1L, false);
			}
		}
		setFilterToDefaultState();
	}

	@Override
	public OnItemSelectionListener getAttachmentSelector() {
		return threadFragment.getAttachmentSelector();
	}

	@Override
	public String[] getRecipientsArray() {
		return threadFragment.getRecipientsArray();
	}

	@Override
	public void setRecipientsArray(String[] recipientsArray) {
		threadFragment.setRecipientsArray(recipientsArray);
	}

	@Override
	public void composerInitiliazedWithContent() {
		exitFromSearchMode();
		MessageComposer.getInstance().saveMessage();

	}

	/**
	 * Enables Cancel when the thread has no items or the composer holds content. It is disabled
	 * only when the thread has items and the composer is empty.
	 */
	public void disableCancelButtonIfNeeded() {
		if (threadFragment.getListCount() > 0) {
			if (MessageComposer.getInstance().hasContent()) {
				cancelNewMessageButton.setEnabled(true);
				cancelNewMessageButton.setAlpha(1.0f);
			} else {
				disableCancelNewMessageBtn();
			}
		} else {
			cancelNewMessageButton.setEnabled(true);
			cancelNewMessageButton.setAlpha(1.0f);
		}
	}

	protected void disableCancelNewMessageBtn() {
		cancelNewMessageButton.setEnabled(false);
		cancelNewMessageButton.setAlpha(.5f);
	}

	/**
	 * Acts only when the thread has items, enabling or disabling by composer content; with an
	 * empty thread the button keeps its state.
	 */
	public void disableCancelButtonByTextLength(int textLength) {
		if (threadFragment.getListCount() > 0) {
			if (!MessageComposer.getInstance().hasContent()) {
				disableCancelNewMessageBtn();
			} else {
				cancelNewMessageButton.setEnabled(true);
				cancelNewMessageButton.setAlpha(1.0f);
			}
		}
	}

	/**
	 * Loads the labels, indexed by filter ordinal, and wires the portrait drop-down and the
	 * landscape radio group to triggerOnFilterClick. A tap on the drop-down toggles the popover.
	 */
	private void setupFilterBarOptions() {
		filterBarOptions = getResources().getStringArray(R.array.filter_bar_options);
		filterBarSwitcher = (ViewSwitcher) findViewById(R.id.filter_bar_switcher);
		filterText = (TextView) findViewById(R.id.filterBarButton);
		filterText.setTypeface(FontBindingAdapter.loadTypeface(10));
		filterBarTitle = (TextView) findViewById(R.id.filterBarTitle);
		filterBarTitle.setTypeface(FontBindingAdapter.loadTypeface(10));
		filterLinear = (LinearLayout) findViewById(R.id.filterBarSpinner);
		filterLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FilterPopoverWindow fpw = FilterPopoverWindow.getInstance();
				if (fpw.isPopupShowing()) {
					fpw.dismissWindow();
				} else {
					fpw.displayPopupWindow(getApplicationContext(), v, true);
					fpw.setOnItemSelectionListener(filterSelector);
					// With accessibility on, every option is announced as one string joined by ",
					// ", for example "A, B, C, " for three options.
					if (AccessibilityUtils.isAccessibilityActivated()) {
						final String[] filterListArrayItems = fpw.getFilterListArray(EncoreApplication.getContext());
						StringBuilder sb = new StringBuilder();
						for (final String item : filterListArrayItems) {
							sb.append(item).append(", ");
						}
						AccessibilityUtils.sendAccessibilityEvent(sb.toString(), filterLinear);
					}
				}
			}
		});

		filterRadioOptions = (RadioGroup) findViewById(R.id.filter_options);

		final int childViews = filterRadioOptions.getChildCount();
		for (int i = 0; i < childViews; i++) {
			final View view = filterRadioOptions.getChildAt(i);
			if (view instanceof RadioButton) {
				((RadioButton) view).setTypeface(FontBindingAdapter.loadTypeface(8));
			}
		}

		filterRadioOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				triggerOnFilterClick(checkedId);
			}
		});
	}

	/**
	 * Hides filter buttons for data that is missing: calls at child 5 and voice at child 4.
	 * Messages at child 3 is hidden only when both calls and voice are missing. Example: voice
	 * present and calls absent leaves voice and messages visible and hides calls.
	 */
	private void disableFlexibleFilterOptionsIfNeeded() {
		final boolean isCallLogExist = MetaswitchSettings.INSTANCE.getBooleanPreference("isCallLogExist",
				false);
		final boolean isVoiceMessageExist = MetaswitchSettings.INSTANCE.getBooleanPreference(
				"isVoiceMessagesExist", false);
		Log.v(TAG, "disableFlexibleFilterOptionsIfNeeded isCallLogExist=" + isCallLogExist + " isVoiceMessageExist="
				+ isVoiceMessageExist);

		// radio button positions: 3 messages, 4 voice, 5 calls
		final View callsButton = filterRadioOptions.getChildAt(5);
		if (callsButton instanceof RadioButton) {
			if (!isCallLogExist) {
				((RadioButton) callsButton).setVisibility(View.GONE);
			} else {
				((RadioButton) callsButton).setVisibility(View.VISIBLE);
				callsButton.invalidate();
			}
		}

		final View voiceButton = filterRadioOptions.getChildAt(4);
		if (voiceButton instanceof RadioButton) {
			if (!isVoiceMessageExist) {
				((RadioButton) voiceButton).setVisibility(View.GONE);
			} else {
				((RadioButton) voiceButton).setVisibility(View.VISIBLE);
				voiceButton.invalidate();
			}
		}

		final View messagesButton = filterRadioOptions.getChildAt(3);
		if (messagesButton instanceof RadioButton) {
			if (!isVoiceMessageExist && !isCallLogExist) {
				((RadioButton) messagesButton).setVisibility(View.GONE);
			} else {
				((RadioButton) messagesButton).setVisibility(View.VISIBLE);
				messagesButton.invalidate();
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	public void setFilterSelectedId(int id) {
	}

	/**
	 * A digits-only term matches with or without a leading +1: "555" becomes (\+1)?(555), matching
	 * both "555" and "+1555". Any other term matches case-insensitively as a literal at a word
	 * start: "a.b" matches "A.B" but not "axb". An empty term, or a pattern that fails to compile,
	 * clears both fields to null.
	 */
	private void updateSearchTermAfterTextChanged(Editable s) {
		String term = getFTSTerm().toString();
		if (!TextUtils.isEmpty(term)) {
			try {
				userInputSearchTermPattern = s.toString();
				if (TextUtils.isDigitsOnly(userInputSearchTermPattern)) {
					searchTermPattern = Pattern.compile("(\\+1)?(" + userInputSearchTermPattern + ")");
				} else {
					// The term is quoted, so it matches as a whole at a word start and its
					// characters are taken literally.
					searchTermPattern = Pattern.compile("(?i)\\b" + Pattern.quote(userInputSearchTermPattern));
				}
			} catch (PatternSyntaxException e) {
				searchTermPattern = null;
				userInputSearchTermPattern = null;
			}
		} else {
			searchTermPattern = null;
			userInputSearchTermPattern = null;
		}
	}

	public Pattern getSearchTermPattern() {
		return searchTermPattern;
	}

	@Override
	public String getUserInputSearchTerm() {
		return userInputSearchTermPattern;
	}

	/**
	 * Builds an adapter over an alphabetically sorted copy of the history, or returns null when
	 * the history is empty.
	 */
	public Adapter setupLastSearchTerms() {
		CursorLastSearchTermsAdapter adapter;
		final int size = lastSearchTerms.size();

		if (size > 0) {

			ArrayList<String> termsArr = new ArrayList<String>(size);
			for (String s : lastSearchTerms) {
				termsArr.add(s);
			}
			Collections.sort(termsArr);
			adapter = new CursorLastSearchTermsAdapter(this, termsArr);
		} else {
			adapter = null;
		}
		return adapter;
	}

	/**
	 * Stores the term trimmed; the set ignores repeats. Returns false for empty input. A
	 * whitespace-only term such as " " is not empty and is stored as "".
	 */
	private boolean addLastSearchTerm(CharSequence searchTerm) {
		return !TextUtils.isEmpty(searchTerm) ? lastSearchTerms.add(searchTerm.toString().trim()) : false;
	}

	/**
	 * Serves the history as a two-column MatrixCursor of row index and term; the _id column is the
	 * one CursorAdapter needs.
	 */
	private class CursorLastSearchTermsAdapter extends CursorAdapter {

		private ArrayList<String> strings = null;
		/**
		 * Text size and left padding of each suggestion row.
		 */
		private int SEARCH_TERM_TEXT_SIZE = 19;
		private int SEARCH_TERM_LEFT_MARGIN = 20;

		public CursorLastSearchTermsAdapter(Context context, ArrayList<String> stringValues) {
			super(context, null);
			strings = stringValues;
			Cursor full = buildCursor(strings);
			changeCursor(full);
		}

		@Override
		public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
			// Each drop-down row is wrapped together with a divider image in a horizontal
			// LinearLayout.
			View v = super.newDropDownView(context, cursor, parent);
			ImageView iv = new ImageView(EncoreApplication.getContext());
			iv.setBackgroundResource(R.drawable.divider);
			LinearLayout lay = new LinearLayout(EncoreApplication.getContext());
			lay.addView(v);
			lay.addView(iv);
			return lay;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = super.getDropDownView(position, convertView, parent);
			ImageView iv = new ImageView(EncoreApplication.getContext());
			iv.setBackgroundResource(R.drawable.divider);
			LinearLayout lay = new LinearLayout(EncoreApplication.getContext());
			lay.addView(v);
			lay.addView(iv);
			return lay;
		}

		/**
		 * Row ids are list positions starting at 0; a null list gives a null cursor.
		 */
		private Cursor buildCursor(ArrayList<String> values) {
			Cursor cursor;

			if (values != null) {
				final int size = values.size();
				cursor = new MatrixCursor(new String[] { "_id", "string" });

				for (int index = 0; index < size; index++) {
					final MatrixCursor.RowBuilder builder = ((MatrixCursor) cursor).newRow();
					builder.add(Long.valueOf(index));
					builder.add(values.get(index));
				}
			} else {
				cursor = null;
			}
			return cursor;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final TextView tv = (TextView) view.findViewById(R.id.filter_bar_menu_item_text);

			// The row position is stored on the view under search_term_position, and the term
			// comes from column 1.
			view.setTag(R.id.search_term_position, Integer.valueOf(cursor.getPosition()));
			tv.setText(cursor.getString(1));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Rows are inflated from the filter bar item layout and styled once at creation;
			// bindView then only sets the text.
			final View result = LayoutInflater.from(context).inflate(R.layout.filter_bar_menu_item, null);
			final TextView tv = (TextView) result.findViewById(R.id.filter_bar_menu_item_text);

			if (tv != null) {
				tv.setTextColor(getResources().getColor(com.att.encore.R.color.last_search_term_color));
				tv.setTypeface(FontBindingAdapter.loadTypeface(2));
				result.setPadding(SEARCH_TERM_LEFT_MARGIN, 5, 0, 5);
				tv.setTextSize(SEARCH_TERM_TEXT_SIZE);
			}

			return result;
		}

		@Override
		public FilterQueryProvider getFilterQueryProvider() {
			// The filter is created on first request and then stored, so later calls return the
			// same instance.
			FilterQueryProvider fqp = super.getFilterQueryProvider();
			if (fqp == null) {
				fqp = new HistoryFilter();
				setFilterQueryProvider(fqp);
			}
			return fqp;
		}

		/**
		 * Matches by case-insensitive substring over the full history, not the current cursor, and
		 * returns matches in lower case. Example: "Bo" against ["Bob", "alice", "BOBBY"] gives
		 * ["bob", "bobby"].
		 */
		public class HistoryFilter implements FilterQueryProvider {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				ArrayList<String> matches = new ArrayList<String>();
				String s = constraint.toString().toLowerCase();
				for (String string : strings) {
					string = string.toLowerCase();
					if (string.contains(s)) {
						matches.add(string);
					}
				}
				return buildCursor(matches);
			}
		}
	}

	/**
	 * Creates an empty draft for conversation 1 only when none exists yet. In either case the list
	 * is then refreshed and jumps to its first item.
	 */
	class CreateNewMessageAsyncTask extends AsyncTask<Void, Void, UMessage> {
		@Override
		protected UMessage doInBackground(Void... params) {
			// draft of the new message conversation (id 1)
			return MessageStore.getInstance().getMessagesDB().getDraftByConversation(1);
		}

		@Override
		protected void onPostExecute(UMessage message) {
			if (message == null) {
				try {
					UInboxManager.getInstance(EncoreApplication.getContext()).addDraft("", "", true, false);
				} catch (UInboxException e) {
					Log.e(TAG, e);
				}
			}
			listFragment.jumpToFirstItemOnNextRefresh();
			listFragment.refreshData(true);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// ConversationScreenHost: dialogs the fragments ask for
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void dismissAppDialog() {
		removeDialog(UI_DIALOG_ID_DELETE_CONVERSATION);
	}

	@Override
	public void setProgressDialog() {
		showDialog(UI_DIALOG_ID_PROGRESS_DIALOG_WITHOUT_BACK);
	}

	@Override
	public void dismissProgressDialog() {
		removeDialog(UI_DIALOG_ID_PROGRESS_DIALOG_WITHOUT_BACK);
	}

	@Override
	public void showSignOutDialog() {
		showDialog(UI_DIALOG_ID_SIGN_OUT_BEFORE_MESSAGE_SENT);
	}

	@Override
	public void showSignOutSendingDialog() {
		showDialog(UI_DIALOG_ID_SIGN_OUT_AFTER_MESSAGE_SENT);
	}

	/**
	 * A conversation was picked in the list: the action bar and menu return to their regular
	 * (or compose) state.
	 */
	public void restoreCreateAndSearchArea() {
		if (actionBarViewSwitcher != null && mActionBarSearchView != null) {
			restoreActionBar();
		}
	}

	/**
	 * A contact picked for a new message (thread fragment request 4) becomes its recipient.
	 */
	public void enterNewMessageModeFromContact(String phoneNumber) {
		threadFragment.setRecipientsArray(new String[] { phoneNumber == null ? "" : phoneNumber });
		enterNewMessageMode();
		handleNewMessageOption(true);
	}

	// Bridges for the click and observer dispatchers (ActivityClickListener, ActivityMenuClickListener,
	// DialogClickListener, ScreenClickListener, ScreenLinkClickListener, CallbackDispatcher,
	// CursorObserver, DispatchingCallback).
	public static void onSearchClick(ConversationSplitListScreen screen, View view) {
		screen.enterSearchMode(true);
	}

	public static void onCreateNewMessageClick(ConversationSplitListScreen screen, View view) {
		screen.enterNewMessageMode();
		screen.mHandler.sendEmptyMessage(MSG_HANDLER_NEW_MESSAGE);
	}

	public static void onMultiSelectClick(ConversationSplitListScreen screen, View view) {
		screen.enterThreadMultiSelectMode();
	}

	public static void onDeleteButtonClick(ConversationSplitListScreen screen, View view) {
		screen.displayDeleteDialogue();
	}

	public static void onCancelEditClick(ConversationSplitListScreen screen, View view) {
		screen.cancelEditMode();
	}

	public static void onOptionsButtonClick(ConversationSplitListScreen screen, View view) {
		screen.openOptionsMenu();
	}

	public static void onFilterBarSpinnerClick(ConversationSplitListScreen screen, View view) {
		// Runs the drop-down's own click listener, which toggles the filter popover.
		screen.filterLinear.performClick();
	}

	/**
	 * The thread title has its size: the drop-down button is measured at its natural size (a zero
	 * measure spec is UNSPECIFIED) and the title is filled in.
	 */
	public static void onThreadTitleLayoutChange(ConversationSplitListScreen screen, TextView tv, int left, int top,
			int right, int bottom) {
		screen.threadTitleDropDown.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		screen.setTitle(false);
	}

	/**
	 * The new-message draft exists: the list moves to it.
	 */
	public static void onNewMessageViewAdded(ConversationSplitListScreen screen, kotlin.Unit unit) {
		screen.listFragment.jumpToFirstItemOnNextRefresh();
		screen.listFragment.refreshData(true);
	}

	/**
	 * The new-message draft was kept (true) or dropped (false).
	 */
	public static void onNewMessageViewRemoved(ConversationSplitListScreen screen, Boolean stayInNewMessageThread) {
		// Finishes leaving new-message mode: the bar returns to regular (destroying the box unless
		// it is kept) and the recipient receiver is dropped.
		screen.setActionBarModeRegular(stayInNewMessageThread);
		screen.unregisterRecipientBR();
	}

	// ////////////////////////////////////////////////////////////////////////
	// Recipient box support
	// ////////////////////////////////////////////////////////////////////////
	private RecipientBoxManager2 recipientBox;
	ThreadTitleView threadTitleList;
	ImageButton threadTitleDropDown;
	ViewFlipper threadTitleFlipper;

	/**
	 * Recipient-box setup. A single empty number is treated as no recipients, so the box starts
	 * empty. Any previous box is destroyed first, and the new box starts in state 0 with a
	 * receiver for its changes.
	 */
	private void initRecipientBox(String[] phoneNumbers, long selectedContactId) {

		final ViewGroup vg = (ViewGroup) findViewById(R.id.top);

		if (recipientBox != null) {
			recipientBox.onDestroy();
		}

		ArrayList<String> recipientsAsList;
		if (phoneNumbers.length == 1 && phoneNumbers[0].isEmpty()) {
			recipientsAsList = new ArrayList<String>();
		} else {
			recipientsAsList = new ArrayList<String>(Arrays.asList(phoneNumbers));
		}

		recipientBox = new RecipientBoxManager2(vg, this, recipientsAsList, true);
		recipientBox.setState(0);

		registerForRecipientsChanges();

	}

	/**
	 * Registers only when not already registered. Any stale receiver is unregistered first, and
	 * each change broadcast saves the recipients into the draft.
	 */
	private void registerForRecipientsChanges() {
		if (!isRecipientReceiverRegistered) {
			unregisterRecipientBR();
			recpientBoxReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("recipientChangedKey")) {
						saveRecipients();
					}
				}
			};

			final IntentFilter recipientsFilter = new IntentFilter("recipientChangedKey");
			registerReceiver(recpientBoxReceiver, recipientsFilter);
			isRecipientReceiverRegistered = true;
		}

	}

	@Override
	public void notifyRecipientListModified() {
		saveRecipients();
	}

	@Override
	public void notifyStateChanged(int newState) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return result;
	}

	@Override
	public RecipientBoxManager2 getRecipientBoxManager() {
		return recipientBox;
	}

	@Override
	public long getLastConversationForNewMessage() {
		return lastConversationForNewMessage;
	}

	@Override
	public void setLastConversationForNewMessage(long convId) {
		lastConversationForNewMessage = convId;
	}

	/**
	 * The thread view reloads itself when the sent message arrives (onMessageSent).
	 */
	@Override
	public void setSendMessageFlag() {
	}

	public void clearSearchFocus() {
		if (isFTSActive()) {
			mActionBarSearchView.clearFocus();
		}
	}

	@Override
	public void registerListDeleteListener() {
		listFragment.registerDeleteListener();
	}

	/**
	 * Opens the recipient picker with request code 3, passing the current numbers. The flag blocks
	 * further launches until onResume clears it.
	 */
	public class OnAddContact implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!isSelectMessageRecipientActivityShown) {
				final Intent intent = new Intent(getBaseContext(), SelectMessageRecipient.class);
				intent.putExtra("recipients", threadFragment.getRecipientsArray());
				intent.setAction(Intent.ACTION_CHOOSER);
				Log.d(TAG, "Conversation Recipients: " + MessageComposer.getInstance().getRecipientsPhones());
				startActivityForResult(intent, 3);
				isSelectMessageRecipientActivityShown = true;
			}
		}
	}

	/**
	 * Looks up the names on the main thread with no sender and no recipients. The title state then
	 * toggles: 0 becomes 1 and any other state becomes 0.
	 */
	public class OnTitleExpand implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			long convId = threadFragment.getConversationId();
			long lastMsgId = 0;
			String sender = "";
			Vector<String> recipients = null;
			int subType = 0;
			ContactsCacheStorage.ConversationContactsCacheItem contacts = contactsCache.getContacts(
					ContactsManager.getInstance(), EncoreApplication.getContext(), convId, lastMsgId, sender,
					recipients, subType);

			ContactName[] names = contacts.getNames();
			// toggle the title state between 0 and 1
			int newState = threadTitleList.getState() == 0 ? 1 : 0;
			threadTitleList.setState(newState, convId, names);

		}
	}

	// Multi select thread methods & listener
	public void enterThreadMultiSelectMode() {
		threadTitleFlipper.setDisplayedChild(MULTI_SELECT_THREAD_TITLE);
		enterThreadMultiSelectState();
	}

	private void enterThreadMultiSelectState() {
		ViewGroup vg = (ViewGroup) findViewById(R.id.threadTitle_multi_select_inclde);
		multiSelectThreadTitle = new MultiSelectThreadTitle(vg, threadMultiSelectListener, this);
		threadFragment.enterThreadMultiSelectState();
	}

	public void exitThreadMultiSelectMode() {
		threadTitleFlipper.setDisplayedChild(DEFAULT_THREAD_TITLE);
		exitThreadMultiSelectState();
	}

	private void exitThreadMultiSelectState() {
		threadFragment.exitThreadMultiSelectState();
	}

	// ////////////////////////////////////////////////////////////////////////
	// Handlers
	// ////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////
	// UI MSGS
	//
	// ////////////////////////////////////////////////////////////////////////
	private static final int MSG_HANDLER_NEW_MESSAGE = 1;
	private static final int MSG_HANDLER_CANCEL_NEW_MESSAGE = 2;
	private static final int MSG_HANDLER_MESSAGE_SENT = 3;

	/**
	 * Bound to the looper of the thread that creates the activity, so the new-message, cancel and
	 * sent steps run there, after the current event.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLER_NEW_MESSAGE:
				handleNewMessageOption(true);
				break;
			case MSG_HANDLER_CANCEL_NEW_MESSAGE:
				// Cancel drops the draft even if it has content, resets the composer state and
				// opens the new-message thread again.
				exitNewMessageMode(true);
				ComposerStateHolder.getInstance().reset();
				// Back to the thread left (see handleNewMessageOption), so that the next new message
				// opens the new-message thread again with a new recipient box.
				listFragment.openThread(1L, false);
				break;
			case MSG_HANDLER_MESSAGE_SENT:
				MessageComposer.getInstance().clearComposer();
				break;
			default:
				Log.v(TAG, "MSG HANDLER got unfamiliar message - do nothing");
				break;
			}
		}
	};

	/**
	 * Static, so the last search length is shared by every instance of this screen.
	 */
	private static long mPrevSearchTextLength = 0;
	/**
	 * Puts the recipient box, when there is one, back to state 0.
	 */
	IMessageComposerCallBacks messageComposerCallbacks = new IMessageComposerCallBacks() {

		@Override
		public void messageSentTo911() {
			if (recipientBox != null) {
				recipientBox.setState(0);
			}
		}
	};

	public interface IMessageComposerCallBacks {

		void messageSentTo911();

	}

	/**
	 * Routes the thread's bubble check and uncheck events to the multi-select title bar, and sends
	 * delete and new-message requests back to the fragment or to handleNewMessageOption.
	 */
	IThreadMultiSelectListener threadMultiSelectListener = new IThreadMultiSelectListener() {

		@Override
		public void cancelMultiSelectMode() {
			exitThreadMultiSelectMode();
		}

		@Override
		public void bubbleChecked(UMessage message) {
			multiSelectThreadTitle.addMessage(message);
		}

		@Override
		public void bubbleUnChecked(UMessage message) {
			multiSelectThreadTitle.removeMessage(message);
		}

		@Override
		public void deleteMessages(ArrayList<Long> msgIds) {
			threadFragment.deleteMessages(msgIds);
		}

		@Override
		public void createNewMessageOption() {
			handleNewMessageOption(true);
		}

	};

}
