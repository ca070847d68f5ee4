/*
 * Binds one message to a chat-bubble row of a RecyclerView and builds the long-press popup menus
 * for it. The constructor looks up the row's views once. bindMessageText then styles the text,
 * swaps its URL spans and installs listeners. TouchPositionListener records each touch in the
 * holder's shared coordinate fields, and the long-click listeners read those fields to find the
 * span under the finger and open BubblePopupMenu at the screen point, so the touch listener must
 * be in place before a long click can work. The companion holds state shared by every holder:
 * round-robin caches of reusable views, LRU caches, and lazily loaded labels and font size. The
 * AsyncTask loaders fill the LRU caches in the background and write results to views through weak
 * references.
 */
package com.att.ui.bubbles

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.att.android.tablet.attmessages.R
import com.att.ui.bubbles.menuitems.MenuArrayAdapter
import com.att.ui.bubbles.menuitems.SaveAttachmentsBubbleMenuItem
import com.att.ui.bubbles.menuitems.SendEmailBubbleMenuItem
import com.att.ui.bubbles.menuitems.SendMessageBubbleMenuItem
import com.att.ui.bubbles.menuitems.PlayViewBubbleMenuItem
import com.att.ui.bubbles.menuitems.ResendBubbleMenuItem
import com.att.ui.bubbles.menuitems.RetrieveBubbleMenuItem
import com.att.ui.bubbles.menuitems.DeleteMenuItem
import com.att.ui.bubbles.menuitems.EditMenuItem
import com.att.ui.bubbles.menuitems.ForwardMenuItem
import com.att.ui.bubbles.menuitems.CopyTextMenuItem
import com.att.ui.bubbles.menuitems.AddContactMenuItem
import com.att.ui.bubbles.menuitems.MenuItemSelectListener
import com.att.ui.data.Attachment
import com.att.ui.media.AttachmentSpan
import com.att.uinbox.db.Message2
import com.att.encore.EncoreApplication
import com.att.logger.Logger2
import com.att.messages.models.UInboxManager
import com.att.messages.models.MessageCursorMapper
import com.att.ui.UiException
import com.att.encore.Accessibility.AccessibilityUtils
import com.att.utils.AppUtils
import com.att.utils.ContactUtils
import com.att.ui.utils.TimeDateUtils
import com.att.utils.FontBindingAdapter
import com.att.utils.SmileyUtils
import com.att.utils.SpansUtils

import java.lang.ref.WeakReference
import java.net.URL
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedList

/**
 * Record holder for SMS message. Holds references to the UI view elements, and encapsulates the
 * logic for binding a message to the UI.
 */
class SmsBubbleViewHolder(v: View, context: Context) : RecyclerView.ViewHolder(v) {
    /**
     * Every lateinit view below is assigned in init with !!, so a layout that lacks one of these
     * ids makes the constructor throw a NullPointerException.
     */
    lateinit var balloonText: TextView
    lateinit var senderAvatar: ImageView
    lateinit var defaultAvatar: ImageView
    lateinit var usernameText: TextView
    lateinit var phoneTypeText: TextView
    lateinit var timestampText: TextView
    lateinit var bubbleLayout: LinearLayout
    lateinit var vcardVcalText: TextView
    lateinit var attachmentsContainer: ViewGroup
    lateinit var statusIcon: ImageView
    lateinit var statusIconArea: View
    lateinit var errorTypeText: TextView
    lateinit var messageIdText: TextView
    lateinit var multiSelectCheckBox: CheckBox
    /**
     * Set by bindMessageText to the last bound text view; the text long-press menu forwards this
     * view when the message has no attachment text.
     */
    @JvmField
    var messageText: TextView? = null
    /**
     * Nothing in this class assigns it; whatever value it holds when a menu is built is handed to
     * the Forward, Delete and Send menu items.
     */
    @JvmField
    var actionCallback: BubbleSpans.BubbleActions? = null
    /**
     * Set true by both long-click listeners; TouchPositionListener consumes the next ACTION_UP
     * while it is true and clears it on ACTION_DOWN.
     */
    @JvmField
    var longPressActive = false
    lateinit var context: Context
    /**
     * View-local position of the latest touch. MessageLongClickListener rewrites touchX and touchY
     * in place into text-layout coordinates, so they stay in view space only until a long press
     * handles them.
     */
    @JvmField
    var touchX = 0
    @JvmField
    var touchY = 0
    /**
     * Screen position of the latest touch, used as the anchor point for every popup menu.
     */
    @JvmField
    var rawTouchX = 0
    @JvmField
    var rawTouchY = 0
    /**
     * Rebuilt from the message's attachments on each text long press; while it is empty, Forward
     * uses messageText instead.
     */
    @JvmField
    var attachmentText = SpannableStringBuilder()
    @JvmField
    var attachmentUris = ArrayList<Uri>()

    /**
     * Runs once per holder, so binding a new message reuses these references without searching the
     * view tree again.
     */
    init {
        this.context = context
        balloonText = v.findViewById(R.id.balloonText)!!
        senderAvatar = v.findViewById(R.id.sender_row_avatar)!!
        defaultAvatar = v.findViewById(R.id.contact_avatar_default)!!
        usernameText = v.findViewById(R.id.conversationUsername)!!
        phoneTypeText = v.findViewById(R.id.conversationPhoneType)!!
        timestampText = v.findViewById(R.id.messageTimestamp)!!
        val zoomHint = v.findViewById<ImageView>(R.id.conversationZoomHint)
        bubbleLayout = v.findViewById(R.id.conversationBubble)!!
        val topLayout = v.findViewById<ViewGroup>(R.id.topLayout)
        vcardVcalText = v.findViewById(R.id.vcardvcal)!!
        val msgContents = v.findViewById<ViewGroup>(R.id.msgContents)
        attachmentsContainer = v.findViewById(R.id.attachments_content_view)!!
        statusIcon = v.findViewById(R.id.bubble_status_icon)!!
        statusIconArea = v.findViewById(R.id.bubble_status_icon_area)!!
        errorTypeText = v.findViewById(R.id.conversationErrorType)!!
        multiSelectCheckBox = v.findViewById(R.id.MultiSelectCheckBox)!!
        messageIdText = v.findViewById(R.id.cbce_message_id)!!
    }

    /**
     * Each constant pairs an incoming drawable with an outgoing one, and obtainAudioSpanRow picks
     * one of them from isFromMe.
     */
    enum class AttachmentType(val incomingResId: Int, val outgoingResId: Int) {
        VCARD(R.drawable.bubble_attachment_vcard_incoming, R.drawable.bubble_attachment_vcard_outgoing), VCAL(R.drawable.bubble_attachment_vcal_incoming, R.drawable.bubble_attachment_vcal_outgoing), AUDIO(R.drawable.bubble_attachment_audio_incoming, R.drawable.bubble_attachment_audio_outgoing), RCS(R.drawable.sms_composer_attachment_media_incoming, R.drawable.sms_composer_attachment_media_outgoing)
    }
    /**
     * Method that populates an audio row with the corresponding data and according to the color
     * based on the message direction.
     *
     * @param spanText    the span text for the attachment
     * @param attachmentType The type of attachment
     * @param isFromMe    selects the incoming colors and drawable when true, the outgoing ones otherwise
     * @return AudioSpanRow View corresponding to the audio span row
     */
    fun obtainAudioSpanRow(spanText: String?,
                           attachmentType: AttachmentType,
                           isFromMe: Boolean): View {
        val convertView: View
        // Round-robin reuse. While the shared cache holds fewer than CACHE_LIMIT (20) rows, a new
        // row is inflated and appended. After that, the oldest row is taken from the head and
        // moved to the tail. On the 21st call the first row comes back, is detached from its old
        // parent and is refilled.
        if (rowViewCache.size < CACHE_LIMIT) {
            convertView = DataBindingUtil.inflate<ViewDataBinding>(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, R.layout.audio_span_row, null, false).root
            // The tag keeps the row's text view so the cast below can reach it on reuse without
            // another findViewById.
            convertView.tag = convertView.findViewById<View>(R.id.textItem)
            rowViewCache.add(rowViewCache.size, convertView)
            Logger2.verbose("SmsBubbleViewHolder",
                    "layout added to cache")
        } else {
            Logger2.verbose("SmsBubbleViewHolder",
                    "layout loaded from cache")
            // A recycled row may still be attached to another bubble, so it is removed from that
            // parent before the caller adds it somewhere else.
            convertView = rowViewCache.removeAt(0)
            rowViewCache.add(rowViewCache.size, convertView)
            val parent = convertView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(convertView)
            }
            convertView.invalidate()
        }

        val rowText = convertView.tag as TextView
        rowText.text = spanText

        val color: Int
        if (isFromMe) {
            color = R.attr.att_incoming_text
        } else {
            color = R.attr.att_outgoing_text
        }
        val attrValue = TypedValue()
        // applyStyle with force false only adds attributes the context's theme lacks.
        // resolveAttribute with resolveRefs true then follows references until data holds the
        // final color value.
        context.theme.applyStyle(context.applicationInfo.theme, false)
        context.theme.resolveAttribute(color, attrValue, true)
        rowText.setTextColor(attrValue.data)

        val resourceId = if (isFromMe) attachmentType.incomingResId else attachmentType.outgoingResId
        val drawable = context.resources.getDrawable(resourceId, context.theme)
        // setCompoundDrawables uses the bounds exactly as set, so the icon is drawn at 40 by 40
        // pixels whatever its intrinsic size.
        drawable.setBounds(0, 0, 40, 40)
        rowText.setCompoundDrawables(drawable, null, null, null)
        return convertView
    }
    /**
     * Opens the attachment when the view is clicked.
     */
    class AttachmentClickListener(var context: Context,
                                  val message: Message2,
                                  val attachment: Attachment) : View.OnClickListener {
        /**
         * Each click builds a fresh play/view menu item and runs it on the message, the same
         * action as the first entry of the attachment long-press menu.
         */
        override fun onClick(view: View) {
            val playViewMenuItem = PlayViewBubbleMenuItem(context, attachment)
            playViewMenuItem.execute(message)
        }
    }
    /**
     * Handles a long click on an attachment by displaying the attachment popup menu.
     */
    inner class AttachmentLongClickListener(val attachment: Attachment, val message: Message2) : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {

            Logger2.debugTagged(LOG_TAG, " handleAttachmentLongClick: screenXLocation = $rawTouchX screenYLocation = $rawTouchY")
            // The menu starts empty and gets, in order, play/view, save, forward and delete for
            // this attachment.
            val attachmentMenu = MenuArrayAdapter(context, ArrayList())

            attachmentMenu.add(PlayViewBubbleMenuItem(context, attachment))
            attachmentMenu.add(SaveAttachmentsBubbleMenuItem(attachment))
            attachmentMenu.add(ForwardMenuItem(context, attachment, actionCallback))
            attachmentMenu.add(DeleteMenuItem(context, actionCallback))

            // The popup is fetched through getInstance for each call. Its items are filled first,
            // then its list's item click listener is bound to this message, then it is shown.
            BubblePopupMenu.getInstance(context).populateMenu(attachmentMenu, message)
            BubblePopupMenu.getInstance(context).listView.onItemClickListener = MenuItemSelectListener(message)
            // The anchor is the screen point saved by TouchPositionListener, which
            // setAttachmentListeners installs on the same view.
            BubblePopupMenu.getInstance(context)
                    .showAt(view, Point(rawTouchX, rawTouchY))
            // Makes TouchPositionListener swallow the ACTION_UP that ends this press, so the
            // release does not also act as a click that opens the attachment.
            longPressActive = true
            // The menu is shown, and the long click is reported as handled.
            return true
        }
    }
    /**
     * Binds the message text to a text view.
     */
    fun bindMessageText(textView: TextView, message: Message2) {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the view sizes to its text in both
        // directions.
        textView.setLayoutParams(textView.getLayoutParams().apply {
            width = -2
            height = -2
        })

        // fontSize is shared by all holders. The -1 sentinel means the integer resource is read
        // once, on the first bind, and reused after that.
        if (fontSize == -1f) {
            fontSize = context.resources.getInteger(R.integer.rebranding_bubble_conversation_bubble_content_font_size_int)
                    .toFloat()
        }
        textView.setTextSize(fontSize)
        textView.includeFontPadding = false
        textView.minLines = 1
        textView.highlightColor = 0
        // Starts from the text already in the view, so the caller must set the body first. A
        // non-empty subject gives "Subject: " plus the subject, two NEWLINEs, then the body.
        val originalText = textView.text
        val prefixText = SpannableStringBuilder(originalText)
        if (!TextUtils.isEmpty(message.subject)) {
            prefixText.clear()
            prefixText.append("Subject: ").append(message.subject).append(AppUtils.NEWLINE).append(AppUtils.NEWLINE).append(originalText)
        }
        try {
            val spanText = SpannableStringBuilder(prefixText)
            // The view's text is replaced only when it already holds text and the built text is
            // not equal to it by equals.
            if (originalText != null && !originalText.equals(spanText)) {
                textView.setText(spanText)
            }
        } catch (e: NullPointerException) {
            Logger2.errorTagged(LOG_TAG, e)
        }
        // An empty result is replaced with a single space.
        if (TextUtils.isEmpty(prefixText)) {
            textView.text = " "
        }

        // messages reported as spam get the spam label in front of their text
        if (message.isSpam) {
            Logger2.verbose(LOG_TAG, "Object " + message.messageId + " is spam")

            val spanText = SpannableStringBuilder()
            // The label is loaded once from the application context and kept in the companion for
            // every later spam message.
            if (spamLabel == null) {
                spamLabel = EncoreApplication.appContext!!.resources.getText(R.string.reported_as_spam).toString()
            }
            spanText.append(spamLabel)
            spanText.append(prefixText)
            textView.text = spanText

        }

        // get message subType
        val is1WayPIN = message.subType == 202
        val isSpecialBubble = message.isCurrentSubTypeSpecial()
        if (is1WayPIN) {
            textView.typeface = FontBindingAdapter.loadTypeface(19)
        } else {
            textView.typeface = FontBindingAdapter.loadTypeface(19)
        }
        // handling special recipient text color
        if (isSpecialBubble) {

            textView.typeface = FontBindingAdapter.loadTypeface(19)
            val color = R.attr.att_incoming_text
            val attrValue = TypedValue()
            // Special subtypes resolve att_incoming_text through the text view's own context. All
            // other messages resolve att_outgoing_text through the holder's context. Both merge
            // the application theme first, as in obtainAudioSpanRow.
            textView.context.theme.applyStyle(textView.context.applicationInfo.theme, false)
            textView.context.theme.resolveAttribute(color, attrValue, true)
            textView.setTextColor(attrValue.data)
        } else {
            textView.typeface = FontBindingAdapter.loadTypeface(19)
            val outgoingColor = R.attr.att_outgoing_text
            val attrValue = TypedValue()
            context.theme.applyStyle(context.applicationInfo.theme, false)
            context.theme.resolveAttribute(outgoingColor, attrValue, true)
            textView.setTextColor(attrValue.data)
        }

        // Records the view for the Forward item. URL spans are swapped before the listeners are
        // set, so a later long press sees the wrapped spans.
        this.messageText = textView
        wrapUrlSpans(textView)
        setTextListeners(textView, message)
    }
    /**
     * Obtain a text view for use in an attachment bubble, such as a download status message.
     * Once the cache is full the oldest cached view is recycled.
     *
     * @return the text view
     */
    fun obtainTextView(): TextView {
        val textView: TextView
        // Same round-robin scheme as obtainAudioSpanRow: new views until 20 exist, then the oldest
        // is recycled to the tail.
        if (textCache.size < CACHE_LIMIT) {
            textView = TextView(context)
            textCache.add(textCache.size, textView)
            Logger2.verbose("SmsBubbleViewHolder",
                    "textview added to cache")
        } else {
            Logger2.verbose("SmsBubbleViewHolder",
                    "textview loaded from cache")
            textView = textCache.removeAt(0)
            textCache.add(textCache.size, textView)
            val parent = textView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(textView)
            }
            // Only the text is reset on reuse. Size, color and listeners keep whatever the
            // previous user set, so callers must set what they need.
            textView.text = ""
            textView.invalidate()
        }
        return textView
    }
    /**
     * Obtain an image view for use in an attachment bubble.
     * Once the cache is full the oldest cached view is recycled.
     *
     * @return the image view
     */
    fun obtainImageView(): ImageView {
        val view: ImageView
        if (imageCache.size < CACHE_LIMIT) {
            view = ImageView(context)
            imageCache.add(imageCache.size, view)
            Logger2.verbose("SmsBubbleViewHolder",
                    "image added to cache")
        } else {
            Logger2.verbose("SmsBubbleViewHolder",
                    "image loaded from cache")
            view = imageCache.removeAt(0)
            imageCache.add(imageCache.size, view)
            val parent = view.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(view)
            }
            // Background and both image sources are cleared so a recycled view does not flash the
            // previous picture.
            for (iv in arrayOf(view)) {
                iv.background = null
                iv.setImageBitmap(null)
                iv.setImageDrawable(null)
            }
            // Listeners are dropped because setAttachmentListeners may have bound them to another
            // message's attachment.
            view.setOnClickListener(null)
            view.setOnLongClickListener(null)
            view.invalidate();
        }
        return view
    }
    /**
     * Sets listeners to the given view, if long press interaction is enabled.
     */
    fun setTextListeners(view: TextView,
                         message: Message2) {
        Logger2.debugTagged(LOG_TAG, " setTextViewLongClickListeners")
        // longPressMode is shared by all holders. Only LONG_PRESS_ORIGINAL installs the pair; any
        // other value removes both. The touch listener is needed because the long-click listener
        // reads the coordinates it stores.
        if (longPressMode == LONG_PRESS_ORIGINAL) {
            view.setOnLongClickListener(MessageLongClickListener(message))
            view.setOnTouchListener(TouchPositionListener())
        } else {
            view.setOnLongClickListener(null)
            view.setOnTouchListener(null)
        }
    }
    /**
     * Binds touch listeners to text elements so we can get the position of the touch for the
     * purposes of knowing where to display a popup menu, and of knowing whether a span of a
     * particular type exists at the tap.
     */
    inner class TouchPositionListener : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Coordinates are stored on every event: local ones for finding the span, raw ones for
            // placing the popup.
            touchX = event.x.toInt()
            touchY = event.y.toInt()
            rawTouchX = event.rawX.toInt()
            rawTouchY = event.rawY.toInt()
            // Returning true consumes the release that ends a long press, so it does not register
            // as a click. Returning false lets normal handling go on, which is what allows the
            // long click to fire at all.
            if (event.action == MotionEvent.ACTION_UP && longPressActive) {
                // Long press in progress, no additional clicks handled.
                longPressActive = false
                return true
            } else {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Clearing on ACTION_DOWN drops a flag left over from a gesture that ended
                    // without an ACTION_UP reaching this listener.
                    longPressActive = false
                }
                return false
            }
        }
    }

    /**
     * Sets listeners to the audio or vcal span rows
     *
     * @param view       View
     * @param attachment Attachment
     * @param message    Message containing the attachment
     */
    fun setAttachmentListeners(view: View, attachment: Attachment, message: Message2) {
        // The touch listener is installed first so that rawTouchX and rawTouchY are current when
        // the long click opens the menu.
        view.setOnTouchListener(TouchPositionListener())
        view.setOnClickListener(AttachmentClickListener(context, message, attachment))
        if (longPressMode == LONG_PRESS_ORIGINAL) {
            view.setOnLongClickListener(AttachmentLongClickListener(attachment, message))
        } else {
            view.setOnLongClickListener(null)
        }
    }
    /**
     * Handles a long click on a text-only message by displaying a span-based menu or a general
     * popup menu.  This should be set as a long click listener AFTER a touch listener provided
     * by [TouchPositionListener], which stores touch positions.
     */
    inner class MessageLongClickListener(var message: Message2) : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            longPressActive = true
            val textView = view as TextView
            // Converts the view-local touch into text-layout space by removing padding and adding
            // scroll. For example, touchX 50 with totalPaddingLeft 10 and scrollX 0 gives 40. The
            // shared fields are overwritten.
            touchX -= textView.totalPaddingLeft
            touchY -= textView.totalPaddingTop
            touchX += textView.scrollX
            touchY += textView.scrollY
            val layout = textView.layout
            // Finds the line under the touch and then the character offset on that line closest to
            // the touch's horizontal position.
            var position = layout.getOffsetForHorizontal(layout.getLineForVertical(touchY), touchX.toFloat())
            try {
                val spannableString = textView.text
                if (spannableString != null) {
                    // position becomes -1 when the press lies right of the text's end, right of a
                    // line break, or on a space. A lookup that throws is logged, and position
                    // keeps the offset from the layout.
                    if (spannableString.length == position && touchX > layout.getSecondaryHorizontal(position)) {
                        // offset on a \n
                        position = -1
                    } else if (position <= spannableString.length && touchX > layout.getSecondaryHorizontal(position) && spannableString[position] == '\n') {
                        // offset on a \n
                        position = -1
                    } else if (spannableString[position] == ' ') {
                        // offset on a space after the end of line
                        position = -1
                    }
                }
            } catch (e: Exception) {
                Logger2.errorTagged(LOG_TAG, "getSpanPosition", e)
            }

            // If the text is not a SpannableString the cast throws and the result is null, which
            // is handled the same as finding no span.
            val attachmentOldSpans: Array<AttachmentSpan>?
            attachmentOldSpans = try {
                (textView.text as SpannableString)
                        .getSpans(position, position, AttachmentSpan::class.java)
            } catch (e: Exception) {
                Logger2.errorTagged(LOG_TAG,
                        "cannot resolve attachment span")
                null
            }
            // An attachment span at the offset takes priority over URL spans. An Attachment is
            // rebuilt from the span's title, uri and source, and a play, save and forward menu is
            // shown.
            if (attachmentOldSpans != null && !attachmentOldSpans.isEmpty()) {
                Logger2.debugTagged(LOG_TAG,
                        "User Action: On LongClick attachment")

                val attachmentSpan = attachmentOldSpans[0]
                val attachment = Attachment()
                attachment.fileName = attachmentSpan.title
                attachment.mediaId = attachmentSpan.uri.toString()
                attachment.mimeType = attachmentSpan.source

                val attachmentMenu = MenuArrayAdapter(context, ArrayList())
                attachmentMenu.add(PlayViewBubbleMenuItem(context, attachment))
                attachmentMenu.add(SaveAttachmentsBubbleMenuItem(attachment))
                attachmentMenu.add(ForwardMenuItem(attachmentSpan, actionCallback))
                BubblePopupMenu.getInstance(context).populateMenu(attachmentMenu, message)
                BubblePopupMenu.getInstance(context)
                        .showAt(view, Point(rawTouchX, rawTouchY))
                return false
            }

            val urlOldSpans: Array<URLSpan>?
            urlOldSpans = try {
                (textView.text as SpannableString).getSpans(position, position, URLSpan::class.java)
            } catch (e: Exception) {
                Logger2.errorTagged(LOG_TAG, "cannot resolve url span")
                null
            }

            // Only the first URL span at the offset is used; ContactUtils decides whether it is an
            // email link.
            if (urlOldSpans != null && !urlOldSpans.isEmpty()) {
                val url = urlOldSpans[0].url
                if (ContactUtils.isEmailUrl(url)) {
                    Logger2.debugTagged(LOG_TAG, "User Action: On LongClick email")
                    val action = MenuArrayAdapter(context, ArrayList())
                    // Drops the first seven characters of the URL and uses the rest as the address
                    // for the send, forward, copy and add-contact items.
                    val email = urlOldSpans[0].url.substring(7)
                    action.add(SendEmailBubbleMenuItem(actionCallback, email))
                    action.add(ForwardMenuItem(actionCallback, email))
                    action.add(CopyTextMenuItem(email))
                    action.add(AddContactMenuItem(email))
                    BubblePopupMenu.getInstance(context).populateMenu(action, message)
                    BubblePopupMenu.getInstance(context)
                            .showAt(view, Point(rawTouchX, rawTouchY))
                } else {
                    // A URL that java.net.URL can parse counts as a web link; for it the long
                    // press only logs.
                    val isWebUrl = try {
                        URL(url)
                        true
                    } catch (e: Exception) {
                        false
                    }

                    if (isWebUrl) {
                        Logger2.debugTagged(LOG_TAG, "User Action: On LongClick URL")
                    } else {
                        Logger2.debugTagged(LOG_TAG, "User Action: On LongClick phone")
                        val action = MenuArrayAdapter(context, ArrayList())
                        // Drops the first four characters of the URL and uses the rest as the
                        // number for the message, forward, copy and add-contact items.
                        val phone = urlOldSpans[0].url.substring(4)
                        action.add(SendMessageBubbleMenuItem(actionCallback, phone))
                        action.add(ForwardMenuItem(actionCallback, phone))
                        action.add(CopyTextMenuItem(phone))
                        action.add(AddContactMenuItem(phone))
                        BubblePopupMenu.getInstance(context).populateMenu(action, message)
                        BubblePopupMenu.getInstance(context)
                                .showAt(view, Point(rawTouchX, rawTouchY))
                    }
                }
            } else {
                Logger2.debugTagged(LOG_TAG, "User Action: On LongClick text")
                // Rebuilds the shared attachmentText from this message's attachments before the
                // Forward item below reads it.
                attachmentText = SpansUtils.buildSmilSpannable(context, message.messageId,
                        message.attachments, 0, Paint())
                val floatingListAdapter = MenuArrayAdapter(context, ArrayList())
                floatingListAdapter.add(DeleteMenuItem(context, actionCallback))
                // With errorType 3 or 5 the menu is Delete and Retrieve only. Otherwise any
                // non-zero errorType adds Resend and Edit, followed by Copy, Forward and possibly
                // Save. For errorType 0 with one image/jpeg attachment, the menu is Delete, Copy,
                // Forward, Save.
                if (message.errorType == 3 || message.errorType == 5) {
                    floatingListAdapter.add(RetrieveBubbleMenuItem(context))
                } else {
                    if (message.errorType != 0) {
                        floatingListAdapter.add(ResendBubbleMenuItem(context))
                        floatingListAdapter.add(EditMenuItem())
                    }
                    floatingListAdapter.add(CopyTextMenuItem(null))
                    if (attachmentText.isEmpty()) {
                        floatingListAdapter.add(ForwardMenuItem(messageText, actionCallback))
                    } else {
                        floatingListAdapter.add(ForwardMenuItem(attachmentText, actionCallback))
                    }
                    val attachments = message.attachments
                    val mimeTypeMap = MimeTypeMap.getSingleton()
                    // Save is offered only if some attachment's MIME type is neither text/plain
                    // nor application/smil and is known to MimeTypeMap.
                    val hasAttachments = attachments != null && attachments.any { attachment ->
                        attachment.mimeType != "text/plain" &&
                                attachment.mimeType != "application/smil" &&
                                mimeTypeMap.hasMimeType(attachment.mimeType)
                    }
                    if (hasAttachments) {
                        floatingListAdapter.add(SaveAttachmentsBubbleMenuItem(null))
                    }
                    if (message.isCurrentSubTypeSpecial()) {
                        message.sender.equals("Private Number")
                    }
                }
                BubblePopupMenu.getInstance(context).populateMenu(floatingListAdapter, message)
                BubblePopupMenu.getInstance(context)
                        .showAt(view, Point(rawTouchX, rawTouchY))
            }
            return false
        }

    }

    /**
     * Asynchronous contact loading task.  This sets text in the provided text views once the
     * user info is available and the async task is complete.
     */
    class SenderLoader(var context: Context,
                            usernameText: TextView?,
                            labelText: TextView?,
                            var message: Message2) : AsyncTask<Void, Void, ContactUtils.ContactInfo?>() {
        /**
         * Weak references let recycled or destroyed views be collected while the task runs; a
         * cleared reference just becomes a null argument that bindSender skips.
         */
        var messageUsernameTextRef: WeakReference<TextView?> = WeakReference(usernameText)
        var labelTextRef: WeakReference<TextView?> = WeakReference(labelText)
        /**
         * These two start empty and are only filled if a caller replaces them before the task
         * finishes.
         */
        var secondaryUsernameTextRef: WeakReference<TextView?> = WeakReference(null)
        var notificationUsernameTextRefSpam: WeakReference<TextView?> = WeakReference(null)

        /**
         * Runs off the main thread and stores the looked-up sender under the message id, so later
         * binds can read contactCache instead of querying again.
         */
        override fun doInBackground(vararg voids: Void?): ContactUtils.ContactInfo? {
            val contactInfo = ContactUtils.getMessageSenderName(context,
                    message, -1L)
            contactCache.put(message.messageId, contactInfo)
            return contactInfo
        }

        override fun onPostExecute(contactInfo: ContactUtils.ContactInfo?) {
            super.onPostExecute(contactInfo)
            // A null lookup leaves every view as it was.
            if (contactInfo != null) {
                val messageUsernameText = messageUsernameTextRef.get()
                val labelText = labelTextRef.get()
                val secondaryUsernameText = secondaryUsernameTextRef.get()
                val notificationUsernameTextSpamReported = notificationUsernameTextRefSpam.get()
                // Arguments are matched by position. usernameText gets the name through
                // getWebMessagesTitle, and labelText gets the contact label. The last two stay null
                // unless set after construction.
                bindSender(context, messageUsernameText,
                        labelText, secondaryUsernameText,
                        notificationUsernameTextSpamReported, contactInfo)
            }
        }
    }

    /**
     * Loads the text for the given tag in the background and shows it with links, as long as
     * the text view still carries that tag.
     */
    class AddressTextLoader(textView: TextView,
                            var expectedTag: String?,
                            var contentDescrId: Int) : AsyncTask<String, Void, CharSequence?>() {
        var textViewRef: WeakReference<TextView?>

        init {
            // The tag is set when the loader is built. If the view is rebound with another tag
            // before the task ends, the tag check in onPostExecute drops the stale result.
            textView.tag = expectedTag
            textViewRef = WeakReference(textView)
        }

        override fun doInBackground(vararg addresses: String?): CharSequence? {
            var text: CharSequence? = null
            // expectedTag is the lookup key: the message text is read for it, smileys are
            // replaced, and the plain string is cached under the same tag. A null or empty tag
            // yields null, and nothing is shown.
            if (!TextUtils.isEmpty(expectedTag)) {
                val context = EncoreApplication.appContext!!
                text = SmileyUtils.getInstance(context).replaceSmileys(context,
                        MessageCursorMapper.readMessageText(expectedTag!!))
                addressCache.put(expectedTag!!, text.toString())
            }
            return text
        }

        override fun onPostExecute(text: CharSequence?) {
            super.onPostExecute(text)

            val textView = textViewRef.get()
            // contentDescrId -1 turns off display entirely, even when the text has loaded.
            if (textView != null && text != null && expectedTag == textView.tag
                    && contentDescrId != -1) {
                setTextWithLinks(text.toString(), textView)
                if (AccessibilityUtils.isAccessibilityActivated()) {
                    val parentView = textView.parent as View?
                    if (parentView != null) {
                        val contentDescription = parentView.contentDescription
                        val contentDescriptionStr: String
                        if (!TextUtils.isEmpty(contentDescription)) {
                            contentDescriptionStr = contentDescription.toString()
                        } else {
                            contentDescriptionStr = ""
                        }
                        // Fills the placeholder made of the id in angle brackets. With
                        // contentDescrId 7, "<7>" in the parent's description becomes the loaded
                        // text.
                        parentView.contentDescription = contentDescriptionStr.replace("<" + contentDescrId + ">",
                                text.toString())
                    }
                }
            }
        }
    }

    /**
     * Loads the formatted date for a timestamp and caches it for the message.
     */
    class TimestampLoader(timestampText: TextView?,
                          var messageId: Long) : AsyncTask<Long, Void, String?>() {
        var mWeakViewRef: WeakReference<TextView?> = WeakReference(timestampText)

        override fun doInBackground(vararg longs: Long?): String? {
            // longs[0] must be a non-null timestamp, or the !! throws inside the task.
            val text = TimeDateUtils.getFriendlyDate(longs[0]!!, true)
            // Every run leaves an entry in dateCache for this id: the formatted date, or a fixed
            // fallback string when formatting gave nothing. The view is only updated with
            // non-empty text.
            if (!TextUtils.isEmpty(text)) {
                dateCache.put(messageId, text)
            } else {
                dateCache.put(messageId, "could not load date")
            }
            return text
        }

        override fun onPostExecute(text: String?) {
            val timestampText = mWeakViewRef.get()
            if (timestampText != null && !TextUtils.isEmpty(text)) {
                timestampText.text = text
            }
        }
    }

    /**
     * Passes a click on to the given layout.
     */
    class ViewClickForwarder(val layout: RelativeLayout) : View.OnClickListener {
        override fun onClick(view: View) {
            layout.performClick()
        }
    }

    /**
     * Moves accessibility focus to the given layout on any accessibility action.
     */
    class ClickAccessibilityDelegate(val layout: RelativeLayout) : View.AccessibilityDelegate() {
        /**
         * Any accessibility action on the host moves accessibility focus to the layout. Returning
         * false reports the host's own action as not performed.
         */
        override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
            layout.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            return false
        }
    }

    /**
     * Passes a long click on to the given layout.
     */
    class LongClickForwarder(val layout: RelativeLayout) : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            // Returning true marks the long click as handled once the layout has run its own long
            // click.
            layout.performLongClick()
            return true
        }
    }

    /**
     * Updates the status of the given message in the background.
     */
    class MessageStatusUpdater : AsyncTask<Message2, Void, Void?>() {
        override fun doInBackground(vararg messages: Message2?): Void? {
            // Only the first message passed to execute is updated, and a null one is skipped.
            val message = messages[0]
            if (message != null) {
                val manager = UInboxManager.getInstance(EncoreApplication.appContext!!)
                try {
                    // A UiException is logged and the task ends normally.
                    manager.setMessageStatus(message.messageId)
                } catch (e: UiException) {
                    Logger2.errorTagged(LOG_TAG, "setMessageStatus :  ", e)
                }
            }
            return null
        }
    }

    companion object {
        private const val LOG_TAG = "SmsBubbleViewHolder"
        /**
         * Upper bound for each round-robin view cache. The caches live in the companion, so views
         * created with one holder's context are handed to other holders.
         */
        private const val CACHE_LIMIT = 20
        private const val LONG_PRESS_ORIGINAL = 1

        init {
            LinkedHashMap<Any?, Any?>(0, 0.75f, true)
        }

        /**
         * Long-press menus are on unless this is changed.
         */
        @JvmField
        var longPressMode = LONG_PRESS_ORIGINAL
        /**
         * -1 means not yet loaded; bindMessageText fills it from resources on first use.
         */
        @JvmField
        var fontSize = -1f
        /**
         * Loaded lazily by the first spam message and then reused.
         */
        @JvmField
        var spamLabel: String? = null
        /**
         * Loaded lazily by appendAccessibilityText.
         */
        @JvmField
        var attachmentLabel: String? = null
        @JvmField
        var mediaSpacingPx = 0
        @JvmField
        var frameLargeSidePx = 0
        @JvmField
        var placeholderDrawable: Drawable? = null
        @JvmField
        val spareImageViews = LinkedList<ImageView>()
        @JvmField
        val imageCache = LinkedList<ImageView>()
        @JvmField
        val textCache = LinkedList<TextView>()
        @JvmField
        val layoutContainerCache = LinkedList<RelativeLayout>()
        @JvmField
        val rowViewCache = LinkedList<View>()
        /**
         * No sizeOf override, so these limits count entries: 1000 contacts, 2000 dates and 200
         * address texts.
         */
        @JvmField
        val contactCache = androidx.collection.LruCache<Long, ContactUtils.ContactInfo>(1000)
        @JvmField
        val dateCache = androidx.collection.LruCache<Long, String>(2000)
        @JvmField
        var addressCache = androidx.collection.LruCache<String, String>(200)
        /**
         * Captured when the companion initializes, so EncoreApplication.appContext must already be
         * set before the first use of the companion.
         */
        @JvmField
        var resources: Resources = EncoreApplication.appContext!!.resources

        @JvmStatic
        fun wrapUrlSpans(textView: TextView) {
            // Works on a copy of the text. Each URLSpan is replaced by an OpenAttachmentSpan over
            // the same range with flags 0, and the copy is then put back into the view.
            val text = SpannableString(textView.text)
            val spans = text.getSpans(0, text.length, URLSpan::class.java)
            if (spans != null) {
                for (span in spans) {
                    val startPos = text.getSpanStart(span)
                    val endPos = text.getSpanEnd(span)
                    text.removeSpan(span)
                    val urlSpan = BubbleSpans.OpenAttachmentSpan(span.url)
                    text.setSpan(urlSpan, startPos, endPos, 0)
                }
                textView.text = text
            }
        }

        @JvmStatic
        fun wrapContent(view: View) {
            // Reassigning the params object makes the view request a new layout with both
            // dimensions set to wrap content.
            val params = view.layoutParams
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.layoutParams = params
        }

        @JvmStatic
        fun setTextWithLinks(textValue: String,
                             messageText: TextView) {
            var text: CharSequence? = textValue
            // A plain http or https URL is shown as-is; any other text gets smiley replacement
            // first. Linkify then links web addresses, emails and phone numbers. Empty text leaves
            // the view unchanged.
            if (!URLUtil.isHttpUrl(textValue) && !URLUtil.isHttpsUrl(textValue)) {
                val context = messageText.context
                text = SmileyUtils.getInstance(context).replaceSmileys(context, textValue)
            }
            if (!TextUtils.isEmpty(text)) {
                messageText.text = text
                Linkify.addLinks(messageText, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
            }
        }

        @JvmStatic
        fun appendAccessibilityText(textHolder: View,
                                    resId: Int,
                                    contentSB: StringBuilder) {
            // The label is loaded once. The result is the resId string, a space, and the label; it
            // becomes the view's content description and is appended to contentSB with a trailing
            // space.
            if (attachmentLabel == null) {
                attachmentLabel = resources.getString(R.string.attachment)
            }
            val text = " " + attachmentLabel
            val result = resources.getString(resId) + text
            textHolder.contentDescription = result
            contentSB.append(result).append(" ")
        }

        /*
         * Helper method to bind the info retrieved from contactCache or ContactUtils.getMessageSenderName()
         * to the view elements
         */
        @JvmStatic
        fun bindSender(context: Context,
                            messageUsernameText: TextView?, labelText: TextView?,
                            notificationUsernameText: TextView?,
                            notificationUsernameTextSpamReported: TextView?,
                            contact: ContactUtils.ContactInfo) {
            // Each target view is optional. The main name view gets getWebMessagesTitle of the
            // name, with a null name treated as empty. The notification view gets the raw name.
            // The label view and the spam-reported view both get the contact label.
            if (messageUsernameText != null) {
                messageUsernameText.text = AppUtils.getWebMessagesTitle(
                        context, contact.name.orEmpty())
            }

            if (notificationUsernameText != null) {
                notificationUsernameText.text = contact.name
            }

            if (labelText != null) {
                labelText.text = contact.label
            }
            if (null != notificationUsernameTextSpamReported) {
                notificationUsernameTextSpamReported.text = contact.label
            }
        }
    }
}
