/*
 * Shows one message thread as a reversed list with a composer below it. Messages load in batches
 * through ConversationThreadViewModel, and the list reloads when receiver callbacks report a
 * change in this thread. openThreadFromIntent sets the per-thread state (thread id, search term,
 * sender, recipients, the composer draft), and setupDataProvider then starts either a search or a
 * fresh load from offset 0. Scrolling near the top of the loaded rows calls loadNextMessageBatch
 * for more. onStart registers listeners, marks the thread read and either runs ScrollToMessageTask
 * or reloads, while onStop unregisters and trims the media cache. The split-list activity drives
 * edit, multi-select, filter and recipients through the public methods, and onActivityResult feeds
 * picked attachments, captured images, contacts and vCards back into the shared MessageComposer.
 */
package com.att.ui.screen

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.ContactsContract
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.att.android.tablet.attmessages.R
import com.att.bl.managers.syncmanager.AsyncTaskService
import com.att.ui.model.ContactsManager
import com.att.messages.models.MessageListManager
import com.att.messages.models.UInboxManager
import com.att.bl.viewmodels.ConversationThreadViewModel
import com.att.bl.viewmodels.notifyNewMessageReceived
import com.att.bl.viewmodels.openThread
import com.att.encore.CallbackDispatcher
import com.att.encore.EncoreApplication
import com.att.encore.views.OnItemSelectionListener
import com.att.halox.common.utils.DispatchingCallback
import com.att.logger.Logger2
import com.att.ui.UiException
import com.att.ui.adapters.ThreadDataProvider
import com.att.ui.adapters.ThreadViewAdapter
import com.att.ui.bubbles.BubblePopupMenu
import com.att.ui.bubbles.BubbleSpans
import com.att.ui.composer.ComposerLoadTask
import com.att.ui.composer.MessageComposer
import com.att.ui.media.AttachmentSpan
import com.att.ui.receiver.BusinessLogicReceiver
import com.att.ui.receiver.MessageEventListener
import com.att.ui.recipientbox.StyledTypefaceSpan
import com.att.ui.views.AttachmentsPopover
import com.att.ui.views.ComposerEditText
import com.att.ui.views.EmoticonsPopoverWindow
import com.att.ui.views.NonFocusingScrollView
import com.att.ui.views.SelectionListener
import com.att.uinbox.db.MessageStore
import com.att.uinbox.db.MessagesContentProvider
import com.att.uinbox.db.ThreadFilterTable
import com.att.uinbox.metaswitch.MetaswitchSettings
import com.att.utils.AppUtils
import com.att.utils.AsyncExecutor
import com.att.utils.ContactUtils
import com.att.ui.utils.ConversationFilterOption
import com.att.utils.FileUtils
import com.att.utils.FontBindingAdapter
import com.att.utils.NoOp
import com.att.utils.PermissionUtils
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.Arrays
import java.util.Objects
import java.util.Vector
import java.util.concurrent.Future
import kotlinx.coroutines.Job

/**
 * Serves as host for its own ThreadViewAdapter, listens to BusinessLogicReceiver events as a
 * MessageEventListener and handles Handler messages. Most of the state below is reset per thread
 * in openThreadFromIntent.
 */
open class ConversationThreadFragment : AbstractConversationFragment(), MessageEventListener, Handler.Callback, ThreadViewAdapter.ThreadHost {
    lateinit var rootView: View
    lateinit var viewModel: ConversationThreadViewModel
    
    /**
     * The running load job. setupDataProvider cancels it while it is active before starting
     * another, and ScrollLoadListener loads more only once it has finished.
     */
    var fetchMessageBatchJob: Job? = null
    
    lateinit var conversationList: RecyclerView
    lateinit var loadingBar: ViewGroup
    lateinit var loadingGauge: ImageView
    
    /**
     * Dereferenced with !! in onRefresh when dualPaneMode is set, so it must be assigned before a
     * dual-pane refresh.
     */
    var selectionCallback: SelectionCallback? = null
    /**
     * Filled from displayRecipient in updateComposer, and in clearThreadCaches when empty. Request
     * 7 falls back to it when the contact result carries no number.
     */
    var defaultPhoneNumber: String? = null
    /**
     * Created per open in openThreadFromIntent. While it is null setupDataProvider does nothing,
     * and loadNextMessageBatch and ScrollToMessageTask dereference it with !!.
     */
    var messageModel: MessageListManager? = null
    
    /**
     * Current thread id. Thread 1 means new-message mode: openThreadFromIntent enters that mode
     * for it, and onMessageSent opens the real thread from it. A value of 0 or below shows the
     * empty view instead of the list.
     */
    @JvmField
    var threadId: Long = 0
    /**
     * Replaced in every onCreate. openThreadFromIntent points its messageMapper at the thread's
     * MessageListManager.
     */
    @JvmField
    var messageAdapter: ThreadViewAdapter? = null
    /**
     * Chooses how displayRecipient picks a name. It is read from the message_subtype extra and is
     * 0 when that extra is absent.
     */
    var messageSubtype: Int = 0
    
    var appContext: Context? = null
    /**
     * Set by openThreadFromIntent and consumed once in onStart. onStart then clears the
     * notification and, when unreadCount is above 0, marks the thread read.
     */
    var needsMarkAsRead: Boolean = false
    /**
     * Used as a set of message ids waiting for a scroll: only the keys matter, each mapped to a
     * NoOp.
     */
    var pendingScrollStates: HashMap<Long, NoOp>? = null
    var searchActive: Boolean = false
    /**
     * Taken from the fts_term extra and dropped when shorter than two characters.
     * setupDataProvider searches only with such a term, FTS active on the host and skipSearch
     * false.
     */
    var searchTerm: String? = null
    /**
     * Message to scroll to, or -1 for none. onCreateView and every setupDataProvider call reset
     * it, and onStart runs ScrollToMessageTask only while it is 0 or above.
     */
    var scrollTargetMessageId: Long = 0L
    
    /**
     * Set by checkExternalIntent for a chooser or video-capture action. onStop then disables
     * sending, and onStart clears the flag.
     */
    var launchedExternalIntent: Boolean = false
    /**
     * Holds a contact id. clearThreadCaches evicts that contact from ContactsManager and then sets
     * it to the contact of defaultPhoneNumber, or -1 when there is none.
     */
    var threadRowId: Long = 0
    /**
     * Raw recipients. updateRecipientsArray replaces them with a copy of its argument, or with an
     * empty array for null, so the field is never null.
     */
    @JvmField
    var recipients: Array<String> = emptyArray()
        
    /**
     * Display copy of recipients. setRecipients puts a single space into it when the array is
     * empty, so after any setRecipients call elementAt(0) in displayRecipient finds an element.
     */
    var recipientList: java.util.Vector<String> = java.util.Vector()
    var sender: String? = null
    /**
     * Stays -1 until a thread opens. openThreadFromIntent reads unread_messages_count with a
     * default of 1.
     */
    var unreadCount: Int = -1
    
    /**
     * Computed by onMessagesDeleted and read by onRefresh to choose which activity update follows
     * a deletion. openThreadFromIntent resets both flags.
     */
    var allMessagesDeleted: Boolean = false
    var lastMessageDeleted: Boolean = false
    /**
     * Joins the scroll-to-bottom condition that openThreadFromIntent computes and logs.
     */
    @JvmField
    var scrolledByUser: Boolean = false
    
    lateinit var emptyView: View
    /**
     * True when openThreadFromIntent got no intent. onCreateView then hides the list and sets the
     * new-message title.
     */
    var newMessageMode: Boolean = false
    /**
     * Hides the reply bar in updateComposer and makes onRefresh confirm through selectionCallback.
     */
    var dualPaneMode: Boolean = false
    var replyBarVisibility: Int = 0
    /**
     * Set to the connection flag by onConnectionChanged. While it is true, setupDataProvider skips
     * search and the scroll flag in openThreadFromIntent is false.
     */
    var skipSearch: Boolean = false

    /**
     * Main-looper handler; onMessageSent uses it to post the next batch load 100 ms later.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onConversationUpdated(messageId: Long, success: Boolean) {
        Logger2.verbose(TAG, "message sent. messagedId: $messageId")
        // Reloads with scrolling only when the updated message belongs to the open thread.
        if (MessageStore.instance.messagesTable.getThreadIdForMessage(messageId) == threadId) {
            setupDataProvider(filterType.ordinal, 0, true)
        }
    }

    override fun onMessageSent(messageId: Long, messageCreatedLocally: Boolean) {
        val newThreadId = MessageStore.instance.messagesTable.getThreadIdForMessage(messageId)
        // Handles messages that came from elsewhere, or local ones in this thread. For example,
        // with threadId 1 and a remote message in thread 42, openThread(42, false) runs and
        // returns, which also skips the delayed batch load below.
        if (!messageCreatedLocally || threadId == newThreadId) {
            if (threadId == 1L) {
                openThread(newThreadId, false)
                return
            }
            if (newThreadId == threadId) {
                // A message in this thread first resets any other filter to All on both the host
                // and the fragment. Only a message not created locally scrolls to the bottom.
                if (filterType != ConversationFilterOption.ConversationFilterTypeAll) {
                    host.setFilterToDefaultState()
                    filterType = ConversationFilterOption.ConversationFilterTypeAll
                }
                setupDataProvider(filterType.ordinal, 0, !messageCreatedLocally)
            }
        }
        // Runs for every call that did not return early, including messages that belong to other
        // threads.
        mainHandler.postDelayed({
            ConversationThreadFragment.loadNextMessageBatch(this@ConversationThreadFragment)
        }, 100L)
    }

    fun setRecipients(recipientsArray: Array<String>?) {
        updateRecipientsArray(recipientsArray)
        if (recipients == null) {
            updateRecipientsArray(arrayOf())
        }
        // recipientList is rebuilt from scratch. For example, a null or empty array leaves it
        // holding one entry, a single space.
        recipientList.clear()
        recipientList.addAll(Arrays.asList<String>(*recipients))
        if (recipientList.size == 0) {
            recipientList.add(" ")
        }
    }

    fun onFilterChanged(filterType: ConversationFilterOption) {
        // Clears the notification of the given filter and reloads from offset 0 with scrolling.
        // The filterType field itself is set by applyFilter, not here.
        clearNotification(filterType.ordinal)
        setupDataProvider(filterType.ordinal, 0, true)
    }

    fun onMessagesDeleted(messageIds: ArrayList<Long>) {
        host?.setProgressDialog()
        if (UInboxManager.getInstance(appContext) == null) return
        
        allMessagesDeleted = false
        // Cached attachments of the deleted messages are dropped from the adapter before the
        // counts are taken.
        messageIds.forEach { messageAdapter!!.attachmentCache.remove(it) }
        
        val messageCount = messageAdapter!!.itemCount
        // True only when the ids cover every loaded row and the composer is not empty. For
        // example, 5 ids with 5 rows and an empty composer give false.
        allMessagesDeleted = messageIds.size == messageCount && !MessageComposer.getInstance().isEmpty
        
        // Checks the row at the highest adapter position, which is the topmost row in the reversed
        // layout. With no rows the flag is false.
        lastMessageDeleted = if (messageCount > 0) {
            messageIds.contains(messageAdapter!!.getItemId(messageCount - 1))
        } else {
            false
        }
        
        // Registers for receiver callbacks so that onRefresh can act on the two flags set above.
        // onStop removes this registration.
        host.registerListDeleteListener()
        BusinessLogicReceiver.addListener(this)
        
        // Starts marking the ids as deleted, passing this class name along with them.
        MessageStore.startMarkAsDeleted(javaClass.name, messageIds)
    }

    /**
     * Dismisses popups in order with a short-circuit ||. If the bubble menu was open, the emoticon
     * and attachment popovers are left alone on this read. Every read has this side effect.
     */
    val hasVisibleOverlay: Boolean
        get() = (BubblePopupMenu.getInstance(requireActivity()).dismiss()) ||
                (EmoticonsPopoverWindow.getInstance().dismiss()) ||
                (AttachmentsPopover.getInstance().dismiss())

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.debugTagged(TAG, "onActivityResult: reqCode - $requestCode resultCode - $resultCode")
        // Throws if the conversation list fragment is missing, before any request code is handled;
        // the looked-up fragment is otherwise unused.
        Objects.requireNonNull(
            requireActivity().supportFragmentManager.findFragmentById(R.id.conversationListFragment) as ConversationListFragment?
        )
        
        when (requestCode) {
            // Attachment picks. Several items arrive in clipData and a single one in data; all of
            // them go to the composer with the result's MIME type.
            11, 14, 15 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val fileUris = ArrayList<Uri?>()
                    val clipData = data!!.clipData
                    if (clipData != null) {
                        for (i in 0 until clipData.itemCount) {
                            fileUris.add(clipData.getItemAt(i).uri)
                        }
                    } else {
                        fileUris.add(data.data)
                    }
                    MessageComposer.getInstance().handleAttachments(data.type, fileUris)
                }
            }
            12 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The captured photo is scanned into the media store, then handed to the
                    // composer inside an intent whose data is its URI.
                    val capturedImageUri = MessageComposer.imageUri
                    MediaScannerConnection.scanFile(
                        EncoreApplication.appContext,
                        arrayOf(capturedImageUri.path),
                        null,
                        MediaScanCompletionLogger()
                    )
                    val returnIntent = Intent()
                    returnIntent.setData(capturedImageUri)
                    MessageComposer.getInstance().attachCapturedIntent(returnIntent)
                }
            }
            4 -> {
                // Canceled results that carry data also switch the activity to new-message mode
                // for the returned number. Caches are cleared whatever the result.
                if ((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && data != null) {
                    val phoneNumber = data.getStringExtra("recipient_phone_number")
                    (requireActivity() as ConversationSplitListScreen).enterNewMessageModeFromContact(phoneNumber)
                }
                clearThreadCaches()
            }
            6 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    onIntentReceived(null)
                }
            }
            9 -> clearThreadCaches()
            2 -> {
                // OK and canceled results both rebind all rows on the UI thread and clear the
                // caches.
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    activity!!.runOnUiThread {
                        messageAdapter?.notifyDataSetChanged()
                    }
                    clearThreadCaches()
                }
            }
            7 -> {
                // Opens the contact for editing, passing the number as an email or phone extra.
                // The editor is started with request code 9, whose result only clears caches.
                if (data != null) {
                    val contactId = data.getLongExtra("contact_id", 0L)
                    var phoneNumber = data.getStringExtra("phone_number")
                    if (TextUtils.isEmpty(phoneNumber)) {
                        phoneNumber = defaultPhoneNumber
                    }
                    val selectedContactUri = Uri.parse("content://com.android.contacts/contacts/$contactId")
                    val newContactIntent = Intent("android.intent.action.EDIT", selectedContactUri)
                    
                    if (ContactUtils.isEmailAddress(phoneNumber)) {
                        newContactIntent.putExtra("email", phoneNumber)
                    } else {
                        newContactIntent.putExtra("phone", phoneNumber)
                    }
                    startActivityForResult(newContactIntent, 9)
                    Logger2.info(TAG, "<<<<<<<<<<<<  END Open existing on Native application")
                }
                clearThreadCaches()
            }
            13 -> {
                if (data != null) {
                    val vCardUris = ArrayList<Uri?>()
                    Logger2.verbose(TAG, "insert contact get uri")
                    // Exports the picked contact to a .vcf file and attaches it as a vcard. A null
                    // path is only logged.
                    val vCardPath = readVCardFromContact(data.data)
                    
                    if (vCardPath == null) {
                        Logger2.errorTagged(TAG, "Fail to attach vcard")
                    } else {
                        vCardUris.add(Uri.fromFile(File(vCardPath)))
                        Logger2.verbose(TAG, "insert contact attach file")
                        MessageComposer.getInstance().attachFiles("vcard", vCardUris)
                        Logger2.verbose(TAG, "insert contact done attaching")
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds the composer and rebuilds the hint, whose color depends on the night mode.
        updateComposer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.info("white", "com.att.ui.screen.ConversationThreadFragment.onCreate(Bundle)")
        super.onCreate(savedInstanceState)
        Logger2.info("refresh", "com.att.ui.screen.ConversationThreadFragment.createAdapter()")
        
        // If an adapter is still held, its media cache is trimmed and closeOnReplace is set. A new
        // adapter hosted by this fragment then replaces it.
        val adapter = messageAdapter
        if (adapter != null) {
            try {
                adapter.trimMediaCache()
                adapter.closeOnReplace = true
            } catch (e: Exception) {
                Logger2.errorTagged(TAG, e)
            }
        }
        
        messageAdapter = ThreadViewAdapter(requireActivity()).also { it.host = this }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        EncoreApplication.instance!!.onSignOut()
        
        rootView = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.conversation_screen, container, false).root
        selectedConversationIds = ArrayList()
        appContext = EncoreApplication.appContext
        emptyView = rootView.findViewById<View>(android.R.id.empty)!!
        pendingScrollStates = HashMap()
        
        conversationList = rootView.findViewById<RecyclerView>(R.id.conversationList)!!
        
        // reverseLayout with stackFromEnd puts position 0 at the bottom and keeps rows anchored
        // there, so scrollToPosition(0) shows the bottom end.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        conversationList.setLayoutManager(layoutManager)
        conversationList.setHasFixedSize(true)
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        
        // Its onScrolled converts visible positions and may call loadNextMessageBatch.
        conversationList.addOnScrollListener(ScrollLoadListener())
        conversationList.visibility = View.VISIBLE
        conversationList.isClickable = false
        conversationList.isFocusable = false
        conversationList.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        conversationList.isNestedScrollingEnabled = true
        conversationList.adapter = messageAdapter
        
        // No scroll target until openThreadFromIntent reads a message_id.
        scrollTargetMessageId = -1L
        
        if (newMessageMode) {
            rootView.findViewById<View>(R.id.conversationList)!!.visibility = View.INVISIBLE
            host.setTitle(true)
        }
        
        loadingBar = rootView.findViewById<ViewGroup>(R.id.loadingBar)!!
        loadingGauge = rootView.findViewById<ImageView>(R.id.loading_gauge)!!
        
        // Observers are bound to viewLifecycleOwner, so they stop with this view and are added
        // again with each new view.
        viewModel = ViewModelProvider(this).get(ConversationThreadViewModel::class.java)
        
        viewModel.searchState.observe(viewLifecycleOwner, DispatchingCallback(2, this))
        viewModel.threadCursor.observe(viewLifecycleOwner, CursorObserver(1, this))
        viewModel.threadMessages.observe(viewLifecycleOwner, ThreadCursorObserver(0, this))
        viewModel.draft.observe(viewLifecycleOwner, CallbackDispatcher(2, this))
        viewModel.openThreadAction.observe(viewLifecycleOwner, ThreadOpenObserver(this))
        
        return rootView
    }

    override fun onDestroyView() {
        // Releases the shared composer before the view goes; updateComposer binds views to it
        // again.
        MessageComposer.getInstance().release()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Evicts the shared attachment drawable cache when the fragment leaves its activity.
        val drawableCache = AttachmentSpan.drawableCache
        drawableCache?.evictAll()
        super.onDetach()
    }

    override fun onPause() {
        Logger2.debugTagged(TAG, "ConversationThreadFragment onPause")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Any login status other than 200 leaves onStart at once, skipping listener registration,
        // mark-as-read and loading.
        if (MetaswitchSettings.getLongPreference(0L, "loginStatus") != 200L) {
            Logger2.debugTagged(TAG, "onStart, login status is not LOGIN_OK, do not continue in method.")
            return
        }
        
        UInboxManager.getInstance(activity)
        
        val adapter = messageAdapter
        if (adapter != null) {
            adapter.closeOnReplace = false
            // A cursor parked on the adapter is swapped in, and the parked reference is then
            // cleared.
            val cursor = adapter.cursor
            if (cursor != null) {
                adapter.swapCursor(cursor)
                adapter.cursor = null
            }
        }
        
        updateComposer()
        BusinessLogicReceiver.addUinboxListener(this)
        
        // Runs once per opened thread, because the flag is cleared here and set again only by
        // openThreadFromIntent.
        if (needsMarkAsRead) {
            clearNotification(filterType.ordinal)
            needsMarkAsRead = false
            if (unreadCount > 0) {
                try {
                    UInboxManager.getInstance(appContext).setThreadRead(threadId)
                } catch (e: UiException) {
                    Logger2.errorTagged(TAG, "Failed to mark conversation as read ", e)
                }
            }
        }
        
        // With a scroll target, ScrollToMessageTask runs on the app executor and is recorded in
        // pendingTasks under the executor lock; that task reloads the list itself. Otherwise the
        // list reloads here without scrolling.
        if (scrollTargetMessageId >= 0L) {
            val taskExecutor = EncoreApplication.instance!!.taskExecutor
            val trackedTask = taskExecutor.TrackedRunnable(ScrollToMessageTask())
            synchronized(taskExecutor.lock) {
                val future: Future<*> = taskExecutor.executor.submit(trackedTask)
                taskExecutor.pendingTasks.put(trackedTask, future)
            }
        } else {
            setupDataProvider(filterType.ordinal, 0, false)
        }
        
        // Reapplies the current recipients so the composer and the activity get them again after a
        // stop.
        updateRecipientsArray(recipientsCopy)
        (activity as ConversationSplitListScreen).setRecipientsArray(recipientsCopy)
        host.notifyFragmentReady()
        launchedExternalIntent = false
        
        // While deletions are still being marked, re-registers for the result and shows progress
        // again, since onStop dropped both.
        if (AsyncTaskService.markingDeleted) {
            BusinessLogicReceiver.addListener(this)
            host?.setProgressDialog()
        }
    }

    override fun onStop() {
        Logger2.debugTagged(TAG, "ConversationThreadFragment onStop")
        super.onStop()
        // Sending stays enabled unless an external capture or chooser was just launched.
        MessageComposer.getInstance().setSendEnabled(!launchedExternalIntent)
        
        val adapter = messageAdapter
        if (adapter != null) {
            adapter.trimMediaCache()
            adapter.closeOnReplace = true
        }
        
        // Both removals lock on the receiver class while changing its shared listener lists.
        synchronized(BusinessLogicReceiver::class.java) {
            BusinessLogicReceiver.uinboxListeners.remove(this)
        }
        
        host?.dismissProgressDialog()
        
        synchronized(BusinessLogicReceiver::class.java) {
            BusinessLogicReceiver.listeners.remove(this)
        }
    }

    /**
     * The first subtype group uses the first recipient, which may be the single-space entry. The
     * second group uses the sender unless it starts with Pr:. Any other subtype, or a Pr: sender,
     * gives an empty string.
     */
    val displayRecipient: String?
        get() {
            var recipient: String? = ""
            when (messageSubtype) {
                200, 202, 203, 205, 206, 209 -> recipient = recipientList.elementAt(0)
                201, 204, 207, 208 -> {
                    if (!sender!!.startsWith("Pr:")) {
                        recipient = sender
                    }
                }
            }
            return recipient
        }

    fun checkExternalIntent(showMenuIntent: Intent) {
        val action = showMenuIntent.action
        // An intent with no action clears the flag.
        if (action == null) {
            launchedExternalIntent = false
            return
        }
        launchedExternalIntent = (action == Intent.ACTION_CHOOSER) ||
                (action == "pantech.SKYCamera.action.ATTACH_CONTENTS_CAMCORDER") ||
                (action == MediaStore.ACTION_VIDEO_CAPTURE)
    }

    /**
     * Returns a copy, so changes to the returned array don't reach recipients.
     */
    val recipientsCopy: Array<String> get() = recipients.clone()

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Every activity started from this fragment, including attachment pickers and the contact
        // editor, is granted read access to the intent's URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        super.startActivityForResult(intent, requestCode)
    }

    fun hideReplyBar(noAnimation: Boolean) {
        // Hiding the reply bar also re-enables sending on the composer.
        replyBarVisibility = View.GONE
        MessageComposer.getInstance().setSendEnabled(true)
        activity?.findViewById<View>(R.id.ReplyBar)?.visibility = replyBarVisibility
    }

    fun handleIncomingIntent(intent: Intent) {
        // A widget launch only resets the filter to All.
        if (intent.action != null && intent.action == "action_widget") {
            filterType = ConversationFilterOption.ConversationFilterTypeAll
            return
        }
        
        val isFromNotification = intent.getBooleanExtra("notification_originator", false)
        // Only notification launches that carry a thread id open a thread here. Their extras are
        // copied into a new intent for the app's activity class, with the unread count fixed at 1.
        if (!isFromNotification) {
            filterType = ConversationFilterOption.ConversationFilterTypeAll
        } else {
            val threadId = intent.getLongExtra("thread_id", -1L)
            if (threadId != -1L) {
                MetaswitchSettings.putValue(threadId, "ConvID")
                
                filterType = ConversationFilterOption.ConversationFilterTypeAll
                clearNotification(0)
                
                val messageId = intent.getLongExtra("message_id", -1L)
                val threadIdExtra = intent.getLongExtra("thread_id", -1L)
                val phoneNumber = intent.getStringExtra("phone_number")
                val ftsTerm = intent.getStringExtra("fts_term")
                val senderName = intent.getStringExtra("sender")
                val recipientsArray = intent.getStringArrayExtra("recipients")
                val messageSubtypeVal = intent.getIntExtra("message_subtype", 0)
                val filterTypeVal = intent.getIntExtra("filter_type", 0)
                val contactUserpic = intent.getLongExtra("contact_userpic", -1L)
                
                val externalIntent = Intent(EncoreApplication.appContext, EncoreApplication.instance!!.getActivityClass()).apply {
                    putExtra("phone_number", phoneNumber)
                    putExtra("sender", senderName)
                    putExtra("recipients", recipientsArray)
                    putExtra("message_subtype", messageSubtypeVal)
                    putExtra("filter_type", filterTypeVal)
                    putExtra("contact_userpic", contactUserpic)
                    putExtra("fts_term", ftsTerm)
                    putExtra("message_id", messageId)
                    putExtra("thread_id", threadIdExtra)
                    putExtra("notification_originator", intent.getBooleanExtra("notification_originator", false))
                    putExtra("unread_messages_count", 1)
                }
                openThreadFromIntent(externalIntent, true)
            } else {
                val filterTypeVal = intent.getIntExtra("filter_type", 0)
                // filter_type must be a valid ordinal of ConversationFilterOption, otherwise the
                // lookup throws.
                filterType = ConversationFilterOption.values()[filterTypeVal]
                clearNotification(filterType.ordinal)
            }
        }
    }

    fun openThreadFromIntent(i: Intent?, closeKeyboard: Boolean) {
        Logger2.info(TAG, "com.att.ui.screen.ConversationSplitListScreen.openScreen closeKeyboard=$closeKeyboard")
        // Copies the extras into a Bundle with defaults. thread_id defaults to 1 here, so an
        // intent without it opens thread 1 and puts the activity in new-message mode.
        val data = if (i != null) {
            Bundle().apply {
                putLong("thread_id", i.getLongExtra("thread_id", 1L))
                putLong("message_id", i.getLongExtra("message_id", -1L))
                putBoolean("is_reply_bar_visible", i.getBooleanExtra("is_reply_bar_visible", true))
                putBoolean("fts_active", i.getBooleanExtra("fts_active", false))
                putString("fts_term", i.getStringExtra("fts_term"))
                putString("sender", i.getStringExtra("sender"))
                putStringArray("recipients", i.getStringArrayExtra("recipients"))
                putInt("message_subtype", i.getIntExtra("message_subtype", 0))
                putInt("filter_type", i.getIntExtra("filter_type", 0))
                putBoolean("notification_originator", i.getBooleanExtra("notification_originator", false))
                putInt("unread_messages_count", i.getIntExtra("unread_messages_count", 1))
                putLong("contact_userpic", i.getLongExtra("contact_userpic", -1L))
            }
        } else null
        
        Logger2.info("white", "com.att.ui.screen.ConversationThreadFragmentHC.initThreadFragmentData(Bundle)")
        
        // The reply bar is shown when the flag is set (default true). With no intent, or a false
        // flag, it is hidden and sending is re-enabled.
        if (data?.getBoolean("is_reply_bar_visible") == true) {
            replyBarVisibility = View.VISIBLE
            activity?.findViewById<View>(R.id.ReplyBar)?.visibility = replyBarVisibility
        } else {
            hideReplyBar(closeKeyboard)
        }
        
        // No intent means new-message mode and an empty Bundle, so both threadId and
        // scrollTargetMessageId become -1.
        newMessageMode = data == null
        val extras = data ?: Bundle()
        
        val oldThreadId = threadId
        threadId = extras.getLong("thread_id", -1L)
        scrollTargetMessageId = extras.getLong("message_id", -1L)
        
        // A thread change keeps the left thread's draft, resets the composer, loads its draft and
        // allows sending again.
        val differentThread = threadId != oldThreadId
        if (differentThread) {
            // saveMessage runs while composer.threadId still names the old thread; that field is
            // reassigned further down.
            MessageComposer.getInstance().saveMessage()
            MessageComposer.getInstance().setSendEnabled(true)
        }
        
        searchTerm = extras.getString("fts_term")
        
        // Moving into or out of thread 1 switches the activity's new-message mode. Leaving thread
        // 1 with a search term keeps that mode.
        if (differentThread && activity != null) {
            if (oldThreadId == 1L && threadId != 1L) {
                if (searchTerm == null) {
                    (activity as ConversationSplitListScreen).exitNewMessageMode(false)
                }
            } else if (threadId == 1L) {
                (activity as ConversationSplitListScreen).enterNewMessageMode()
            }
        }
        
        // For example, a one-letter term is dropped and searchActive becomes false, while a
        // two-letter term is kept.
        if (searchTerm != null && searchTerm!!.length < 2) {
            searchTerm = null
        }
        
        searchActive = (searchTerm != null)
        val oldSender = sender
        sender = extras.getString("sender")
        
        var senderChanged = false
        // A first sender, when the old one was null, does not count as a change.
        if (oldSender != null && oldSender != sender) {
            Logger2.verbose(TAG, "Sender has been changed from $oldSender to $sender")
            senderChanged = true
        }
        
        // Recipients are reloaded only on a thread change or a sender change.
        if (differentThread || senderChanged) {
            setRecipients(extras.getStringArray("recipients"))
        }
        
        allMessagesDeleted = false
        lastMessageDeleted = false
        messageSubtype = extras.getInt("message_subtype", 0)
        
        // Notification launches clear the notification of the filter given in the extras.
        if (extras.getBoolean("notification_originator", false)) {
            clearNotification(extras.getInt("filter_type", 0))
        }
        
        unreadCount = extras.getInt("unread_messages_count", 1)
        threadRowId = extras.getLong("contact_userpic", -1L).toInt().toLong()
        
        if (differentThread) {
            val composer = MessageComposer.getInstance()
            val threadIdCopy = threadId
            val weakThis = ConversationFragmentRef(this)
            
            // The composer is switched to the new thread and reset with input enabled before its
            // draft loads.
            composer.threadId = threadIdCopy
            composer.resetState()
            composer.setInputEnabled(true)
            
            val editText = composer.editText
            // Hides the size alert when the current text is at most 2048 characters, that is,
            // length minus 1 is below 2048.
            if (editText != null && editText.text.length - 1 < 2048) {
                composer.setSizeAlertVisible(false)
            }
            
            // The draft load goes through AsyncExecutor with the composer, the thread id captured
            // above and a ConversationFragmentRef to this fragment.
            AsyncExecutor.execute(ComposerLoadTask(composer, threadIdCopy, weakThis))
        }
        
        // A new MessageListManager is made on every call, even for the same thread, and becomes
        // the adapter's mapper. The adapter's parked cursor is dropped.
        val model = MessageListManager(requireActivity(), threadId)
        messageModel = model
        val adapter = messageAdapter!!
        adapter.messageMapper = model
        adapter.closeOnReplace = false
        adapter.cursor = null
        needsMarkAsRead = true
        
        // For example, threadId -1 (no intent) or 0 shows the empty view.
        if (0L >= threadId) {
            conversationList.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            conversationList.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
        
        if (differentThread) {
            MessageComposer.getInstance().skipRefresh = false
        }
        
        val originatedByUser = extras.getBoolean("notification_originator", false)
        // This value is only logged; the load below scrolls on differentThread instead.
        val shouldScrollToBottom = (oldThreadId != threadId || searchActive || scrolledByUser) && !skipSearch
        
        Logger2.verbose(TAG, "scrolling thread $threadId to bottom = $shouldScrollToBottom")
        
        // Notification launches defer the load to a global layout listener. Other launches load
        // now and scroll only for a new thread.
        if (originatedByUser) {
            conversationList.viewTreeObserver.addOnGlobalLayoutListener(InitGlobalLayoutListener(this))
        } else {
            setupDataProvider(filterType.ordinal, 0, differentThread)
        }
        
        // The messages list is hidden in new-message mode and shown otherwise.
        activity?.let {
            if (i == null) {
                it.findViewById<View>(R.id.messagesList)!!.visibility = View.GONE
            } else {
                it.findViewById<View>(R.id.messagesList)!!.visibility = View.VISIBLE
            }
        }
    }

    fun openThread(newThreadId: Long, reloadThread: Boolean) {
        // Skips a repeated open of the same thread unless FTS is active or a reload is asked for.
        // Because lastOpenedThreadId starts at -1, the first open goes through.
        if (lastOpenedThreadId == newThreadId && !host.isFTSActive && !reloadThread) return
        
        // With a filter type set, the thread id is added once to the persisted mark-as-read list.
        if (MetaswitchSettings.isFilterTypeSet) {
            val markAsReadList = MetaswitchSettings.getMarkAsReadList()
            if (!markAsReadList.contains(newThreadId)) {
                markAsReadList.add(newThreadId)
                MetaswitchSettings.saveMarkAsReadList(markAsReadList)
            }
        }
        
        lastOpenedThreadId = newThreadId
        Logger2.verbose(TAG, "openThread threadid=$newThreadId")
        
        // The keyboard is closed for any id of 0 or more.
        val shouldCloseKeyboard = newThreadId >= 0L
        val adapter = messageAdapter
        // Setting BubbleSpans.initialValue back to 1 forces a full rebind of the rows whenever it
        // held another value.
        if (1 != BubbleSpans.initialValue) {
            BubbleSpans.initialValue = 1
            adapter!!.notifyDataSetChanged()
        }
        
        viewModel.openThread(newThreadId, shouldCloseKeyboard)
    }

    fun clearThreadCaches() {
        // Drops the summary and state caches for the current thread only.
        val threadIds = ArrayList<Long>().apply { add(threadId) }
        
        for (thread in threadIds) {
            ContactUtils.summaryCache.remove(thread)
            ContactUtils.stateCache.remove(thread)
        }
        
        val contactsManager = ContactsManager.instance
        if (threadRowId >= 0) {
            // Drops both the cached photo and the cached contact of this id.
            contactsManager.clearContactIdCache(threadRowId)
        }
        
        // An empty default number is filled from displayRecipient; it drives the contact lookup
        // below.
        if (TextUtils.isEmpty(defaultPhoneNumber)) {
            defaultPhoneNumber = displayRecipient
        }
        
        // Display-cache entries for each message in the thread are removed on a separate thread. A
        // failed id query is logged and leaves those entries in place.
        Thread {
            var messageIdsArray: LongArray? = null
            try {
                messageIdsArray = MessageStore.instance.getMessageIdsByThreadId(threadId)
            } catch (e: UiException) {
                Logger2.errorTagged(TAG, e)
            }
            
            if (messageIdsArray != null) {
                val messageIds = messageIdsArray.toList().toMutableList()
                messageIds.forEach { messageId -> ContactUtils.displayCache.remove(messageId) }
            }
        }.start()
        
        // threadRowId becomes the contact id for defaultPhoneNumber, or -1 when there is no such
        // contact, so the next call evicts that contact's cache.
        ContactsManager.instance.getContact(appContext, defaultPhoneNumber)?.let {
            threadRowId = it.contactId
        } ?: run { threadRowId = -1 }
        
        host.setTitle(false)
    }

    fun updateRecipientsArray(recipientsArray: Array<String>?) {
        // Stores a new copy, so later changes to the caller's array don't affect recipients.
        recipients = recipientsArray?.clone() ?: emptyArray()
        
        val recipientsPhones = ContactUtils.buildRecipientList(recipients, sender)
        // The composer's recipient is the first entry of buildRecipientList, or null when that
        // list is empty.
        val phone = if (recipientsPhones.isNotEmpty()) recipientsPhones[0] else null
        
        Logger2.verbose(TAG, "setRecipientsArray recipientsPhones = $phone")
        MessageComposer.getInstance().setRecipient(phone)
    }

    /**
     * Reloads the thread, either as a search or as a fresh batch load from offset 0. Without an
     * adapter, or before the first thread has opened and made its model, it returns before
     * touching any state.
     */
    fun setupDataProvider(filterType: Int, numOfNewMessages: Int, shouldScrollToBottom: Boolean) {
        Logger2.verbose(TAG, "setupDataProvider: filterType: $filterType shouldScrollToBottom = $shouldScrollToBottom numOfNewMessages = $numOfNewMessages messageAdapter = $messageAdapter")
        if (messageAdapter == null || messageModel == null) return
        
        val searchText = searchTerm
        // The search branch needs FTS on the host, a term of two or more characters and skipSearch
        // false. It shows the gauge and hands a ThreadDataProvider to the view model.
        if (host.isFTSActive && searchText != null && searchText.length >= 2 && !skipSearch) {
            Logger2.verbose(TAG, "setupDataProvider: if: ")
            
            if (::conversationList.isInitialized) {
                conversationList.removeOnScrollListener(ScrollLoadListener())
            }
            val dataProvider = ThreadDataProvider(messageModel!!)
            loadingBar.visibility = View.VISIBLE
            startLoadingAnimation()
            viewModel.search(dataProvider, searchText, threadId)
        } else {
            Logger2.verbose(TAG, "setupDataProvider: else: ")
            Logger2.verbose(TAG, "queryThreadFragment: filterType=$filterType shouldScrollToBottom = $shouldScrollToBottom numOfNewMessages = $numOfNewMessages")
            
            // A fresh load restarts from offset 0 and cancels any batch job still running before
            // it starts the new one.
            batchOffset = 0
            
            if (fetchMessageBatchJob?.isActive == true) {
                Logger2.verbose(TAG, "queryThreadFragment: fetchMessageBatchJob.cancel ")
                fetchMessageBatchJob?.cancel(null)
            }
            
            if (shouldScrollToBottom && !host.isFTSActive) {
                Logger2.verbose(TAG, "queryThreadFragment: hideSoftKeyboard ")
            }
            
            if (::conversationList.isInitialized) {
                conversationList.removeOnScrollListener(ScrollLoadListener())
            }
            // Clears the shared flag, so ScrollLoadListener won't load a next batch until the flag
            // is true again.
            shouldLoadNextBatch = false
            loadingBar.visibility = View.VISIBLE
            startLoadingAnimation()
            
            // Passes the current row count and false in the slot that loadNextMessageBatch fills
            // from shouldLoadNextBatch. The adapter is then notified on the UI thread.
            fetchMessageBatchJob = viewModel.launchMessageLoad(
                filterType, threadId, messageModel!!, messageAdapter!!.itemCount, false, shouldScrollToBottom, numOfNewMessages
            )
            activity!!.runOnUiThread(NotifyDataSetChangedRunnable(this))
        }
        // Every reload, in either branch, consumes the scroll target.
        scrollTargetMessageId = -1L
    }

    fun updateComposer() {
        // Single-pane mode shows the reply bar. Dual-pane mode hides it and re-enables sending.
        if (!dualPaneMode) {
            replyBarVisibility = View.VISIBLE
            activity?.findViewById<View>(R.id.ReplyBar)?.visibility = replyBarVisibility
        } else {
            hideReplyBar(true)
        }
        
        val sizeAlert = rootView.findViewById<TextView>(R.id.sizeLimitAlert)
        val insertTextButton = rootView.findViewById<ComposerEditText>(R.id.insertTextButton)!!
        
        // Every text change scrolls the list to position 0, the bottom of the reversed list, on
        // the UI thread.
        insertTextButton.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                activity!!.runOnUiThread(Runnable {
                    if (this@ConversationThreadFragment::conversationList.isInitialized) {
                        conversationList.scrollToPosition(0)
                    }
                })
            }
            
            override fun afterTextChanged(p0: Editable?) {}
        })
        
        insertTextButton.setKeyBoardInputCallbackListener(ComposerKeyboardInputCallback())
        
        val sendButton = rootView.findViewById<View>(R.id.sendButton)
        val composerView = rootView.findViewById<View>(R.id.composer_view)
        val insertEmoticons = rootView.findViewById<View>(R.id.insertEmoticons)
        val insertAttachment = rootView.findViewById<View>(R.id.insertAttachment)
        val nonFocusingScrollView = rootView.findViewById<NonFocusingScrollView>(R.id.scroll_view)
        
        // The composer text and its hint use the same typeface from FontBindingAdapter.
        insertTextButton.typeface = FontBindingAdapter.loadTypeface(19)
        val res = insertTextButton.resources
        val spannableString = SpannableStringBuilder()
        spannableString.append(res.getString(R.string.sms_composer_hint_text))
        
        // The hint color follows the theme attribute for the current day/night mode
        val hintColorSpan: ForegroundColorSpan
        if ((requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            val context = requireContext()
            val value = TypedValue()
            context.theme.applyStyle(context.applicationInfo.theme, false)
            context.theme.resolveAttribute(R.attr.att_text_tertiary, value, true)
            hintColorSpan = ForegroundColorSpan(value.data)
        } else {
            val context = requireContext()
            val value = TypedValue()
            context.theme.applyStyle(context.applicationInfo.theme, false)
            context.theme.resolveAttribute(R.attr.att_text_primary, value, true)
            hintColorSpan = ForegroundColorSpan(value.data)
        }
        // The color span covers the whole hint. A second builder copies it and adds a typeface
        // span over the same range.
        spannableString.setSpan(
            hintColorSpan,
            0,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        var textTypeface = FontBindingAdapter.loadTypeface(19)
        if (textTypeface == null) {
            textTypeface = FontBindingAdapter.loadTypeface(19)
        }
        
        val textSpannableString = SpannableStringBuilder(spannableString)
        textSpannableString.setSpan(
            StyledTypefaceSpan("self", textTypeface),
            0,
            textSpannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        insertTextButton.hint = textSpannableString
        // Refreshes the default number before the views are bound to the shared composer.
        defaultPhoneNumber = displayRecipient
        
        MessageComposer.getInstance().bindViews(activity, insertTextButton, nonFocusingScrollView, sendButton, sizeAlert, insertEmoticons, insertAttachment, composerView)
    }

    fun startLoadingAnimation() {
        Logger2.verbose(TAG, "startGauge:")
        // The gauge drawable must be an AnimationDrawable or the cast throws. An animation that is
        // already running isn't restarted.
        val loadingAnimation = loadingGauge.drawable as AnimationDrawable
        if (!loadingAnimation.isRunning) {
            loadingAnimation.start()
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        // Message 1 only logs the adapter, the item id at arg1 and the offset in arg2, and is
        // reported as handled. Any other message returns false.
        if (msg.what == 1) {
            val adapter = conversationList.adapter as ThreadViewAdapter?
            Logger2.verbose(TAG, "list vew adapter=$adapter")
            if (adapter != null) {
                Logger2.verbose(TAG, "item id = ${adapter.getItemId(msg.arg1)}")
            }
            Logger2.info(TAG, "handleMessage -> Scroll to position: ${msg.arg1} offset: ${msg.arg2}")
            return true
        }
        return false
    }

    override fun onIntentReceived(intent: Intent?) {
        Logger2.info(TAG, "com.att.ui.screen.ConversationThreadFragmentHC.uinboxUpdated(boolean)")
        // Reloads when the refresh bundle lists this thread or lists no threads. A null intent, or
        // one without the bundle, does nothing.
        intent?.getParcelableExtra<Bundle>("threadsIdToRefresh")?.let { bundle ->
            val threadsId = bundle.getParcelable<AppUtils.LongListParcelable>("threadsIdToRefresh")!!.values
            if (threadsId != null && threadsId.isNotEmpty()) {
                for (threadIdValue in threadsId) {
                    if (threadIdValue == threadId) {
                        Logger2.info(TAG, "refreshData")
                        setupDataProvider(filterType.ordinal, 0, false)
                        return
                    }
                }
            } else {
                Logger2.info(TAG, "refreshData")
                setupDataProvider(filterType.ordinal, 0, false)
            }
        }
    }

    override fun onMessageRead(messageId: Long, messageCreatedLocally: Boolean) {
        Logger2.info(TAG, "newMessageReceived - Send read status - READ for message ID$messageId")
        // Nothing is reported while there is no UInboxManager instance.
        if (UInboxManager.getInstance(appContext) == null) {
            return
        }
        viewModel.notifyNewMessageReceived(messageId)
    }

    override fun onMessageDeleted(messageId: Long) {
        val newThreadId = MessageStore.instance.messagesTable.getThreadIdForMessage(messageId)
        // Reloads with scrolling only when the deleted message belonged to this thread.
        if (newThreadId == threadId) {
            setupDataProvider(filterType.ordinal, 0, true)
        }
    }

    override fun onConnectionChanged(isConnected: Boolean) {
        // skipSearch follows the connection flag directly.
        skipSearch = isConnected
    }

    override fun onSyncStarted() {
    }

    override fun onRefresh() {
        try {
            activity?.let {
                // allMessagesDeleted picks the whole-thread path; otherwise the activity updates
                // its fragments with lastMessageDeleted. Dual-pane mode then confirms through
                // selectionCallback.
                if (allMessagesDeleted) {
                    (it as ConversationSplitListScreen).lastMessageOnThreadWasDelete()
                } else {
                    (it as ConversationSplitListScreen).updateFragments(lastMessageDeleted, true)
                }
                host?.dismissProgressDialog()
                if (dualPaneMode) {
                    selectionCallback!!.onConfirm()
                }
            }
            // Only lastMessageDeleted is reset here. An exception above is logged and skips the
            // reset.
            lastMessageDeleted = false
        } catch (e: Exception) {
            Logger2.errorTagged(TAG, "Exception thrown during buisnessLogicReceiver$e")
        }
    }

    override fun onThreadOpened(threadId: Long) {
    }

    var attachmentCallback: SelectionListener = object : SelectionListener {
        override fun onSelectionChanged(callbackId: Int) {
            // The selection id is both the request type for MessageComposer and the request code,
            // so the result comes back to onActivityResult under that id.
            val reqIntent = MessageComposer.createIntentForRequest(activity, callbackId)
            if (reqIntent != null) {
                checkExternalIntent(reqIntent)
                startActivityForResult(reqIntent, callbackId)
            }
        }
    }

    // The thread view as ConversationSplitListScreen drives it (edit and multi-select modes,
    // filter, recipients, reply bar).
    var isEditMode: Boolean = false
    /**
     * Multi-select mode is what enterThreadMultiSelectState and exitThreadMultiSelectState toggle
     * around an adapter rebind.
     */
    var isMultiSelectMode: Boolean = false
    var multiSelectListener: IThreadMultiSelectListener? = null

    fun onNewIntent(intent: Intent) = handleIncomingIntent(intent)

    /**
     * Sets the field first, because onFilterChanged reads only its argument.
     */
    fun applyFilter(filterOption: ConversationFilterOption) {
        filterType = filterOption
        onFilterChanged(filterOption)
    }

    fun fragmentWillPause(intent: Intent) = checkExternalIntent(intent)

    fun refreshContact() = clearThreadCaches()

    fun setRecipientsArray(recipientsArray: Array<String>?) = setRecipients(recipientsArray)

    fun getRecipientsArray(): Array<String> = recipientsCopy

    fun getRecipients(): Vector<String> = recipientList

    fun getConversationId(): Long = threadId

    /**
     * Returns -1 when there is no adapter.
     */
    fun getListCount(): Int = messageAdapter?.itemCount ?: -1

    fun showReplyBar() {
        replyBarVisibility = View.VISIBLE
        activity?.findViewById<View>(R.id.ReplyBar)?.visibility = replyBarVisibility
    }

    /**
     * Returns whether a popup was open (and is now dismissed).
     */
    fun dismissPopupWindows(): Boolean = hasVisibleOverlay

    fun activateEditMode() {
        // Edit mode hides the reply bar, which also re-enables sending.
        hideReplyBar(true)
        isEditMode = true
    }

    fun deactivateEditMode() {
        // The reply bar comes back unless the only recipient's sender has the "Pr:" prefix.
        if (sender != null && !(recipientList.size == 1 && sender!!.startsWith("Pr:"))) {
            showReplyBar()
        }
        isEditMode = false
    }

    fun enterThreadMultiSelectState() {
        isMultiSelectMode = true
        hideReplyBar(true)
        // Rows are rebound so that they reflect multi-select mode.
        messageAdapter?.notifyDataSetChanged()
    }

    fun exitThreadMultiSelectState() {
        isMultiSelectMode = false
        showReplyBar()
        // Clears the adapter's pending ids before the rebind.
        messageAdapter?.pendingIds?.clear()
        messageAdapter?.notifyDataSetChanged()
    }

    fun addListenersToBuisnessLogicReceiver() {
        BusinessLogicReceiver.addUinboxListener(this)
    }

    fun deleteMessages(messageIds: ArrayList<Long>) = onMessagesDeleted(messageIds)

    /**
     * The composer's attachment choice, in the form the split screen hands to the composer.
     */
    fun getAttachmentSelector(): OnItemSelectionListener =
        OnItemSelectionListener { id -> attachmentCallback.onSelectionChanged(id.toInt()) }

    /**
     * Set to 0 by each fresh load in setupDataProvider. ScrollLoadListener loads more only while
     * it is non-zero.
     */
    @JvmField
    var batchOffset: Int = 0
    /**
     * Last id passed through the check in openThread.
     */
    var lastOpenedThreadId: Long = -1L
    companion object {
        private const val TAG = "ConversationThreadFragment"

        /**
         * Shared by every instance through the companion. setupDataProvider and
         * loadNextMessageBatch clear it, and ScrollLoadListener needs it true to load more.
         */
        @JvmField
        var shouldLoadNextBatch = true

        @JvmStatic
        fun loadNextMessageBatch(target: ConversationThreadFragment) {
            Logger2.debugTagged(TAG, "loadNextMessageBatch: ${target.threadId}")
            if (target::conversationList.isInitialized) {
                target.conversationList.removeOnScrollListener(target.ScrollLoadListener())
            }
            val tempLoadNextBatch = shouldLoadNextBatch
            shouldLoadNextBatch = false
            target.loadingBar.visibility = View.VISIBLE
            target.startLoadingAnimation()
            Logger2.debugTagged(TAG, "loadNextMessageBatch: ${target.threadId} shouldLoadNextBatch = $tempLoadNextBatch")
            target.fetchMessageBatchJob =
                target.viewModel.launchMessageLoad(
                    target.filterType.ordinal, target.threadId, target.messageModel!!, target.messageAdapter!!.itemCount,
                    tempLoadNextBatch, false, 0
                )
        }

        @JvmStatic
        fun readVCardFromContact(contactLookupUri: Uri?): String? {
            var vcardsDirectory: String? = null
            // Without both the contacts-read and storage-write permissions, it returns null
            // without querying.
            if (PermissionUtils.hasPermission(Manifest.permission.READ_CONTACTS) &&
                PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                val cr = EncoreApplication.appContext!!.contentResolver
                val cursor = cr.query(contactLookupUri!!, null, null, null, null)
                // Each cursor row is written to its own file, and the returned path is the last
                // one written.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // The row's lookup key addresses that contact's vCard under
                        // CONTENT_VCARD_URI.
                        val contactLookup = cursor.getString(cursor.getColumnIndex("lookup"))
                        val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contactLookup)
                        val buffer = StringBuffer()
                        var fis: FileReader? = null
                        var isr: BufferedReader? = null
                        var fileOutputStream: FileOutputStream? = null
                        try {
                            val fd = EncoreApplication.appContext!!.contentResolver.openAssetFileDescriptor(uri, "r")
                            fis = FileReader(fd!!.fileDescriptor)
                            isr = BufferedReader(fis)
                            var line: String? = isr.readLine()
                            while (line != null) {
                                buffer.append(line + "\n")
                                line = isr.readLine()
                            }
                            val vcardInfo = buffer.toString()
                            // The file is named after the contact name read from the vCard text.
                            val fileName = AppUtils.getContactNameFromVCard(vcardInfo)
                            val vcardFile = File(FileUtils.getVcardVcalDirectory(), "$fileName.vcf")
                            val vcardsBase = File(FileUtils.getVcardVcalDirectory(), ".").canonicalFile
                            // The name must resolve directly inside the vCard directory. For
                            // example, a name containing ../ points elsewhere, so it throws and
                            // the export ends with null.
                            if (vcardFile.canonicalFile.parentFile != vcardsBase) {
                                throw IOException("vCard file name does not resolve inside the vCard directory")
                            }
                            vcardsDirectory = vcardFile.toString()
                            fileOutputStream = FileOutputStream(vcardsDirectory)
                            fileOutputStream.write(vcardInfo.toByteArray())
                            Logger2.debugTagged(TAG, vcardInfo)
                        } catch (e: Exception) {
                            Logger2.errorTagged(TAG, e)
                            // A failed contact aborts the whole export
                            vcardsDirectory = null
                            break
                        } finally {
                            // Runs for every row, including a failing one, before break leaves the
                            // loop.
                            closeAll(fis, isr, fileOutputStream)
                        }
                    } while (cursor.moveToNext())
                }
                // The cursor is closed whether the loop finished or broke.
                cursor?.close()
            }
            return vcardsDirectory
        }

        /**
         * Closes each item even if an earlier close fails, skipping nulls and logging
         * IOExceptions.
         */
        private fun closeAll(vararg closeables: Closeable?) {
            for (closeable in closeables) {
                try {
                    closeable?.close()
                } catch (e: IOException) {
                    Logger2.errorTagged(TAG, e)
                }
            }
        }
    }

    /**
     * Implements both list scroll interfaces; RecyclerView scrolls reach onScroll through
     * onScrolled.
     */
    inner class ScrollLoadListener : RecyclerView.OnScrollListener(), android.widget.AbsListView.OnScrollListener {
        override fun onScroll(view: android.widget.AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // Loads more once the top visible row is within the top quarter of rows. For example,
            // 40 rows give a threshold of 10, so index 10 qualifies and 11 doesn't.
            val thresholdLine = totalItemCount * 0.25
            if (firstVisibleItem <= thresholdLine && batchOffset != 0 && totalItemCount != 0) {
                val joinable = fetchMessageBatchJob
                // Needs a job that has finished: when no job exists yet nothing loads, and the
                // shared flag must be true.
                if (joinable != null && !joinable.isActive && shouldLoadNextBatch) {
                    Logger2.verbose(TAG, "FetchMessageBatchTask - OnScroll, loadNextBatch")
                    loadNextMessageBatch(this@ConversationThreadFragment)
                }
            }
        }
        
        override fun onScrollStateChanged(view: android.widget.AbsListView?, scrollState: Int) {}
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}

        /**
         * The list is laid out in reverse (row 0, the newest message, at the bottom), so the row
         * at the top is the last visible one; its index counted from the top is handed to onScroll.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
                return
            }
            val total = layoutManager.itemCount
            // For example, 50 rows with positions 2 to 11 visible pass index 38 and count 10. The
            // 12.5 threshold is reached only once the last visible position is 37 or more.
            onScroll(null, total - 1 - last, last - first + 1, total)
        }
    }

    inner class ScrollToMessageTask : Runnable {
        /**
         * Runs on the app executor and finds the target's row index with its own query. It then
         * reloads the list on the main handler and records the target in pendingScrollStates.
         */
        override fun run() {
            val targetId = scrollTargetMessageId
            // values()[ordinal].ordinal is just the ordinal. Ordinal 1 selects the unread-only
            // filter, and any other value the full thread.
            val filterTypeInt = ConversationFilterOption.values()[filterType.ordinal].ordinal
            val filter: Int
            
            if (filterTypeInt != 1) {
                filter = ThreadFilterTable.THREAD_FILTER_ALL
            } else {
                filter = ThreadFilterTable.THREAD_FILTER_ONLY_UNREAD
            }
            
            var position = -1
            val messageModel = this@ConversationThreadFragment.messageModel!!
            
            // The query returns only ids, in the model's sort order, using either the base
            // selection or the selection for the chosen filter.
            val cursor = if (filter == ThreadFilterTable.THREAD_FILTER_ALL) {
                messageModel.contentResolver.query(
                    MessagesContentProvider.CONTENT_URI,
                    MessageListManager.ID_COLUMNS,
                    messageModel.baseSelection, null, messageModel.sortOrder
                )
            } else {
                val selection = messageModel.buildFilterSelection(filter)
                messageModel.contentResolver.query(
                    MessagesContentProvider.CONTENT_URI,
                    MessageListManager.ID_COLUMNS,
                    selection, null, messageModel.sortOrder
                )
            }
            
            // position counts the rows before the match; for example, a target in the third row
            // gives 2. If the id is never found, it ends at the row count. It stays -1 only when
            // the query returns null.
            cursor?.use { c ->
                position = 0
                val idIndex = c.getColumnIndex("_id")
                while (c.moveToNext() && c.getInt(idIndex).toLong() != targetId) {
                    position++
                }
            }
            
            val finalPosition = position
            EncoreApplication.instance!!.taskExecutor.mainHandler.post(Runnable {
                // The target is read again on the main thread, so a reload that ran in between,
                // which resets it to -1, turns this into a plain reload.
                if (scrollTargetMessageId >= 0 && finalPosition >= 0) {
                    val targetMsgId = scrollTargetMessageId
                    // setupDataProvider clears scrollTargetMessageId, which is why the id was
                    // copied first.
                    setupDataProvider(filterType.ordinal, 0, true)
                    if (pendingScrollStates == null) {
                        pendingScrollStates = HashMap<Long, NoOp>().apply {
                            put(targetMsgId, NoOp())
                        }
                    } else if (pendingScrollStates!!.get(targetMsgId) == null) {
                        pendingScrollStates!![targetMsgId] = NoOp()
                    }
                } else {
                    setupDataProvider(filterType.ordinal, 0, false)
                }
                // The target is cleared in both cases, then the list takes focus if its view
                // exists.
                scrollTargetMessageId = -1L
                if (this@ConversationThreadFragment::conversationList.isInitialized) {
                    conversationList.requestFocus()
                }
            })
        }
    }
}
