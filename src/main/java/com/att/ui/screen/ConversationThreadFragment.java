/*
 * Shows one message thread inside the split conversation screen and keeps its list, title and
 * reply bar in step with the message store. An argument bundle, built by openScreen from an intent
 * that openThread, a notification or the host supplies, is read by init. init then has
 * setupDataProvider load rows in the background, either paged thread rows through
 * GetMessagesForThread or full-text results through GetSearchResults, and the resulting cursor is
 * swapped into a ThreadViewAdapter. Scrolling into the top quarter of the list pages in 100 more
 * rows, gated by the static canRequestMoreRows flag. Business-logic callbacks, registered in
 * onResume and removed in onPause, reload the list for the current filter. The shared
 * MessageComposer singleton holds the draft and the reply bar views, and conversation id 1 is
 * handled as the new-message thread with a recipient box in place of a title.
 */
package com.att.ui.screen;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.encore.bubbles.BubblePopupMenu;
import com.att.encore.bubbles.Bubbles;
import com.att.encore.ui.receiver.BusinessLogicListener;
import com.att.encore.ui.receiver.BusinessLogicReceiver;
import com.att.encore.ui.recipientbox.RecipientBoxManager2;
import com.att.ui.recipientbox.RecipientBoxMultiAutoComplete;
import com.att.encore.ui.recipientbox.RecipientBoxTextUtilities;
import com.att.encore.views.AdjustingTextView;
import com.att.encore.views.AttachmentsPopoverWindow;
import com.att.encore.views.EmoticonsPopoverWindow;
import com.att.encore.views.NonFocusingScrollView;
import com.att.encore.views.OnItemSelectionListener;
import com.att.encore.views.OnSizeChangedListener;
import com.att.encore.views.ThreadTitleView;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.adapters.DataProvider;
import com.att.ui.adapters.ThreadViewAdapter;
import com.att.ui.composer.MessageComposer;
import com.att.ui.data.Contact;
import com.att.ui.data.Conversation;
import com.att.ui.filter.ConversationFilter;
import com.att.ui.media.InlinePlayerModel;
import com.att.ui.media.MediaSpan;
import com.att.ui.model.AttachmentsCacheSingletone;
import com.att.ui.model.ContactName;
import com.att.ui.model.ContactsCacheStorage;
import com.att.ui.model.ContactsManager;
import com.att.ui.model.ConversationListManager;
import com.att.ui.model.ConversationManager;
import com.att.ui.model.MessageDataProvider;
import com.att.ui.model.UInboxManager;
import com.att.ui.utils.BackgroundResolver;
import com.att.ui.utils.ContactUtils;
import com.att.ui.utils.ConversationFilterOption;
import com.att.ui.utils.DraftUtils;
import com.att.utils.FileUtils;
import com.att.utils.FontBindingAdapter;
import com.att.utils.ComposerStateHolder;
import com.att.ui.utils.LoadImageAsync;
import com.att.ui.utils.MutableBoolean;
import com.att.ui.utils.MutableInteger;
import com.att.utils.PermissionUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.syncmanager.AsyncTaskService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implements BusinessLogicListener for the send, receive, delete and inbox callbacks it registers
 * with BusinessLogicReceiver, Handler.Callback for handleMessage, and ThreadViewListener so the
 * adapter can call back for bubble actions such as delete, favourite and menu state.
 */
public class ConversationThreadFragment extends AbstractFilterBarFragment implements BusinessLogicListener,
        Handler.Callback, ThreadViewAdapter.ThreadViewListener {

    private static final String TAG = "ConversationThreadFragment";
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult; attachment pickers
     * reuse R.id values as their request codes, so these small integers must stay distinct from
     * those ids.
     */
    public static final int ADD_CONTACT = 2;
    private static final int CALL_CONTACT = 6;
    public static final int CONTACT_INFO = 4;
    public static final int FRAGMENT_ID = 1;
    /**
     * Static, so it is shared by every instance; GetMessagesForThread records the filter of its
     * last run here so the next run can tell whether the adapter's current row count came from a
     * filtered query.
     */
    private static int mLastKnownFilterType = ConversationFilterOption.ConversationFilterTypeAll.ordinal();
    /**
     * Static paging gate: the GetMessagesForThread constructor clears it, and onPostExecute sets
     * it again unless a next-batch load came back short, so at most one extra batch is in flight.
     */
    private static boolean canRequestMoreRows = true;

    private static final int HANDLER_MESSAGE_SCROLL = 1;

    public static final int OPEN_NATIVE_CONTACT = 7;

    /**
     * Child indexes of threadTitleFlipper: the normal title, the recipient box for a new message,
     * and the multi-select bar.
     */
    public static final int NEW_MESSAGE_THREAD_TITLE = 1;
    public static final int DEFAULT_THREAD_TITLE = 0;
    public static final int MULTI_SELECT_THREAD_TITLE = 2;

    public static final int NATIVE_CONTACT_SAVED = 9;

    private BroadcastReceiver recpientBoxReceiver;

    /**
     * Background content-resolver query handler that reaches the fragment only through a weak
     * reference, so a pending query does not keep a finished fragment in memory. setAdapter must
     * run before a query completes, because onQueryComplete dereferences the stored adapter and
     * list without checking them.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        private ThreadViewAdapter mAdapter;
        private ListView mListView;
        private WeakReference<ConversationThreadFragment> fragmentRef;

        public QueryHandler(ConversationThreadFragment fragment) {
            super(EncoreApplication.getContext().getContentResolver());
            fragmentRef = new WeakReference<ConversationThreadFragment>(fragment);
        }

        public synchronized void setAdapter(final ThreadViewAdapter messageAdapter, final ListView listView) {
            mAdapter = messageAdapter;
            mListView = listView;
        }

        /**
         * The cookie must be a QueryCookie. The method queues the cursor's attachments for
         * caching, swaps the cursor into the adapter, and then either jumps to the last row or
         * restores the saved list state; the restore happens only when the scroll flag is false
         * and a state was saved.
         */
        @Override
        protected synchronized void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
            QueryCookie queryCookie = (QueryCookie) cookie;
            boolean shouldScrollToBottom = queryCookie.shouldScrollToBottom;

            final ConversationThreadFragment fragment = fragmentRef.get();
            if (fragment != null) {
                AttachmentsCacheSingletone.getInstance().addToCacheAsync(cursor);
                final Parcelable listState = queryCookie.listState;
                mAdapter.changeCursor(cursor);

                if (shouldScrollToBottom || listState == null) {
                    mListView.setSelection(mAdapter.getCount() - 1);
                } else {
                    mListView.onRestoreInstanceState(listState);
                }

                // For the new-message thread, id 1, shown in the split screen, lets the host
                // update its cancel button now that the list content is known.
                if (fragment.conversationId == 1 && fragment.getActivity() instanceof ConversationSplitListScreen) {
                    ConversationSplitListScreen csls = (ConversationSplitListScreen) fragment.getActivity();
                    csls.disableCancelButtonIfNeeded();
                }
            }
        }
    }

    /**
     * Carries the scroll decision and the saved list state from the query call to onQueryComplete;
     * the constructor argument is stored as shouldScrollToBottom.
     */
    private static class QueryCookie {
        public boolean shouldScrollToBottom = true;
        public Parcelable listState;

        public QueryCookie(final boolean shouldRestoreListState, final Parcelable listState) {
            shouldScrollToBottom = shouldRestoreListState;
            this.listState = listState;
        }
    }

    private NonFocusingScrollView scrollView = null;
    public boolean isGroupConv = false;
    private ViewGroup mTopViewGtoup;
    private long mContactId = 0;
    private long mAddToExistContactID = 0;
    public ViewGroup mThreadTitleMultiInclude;
    /**
     * Held as a private copy: setRecipientsArray stores a clone and getRecipientsArray returns a
     * clone.
     */
    private String[] recipientsArray = new String[0];
    /**
     * Rebuilt by addRecipients; once rebuilt it holds at least one entry, a single space when no
     * recipient was given, so extractPhoneNumber can read element 0.
     */
    protected Vector<String> recipients = new Vector<String>();
    private static final int DIALOG_COUNTER = 10;
    private String sender = null;
    /**
     * Set by setSendMessageFlag; init reads it to decide whether a reload should scroll to the
     * bottom.
     */
    boolean isMsgSent = false;
    private boolean messageWasSent;
    /**
     * True while the fragment pauses for a picker chosen through fragmentWillPause; onPause then
     * keeps composition mode, and onResume clears the flag.
     */
    private boolean pausedToChoose;
    public String ftsTerm;
    public boolean isStartedFromFTS;
    private int subtype;
    /**
     * Guard for the overridden startActivityForResult: only one launch passes until onResume
     * clears it.
     */
    private boolean startedActivityCallProcess = false;
    private String phoneNumber;
    private BackgroundResolver backgroundResolver = null;
    /**
     * Set by init so the next onResume clears notifications and marks the thread read exactly
     * once.
     */
    private boolean afterOnCreate;
    /**
     * Unread count from the bundle, defaulting to 1; onResume marks the conversation read when it
     * is above zero.
     */
    private int unreadMessageCount = -1;

    ImageButton threadTitleDropDown;
    private ViewGroup mLoadingView;
    private ImageView mLoadingGauge;

    public RecipientBoxManager2 recipientBox;

    protected boolean allMessagesWereDeleted = false;
    protected boolean lastMessageWasDeleted = false;

    protected ListView listView;
    protected ThreadViewAdapter messageAdapter;
    protected View emptyView = null;
    protected boolean isEmptyView = false;
    private boolean isEditMode = false;
    private boolean isMultiSelectMode = false;

    public ViewFlipper threadTitleFlipper;
    ThreadTitleView threadTitleList;
    IThreadMultiSelectListener threadMultiSelectListener;

    // collapsed state of the bubbles, by message id
    private HashMap<Long, MutableBoolean> bubbleExpandState;

    // task fetching a batch of messages for the list view
    GetMessagesForThread fetchMessageBatchTask;
    public boolean msgsDeleted = false;
    /**
     * Rows added per page, and the hard row limit when a message filter other than All or Unread
     * is active.
     */
    static final int QUERY_BATCH_SIZE = 100;
    /**
     * Row count of the last non-empty cursor that loadAttachmentsForCursor saw;
     * queryThreadFragment resets it to 0, and ListScrollListener does not page while it is 0.
     */
    int fetchMessageBatchResultCount = 0;
    /**
     * Stored separately from the view so applyReplyBarVisibility can apply it whenever the
     * activity's ReplyBar view is reachable.
     */
    private int replyBarVisibility = View.VISIBLE;
    /**
     * Id of a message to locate when the thread opens; -1 means none, and setupDataProvider resets
     * it after each load.
     */
    private long initialMessageId;
    private ConversationManager listManager;

    protected View mLayout;

    /**
     * Thread last requested through openThread, used to skip reopening the same thread.
     */
    long openedThreadId = -1;

    boolean isRecipientReceiverRegistered = false;

    private Context context;

    /**
     * Current thread id: values of 0 or below mean no thread, and 1 means the new-message thread.
     */
    private long conversationId;

    // Bubble long press
    private boolean bubbleMenuOpen = false;

    public static final int START_STATE = 1;
    public static final int PLAY_STATE = 2;
    public static final int PAUSE_STATE = 3;
    public static final int PMSG_PLAYBACK_ENDED = 6;

    /**
     * Forwards the popup item id, narrowed to int, to manageAttachmentPopupSelection, which also
     * uses it as the request code.
     */
    private OnItemSelectionListener attachmentSelector = new OnItemSelectionListener() {
        @Override
        public void onItemSelected(final long id) {
            manageAttachmentPopupSelection((int) id);
        }
    };

    /**
     * Fragment constructor.
     */
    public ConversationThreadFragment() {
        super();
        Log.i("refresh", "com.att.ui.screen.ConversationThreadFragment.ConversationThreadFragment()");
    }

    /**
     * Called to initialize thread UI data.
     */
    private void initThreadFragmentData(final Bundle bundle, boolean closeKeyboard) {
        Log.i("white", "com.att.ui.screen.ConversationThreadFragmentHC.initThreadFragmentData(Bundle)");
        if (bundle != null && bundle.getBoolean("is_reply_bar_visible") && !isEditMode()) {
            showReplyBar();
        } else {
            hideReplyBar(closeKeyboard);
        }
        isEmptyView = bundle == null ? true : false;
        init(bundle);
    }

    /**
     * Called to create fragment.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.i("white", "com.att.ui.screen.ConversationThreadFragment.onCreate(Bundle)");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.i("white",
                "com.att.ui.screen.ConversationThreadFragmentHC.onCreateView(LayoutInflater, ViewGroup, Bundle)");
        super.onCreateView(inflater, container, savedInstanceState);

        mLayout = inflater.inflate(EncoreApplication.getInstance().getConversationScreenLayout(), container, false);
        this.markedItemIds = new ArrayList<Long>();

        context = EncoreApplication.getContext();

        emptyView = mLayout.findViewById(android.R.id.empty);
        ((TextView) emptyView).setTypeface(FontBindingAdapter.loadTypeface(3));

        bubbleExpandState = new HashMap<Long, MutableBoolean>();
        setupList();

        initialMessageId = -1;

        if (isEmptyView) {
            mLayout.findViewById(R.id.conversationList).setVisibility(View.INVISIBLE);
            conversationSplitScreen.setTitle(true);
        }

        mLoadingView = (ViewGroup) mLayout.findViewById(R.id.loadingBar);
        mLoadingGauge = (ImageView) mLayout.findViewById(R.id.loading_gauge);

        return mLayout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wires the title area. setMultiSelectListener calls into messageAdapter, so this must run
     * after setupList. The size-known listener re-measures the drop-down button and redraws the
     * title once the title text view knows its bounds.
     */
    private void initThreadTitle(final View rootView) {
        threadTitleFlipper = (ViewFlipper) rootView.findViewById(R.id.threadTitleViewFlipper);
        mThreadTitleMultiInclude = (ViewGroup) rootView.findViewById(R.id.threadTitle_multi_select_inclde);

        setMultiSelectListener(threadMultiSelectListener);

        setHasOptionsMenu(false);

        setMessageComposerListener(messageComposerCallbacks);

        mTopViewGtoup = (ViewGroup) rootView.findViewById(R.id.top);

        threadTitleDropDown = (ImageButton) rootView.findViewById(R.id.threadTitle_dropDown);
        ImageButton multiSelectBtn = (ImageButton) rootView.findViewById(R.id.threadTitle_multi_select);

        multiSelectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterThreadMultiSelectMode();
            }
        });

        threadTitleDropDown.setOnClickListener(new OnTitleExpand());
        threadTitleList = (ThreadTitleView) rootView.findViewById(R.id.threadTitle_recipientsList);

        threadTitleList.initUiComponents(this, threadTitleDropDown, multiSelectBtn);
        threadTitleList.setMovementMethod(LinkMovementMethod.getInstance());
        threadTitleList.setTypeface(FontBindingAdapter.loadTypeface(8));
        threadTitleList.setNextFocusDownId(R.id.insertTextButton);
        threadTitleList.setOnSizeKnownListener(new AdjustingTextView.OnSizeKnownListener() {

            @Override
            public void onSizeKnown(final TextView tv, final int left, final int top, final int right,
                    final int bottom) {
                threadTitleDropDown.measure(0, 0);
                setTitle(false);
            }

        });
    }

    /**
     * Toggles the expanded state of the recipient title. Names come synchronously on the UI thread
     * from ContactsCacheStorage, using only the conversation id with zero, empty or null for the
     * other lookup arguments.
     */
    public class OnTitleExpand implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final long convId = getConversationId();
            final long lastMsgId = 0;
            final String sender = "";
            final Vector<String> recipients = null;
            final int subType = 0;

            ContactsCacheStorage.ConversationContactsCacheItem contacts = ContactsCacheStorage.getInstance()
                    .getContacts(ContactsManager.getInstance(), EncoreApplication.getContext(), convId, lastMsgId,
                            sender, recipients, subType);

            ContactName[] names = contacts.getNames();
            // State 0 becomes 1, and any other state becomes 0.
            int newState = threadTitleList.getState() == 0 ? 1 : 0;

            threadTitleList.setState(newState, convId, names, true);
        }
    }

    /**
     * Switches the title to the multi-select bar, then hides the reply bar and puts the adapter
     * into selection state.
     */
    public void enterThreadMultiSelectMode() {
        threadTitleFlipper.setDisplayedChild(MULTI_SELECT_THREAD_TITLE);
        enterThreadMultiSelectState();
    }

    /**
     * Gets contact array from cache.
     */
    private void loadContactsAsync(final long convId, final long lastMsgId, final String sender,
            final Vector<String> recipients, final int subType) {
        AsyncTask<Void, Void, ContactsCacheStorage.ConversationContactsCacheItem> load = new AsyncTask<Void, Void, ContactsCacheStorage.ConversationContactsCacheItem>() {

            @Override
            protected ContactsCacheStorage.ConversationContactsCacheItem doInBackground(final Void... params) {
                ContactsCacheStorage.ConversationContactsCacheItem contacts = ContactsCacheStorage.getInstance()
                        .getContacts(ContactsManager.getInstance(), EncoreApplication.getContext(), convId, lastMsgId,
                                sender, recipients, subType);
                return contacts;
            }

            @Override
            protected void onPostExecute(final ContactsCacheStorage.ConversationContactsCacheItem contacts) {
                ContactName[] names = contacts.getNames();
                if (names.length == 1 && names[0].getContactId() == -2L) {
                    threadTitleList.setText(names[0].getFirstName());
                } else {
                    threadTitleList.setState(threadTitleList.getState(), convId, names, false);
                }
            }
        };
        load.execute();
    }

    private void addRecipients(final Bundle argsBundle) {
        // The bundle must hold a "recipients" string array, or null, which the overload turns into
        // an empty list.
        addRecipients(argsBundle.getStringArray("recipients"));
    }

    /**
     * Replaces the recipient vector with the given array. A null array becomes empty, and an empty
     * list gets one blank entry, so {"a","b"} gives two entries and null gives [" "].
     */
    private void addRecipients(final String[] recipientsArr) {
        setRecipientsArray(recipientsArr);
        if (recipientsArray == null) {
            setRecipientsArray(new String[] {});
        }

        recipients.clear();
        recipients.addAll(Arrays.asList(recipientsArray));
        if (recipients.size() == 0) {
            recipients.add(" "); // no valid recipient
        }
    }

    /**
     * Called to initialize UI with data.
     */
    private void init(final Bundle argsBundle) {
        Bundle bundle = argsBundle;

        // An empty bundle supplies the defaults below: thread -1, message -1, no sender, and
        // unread count 1.
        if (bundle == null) {
            bundle = new Bundle();
        }

        long prevConvId = conversationId;

        conversationId = bundle.getLong("thread_id", -1);
        initialMessageId = bundle.getLong("message_id", -1);

        // The comparison uses the id from the previous init, or 0 on the first call, so the first
        // bundle with any non-zero thread counts as a change.
        boolean threadChanged = conversationId != prevConvId;
        if (threadChanged) {
            MessageComposer.getInstance().saveMessage(true);
        }

        ftsTerm = bundle.getString("fts_term");

        // Moving from id 1 to another thread leaves new-message mode unless a search term is set,
        // and opening id 1 enters it. Both paths need the host activity to be a
        // ConversationSplitListScreen.
        if (threadChanged) {
            if (prevConvId == 1 && conversationId != 1) {
                // leaving conversation #1 (new message) switches back to normal state, unless a search term is set
                if (ftsTerm == null) {
                    ((ConversationSplitListScreen) getActivity()).exitNewMessageMode(false);
                }
            } else if (conversationId == 1) {
                // if conversation #1 is being open, state should be set to new message state
                ((ConversationSplitListScreen) getActivity()).enterNewMessageMode();
            }
        }

        // if the search term is less then to chars long we treat it as normal search
        if (ftsTerm != null && ftsTerm.length() < 2) {
            ftsTerm = null;
        }
        // Follows the trimmed term, so a one-character term, for example "a", leaves
        // isStartedFromFTS false.
        isStartedFromFTS = ftsTerm != null;

        // check if sender has changed
        boolean isSenderChanged = false;
        String prevSender = sender;
        sender = bundle.getString("sender");

        // A change is only detected from a known previous sender; for example, "A" followed by
        // null counts as a change, but a first sender after null does not. The first load relies
        // on threadChanged instead.
        if (prevSender != null && !prevSender.equals(sender)) {
            Log.v(TAG, "Sender has been changed from " + prevSender + " to " + sender);
            isSenderChanged = true;
        }

        // Recipients are rebuilt only on a thread or sender change, so re-applying a bundle for
        // the same thread keeps the current recipient list.
        if (threadChanged || isSenderChanged) {
            addRecipients(bundle);
        }

        allMessagesWereDeleted = false;
        lastMessageWasDeleted = false;

        // Rebuilt on every init from the current recipients and sender; getBackgroundForSender
        // answers through it.
        backgroundResolver = new BackgroundResolver(context, recipientsArray, sender);

        subtype = bundle.getInt("message_subtype", 0);

        int convFilterTypeAll = ConversationFilterOption.ConversationFilterTypeAll.ordinal();
        // Opens that come from a notification clear the notifications for the filter type the
        // notification carried.
        if (bundle.getBoolean("notification_originator", false)) {
            int filterType = bundle.getInt("filter_type", convFilterTypeAll);
            clearNotification(filterType);
        }

        unreadMessageCount = bundle.getInt("unread_messages_count", 1);

        mContactId = (int) bundle.getLong("contact_userpic", -1);

        // Asynchronous composer setup for the new thread. For id 1 with a saved draft, the draft's
        // recipients replace the bundle's. The first entry of createRecipientsList is then handed
        // to the composer as the recipient phones before the title is refreshed.
        if (threadChanged) {
            MessageComposer.getInstance().initComposerByThreadAsync(this.conversationId,
                    new MessageComposer.initComposerCallbacks() {

                @Override
                public void onInitDone(final UMessage draft) {
                    // if opening new conversation, and there is draft, we need to set recipients from draft
                    if (draft != null && conversationId == 1) {
                        addRecipients(draft.getRecipientsAsArr());
                    }

                    String recipientsPhones = null;
                    final String[] rcp = ContactUtils.createRecipientsList(recipientsArray, sender, true);
                    if (rcp != null && rcp.length > 0) {
                        recipientsPhones = rcp[0];
                    }
                    MessageComposer.getInstance().setRecipientsPhones(recipientsPhones);
                    setTitle();
                }
            });
        }

        // A new ConversationManager is created for every init, and the adapter is switched into
        // search mode when a search term is present.
        listManager = new ConversationManager(this.getActivity(), this.conversationId);
        messageAdapter.init(listManager, ftsTerm != null, ftsTerm);

        afterOnCreate = true;
        // Ids of 0 or below show the empty view instead of the list.
        if (0 >= conversationId) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        if (threadChanged) {
            // Called only after a thread change, once the composer init has been started and the
            // adapter re-initialised.
            MessageComposer.getInstance().initializitionEnded();
        }

        boolean notificationOriginator = bundle.getBoolean("notification_originator", false);
        // True when the thread changed, the open came from search, or a send was flagged, and the
        // bubble menu is closed; for example, re-applying the same thread without search or send
        // gives false. The value feeds the log line; the load calls below pass their own flags.
        boolean scrollToBottom = (((prevConvId != conversationId) || isStartedFromFTS || isMsgSent) && !bubbleMenuOpen);
        Log.v(TAG, "scrolling thread " + conversationId + " to bottom = " + scrollToBottom);
        // For notification opens, the load waits for the list's first layout pass, removes the
        // listener so it fires once, then waits a further 800 ms and loads scrolled to the bottom.
        if (notificationOriginator) {
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    Log.v(TAG, "init from notification");

                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setupDataProvider(currentFilterOption.ordinal(), true, 0);
                        }
                    }, 800);
                }
            });
        } else {
            // Otherwise the list loads at once, scrolling to the bottom only when the thread
            // changed.
            setupDataProvider(currentFilterOption.ordinal(), threadChanged, 0);
        }
    }

    public void setSendMessageFlag() {
        isMsgSent = true;
    }

    /**
     * Returns delimited list of conversation names.
     * 
     * @return (String) delimited list.
     */
    public String getConversationNames(MutableInteger countNames) {

        String usernameStr = ""; // name under conversation

        if (conversationId == 1) {// new message
            usernameStr = context.getString(com.att.encore.R.string.draftsTopic);
        } else if ((sender == null) && ((recipientsArray == null) || (recipientsArray.length == 0))) {
            usernameStr = "";
        } else if (ContactUtils.isWebMessages(sender)) {
            usernameStr = context.getString(R.string.web_messages_title);
        } else {
            usernameStr = ContactUtils.getFirstNamesFromMessage(context, conversationId, recipients, sender, subtype,
                    countNames);
        }
        isGroupConv = countNames.value > 1;

        return usernameStr;
    }

    /**
     * Turns a picked contact URI into .vcf files in the vCard directory and returns the path of
     * the last file written. It returns null without both contact-read and storage-write
     * permission, when the query has no rows, or on the first exception, which also ends the loop.
     */
    public static String getVCF(final Context context, final Uri uri) {
        if (!PermissionUtils.hasPermission("android.permission.READ_CONTACTS")
            ||
        !PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
            return null;

        Cursor cursor = EncoreApplication.getContext().getContentResolver()
                .query(uri, null, null, null, null);
        String return_value = null;
        // The labelled block lets the catch leave both the loop and the if at once while still
        // reaching the cursor close below.
        in: if (cursor != null && cursor.moveToFirst()) {
			while (true) {
				// The row must have a "lookup" column; its value selects the contact's vCard
				// stream.
				String lookupKey = cursor.getString(cursor
						.getColumnIndex("lookup"));
				Uri uri2 = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
						lookupKey);

				FileOutputStream fos = null;
				BufferedReader br = null;
				FileReader fReader = null;
				String name = null;

				try {
					AssetFileDescriptor fd = EncoreApplication.getContext()
							.getContentResolver()
							.openAssetFileDescriptor(uri2, "r");
					fReader = new FileReader(fd.getFileDescriptor());
					br = new BufferedReader(fReader);
					StringBuffer vCardStringBuffer = new StringBuffer();
					String line = null;
					while ((line = br.readLine()) != null) {
						vCardStringBuffer.append(line + "\n");
					}
					// The whole vCard text is read into memory first, because both the file name
					// and the written content come from it.
					name = Utils.extractNameForVcard(vCardStringBuffer
							.toString());
					File attach = new File(FileUtils.getVcardVcalDirectory(),
							name + ".vcf");
					// The directory path is canonical and ends with a separator, so the prefix
					// test compares whole path components; for example, a directory /x/vc gives
					// "/x/vc/", and a file resolving to /x/vc2/a.vcf does not match it.
					String vcardDirPath = new File(FileUtils.getVcardVcalDirectory(), ".")
							.getCanonicalPath() + File.separator;
					if (!attach.getCanonicalPath().startsWith(vcardDirPath)) {
						throw new IOException("vCard file name resolves outside the vCard directory");
					}
					String dest = attach.toString();
					fos = new FileOutputStream(dest);
					// The bytes use the platform default charset.
					fos.write(vCardStringBuffer.toString().getBytes());
					return_value = dest;
					Log.d(TAG, vCardStringBuffer.toString());
				} catch (Exception ex) {
					Log.e(TAG, ex);
					return_value = null;
					break in;
				} finally {
					try {
						if (br != null) {
							br.close();
							br = null;
						}
						if (fos != null) {
							fos.close();
							fos = null;
						}
					} catch (IOException ex) {
						Log.e(TAG, ex);
					}
				}
				// With several rows, each successful row overwrites return_value, so the path
				// written last is the one returned.
				if (!cursor.moveToNext())
					break;
			}
		}
        if (cursor != null){
            cursor.close();
        }
        return return_value;
    }

    @Override
    public void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult: reqCode - " + reqCode + " resultCode - " + resultCode);

        switch (reqCode) {
        case OPEN_NATIVE_CONTACT:
            if (data != null) {
                this.mAddToExistContactID = data.getLongExtra("contact_id", 0);
                String phoneNumber = data.getStringExtra("phone_number");
                if (TextUtils.isEmpty(phoneNumber))
                    phoneNumber = getPhoneNumber();
                // Builds a contacts content URI from the returned id; a result without
                // "contact_id" gives id 0.
                Uri lookupUri = Uri.parse("content://com.android.contacts/contacts/" + mAddToExistContactID);
                Intent intent = new Intent(Intent.ACTION_EDIT, lookupUri);
                if (ContactUtils.isEmail(phoneNumber)) {
                    intent.putExtra("email", phoneNumber);
                } else {
                    intent.putExtra("phone", phoneNumber);
                }
                // onResume has not run yet, so the launch flag is cleared here for this follow-up
                // launch.
                startedActivityCallProcess = false;
                startActivityForResult(intent, NATIVE_CONTACT_SAVED);
                Log.i(TAG, "<<<<<<<<<<<<  END Open existing on Native application");
            }
            // Runs even when no data came back.
            refreshContact();
            break;
        case ADD_CONTACT:
            // Only an OK or canceled result refreshes the adapter and the contact.
            if ((resultCode == Activity.RESULT_OK) || (resultCode == Activity.RESULT_CANCELED)) {
                messageAdapter.notifyDataSetChanged();
                refreshContact();
            }
            break;
        case CONTACT_INFO:
            // The contact-info screen can hand back a number, which starts a new-message draft
            // addressed to it.
            if (((resultCode == Activity.RESULT_OK) || (resultCode == Activity.RESULT_CANCELED)) && (data != null)) {
                String phoneNumber = data.getStringExtra("recipient_phone_number");
                createDraftWithRecipient(phoneNumber);
            }
            refreshContact();
            break;
        case CALL_CONTACT:
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                uinboxUpdated(null);
            }
            break;
        case NATIVE_CONTACT_SAVED:
            refreshContact();
            break;
        // The picked contact is written out as a .vcf file and attached as type "vcard"; if no
        // file could be written, nothing is attached.
        case R.id.sms_composer_attachment_contact:
            if (data != null) {
                ArrayList<Uri> list = new ArrayList<Uri>();
                Log.v(TAG, "insert contact get uri");
                String fileName = getVCF(getActivity(), data.getData());
                if (fileName == null) {
                    Log.e(TAG, "Fail to attach vcard");
                    break;
                }
                Uri uri = Uri.fromFile(new File(fileName));
                list.add(uri);
                Log.v(TAG, "insert contact attach file");
                MessageComposer.getInstance().attachFileFromUri(list, "vcard");
                Log.v(TAG, "insert contact done attaching");
            }
            break;
        case R.id.sms_composer_attachment_new_photo:
            // -1 equals Activity.RESULT_OK. With no URI, the camera's bitmap extra "data" is
            // handed to LoadImageAsync; with a URI, it is wrapped in a fresh intent for the
            // composer.
            if (-1 == resultCode) {
                Uri uriData = data.getData();
                if (uriData == null) {
                    try {
                        Bitmap image = (Bitmap) data.getExtras().get("data");
                        if (image != null) {
                            LoadImageAsync loadImage = new LoadImageAsync();
                            loadImage.execute(image);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex);
                    }
                } else {
                    Intent tmp = new Intent();
                    tmp.setData(uriData);
                    MessageComposer.getInstance().addAttachmentFromIntent(tmp);
                }
            }
            break;
        case R.id.sms_composer_attachment_media:
        case R.id.sms_composer_attachment_new_video:
            if (-1 == resultCode) { // if user cancelled operation no need to do anything
                MessageComposer.getInstance().addAttachmentFromIntent(data);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPause() {

        Log.d(TAG, "ConversationThreadFragment onPause");
        super.onPause();

        MessageComposer.getInstance().saveMessage(!pausedToChoose);

        if (messageAdapter != null) {
            messageAdapter.disposeAllAudioModels();
            messageAdapter.onPause();
        }

        if (!pausedToChoose) {
            MessageComposer.getInstance().exitCompositionMode();
        }

        BusinessLogicReceiver.removeBusinessLogicListener(this);

        getActivity().removeDialog(DIALOG_COUNTER);

    }

    @Override
    public void onStop() {
        Log.d(TAG, "ConversationThreadFragment onStop");
        super.onStop();

        BusinessLogicReceiver.removeDeleteListener(this);

    }

    /**
     * Delete message from current thread.
     */
    private void deleteMessage(final long id) {
        ArrayList<Long> msgIDs = new ArrayList<Long>();
        msgIDs.add(id);
        deleteMessages(msgIDs);
    }

    /**
     * Deletes messages from current thread.
     */
    protected void deleteMessages(final ArrayList<Long> messageIDs) {
        getActivity().showDialog(DIALOG_COUNTER);
        UInboxManager inbox = UInboxManager.getInstance(context);
        if (inbox == null) {
            return;
        }

        allMessagesWereDeleted = false;
        if (messageIDs != null) {
            for (Long id : messageIDs) {
                messageAdapter.disposeAudioModel(id);
            }

            final int count = listView.getCount();
            allMessagesWereDeleted = (messageIDs.size() == count) && !MessageComposer.getInstance().hasContent();

            if (count > 0) {
                final long lastMsgId = messageAdapter.getItemId(count - 1);
                lastMessageWasDeleted = messageIDs.contains(lastMsgId);
            } else {
                lastMessageWasDeleted = false;
            }
        }

        // Both the split screen and this fragment listen for the delete result; messagesDeleted
        // then picks how the host updates.
        conversationSplitScreen.registerListDeleteListener();
        BusinessLogicReceiver.addDeleteListener(this);
        MessageStore.getInstance().deleteMessagesAsyn(messageIDs, this.getClass().getName());
        msgsDeleted = true;

    }

    @Override
    public void onDestroyView() {

        // The composer was given this layout's views in setupReplyBar, and it is reset before the
        // view hierarchy is torn down.
        MessageComposer.getInstance().resetViews();

        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupReplyBar();
    }

    /**
     * Waits for one layout pass of the recipient edit text, removes the listener so it runs once,
     * then rebuilds the recipient box after 600 ms.
     */
    private void handleRecipientBoxAtRotate() {

        final RecipientBoxMultiAutoComplete editText = recipientBox.getEditText();

        editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                    final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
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

    @Override
    public void onResume() {
        super.onResume();

        long loginStatus = ATTMessagesSettings.getInstance().getLongFromSettings("loginStatus", 0L);
        if (loginStatus != 200L) {
            Log.d(TAG, "onResume, login status is not LOGIN_OK, do not continue in method.");
            return;
        }
        startedActivityCallProcess = false;
        UInboxManager.getInstance(getActivity());
        if (messageAdapter != null)
            messageAdapter.onResume();

        setupReplyBar();

        BusinessLogicReceiver.addBusinessLogicListener(this);
        // Runs once per init: it clears notifications for the current filter and marks the thread
        // read when the bundle reported unread messages.
        if (afterOnCreate) {
            clearNotification(this.currentFilterOption.ordinal());

            afterOnCreate = false;
            if (this.unreadMessageCount > 0) {
                try {
                    UInboxManager.getInstance(context).markConversationAsRead(this.conversationId);
                } catch (UInboxException e) {
                    Log.e(TAG, "Failed to mark conversation as read ", e);
                }
            }
        }
        // A message id of 0 or more means a specific message should be located; setupDataProvider
        // resets it to -1, so this applies only when no load has run since init set it.
        if (0 <= initialMessageId) {
            MessageSearchAsynTask msat = new MessageSearchAsynTask();
            msat.execute();
        } else if (messageWasSent) {
            setupDataProvider(this.currentFilterOption.ordinal(), false, 0);
            messageWasSent = false;
        } else {
            setupDataProvider(this.currentFilterOption.ordinal(), false, 0);
        }

        // Re-applying the recipients pushes the first phone to the composer again and copies the
        // array to the host.
        setRecipientsArray(getRecipientsArray());
        ((ConversationSplitListScreen) getActivity()).setRecipientsArray(getRecipientsArray());
        // The new-message thread re-enters new-message mode, and the composer is re-initialised
        // synchronously unless the fragment is returning from a picker.
        if (conversationId == 1) {
            ((ConversationSplitListScreen) getActivity()).enterNewMessageMode();
            if (!pausedToChoose) {
                MessageComposer.getInstance().initComposerByThread(1);
            }
        }

        conversationSplitScreen.notifyFragmentReady();

        // Cleared only after the checks above, because onPause of the next cycle reads the value
        // set by fragmentWillPause.
        pausedToChoose = false;

        /*
         * A delete may still be running in the background; show the 'Deleting...' dialog until it finishes.
         */
        if (AsyncTaskService.isDELETING()) {
            // Re-attaches to a background delete that is still running so the dialog closes when
            // it finishes.
            BusinessLogicReceiver.addDeleteListener(this);
            getActivity().showDialog(DIALOG_COUNTER);
        }
    }

    /**
     * A position of 0 or more, with a pending message id, reloads scrolled to the bottom and
     * expands that message's bubble; a -1 position from a missing cursor reloads without
     * scrolling. Only the sign of the position is used here.
     */
    private void setupListForPosition(final int position) {
        if ((0 <= initialMessageId) && (0 <= position)) {
            setupDataProvider(this.currentFilterOption.ordinal(), true, 0);
            setBubbleCollapsed(initialMessageId, false);
        } else {
            setupDataProvider(this.currentFilterOption.ordinal(), false, 0);
        }
        initialMessageId = -1;

        if (null != listView) {
            listView.requestFocus();
        }
    }

    @Override
    public void activateEditMode() {

        hideReplyBar(true);
        isEditMode = true;

        messageAdapter.setMode(Bubbles.BubblesMode.EDIT_MODE);
    }

    @Override
    public void deactivateEditMode() {

        if (sender != null && !(recipients.size() == 1 && sender.startsWith("Pr:"))) {
            showReplyBar();
        }
        isEditMode = false;

        messageAdapter.setMode(Bubbles.BubblesMode.NORMAL);
    }

    /**
     * Inits reply bar and sets its visibility.
     */
    private void setupReplyBar() {

        if (isMultiSelectMode == false) {
            showReplyBar();
        } else {
            hideReplyBar(true);
        }

        final TextView sizeLimitAlert = (TextView) mLayout.findViewById(R.id.sizeLimitAlert);
        sizeLimitAlert.setTypeface(FontBindingAdapter.loadTypeface(13));

        final EditText replyTextMsg = (EditText) mLayout.findViewById(R.id.insertTextButton);
        final View sendButton = mLayout.findViewById(R.id.sendButton);
        if (sendButton instanceof TextView) {
            ((TextView) sendButton).setTypeface(FontBindingAdapter.loadTypeface(13));
        }
        final View emoticonsButton = mLayout.findViewById(R.id.insertEmoticons);
        final View insertMediaButton = mLayout.findViewById(R.id.insertAttachment);
        scrollView = (NonFocusingScrollView) mLayout.findViewById(R.id.scroll_view);
        replyTextMsg.setTypeface(FontBindingAdapter.loadTypeface(13));
        buildReplyHint(replyTextMsg);
        setPhoneNumber(extractPhoneNumber());
        MessageComposer.getInstance().initComposerViews(getActivity(), replyTextMsg, scrollView, sendButton,
                sizeLimitAlert, emoticonsButton, insertMediaButton);
    }

    /**
     * The hint colour span covers the whole string before the italic typeface span is added on top
     * of it.
     */
    protected void buildReplyHint(final EditText replyText) {

        final Resources res = replyText.getResources();
        final SpannableStringBuilder spb = new SpannableStringBuilder();
        spb.append(res.getString(R.string.sms_composer_hint_text));

        // give the hint color
        final ForegroundColorSpan fcs = new ForegroundColorSpan(res.getColor(R.color.recipient_box_hint_color));
        spb.setSpan(fcs, 0, spb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // give the span a special font (italic)
        final CharSequence finalHint = RecipientBoxTextUtilities.addItalicSpan(spb,
                FontBindingAdapter.loadTypeface(14));

        replyText.setHint(finalHint);
    }

    /**
     * Picks the number to contact from the subtype group: one group uses the first recipient,
     * another uses the sender unless it starts with "Pr:", and any other subtype gives "". The
     * sender group needs a non-null sender.
     */
    private String extractPhoneNumber() {
        String number;
        switch (this.subtype) {
        case 200:
        case 202:
        case 203:
        case 205:
        case 206:
        case 209:
            number = this.recipients.elementAt(0);
            break;
        case 201:
        case 204:
        case 207:
        case 208:
            final boolean isProtected = sender.startsWith("Pr:");
            if (isProtected) {
                number = "";
            } else {
                number = sender;
            }
            break;
        default:
            number = "";
            break;
        }

        return number;
    }

    /**
     * Rows are stacked from the bottom, and transcript mode is off so new rows do not scroll the
     * list by themselves; positioning comes from the setSelection calls in the load tasks. The
     * list itself is not focusable, but its items are.
     */
    private void setupList() {

        if (listView == null) {
            listView = (ListView) mLayout.findViewById(R.id.conversationList);
        }

        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        listView.setStackFromBottom(true);
        listView.setOnScrollListener(new ListScrollListener());
        listView.setVisibility(View.VISIBLE);
        listView.setClickable(false);
        listView.setItemsCanFocus(true);

        // the list itself is not focusable, its items are
        listView.setFocusable(false);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        createAdapter();
    }

    /**
     * Any previous adapter's audio models are released before a new adapter replaces it.
     */
    private void createAdapter() {
        Log.i("refresh", "com.att.ui.screen.ConversationThreadFragment.createAdapter()");

        if (messageAdapter != null) {
            try {
                messageAdapter.disposeAllAudioModels();
                messageAdapter.onPause();
            } catch (Exception ex) {
                Log.e(TAG, ex);
            }
        }

        messageAdapter = new ThreadViewAdapter(getActivity(), listView);
        messageAdapter.setThreadViewListener(this);
        listView.setAdapter(messageAdapter);

        // On a width change the adapter learns the new width, and a list that showed its last row
        // is moved to the end again; for example, a user at the bottom stays at the bottom after
        // rotating.
        if (listView instanceof ThreadListView) {
            ((ThreadListView) listView).setOnListHeightChangedListener(new OnSizeChangedListener() {
                @Override
                public void onSizeChanged(final View v, final int w, final int h, final int oldw, final int oldh,
                        final Object cookie) {
                    Log.v(TAG, "Width List: " + w);
                    messageAdapter.setListWidth(w);

                    if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1) {
                        listView.setSelection(listView.getCount());
                    }
                }
            });
        }
    }

    /**
     * Reloads for the current filter, keeping the scroll position.
     */
    public void refreshData() {
        setupDataProvider(this.currentFilterOption.ordinal(), false, 0);
    }

    /**
     * Chooses the loader. With search active in the split screen, a term of two or more characters
     * and the bubble menu closed, it runs GetSearchResults and removes the scroll listener so
     * results are not paged; otherwise it runs queryThreadFragment. It does nothing until the
     * adapter exists.
     */
    public void setupDataProvider(final int filterType, final boolean shouldRestoreListState, final int numOfNewMessages) {
        DataProvider<UMessage> dataProvider;

        if (messageAdapter != null) {
            if (conversationSplitScreen.isFTSActive() && (ftsTerm != null) && (ftsTerm.length() >= 2)
                    && !bubbleMenuOpen) {
                listView.setOnScrollListener(null);
                dataProvider = new MessageDataProvider(listManager);
                GetSearchResults searchTask = new GetSearchResults(dataProvider, ftsTerm, conversationId);
                searchTask.execute();
            } else {
                queryThreadFragment(filterType, shouldRestoreListState, numOfNewMessages);
            }
            initialMessageId = -1;
        }
    }

    /**
     * The constructor runs on the calling thread and shows the loading bar with its animation. The
     * query and attachment caching run in the background. Afterwards a non-empty cursor is shown
     * at its last row, while an empty or null result clears the adapter.
     */
    private class GetSearchResults extends AsyncTask<Void, Void, Cursor> {
        DataProvider<UMessage> mDataProvider;
        String mFtsTerm;
        long mConvId;
        AnimationDrawable mGauge;

        public GetSearchResults(final DataProvider<UMessage> dataProvider, final String ftsTerm, final long convId) {
            mDataProvider = dataProvider;
            mFtsTerm = ftsTerm;
            mConvId = convId;
            mLoadingView.setVisibility(View.VISIBLE);

            mGauge = (AnimationDrawable) mLoadingGauge.getDrawable();
            if (!mGauge.isRunning()) {
                mGauge.start();
            }
        }

        @Override
        protected Cursor doInBackground(final Void... params) {
            Cursor results = mDataProvider.query(mFtsTerm, mConvId);
            if (results != null) {
                loadAttachmentsForCursor(results);
            }
            return results;
        }

        @Override
        protected void onPostExecute(final Cursor result) {
            super.onPostExecute(result);
            if (mGauge.isRunning()) {
                mGauge.stop();
            }
            mLoadingView.setVisibility(View.INVISIBLE);

            if (result != null && result.getCount() > 0) {
                messageAdapter.changeCursor(result);
                listView.setSelection(messageAdapter.getCount() - 1);
            } else {
                messageAdapter.changeCursor(null);
            }
        }
    }

    /**
     * Caches attachments synchronously, so callers run it on their background thread. An empty
     * cursor leaves fetchMessageBatchResultCount unchanged, for example still 0 right after
     * queryThreadFragment.
     */
    private void loadAttachmentsForCursor(final Cursor c) {
        if (c != null && c.getCount() > 0) {

            AttachmentsCacheSingletone.getInstance().addToCache(c);
            fetchMessageBatchResultCount = c.getCount();
            Log.v(TAG, "fetchMessageBatchResultCount = " + fetchMessageBatchResultCount);

        }
    }

    /**
     * Starts a fresh load, cancelling a running one. A cancelled AsyncTask does not run
     * onPostExecute, so canRequestMoreRows stays cleared until the new task completes.
     */
    private void queryThreadFragment(final int filterType, final boolean shouldScrollToBottom, final int numOfNewMessages) {
        fetchMessageBatchResultCount = 0;
        if (fetchMessageBatchTask != null) {
            if (fetchMessageBatchTask.getStatus() == AsyncTask.Status.RUNNING) {
                fetchMessageBatchTask.cancel(true);
            }
        }
        fetchMessageBatchTask = new GetMessagesForThread(shouldScrollToBottom, false, numOfNewMessages);
        fetchMessageBatchTask.execute(filterType);
    }

    /**
     * Loads the thread's rows, either a first page or the current rows plus one more page. The
     * constructor runs on the calling thread before execute, so the scroll listener is removed and
     * the static paging flag cleared before any background work starts.
     */
    private class GetMessagesForThread extends AsyncTask<Integer, Cursor, Cursor> {
        int filterType;
        boolean mShouldScrollToBottom = false;
        boolean mRequestLoadNextBatch;
        boolean mShouldLoadNextBatch;
        int mNumOfnewMessages;
        AnimationDrawable mGauge;
        int mBatchSizeReceived;

        /*
         * loadNextBatch -> true when view was scrolled to the upper boundaries (25%)
         */
        public GetMessagesForThread(final boolean shouldScrollToBottom, final boolean loadNextBatch, final int numOfnewMessages) {
            Log.v(TAG, "FetchMessageBatchTask " + "shouldScrollToBottom=" + shouldScrollToBottom
                    + " loadNextBatch=" + loadNextBatch);
            if (shouldScrollToBottom && !isFTSActive()) {
                ComposerStateHolder.hideSoftKeyboard(getActivity());
            }
            listView.setOnScrollListener(null);
            // A next-batch request becomes a real page load only when the static flag allowed it
            // at construction time.
            this.mRequestLoadNextBatch = loadNextBatch;
            this.mShouldLoadNextBatch = this.mRequestLoadNextBatch && canRequestMoreRows; // maximum one loading (100 rows) in progress
            mShouldScrollToBottom = shouldScrollToBottom;

            mNumOfnewMessages = numOfnewMessages;

            canRequestMoreRows = false;

            mLoadingView.setVisibility(View.VISIBLE);

            mGauge = (AnimationDrawable) mLoadingGauge.getDrawable();
            if (!mGauge.isRunning()) {
                mGauge.start();
            }
        }

        @Override
        protected Cursor doInBackground(final Integer... params) {
            Log.v(TAG, "FetchMessageBatchTask - doInBackground");

            // The filter ordinal is the single execute argument.
            filterType = params[0];

            Cursor threadCursor;

            String groupBy = "";
            // For example, thread 42 gives "thread_id = 42 AND messagestatus <> 402 AND
            // messagestatus <> 403 AND _id <> 1 AND subtype <> 210".
            StringBuilder where = new StringBuilder().append("thread_id").append(" = ")
                    .append(String.valueOf(conversationId));

            where.append(" AND ").append("messagestatus").append(" <> ").append(402)
                    .append(" AND ").append("messagestatus").append(" <> ").append(403)
                    .append(" AND ").append("_id").append(" <> ").append(1)
                    .append(" AND ").append("subtype").append(" <> ").append(210);

            // Unread counts as a filter here, unlike in hasFilter.
            boolean hadFilter = (mLastKnownFilterType != ConversationFilterOption.ConversationFilterTypeAll
                    .ordinal()) ? true : false;
            boolean hasFilter;
            // Only filters other than All and Unread narrow the query, so Unread loads like All.
            if (filterType != ConversationFilterOption.ConversationFilterTypeAll.ordinal()
                    && filterType != ConversationFilterOption.ConversationFilterTypeUnread.ordinal()) {
                hasFilter = true;
            } else {
                hasFilter = false;
            }

            // Recorded before this query finishes, so the next run compares against it.
            mLastKnownFilterType = filterType;

            if (hasFilter) {
                where.append(" AND ").append(
                        listManager.getWhereClauseForByMessagesFilter(ConversationFilter
                                .toThreadFilterType(ConversationFilterOption.values()[filterType])));
            }

            // Rows are grouped by aggregation_id when unfiltered, and also under the Call filter.
            if (!hasFilter
                    || filterType == ConversationFilterOption.ConversationFilterTypeCall.ordinal()) {
                groupBy = " GROUP BY aggregation_id";
            }

            String order = new StringBuilder().append("modified").append(" DESC ").toString();

            // The adapter count is reused only when the previous run was unfiltered. Examples:
            // count 0 and not paging gives limit 100 and base 100; count 0 and paging gives limit
            // 100; count 250 gives limit 250, or 350 when paging. mBatchSizeReceived is the row
            // count minus the base, so 320 rows against a base of 250 gives 70 new rows, and a
            // first page of 60 rows gives -40.
            if (!hasFilter) {
                int count = 0;
                int adapterCount;
                int batchLimit;

                if (!hadFilter) {
                    count = messageAdapter.getCount();
                }

                if (count == 0) {
                    batchLimit = mShouldLoadNextBatch ? 0 : QUERY_BATCH_SIZE;
                    adapterCount = QUERY_BATCH_SIZE;
                } else {
                    adapterCount = count;
                    batchLimit = count;
                }
                if (mShouldLoadNextBatch) {
                    batchLimit = count + QUERY_BATCH_SIZE;
                }

                threadCursor = MessageStore.getInstance().getMessagesBy(where.toString(), order, groupBy, batchLimit, 0);
                if (threadCursor != null) {
                    mBatchSizeReceived = threadCursor.getCount() - adapterCount;
                }
            } else {
                // A narrowing filter loads only the first 100 rows and leaves mBatchSizeReceived
                // at 0.
                threadCursor = MessageStore.getInstance().getMessagesBy(where.toString(), order, groupBy, QUERY_BATCH_SIZE, 0);// if filter on, limit to
                                                                                                                       // 100 rows
            }

            if (threadCursor != null) {
                loadAttachmentsForCursor(threadCursor);
            }

            return threadCursor;
        }

        @Override
        protected void onPostExecute(final Cursor threadCursor) {
            Log.v(TAG, "FetchMessageBatchTask - onPostExecute");

            if (threadCursor != null) {
                setAdapterCursor(threadCursor, mShouldScrollToBottom);

                if (mGauge.isRunning()) {
                    mGauge.stop();
                }

                mLoadingView.setVisibility(View.INVISIBLE);

                if (conversationId == 1 && getActivity() instanceof ConversationSplitListScreen) {
                    ConversationSplitListScreen csls = (ConversationSplitListScreen) getActivity();
                    csls.disableCancelButtonIfNeeded();
                }
                // Paging stops once a page load brings fewer than 100 new rows; for example, 70
                // received gives 30 > 0, so the flag stays false, while 100 received re-arms it.
                // Any non-paging load also re-arms it.
                if (mShouldLoadNextBatch && ((QUERY_BATCH_SIZE - mBatchSizeReceived) > 0)) {
                    canRequestMoreRows = false;
                } else {
                    canRequestMoreRows = true;
                }

                // Added back only now, so scrolling while the load ran could not start another
                // page.
                listView.setOnScrollListener(new ListScrollListener());
            }
        }

        /**
         * To keep the view steady, it records the first visible position and its top offset before
         * swapping the cursor, then shifts the position by the rows added above and by new
         * messages. For example, first visible 5, top -12 and 70 new rows give
         * setSelectionFromTop(75, -12); with one new message, position 20 becomes 19. An empty
         * cursor clears the adapter.
         */
        private void setAdapterCursor(final Cursor threadCursor, final boolean mShouldScrollToBottom) {

            if (null == threadCursor) {
                messageAdapter.changeCursor(null);
            } else {
                final int cursorCount = threadCursor.getCount();
                if (cursorCount > 0) {
                    if (!mShouldScrollToBottom) {
                        int firstVisiblePosition = listView.getFirstVisiblePosition();
                        View view = listView.getChildAt(0);
                        int top = (view == null ? 0 : view.getTop());
                        messageAdapter.changeCursor(threadCursor);

                        int position;
                        if (mShouldLoadNextBatch) {
                            position = firstVisiblePosition + mBatchSizeReceived;
                        } else {
                            position = firstVisiblePosition;
                        }
                        position -= mNumOfnewMessages;
                        listView.setSelectionFromTop(position, top);
                    } else {
                        messageAdapter.changeCursor(threadCursor);
                        listView.setSelection(messageAdapter.getCount() - 1);
                    }
                } else
                    messageAdapter.changeCursor(null);
            }
        }

    }

    @Override
    public void changeFilter(final ConversationFilterOption newType) {
        clearNotification(newType.ordinal());
        setupDataProvider(newType.ordinal(), true, 0);
    }

    @Override
    public void messageSendError(final long messageId, final String errMsg) {
        long messageThreadId = MessageStore.getInstance().getMessagesDB().getThreadIDForMessage(messageId);
        if (messageThreadId == conversationId) {
            setupDataProvider(this.currentFilterOption.ordinal(), true, 0);
        }
    }

    @Override
    public void messageSendProgress(final long messageId, final boolean isAutomaticResend) {

        long messageThreadId = MessageStore.getInstance().getMessagesDB().getThreadIDForMessage(messageId);

        if (!isAutomaticResend || conversationId == messageThreadId) {
            if (conversationId == 1) {
                openThread(messageThreadId, false);
            } else if (messageThreadId == conversationId) {
                if (this.currentFilterOption != ConversationFilterOption.ConversationFilterTypeAll) {
                    conversationSplitScreen.setFilterToDefaultState();
                    this.currentFilterOption = ConversationFilterOption.ConversationFilterTypeAll;
                }

                setupDataProvider(this.currentFilterOption.ordinal(), !isAutomaticResend, 0);
            }
        }

    }

    @Override
    public void messageSent(final long messageId, final boolean isAutomaticResend) {
        Log.v(TAG, "message sent. messagedId: " + messageId);

        long messageThreadId = MessageStore.getInstance().getMessagesDB().getThreadIDForMessage(messageId);

        if (messageThreadId == conversationId) {
            setupDataProvider(this.currentFilterOption.ordinal(), true, 0);
        }
    }

    @Override
    public void uinboxGauge(final boolean bGaugeOn) {

    }

    @Override
    public void uinboxSyncError(final String errMsg) {
    }

    @Override
    public void uinboxUpdated(final Intent extras) {
        Log.i(TAG, "com.att.ui.screen.ConversationThreadFragmentHC.uinboxUpdated(boolean)");

        if (extras != null) {
            Bundle bundle = (Bundle) extras.getParcelableExtra("threadsIdToRefresh");
            if (bundle != null) {

                Utils.ParcelableLongArray parcelableLongArray = bundle.getParcelable("threadsIdToRefresh");
                ArrayList<Long> threadIDs = parcelableLongArray.getLongArrayList();

                if (threadIDs != null && threadIDs.size() > 0) {
                    for (Long threadId : threadIDs) {
                        if (threadId == conversationId) {
                            refreshData();
                            return;
                        }
                    }
                } else {
                    refreshData();
                }
            }
        }
    }

    public void callContact(final String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        startActivityForResult(intent, CALL_CONTACT);
    }

    /**
     * Mark the specified message as favorite.
     * 
     * @param messageId
     *            id of message to be marked
     */
    public void markAsFavourite(final long messageId, final boolean isFavorite) {
        UInboxManager inbox = UInboxManager.getInstance(context);
        if (inbox == null) {
            Log.e(TAG, "markAsFavourite called while activity is paused!!!");
        } else {
            try {
                UInboxManager.getInstance().markAsFavourite(messageId, isFavorite);
            } catch (UInboxException e) {
                Log.e(TAG, "Exception in markAsFavourite ", e);
            }
        }
    }

    /**
     * A message with no recorded state counts as collapsed.
     */
    public boolean isBubbleCollapsed(final long messageId) {
        boolean collapsed = true;
        if (bubbleExpandState != null) {
            final MutableBoolean state = bubbleExpandState.get(messageId);
            if (state != null) {
                collapsed = state.value;
            }
        }
        return collapsed;
    }

    /**
     * Inserts or updates the state, creating the map on first use; for example, after setting id 7
     * to false, isBubbleCollapsed(7) is false and other ids stay true.
     */
    public void setBubbleCollapsed(final long messageId, final boolean collapsed) {
        if (bubbleExpandState == null) {
            bubbleExpandState = new HashMap<Long, MutableBoolean>();

            MutableBoolean newState = new MutableBoolean();
            newState.value = collapsed;
            bubbleExpandState.put(messageId, newState);
        } else {
            final MutableBoolean currentState = bubbleExpandState.get(messageId);
            if (currentState != null) {
                currentState.value = collapsed;
            } else {
                MutableBoolean newState = new MutableBoolean();
                newState.value = collapsed;
                bubbleExpandState.put(messageId, newState);
            }
        }
    }

    /**
     * Finds the row index of initialMessageId in the current filter's cursor by counting rows in
     * cursor order; ids 10, 12, 15 with target 12 give 1. With no cursor it returns -1; if the id
     * is absent, the total row count comes back.
     */
    class MessageSearchAsynTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(final Void... params) {
            long messageId = initialMessageId;
            int filterType = ConversationFilter.toThreadFilterType(
                    ConversationFilterOption.values()[currentFilterOption.ordinal()]);
            Cursor c = listManager.getExpressMessagesByFilterCursor(filterType);
            if (c == null) {
                return -1;
            }
            try {
                int position = 0;
                int columnId = c.getColumnIndex("_id");
                while (c.moveToNext()) {
                    int id = c.getInt(columnId);
                    if (id == messageId) {
                        break;
                    }
                    position++;
                }
                return position;
            } finally {
                c.close();
            }
        }

        @Override
        protected void onPostExecute(final Integer position) {
            setupListForPosition(position);
        }
    }

    public int getThreadScreenHeight() {
        // 0 until the list exists.
        return (listView != null) ? listView.getMeasuredHeight() : 0;
    }

    @Override
    public int getBackgroundForSender(final String senderName, final boolean selected) {
        return backgroundResolver.getBackgroundForSender(senderName, selected);
    }

    /**
     * Passes the current contact id and phone; the CONTACT_INFO branch of onActivityResult handles
     * the reply.
     */
    public void openContactInfo() {
        Intent intent = new Intent(EncoreApplication.getContext(),
                EncoreApplication.getInstance().getContactInfoScreenClass());
        intent.putExtra("contact_id", mContactId);
        intent.putExtra("phone_number", getPhoneNumber());
        startActivityForResult(intent, CONTACT_INFO);
    }

    /**
     * Uses the given number or falls back to the thread's number, sending it as an email or phone
     * extra. A "Me:" prefix is stripped, so "Me:123" becomes "123".
     */
    public void addNewContact(final String phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        String phoneNumber = TextUtils.isEmpty(phone) ? getPhoneNumber() : phone;
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (ContactUtils.isEmail(phoneNumber)) {
                intent.putExtra("email", phoneNumber);
            } else {
                if (phoneNumber.startsWith("Me:")) {
                    final String strTempPhoneNumber = phoneNumber;
                    phoneNumber = strTempPhoneNumber.substring("Me:".length());
                }
                intent.putExtra("phone", phoneNumber);
            }
        }
        // above API 14, bring user back to the same screen when he's done adding a new contact to the contact DB.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }
        startActivityForResult(intent, ADD_CONTACT);
    }

    @Override
    public Activity getThreadActivity() {
        return getActivity();
    }

    /**
     * Saves the draft first, then deletes. finish runs when the list still shows a single row
     * right after the asynchronous delete was started.
     */
    @Override
    public void deleteBubble(final long id) {
        MessageComposer.getInstance().saveMessage(false);
        deleteMessage(id);
        if (listView.getCount() == 1) {
            finish();
        }
    }

    /**
     * Clears the conversation lookup cache for this thread and the contact id cache, and
     * recomputes the phone number if it is empty. A background thread clears the per-message
     * lookup cache. The contact is then looked up synchronously from the phone number: a match
     * sets mContactId, a miss sets -1, and the title is refreshed.
     */
    public void refreshContact() {

        final ArrayList<Long> convId = new ArrayList<Long>();
        convId.add(conversationId);
        ContactUtils.cleanupConvLookupCahce(convId);

        ContactsManager.getInstance().clearContactIdCache(mContactId);
        if (TextUtils.isEmpty(getPhoneNumber())) {
            setPhoneNumber(extractPhoneNumber());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long[] messageIds = null;
                try {
                    messageIds = (long[]) MessageStore.getInstance().getMessageIDsByTypeForThread(conversationId,
                            1000, true);
                } catch (UInboxException e) {
                    Log.e(TAG, e);
                }

                if (null != messageIds) {
                    ContactUtils.cleanupMessageLookupCache(ConversationThreadFragment.convertArray(messageIds));
                }
            }
        }).start();

        Contact contact = ContactsManager.getInstance().lookupContactByRawString(context, getPhoneNumber());
        if (contact != null) {
            mContactId = contact.contactId;
        } else {
            mContactId = -1;
        }
        setTitle();
    }

    /**
     * Boxes each element in order into a list sized to the array.
     */
    public static ArrayList<Long> convertArray(final long[] array) {
        ArrayList<Long> result = new ArrayList<Long>(array.length);
        for (long element : array) {
            result.add(element);
        }
        return result;
    }

    /**
     * Returns 0 when the manager is missing or throws.
     */
    public int getConversationFavoritesCount() {
        UInboxManager inbox = UInboxManager.getInstance(context);
        int count = 0;
        if (inbox != null) {
            try {
                count = UInboxManager.getInstance().getConversationFavoritesCount(conversationId);
            } catch (UInboxException e) {

                Log.e(TAG, e);
            }
        }
        return count;
    }

    @Override
    public void onDetach() {
        MediaSpan.releaseMap();
        super.onDetach();
    }

    public long getConversationId() {
        return conversationId;
    }

    @Override
    public boolean isEditMode() {
        return this.isEditMode;
    }

    @Override
    public void newMessageReceived(final long msgId, final boolean updateListPosition) {
        Log.i(TAG,
                "newMessageReceived - Send read status - READ for message ID" + msgId);

        final UInboxManager inbox = UInboxManager.getInstance(context);
        if (inbox != null) {
            new MessageStore.MessageLoaderAsync() {
                @Override
                protected void onPostExecute(final UMessage message) {
                    if (message != null && message.getThreadId() == conversationId) {
                        int lastVisiblePosition = listView.getLastVisiblePosition();

                        Log.v(TAG, "newMessageReceived lastVisiblePosition =" + lastVisiblePosition);
                        Log.v(TAG, "newMessageReceived count =" + listView.getCount());

                        if (lastVisiblePosition == listView.getCount() - 1) {

                            setupDataProvider(currentFilterOption.ordinal(), !bubbleMenuOpen, 0);
                        } else {
                            setupDataProvider(currentFilterOption.ordinal(), false, 1);
                        }

                        try {
                            UInboxManager.getInstance().setMessageStatus(message.getId(), 400);
                        } catch (UInboxException e) {
                            Log.e(TAG, e);
                        }
                    }
                }
            }.execute(msgId);
        }
    }

    /**
     * Subtype 201 selects the large header layout, and every other subtype the medium one.
     */
    public int getVcardVcalLayoutId(final UMessage msg, boolean collapsed) {
        return msg.getSubType() == 201 ? com.android.contacts.R.layout.quickcontact_header_large
                : com.android.contacts.R.layout.quickcontact_header_med;
    }

    /**
     * SMS bubbles use the same layout choice as vCard and vCal bubbles.
     */
    public int getSmsLayoutId(final UMessage msg, boolean collapsed) {
        return getVcardVcalLayoutId(msg, collapsed);
    }

    /**
     * Subtypes 201 and 204 use the item layout, and 205 and 206 the recent-calls layout; any other
     * subtype is logged and falls back to the item layout.
     */
    public int getCallLogLayoutId(final UMessage msg) {
        int res = 0;
        switch (msg.getSubType()) {

        case 201:
        case 204:
            res = com.android.contacts.R.layout.quickcontact_item;
            break;
        case 205:
        case 206:
            res = com.android.contacts.R.layout.recent_calls;
            break;
        default:
            Log.e("ConversationThreadFragmentHC", "invalid call subtype: " + msg.getSubType());
            res = com.android.contacts.R.layout.quickcontact_item;
        }
        return res;
    }

    /**
     * Subtype 201 uses the left-aligned layout, and all others the right-aligned one.
     */
    public int getVoiceMsgLayout(final UMessage msg, final boolean collapsed) {
        int res = 0;
        if (msg.getSubType() == 201) {
            Log.i("getVoiceMsgView", "voicemail_expanded_left");
            res = R.layout.voicemail_expanded_left;
        } else {
            Log.i("getVoiceMsgView", "voicemail_expanded_right");
            res = R.layout.voicemail_expanded_right;
        }
        return res;
    }

    /**
     * Same subtype grouping as getCallLogLayoutId, with the edit-mode layouts.
     */
    public int getCallLogEditLayout(final UMessage m) {
        int res = 0;
        switch (m.getSubType()) {
        case 201:
        case 204:
            res = com.android.contacts.R.layout.quickcontact_resolve_item;
            break;
        case 205:
        case 206:
            res = com.android.contacts.R.layout.recent_calls_list_item;
            break;
        default:
            Log.e(TAG, "invalid call subtype: " + m.getSubType());
            res = com.android.contacts.R.layout.quickcontact_resolve_item;
        }
        return res;
    }

    public int getLoadingViewLayoutId() {
        return com.android.cts.stub.R.layout.textview_hint_linksclickable_freezestext;
    }

    /**
     * Subtypes 207 and 209 each have their own layout; everything else shares a default.
     */
    public int getSendingLayoutLayoutId(final UMessage m) {
        int res = 0;
        if (m.getSubType() == 207) {
            res = com.android.cts.stub.R.layout.textview_inputmethod_blank;
        } else if (m.getSubType() == 209) {
            res = R.layout.retrieving_sent_message;
        } else {
            res = com.android.cts.stub.R.layout.textview_layout;
        }

        return res;
    }

    /**
     * Subtypes 207 and 209 share one edit layout, and all others use the other.
     */
    public int getSendingEditLayoutId(final UMessage m) {
        int res = 0;
        if ((m.getSubType() == 207) || (m.getSubType() == 209)) {
            res = com.android.cts.stub.R.layout.textview_inputmethod_builtin;
        } else {
            res = com.android.cts.stub.R.layout.textview_numeric;
        }
        return res;
    }

    /**
     * The visibility is stored before the draft is saved; the keyboard and composition mode are
     * closed only on request.
     */
    public void hideReplyBar(final boolean closeKeyboard) {
        replyBarVisibility = View.GONE;

        MessageComposer.getInstance().saveMessage();
        if (closeKeyboard) {
            MessageComposer.getInstance().exitCompositionMode();
        }

        applyReplyBarVisibility();
    }

    public void showReplyBar() {

        replyBarVisibility = View.VISIBLE;

        applyReplyBarVisibility();
    }

    /**
     * No-op while detached or when the activity has no ReplyBar view; the stored value is applied
     * by a later call.
     */
    private void applyReplyBarVisibility() {
        Activity activity = getActivity();
        if (null != activity) {
            View bubbleView = activity.findViewById(R.id.ReplyBar);
            if (null != bubbleView) {
                bubbleView.setVisibility(replyBarVisibility);
            }
        }
    }

    /**
     * Public way to re-register for business-logic callbacks outside onResume.
     */
    public void addListenersToBuisnessLogicReceiver() {
        BusinessLogicReceiver.addBusinessLogicListener(this);
    }

    private void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Vector<String> getRecipients() {
        return recipients;
    }

    public String getSender() {
        return sender;
    }

    @Override
    public void messagesDeleted(boolean success) {
        try {
            if (getActivity() != null) {
                if (allMessagesWereDeleted) {
                    ((ConversationSplitListScreen) getActivity()).lastMessageOnThreadWasDelete();
                } else {
                    ((ConversationSplitListScreen) getActivity()).updateFragments(this.lastMessageWasDeleted, true);
                }
                getActivity().removeDialog(DIALOG_COUNTER);

                if (isMultiSelectMode) {
                    threadMultiSelectListener.cancelMultiSelectMode();
                }
            }
            lastMessageWasDeleted = false;/* reset flag */

        } catch (Exception ex) {
            Log.e(TAG, "Exception thrown during buisnessLogicReceiver" + ex);
        }
    }

    /**
     * Sets an array of recipients.
     * 
     * @param recipientsArray
     */
    public void setRecipientsArray(String[] recipientsArray) {
        setRecipientsArray(recipientsArray, true);
    }

    /**
     * Sets an array of recipients.
     * 
     * @param recipientsArray
     */
    public void setRecipientsArray(String[] recipientsArray, boolean isUpdateMessageComposer) {
        if (recipientsArray == null) {
            recipientsArray = new String[0];
        }
        this.recipientsArray = recipientsArray.clone();

        if (isUpdateMessageComposer) {
            String recipientsPhones = null;
            final String[] rcp = ContactUtils.createRecipientsList(recipientsArray, sender, true);
            if (rcp != null && rcp.length > 0) {
                recipientsPhones = rcp[0];
            }
            Log.v(TAG, "setRecipientsArray recipientsPhones = " + recipientsPhones);
            MessageComposer.getInstance().setRecipientsPhones(recipientsPhones);
        }
    }

    /**
     * Gets an array of recipients.
     * 
     * @return (String [])recipients
     */
    public String[] getRecipientsArray() {
        if (this.recipientsArray == null) {
            this.recipientsArray = new String[0];
        }
        return this.recipientsArray.clone();
    }

    /**
     * Short-circuits on the first popup that reports a dismissal; for example, when the bubble
     * menu closes, the other two are not checked.
     */
    public boolean dismissPopupWindows() {
        return BubblePopupMenu.getInstance(getActivity()).dismiss()
                || EmoticonsPopoverWindow.getInstance().dismissWindow()
                || AttachmentsPopoverWindow.getInstance().dismissWindow();
    }

    /**
     * The selection doubles as the request code matched by the R.id cases in onActivityResult;
     * fragmentWillPause runs before launch so onPause knows a picker is opening.
     */
    public void manageAttachmentPopupSelection(final int selection) {
        Intent tmpIntent = MessageComposer.getInstance().createAttachmentIntent(getActivity(), selection);
        if (tmpIntent != null) {
            fragmentWillPause(tmpIntent);
            startActivityForResult(tmpIntent, selection);
        }
    }

    /**
     * True for a chooser, a camcorder attach action, or video capture; onPause then keeps
     * composition mode.
     */
    public void fragmentWillPause(final Intent intent) {
        pausedToChoose = intent.getAction() == Intent.ACTION_CHOOSER
                || (intent.getAction() != null && intent.getAction().equals("pantech.SKYCamera.action.ATTACH_CONTENTS_CAMCORDER"))
                || intent.getAction() == MediaStore.ACTION_VIDEO_CAPTURE;
    }

    /**
     * Only acts when hosted by ConversationSplitListScreen.
     */
    public void handleNewMessageOption(final boolean shouldRefreshData) {
        if (this.getActivity() instanceof ConversationSplitListScreen) {
            ConversationSplitListScreen csls = (ConversationSplitListScreen) this.getActivity();
            csls.handleNewMessageOption(shouldRefreshData);
        }
    }

	public OnItemSelectionListener getAttachmentSelector() {
		return this.attachmentSelector;
	}

    /**
     * -1 until the list exists.
     */
    public int getListCount() {
        return listView != null ? listView.getCount() : -1;
    }

    /**
     * Starts a new-message draft addressed to the number. Unless the setting suppresses it, an
     * existing new-message draft shows dialog 38 with the draft id and number. With no draft, or
     * with the setting on, a draft is saved for conversation 1 and new-message mode opens; with
     * the setting on, any old draft is also marked deleted.
     */
    public void createDraftWithRecipient(final String phoneNumber) {
        UMessage draft = MessageStore.getInstance().getMessagesDB().getDraftByConversation(1);
        if (!ATTMessagesSettings.getInstance().getBooleanFromSettings("dont_show_draft_exist_dialog_forward", false)) {
            if (draft != null) {
                Bundle args = new Bundle();
                args.putLong("msg_id_key", draft.getId());
                args.putString("msg_text_key", "");
                args.putString("msg_phone_key", phoneNumber);
                MessageComposer.getInstance().showDialog(38, args);
            } else {
                DraftUtils.saveDraft(1L, -1L, phoneNumber, "", false);
                handleNewMessageOption(false);
            }
        } else {
            DraftUtils.saveDraft(1L, -1L, phoneNumber, "", false);
            handleNewMessageOption(false);
            if (draft != null) {
                try {
                    MessageStore.getInstance().markMessageAsDeleted(draft.getId(), true);
                } catch (UInboxException e) {
                    Log.e(TAG, e);
                }
            }
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        if (startedActivityCallProcess == false) {
            startedActivityCallProcess = true;
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        boolean result = true;
        switch (msg.what) {
        case HANDLER_MESSAGE_SCROLL: {
            ListAdapter adapter = listView.getAdapter();
            Log.v(TAG, "list vew adapter=" + adapter);
            if (adapter != null) {
                Log.v(TAG, "item id = " + adapter.getItemId(msg.arg1));
            }
            Log.i(TAG,
                    "handleMessage -> Scroll to position: " + (msg.arg1) + " offset: " + msg.arg2);
            break;
        }
        default:
            result = false;
            break;
        }
        return result;
    }

    /**
     * Converts intent extras into the bundle keys init reads, with defaults: a missing thread id
     * opens thread 1, and the reply bar defaults to visible. A null intent gives a null bundle, so
     * the empty view shows and the message list is swapped for the no-thread view.
     */
    private void openScreen(final Intent intent, final boolean closeKeyboard) {
        Log.i(TAG, "com.att.ui.screen.ConversationSplitListScreen.openScreen " + "closeKeyboard="
                + closeKeyboard);
        Bundle extras = null;
        if (intent != null) {
            extras = new Bundle();

            extras.putLong("thread_id", intent.getLongExtra("thread_id", 1));
            extras.putLong("message_id", intent.getLongExtra("message_id", -1));
            extras.putBoolean("is_reply_bar_visible", intent.getBooleanExtra("is_reply_bar_visible", true));
            extras.putBoolean("fts_active", intent.getBooleanExtra("fts_active", false));
            extras.putString("fts_term", intent.getStringExtra("fts_term"));
            extras.putString("sender", intent.getStringExtra("sender"));
            String[] recipientsPhones = intent.getStringArrayExtra("recipients");
            extras.putStringArray("recipients", recipientsPhones);
            extras.putInt("message_subtype", intent.getIntExtra("message_subtype", 0));
            extras.putInt("filter_type", intent.getIntExtra("filter_type", ConversationFilterOption.ConversationFilterTypeAll.ordinal()));
            extras.putBoolean("notification_originator", intent.getBooleanExtra("notification_originator", false));
            extras.putInt("unread_messages_count", intent.getIntExtra("unread_messages_count", 1));

            extras.putLong("contact_userpic", intent.getLongExtra("contact_userpic", -1));
        }

        initThreadFragmentData(extras, closeKeyboard);

        if (null == intent) {
            View messageList = getActivity().findViewById(R.id.messagesList);
            messageList.setVisibility(View.GONE);
            View noMessage = getActivity().findViewById(R.id.no_thread_to_display);
            noMessage.setVisibility(View.VISIBLE);
        } else {
            View messageList = getActivity().findViewById(R.id.messagesList);
            messageList.setVisibility(View.VISIBLE);
            View noMessage = getActivity().findViewById(R.id.no_thread_to_display);
            noMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Skips reopening the thread already shown unless search is active or a refresh is forced.
     * With the unread filter on, the thread id is added once to the saved mark-as-read pending
     * list. Negative ids keep the keyboard open, and multi-select is exited before loading.
     */
    public void openThread(final long threadId, boolean forceRefresh) {
        if (openedThreadId != threadId || isFTSActive() || forceRefresh) {

            if (ATTMessagesSettings.getInstance().isUnreadFiltered()) {
                ArrayList<Long> markAsReadPendingList = ATTMessagesSettings.getInstance().getMarkAsReadPendingList();
                if (!markAsReadPendingList.contains(threadId)) {
                    markAsReadPendingList.add(threadId);
                    ATTMessagesSettings.getInstance().saveMarkAsReadPendingList(markAsReadPendingList);
                }
            }

            openedThreadId = threadId;

            Log.v(TAG, "openThread threadid=" + threadId);

            boolean shouldCloseKeyboard = threadId < 0 ? false : true;

            messageAdapter.exitThreadMultiSelectState();

            OpenThreadAsyncTask t = new OpenThreadAsyncTask(threadId, shouldCloseKeyboard);
            t.execute();
        }
    }

    /**
     * Builds a Conversation and its avatar contact id in the background; a missing cursor or any
     * exception gives null, and the cursor is closed either way.
     */
    class OpenThreadAsyncTask extends AsyncTask<Void, Void, Conversation> {

        long threadId;
        boolean shouldCloseKeyboard;

        public OpenThreadAsyncTask(final long tId, final boolean keyabord) {
            super();

            threadId = tId;
            shouldCloseKeyboard = keyabord;
        }

        @Override
        protected Conversation doInBackground(final Void... params) {
            Conversation conversation = null;
            Cursor c = null;
            try {
                ConversationListManager conversationListManager = new ConversationListManager(
                        EncoreApplication.getContext());
                c = conversationListManager.getConversationCursorForThreadID(threadId);
                if (c == null) {
                    conversation = null;
                } else {
                    conversation = new Conversation();
                    conversationListManager.initConversationFromCursor(c, conversation);
                    conversation.mAvatarContactId = ContactUtils.getAvatarContactId(EncoreApplication.getContext(),
                            conversation);
                }

            } catch (Exception e) {
                Log.e(TAG, e);
                conversation = null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return conversation;
        }

        @Override
        protected void onPostExecute(final Conversation conv) {
            // A null conversation opens the empty screen.
            openThreadScreen(conv, shouldCloseKeyboard);

            // if new message conversation was just loaded and we have draft with recipient, set focus to edit text
            if (conv != null && conv.conversationId == 1) {
                UMessage draft = MessageStore.getInstance().getMessagesDB().getDraftByConversation((int) conversationId);
                if (draft != null && draft.getRecipientsAsArr() != null
                        && draft.getRecipientsAsArr()[0].length() > 0) {
                    ComposerStateHolder.getInstance().focusMessageBox((EditText) MessageComposer.getInstance().getEditText());
                }
            }
        }
    }

    /**
     * Opens new thread screen
     * 
     * @param conv
     * @param closeKeyboard
     */
    private void openThreadScreen(final Conversation conv, final boolean closeKeyboard) {
        Intent intent = null;
        Log.v(TAG, "openThreadScreen conv=" + conv + " closeKeyboard=" + closeKeyboard);
        if (conv != null) {
            Log.v(TAG, "openThreadScreen conv id=" + conv.conversationId);
            intent = new Intent(EncoreApplication.getContext(),
                    EncoreApplication.getInstance().getThreadScreen());

            intent.putExtra("thread_id", conv.conversationId);
            intent.putExtra("phone_number", conv.participants);
            intent.putExtra("sender", conv.mSender);
            String[] recipients = new String[conv.recipients.size()];
            conv.recipients.toArray(recipients);
            intent.putExtra("recipients", recipients);
            intent.putExtra("message_subtype", conv.mSubType);
            intent.putExtra("filter_type", this.getCurrentFilterOption().ordinal());
            intent.putExtra("contact_userpic", conv.mAvatarContactId);
            intent.putExtra("is_reply_bar_visible", isReplyPossible(conv));
            intent.putExtra("fts_active", isFTSActive());

            if (isFTSActive()) {
                final String ftsTerm = this.conversationSplitScreen.getUserInputSearchTerm();
                intent.putExtra("fts_term", ftsTerm);
                intent.putExtra("thread_id", conv.conversationId);
            }

            intent.putExtra("message_id", conv.mLastMsgid);

            if (conv.unreadMessageCount > 0) {
                this.markConversationAsRead(conv.conversationId);
            }

            intent.putExtra("unread_messages_count", 0);
        }
        final InlinePlayerModel model = InlinePlayerModel.getCurrentModel();
        if (model != null) {
            model.dispose();
        }
        openScreen(intent, closeKeyboard);
    }

    /**
     * Notifications for the current filter are cleared before the read state changes; manager
     * errors are logged.
     */
    public void markConversationAsRead(final long conversationId) {

        clearNotification(this.currentFilterOption.ordinal());
        UInboxManager inbox;
        try {
            inbox = UInboxManager.getInstance();
            inbox.markConversationAsRead(conversationId);
        } catch (UInboxException e) {
            Log.e(e);
        }
    }

    /**
     * False only for a single recipient whose sender starts with "Pr:".
     */
    private boolean isReplyPossible(final Conversation conv) {
        return !(conv.recipients.size() == 1 && conv.mSender.startsWith("Pr:"));
    }

    /**
     * The "action_widget" action resets the filter to All; every other intent goes through
     * handleNotification.
     */
    public void onNewIntent(final Intent intent) {

        final String actionURI = intent.getAction();
        if (actionURI != null && actionURI.equals("action_widget")) {
            this.currentFilterOption = ConversationFilterOption.ConversationFilterTypeAll;
        } else {
            handleNotification(intent);
        }
    }

    /**
     * Non-notification intents reset the filter to All. A notification with a thread id saves
     * position 0 and that id in settings, resets the filter, clears notifications and opens the
     * thread; without one, the filter comes from the "filter_type" extra as an index into the enum
     * values.
     */
    protected void handleNotification(final Intent intent) {
        final boolean originator = intent.getBooleanExtra("notification_originator", false);
        if (!originator) {
            this.currentFilterOption = ConversationFilterOption.ConversationFilterTypeAll;
        } else {
            final long conversationId = intent.getLongExtra("thread_id", -1);
            if (conversationId != -1) {
                ATTMessagesSettings.getInstance().saveInSettings("position", 0L, true);
                ATTMessagesSettings.getInstance().saveInSettings("ConvID", conversationId, true);
                this.currentFilterOption = ConversationFilterOption.ConversationFilterTypeAll;
                clearNotification(this.currentFilterOption.ordinal());
                openThreadFromNotification(intent);

            } else {
                final int filterTypeExtra = intent.getIntExtra("filter_type",
                        ConversationFilterOption.ConversationFilterTypeAll.ordinal());
                this.currentFilterOption = ConversationFilterOption.values()[filterTypeExtra];
                clearNotification(this.currentFilterOption.ordinal());
            }
        }
    }

    /**
     * Copies the notification extras into a thread-screen intent with an unread count of 1, so the
     * next onResume marks the thread read; no reply-bar extra is set, so openScreen's default
     * applies.
     */
    private void openThreadFromNotification(final Intent notificationIntent) {
        long messageId = notificationIntent.getLongExtra("message_id", -1);
        long threadId = notificationIntent.getLongExtra("thread_id", -1);
        String phoneNumber = notificationIntent.getStringExtra("phone_number");
        String ftsTerm = notificationIntent.getStringExtra("fts_term");
        String sender = notificationIntent.getStringExtra("sender");
        String[] recipientsArray = notificationIntent.getStringArrayExtra("recipients");
        int subType = notificationIntent.getIntExtra("message_subtype", 0);
        int filterType = notificationIntent.getIntExtra("filter_type",
                ConversationFilterOption.ConversationFilterTypeAll.ordinal());
        long avatarContactId = notificationIntent.getLongExtra("contact_userpic", -1);

        Intent intent = new Intent(EncoreApplication.getContext(),
                EncoreApplication.getInstance().getThreadScreen());
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("sender", sender);
        intent.putExtra("recipients", recipientsArray);
        intent.putExtra("message_subtype", subType);
        intent.putExtra("filter_type", filterType);
        intent.putExtra("contact_userpic", avatarContactId);
        intent.putExtra("fts_term", ftsTerm);
        intent.putExtra("message_id", messageId);
        intent.putExtra("thread_id", threadId);

        intent.putExtra("notification_originator", notificationIntent.getBooleanExtra("notification_originator", false));
        intent.putExtra("unread_messages_count", 1);
        openScreen(intent, true);
    }

    private boolean isFTSActive() {
        return conversationSplitScreen.isFTSActive();
    }

    /**
     * When the composer reports messageSentTo911, the recipient box is reset to state 0.
     */
    ConversationSplitListScreen.IMessageComposerCallBacks messageComposerCallbacks =
            new ConversationSplitListScreen.IMessageComposerCallBacks() {

                @Override
                public void messageSentTo911() {
                    if (recipientBox != null) {
                        recipientBox.setState(0);
                    }
                }
            };

    @Override
    public void createNewMessageOption() {
        handleNewMessageOption(true);

    }

    @Override
    public void markBubbleAsFavourite(final long id, final boolean isFavourite) {
        markAsFavourite(id, isFavourite);
    }

    /**
     * Read by init, setupDataProvider and newMessageReceived so reloads do not jump the list or
     * switch to search results while the bubble menu is open.
     */
    @Override
    public void setBubbleMenuOpen(final boolean isBubbleMenuOpen) {
        bubbleMenuOpen = isBubbleMenuOpen;
    }

    @Override
    public void refreshThread() {
        refreshData();
    }

    @Override
    public void selectThread(long id) {
    }

    /**
     * The mode is set before the reply bar is hidden, so a later setupReplyBar keeps it hidden.
     */
    public void enterThreadMultiSelectState() {
        isMultiSelectMode = true;

        hideReplyBar(true);
        messageAdapter.enterMultiSelectState();
    }

    public void exitThreadMultiSelectState() {
        isMultiSelectMode = false;
        showReplyBar();

        messageAdapter.exitThreadMultiSelectState();
    }

    /**
     * messageAdapter must already exist.
     */
    public void setMultiSelectListener(IThreadMultiSelectListener threadMultiSelectListener) {
        this.threadMultiSelectListener = threadMultiSelectListener;

        messageAdapter.setThreadMultiSelectListener(threadMultiSelectListener);
    }

    public boolean isMultiSelectMode() {
        return isMultiSelectMode;
    }

    public void setMessageComposerListener(ConversationSplitListScreen.IMessageComposerCallBacks messageComposerCallbacks) {
        // for compose message
        MessageComposer.getInstance().setMessageComposerListener(messageComposerCallbacks);
    }

    @Override
    public void onDraftSaved() {
    }

    /**
     * An empty request or an id of 0 or below blanks the title. Id 1 shows the recipient box built
     * from the current recipients. Any other thread shows the default title and loads names
     * asynchronously, with lastMsgId -1 and subtype 0.
     */
    public void setTitle(boolean isEmpty) {
        if (isEmpty) {
            threadTitleList.setText("");
        } else {
            final long convId = getConversationId();
            if (convId <= 0) {
                // No thread has been selected
                threadTitleList.setText("");
            } else if (convId == 1L) {
                // Thread is "new message"

                threadTitleFlipper.setDisplayedChild(NEW_MESSAGE_THREAD_TITLE);
                initRecipientBox(getRecipientsArray(), -1);
            } else {
                // Selected thread is not "new message"
                threadTitleFlipper.setDisplayedChild(DEFAULT_THREAD_TITLE);

                final long lastMsgId = -1;
                final String sender = getSender();
                final Vector<String> recipients = getRecipients();
                final int subType = 0;
                loadContactsAsync(convId, lastMsgId, sender, recipients, subType);
            }
        }
    }

    /**
     * Destroys any previous box first. A single empty string gives an empty list, so {""} yields
     * no recipients while {"a","b"} yields two. It then listens for recipient changes.
     */
    private void initRecipientBox(String[] recipients, long selectedContactId) {

        if (recipientBox != null) {
            recipientBox.onDestroy();
        }

        ArrayList<String> recipientsList;

        if (recipients.length == 1 && recipients[0].isEmpty()) {
            recipientsList = new ArrayList<String>();
        } else {
            recipientsList = new ArrayList<String>(Arrays.asList(recipients));
        }

        recipientBox = new RecipientBoxManager2(mTopViewGtoup, getActivity(), recipientsList, false);
        recipientBox.setState(0);

        registerForRecipientsChanges();

    }

    /**
     * Registers once. Any earlier receiver is unregistered first, and each "recipientChangedKey"
     * broadcast then saves the recipients.
     */
    private void registerForRecipientsChanges() {
        if (!isRecipientReceiverRegistered) {
            unregisterRecipientBR();

            recpientBoxReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (intent.getAction().equals("recipientChangedKey")) {
                        saveRecipients();
                    }
                }
            };

            IntentFilter recipientsFilter = new IntentFilter("recipientChangedKey");
            getActivity().registerReceiver(recpientBoxReceiver, recipientsFilter);

            isRecipientReceiverRegistered = true;
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * only logged; the flag is cleared either way.
     */
    public void unregisterRecipientBR() {
        try {
            getActivity().unregisterReceiver(recpientBoxReceiver);
        } catch (Exception e) {
            Log.v(TAG, "Recipient receiver not registered");
        }
        isRecipientReceiverRegistered = false;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Splits the box text on commas, so "a,b" becomes {"a","b"}, updates the composer phones and
     * saves the draft.
     */
    public void saveRecipients() {
        final String recipientsString = recipientBox.getRecipientsAsString();
        final String[] saveRecipients = recipientsString.split(",");
        setRecipientsArray(saveRecipients);
        MessageComposer.getInstance().saveMessage(false);
    }

    public static final class ContactInfo {
        public CharSequence type;
        public String value;
    }

    /**
     * Pages when the first visible row is within the top quarter: with 200 rows that means
     * position 50 or less. It also needs a loaded, non-empty batch, no running load task, and the
     * static flag set.
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {
            // load the next batch once the top quarter of the list is reached
            if (firstVisibleItem <= 0.25 * totalItemCount && fetchMessageBatchResultCount != 0 && totalItemCount != 0
                    && fetchMessageBatchTask.getStatus() != AsyncTask.Status.RUNNING && canRequestMoreRows) {
                Log.v(TAG, "FetchMessageBatchTask - OnScroll ; loadNextBatch");
                loadNextMessageBatch();
            }
        }

        /**
         * Loads one more page for the current filter without scrolling to the bottom and with no
         * new-message offset.
         */
        private void loadNextMessageBatch() {
            fetchMessageBatchTask = new GetMessagesForThread(false, true, 0);
            fetchMessageBatchTask.execute(currentFilterOption.ordinal());
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }
    }

}
