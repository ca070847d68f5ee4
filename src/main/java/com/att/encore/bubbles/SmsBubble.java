/*
 * Renders one message as a conversation bubble. The constructor picks an incoming or outgoing
 * layout, newView inflates it and stores a ViewHolder as the view's tag, and bindView fills that
 * holder either with the message body as styled text or, when the message has attachments, through
 * constructBubbleMessage, which adds one child view per attachment according to its mime type.
 * Image, video, text, layout and audio/vCard/vCal child views come from static LinkedList pools
 * shared by every bubble; once a pool is full it recycles its oldest view, detaching it from its
 * current parent first. Text attachments and video first frames load on AsyncTasks into static
 * LruCaches keyed by URI, and URIs that fail are remembered so later binds draw black instead of
 * loading again. Accessibility text is gathered in a StringBuilder whose numbered placeholders are
 * filled in when text attachments arrive, and prepareMenu builds the long-press menu from the
 * message's error type and direction.
 */
package com.att.encore.bubbles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.collection.LruCache;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreApplication;
import com.att.encore.bubbles.menuitems.ABubbleMenuItem;
import com.att.encore.bubbles.menuitems.CopyTextBubbleMenuItem;
import com.att.encore.bubbles.menuitems.DeleteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.EditBubbleMenuItem;
import com.att.encore.bubbles.menuitems.FavoriteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.ForwardBubbleMenuItem;
import com.att.encore.bubbles.menuitems.MenuArrayAdapter;
import com.att.encore.bubbles.menuitems.PlayViewBubbleMenuItem;
import com.att.encore.bubbles.menuitems.ResendBubbleMenuItem;
import com.att.encore.bubbles.menuitems.RetrieveBubbleMenuItem;
import com.att.encore.bubbles.menuitems.SaveAttachmentsBubbleMenuItem;
import com.att.encore.bubbles.menuitems.SpamBubbleMenuItem;
import com.att.logger.Log;
import com.att.platform.encore.PlatformUtils;
import com.att.ui.UInboxException;
import com.att.ui.data.ATTMessagesConstants;
import com.att.ui.data.Attachment;
import com.att.ui.model.MessageManager;
import com.att.ui.model.UInboxManager;
import com.att.ui.screen.IThreadMultiSelectListener;
import com.att.utils.FontBindingAdapter;
import com.att.utils.PermissionUtils;
import com.att.ui.utils.SmileyParser;
import com.att.ui.utils.SpansUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.UMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public class SmsBubble extends Bubbles {
    private static String TAG = "SmsBubble";
    /**
     * Prepended, with the subject and two NEW_LINE separators, ahead of the body in
     * bindMessageToTextView.
     */
    public static final String SUBJECT_PREFIX = "Subject: ";

    /**
     * Resolved once at class load from the application context, so every instance shares it;
     * setViewContentDescription reads its strings through it.
     */
    private static Resources res = EncoreApplication.getContext().getResources();
    /**
     * Pixel values computed lazily from dp by getSpaceSize and getContainerSize; a value of 0 or
     * less means not yet computed, so a size that truncates to 0 is recomputed on each call.
     */
    private static int mMarginSize = 0;
    private static int mContainerSize = 0;
    /**
     * Image loader display options shared by all bubbles, built by the first constructor that
     * finds the field null.
     */
    private static DisplayImageOptions options;
    /**
     * Frame drawable and play-button drawable, loaded on first use and then reused as the same
     * Drawable instance for every bubble.
     */
    private static Drawable backgroundImage;
    private static Drawable mPlayOverlayImage;
    private static String reported_as_spam;
    public static final int BACK_IMAGE_ID = R.drawable.insert_image_frame;
    /**
     * Both use -1 as a "not loaded yet" sentinel, so a resource value of exactly -1 (opaque white,
     * for the color) is simply read again on every bind.
     */
    private static float bubble_conversation_bubble_content_font_size_int = -1;
    private static int default_text_color = -1;
    /**
     * Per-bubble list of attachment URIs whose image or video preview failed; checked before
     * starting a load, and handed by reference to VideoPreviewLoader so its failures land here
     * too.
     */
    private ArrayList<Uri> mFailedToLoadAttachmentsUris=new ArrayList<Uri>();
    /**
     * Plain text of text attachments keyed by media URI string, capped at 200 entries because the
     * default LruCache counts one per entry; written by MessageSpanLoader on a background thread.
     */
    private static LruCache<String,String> mTextAttachmentsCache=new LruCache<String,String>(200);
    /**
     * First-frame bitmaps of video attachments, at most 20, keyed by Uri and filled by
     * VideoPreviewLoader.
     */
    private static LruCache<Uri,Bitmap> mCachedVideoPreview = new LruCache<Uri,Bitmap>(20);

    private static final int BUBBLE_ATTACHMENT_AUDIO_RES_ID = com.android.phone.R.drawable.ic_jog_dial_silence_ringer;
    private static final int BUBBLE_ATTACHMENT_VCARD_RES_ID = com.android.phone.R.drawable.ic_menu_dial_pad;
    private static final int BUBBLE_ATTACHMENT_VCAL_RES_ID = com.android.phone.R.drawable.ic_launcher_phone;
    /**
     * bubble_vcal_text caches the resource string; mBubbleVCalText is the label actually drawn on
     * vCal attachments and is only filled from the resource while it is empty.
     */
    private static String bubble_vcal_text;
    private static String mBubbleVCalText;
    /**
     * Pool caps: each pool creates fresh views until its size reaches the cap, then recycles from
     * the head.
     */
    private static final int IMAGEVIEW_CACHE_SIZE = 20;
    /**
     * Static view pools shared by all bubbles; views in them are built with the context of
     * whichever bubble first filled the pool and may still be attached to another bubble when
     * handed out again.
     */
    private static LinkedList<ImageView> mCachedImagesViews = new LinkedList<ImageView>();
    private static LinkedList<ImageView> mCachedVideoImagesViews = new LinkedList<ImageView>();
    private static LinkedList<TextView> mCachedTextViews = new LinkedList<TextView>();
    private static final int  LAYOUT_CACHE_SIZE= 10;
    private static final int TEXTVIEW_CACHE_SIZE = 20;
    private static LinkedList<RelativeLayout> mCachedRelativeLayouts = new LinkedList<RelativeLayout>();
    private static LinkedList<View> mCachedAudioLayouts = new LinkedList<View>();

    private static final int AUDIO_LAYOUT_CACHE_SIZE = 20;

    public static String getmBubbleVCalText() {
        return mBubbleVCalText;
    }

    /**
     * A non-empty label set here is kept, because the constructor only loads the resource string
     * when the current label is empty.
     */
    public static void setmBubbleVCalText(String mBubbleVCalText) {
        SmsBubble.mBubbleVCalText = mBubbleVCalText;
    }

    /**
     * Chooses the layout by sub type and lazily initialises the shared vCal label and image
     * options, so the first construction pays the resource lookups and later ones reuse them.
     */
    public SmsBubble(final Context context, final UMessage message) {
        super(context, message);
        if (TextUtils.isEmpty(mBubbleVCalText)) {
            if (bubble_vcal_text == null) {
                bubble_vcal_text = context.getResources().getString(com.android.mms.R.string.pref_title_mms_delete);
            }
            setmBubbleVCalText(bubble_vcal_text);
        }

        // sub type 201: incoming message
        if(message.getSubType() == 201){
            this.layoutId = com.android.contacts.R.layout.quickcontact_header_large;
        }
        else{
            // Every sub type other than incoming, drafts (202) included, uses the outgoing layout.
            this.layoutId = com.android.contacts.R.layout.quickcontact_header_med;
        }

        if(options == null){
            // Loading and empty-URI states show a transparent drawable; results are cached in
            // memory and on disk, and EXIF orientation is applied when decoding.
            options =  new DisplayImageOptions.Builder()
                    .showImageOnLoading(new ColorDrawable(android.R.color.transparent))
                    .showImageForEmptyUri(new ColorDrawable(android.R.color.transparent))
                    .showImageOnFail(android.R.color.black)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
    }

    /**
     * Inflates the layout chosen in the constructor and resolves every child once into a
     * ViewHolder, so bindView can refill the same view without repeated findViewById calls.
     */
    @Override
    public View newView(final ViewGroup parent) {
        super.newView(parent);
        // Create new view
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the row gets its layout params only when the list attaches
        // it.
        final View convertView = inflater.inflate(layoutId, null);

        // Set view holder
        final ViewHolder holder = new ViewHolder();
        holder.convText = (TextView) convertView.findViewById(R.id.balloonText);
        holder.convParty = (TextView) convertView.findViewById(R.id.conversationUsername);
        holder.convPhoneType = (TextView) convertView.findViewById(R.id.conversationPhoneType);
        holder.timestampSeparator = (TextView) convertView.findViewById(R.id.messageTimestamp);
        holder.convZoomHint = (ImageView) convertView.findViewById(R.id.conversationZoomHint);
        holder.bubble = (LinearLayout) convertView.findViewById(R.id.conversationBubble);
        holder.topLayout = (ViewGroup) convertView.findViewById(R.id.topLayout);

        holder.cardCalView = (TextView) convertView.findViewById(R.id.vcardvcal);
        holder.msgContentView = (ViewGroup) convertView.findViewById(R.id.msgContents);
        holder.attContentView = (ViewGroup) convertView.findViewById(R.id.attachments_content_view);
        holder.convParty.setTypeface(FontBindingAdapter.loadTypeface(13));
        holder.timestampSeparator.setTypeface(FontBindingAdapter.loadTypeface(13));
        holder.statusIcon = (ImageView) convertView.findViewById(R.id.bubble_status_icon);
        holder.msgErrorType = (TextView) convertView.findViewById(R.id.conversationErrorType);
        holder.multiSelectCB = (CheckBox) convertView.findViewById(R.id.MultiSelectCheckBox);

        // Message Id
        holder.msgId = (TextView) convertView.findViewById(R.id.cbce_message_id);
        // bindView casts this tag back to ViewHolder, so any view passed to bindView must come
        // from this method.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Fills a view made by newView: sender line, read marking, then either attachment children or
     * plain text, then the error view and the optional id line; the parent bind runs first.
     */
    @Override
    public void bindView(View convertView, UMessage message,boolean isStartedFromFTS,String ftsTerm ,IThreadMultiSelectListener threadMultiSelectListener, boolean isChecked) {
        super.bindView(convertView, message, isStartedFromFTS, ftsTerm, threadMultiSelectListener, isChecked);
        // Getting the ViewHolder instance
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // Clears a description left by a previous bind; constructBubbleMessage overwrites it with
        // the gathered attachment text.
        holder.attContentView.setContentDescription(" ");
        if (message.getSubType() == 201) {
            if (holder.convPhoneType != null){
                holder.convPhoneType.setTypeface(FontBindingAdapter.loadTypeface(13));
            }
            setSenderName(context, holder.convParty, holder.convPhoneType,null,null,message);
        } else {
            holder.convParty.setText(R.string.senderMe);
        }

        // status 401: unread
        if (message.getMessageStatus() == 401) {
            // The status update runs on an AsyncTask so binding does not wait for it.
            markMessageAsReadAsync(message);
        }

        // Records which message this holder now shows, since the row view is reused for other
        // messages.
        holder.messageId = message.getId();
        // Drops children added by the previous bind; pooled children would otherwise pile up or
        // stay attached to this row.
        holder.attContentView.removeAllViews();
        // Both a non-zero count and a non-null list are needed for the attachment path; otherwise
        // the body is shown as text. Inside, the storage-permission check only applies when the
        // error type is 0 or -1, so messages already carrying another error skip it and show their
        // own error.
        if(message.getAttachmentCount() != 0 && message.attachments != null){
            // If no read permission, show an indication of read error and disable the bubble
            if (!PermissionUtils.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && (message.getErrorType() == 0
                    || message.getErrorType() == -1)) {

                //set error msg
                holder.msgErrorType.setText(context.getString(R.string.read_error));
                holder.msgErrorType.setVisibility(View.VISIBLE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.conversation_list_item_status_alert_light);
                holder.convText.setVisibility(View.GONE);
                holder.msgId.setVisibility(View.GONE);
                // This return skips setErrorView and the vCard/vCal view for this bind, and the
                // id line stays hidden.
                return;
            }
            // The body text view is hidden because text attachments get their own pooled TextViews
            // inside attContentView.
            holder.convText.setVisibility(View.GONE);
            holder.attContentView.setVisibility(View.VISIBLE);
            constructBubbleMessage(message, holder, convertView);
        }
        else{
            holder.convText.setVisibility(View.VISIBLE);
            holder.attContentView.setVisibility(View.GONE);
            setupTextView(message, holder.convText);
        }
        // setErrorView runs after the content so its changes apply to the view as just built.
        convertView.setFocusable(false);
        setErrorView(message, holder);
        // vCard and vCal attachments are drawn as sub views inside attContentView, so this
        // dedicated view stays hidden on every normal bind.
        holder.cardCalView.setVisibility(View.GONE);

        if (ATTMessagesConstants.isSHOW_IDS_IN_BUBBLES()) {
            // Debug id line built by getMessageIDsAsString.
            holder.msgId.setVisibility(View.VISIBLE);
            holder.msgId.setText(getMessageIDsAsString(message));
        }
        else{
            holder.msgId.setVisibility(View.GONE);
        }
    }

    /**
     * Fires a background task that sets the message status to 400 through UInboxManager; a
     * UInboxException is only logged, with no retry, and the passed message object itself is not
     * touched here.
     */
    private void markMessageAsReadAsync(final UMessage message) {
        new AsyncTask<UMessage, Void, Void>() {
            @Override
            protected Void doInBackground(UMessage... params) {
                UMessage message = params[0];
                // A null message makes the task do nothing.
                if (message != null) {
                    UInboxManager uinboxManager = UInboxManager.getInstance(context);
                    try {
                        // status 400: read
                        uinboxManager.setMessageStatus(message.getId(), 400);
                    } catch (UInboxException e) {
                        Log.e(TAG, "setMessageStatus :  ", e);
                    }
                }
                return null;
            }
        }.execute(message);
    }

    /**
     * Plain-body path: puts the message text (with smileys and links) into the view, then applies
     * the shared styling and subject/spam/search handling.
     */
    private void setupTextView(UMessage message, TextView textView) {
        setMessageToView(message, textView);
        bindMessageToTextView(message, textView);
    }
    /**
     * Attachment path: the text may be filled from cache now or later by MessageSpanLoader, and
     * the styling below works on whatever text the view holds at this moment.
     */
    private void setupTextView(UMessage message, TextView textView, Attachment attachment, int textIndex, StringBuilder contentDescriptionBuilder) {
        setTextToView(attachment, textView, message.getId(), textIndex, contentDescriptionBuilder);
        bindMessageToTextView(message, textView);
    }
    /**
     * Styles a bubble text view and rebuilds its text as optional subject plus body, with search
     * highlighting and a spam prefix. It reads getLayoutParams without a null check, so a pooled
     * TextView must already be added to a parent before this runs, which constructBubbleMessage
     * does.
     */
    private void bindMessageToTextView(final UMessage message, final TextView textView) {
        android.view.ViewGroup.LayoutParams lp = textView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(lp);
        // Font size and text color are read from resources once and then shared by every bubble
        // through the static fields.
        if(bubble_conversation_bubble_content_font_size_int == -1){
            bubble_conversation_bubble_content_font_size_int = context.getResources().getInteger(com.android.mms.R.id.replace_audio_button);
        }
        textView.setTextSize(bubble_conversation_bubble_content_font_size_int);
        if(default_text_color == -1){
            default_text_color = context.getResources().getColor(com.att.encore.R.color.default_text_color);
        }
        textView.setTextColor(default_text_color);
        // Adds 10dp of bottom padding; the (int) cast truncates the converted pixel value.
        textView.setPadding(0, 0, 0, (int)Utils.convertDpToPx(10, context));
        textView.setIncludeFontPadding(false);
        textView.setMinLines(1);
        textView.setHighlightColor(Color.TRANSPARENT);
        //here we display the whole message text -->  subject and body, with search highlighting
        final CharSequence originalText = textView.getText();
        // originalText is what setMessageToView or setTextToView left in the view; for a pooled
        // text view still waiting on its loader it is the empty text set when the view was
        // recycled.
        SpannableStringBuilder messageBodyAndSubject = new SpannableStringBuilder(originalText);
        //add subject to the conversation
        if(!TextUtils.isEmpty(message.getSubject())){
            // With a subject the builder is rebuilt, e.g. subject "Hi" and body "Hello" become
            // "Subject: Hi", two NEW_LINE separators, then "Hello".
            messageBodyAndSubject.clear();
            messageBodyAndSubject.append(SUBJECT_PREFIX).append(message.getSubject()).append(Utils.NEW_LINE).append(Utils.NEW_LINE);
            messageBodyAndSubject.append(originalText);
        }
        try{
            // The view's text is replaced only when the highlighted result does not equal the
            // original text; a NullPointerException from the highlighting is logged and the
            // current text stays.
            SpannableStringBuilder highlightSearchedText = highlightSearchedText(messageBodyAndSubject);
            if(originalText != null && !originalText.equals(highlightSearchedText)){
                textView.setText(highlightSearchedText);
            }
        }
        catch(NullPointerException npe){
            Log.e(TAG,npe);
        }
        // When subject and body are both empty the view gets a single space instead of empty text.
        if(TextUtils.isEmpty(messageBodyAndSubject)){
            textView.setText(" ");
        }
        //show txt 'REPORTED AS SPAM' as first line in message bubble
        if(message.isSpam()){
            // The spam text is built from the unhighlighted subject and body, so search
            // highlighting is not kept on spam messages.
            Log.v(TAG,"Message " + message.getId() + " is spam");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if(reported_as_spam == null){
                reported_as_spam = EncoreApplication.getContext().getResources().getText(R.string.reported_as_spam).toString();
            }
            builder.append(reported_as_spam);

            builder.append(messageBodyAndSubject);
            textView.setText(builder);
        }
        // Applies the bubble text style, with draft status from the sub type.
        setupBubbleTextStyle(textView, isDraft(message), false);

        // Kept in the superclass field that prepareMenu forwards when forwardSsb is empty; with
        // several text attachments it ends up holding the last one bound.
        mTextView = textView;
        replaceLinksInTextView(textView);
        setTextViewLongClickListeners(textView);
    }
    /**
     * Long-press and touch handling exist only in NORMAL mode; other modes clear both, so a
     * recycled view does not keep listeners from an earlier bind.
     */
    private void setTextViewLongClickListeners(TextView view) {
        if (getBubblesMode() == BubblesMode.NORMAL) {
            view.setOnLongClickListener(new OnTextViewLongclick());
            view.setOnTouchListener(new OnViewTouchListener());
        } else {
            view.setOnLongClickListener(null);
            view.setOnTouchListener(null);
        }
    }

    /**
     * On a cache hit the text is shown at once and appended to the description; on a miss a
     * MessageSpanLoader is started and a "<index>" placeholder is appended instead. Example: a
     * cached first text "Hello" and an uncached second text give "Hello <1> ", and the loader
     * later replaces "<1>" with the loaded text.
     */
    private void setTextToView(Attachment attachment, TextView convText, long id, int textIndex, StringBuilder contentDescriptionBuilder) {
        String textAttachment = mTextAttachmentsCache.get(attachment.mediaUri);
        if(textAttachment != null){
            // The URI tag marks which attachment this pooled view now shows; MessageSpanLoader
            // compares it before writing its result.
            convText.setTag(attachment.mediaUri);
            setTextToView(textAttachment, convText);
            Log.d(TAG, "jdoe - text attachment already loaded");
            if(AccessibilityUtils.isAccessibilityActivated()){
                contentDescriptionBuilder.append(textAttachment).append(" ");
            }
        }
        else{
            if(AccessibilityUtils.isAccessibilityActivated()){
                String contentDescription = convText.getText().toString();
                // The parent is attContentView, because constructBubbleMessage adds the view
                // before calling here; its description set now is replaced by the full builder
                // text at the end of construction.
                View parent = (View)convText.getParent();
                parent.setContentDescription(contentDescription);
                // placeholder replaced once the text attachment is loaded
                contentDescriptionBuilder.append("<" + textIndex + ">").append(" ");
            }
            new MessageSpanLoader(convText, attachment.mediaUri, textIndex).execute();
            Log.d(TAG, "jdoe - loading text attachment");
        }
    }

    /**
     * Text that starts as an http or https URL skips smiley parsing, so URL characters are not
     * turned into smiley spans. Empty resulting text leaves the view's current text as it was, and
     * Linkify makes web, email and phone matches clickable.
     */
    public static void setMessageToView(final UMessage message, final TextView convText) {
        //show emoticons in text parts
        final String msgText = message.getText();
        CharSequence text = msgText;
        if(!URLUtil.isHttpUrl(msgText) && !URLUtil.isHttpsUrl(msgText)){
            final Context cxt = convText.getContext();
            text = SmileyParser.getInstance(cxt).addSmiley18PxSpans(cxt, msgText);
        }
        if(!TextUtils.isEmpty(text)){
            convText.setText(text);
            Linkify.addLinks(convText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
    }

    /**
     * Same as setMessageToView for a plain string; used by cache hits and by MessageSpanLoader
     * when its text arrives.
     */
    public static void setTextToView(final String msgText, final TextView convText) {
        //show emoticons in text parts
        CharSequence text = msgText;
        if(!URLUtil.isHttpUrl(msgText) && !URLUtil.isHttpsUrl(msgText)){
            final Context cxt = convText.getContext();
            text = SmileyParser.getInstance(cxt).addSmiley18PxSpans(cxt, msgText);
        }
        if(!TextUtils.isEmpty(text)){
            convText.setText(text);
            Linkify.addLinks(convText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
    }

    // sub type 202: draft
    private boolean isDraft(UMessage message) {
        return message.getSubType() == 202;
    }

    /**
     * Walks the attachments in order and adds one child per displayable attachment to
     * attContentView, while building the accessibility description. textIndex counts only text
     * attachments and is the number used in each "<index>" placeholder.
     */
    private void constructBubbleMessage(UMessage message, ViewHolder holder, final View convertView){
        final StringBuilder contentDescriptionBuilder = new StringBuilder();
        int textIndex = 0;
        for(Attachment attachment : message.attachments){
            String mimeType = attachment.mimeType;
            if(TextUtils.isEmpty(mimeType)){
                // Falls back to the file name's extension; when both are empty the attachment is
                // skipped with no view and no description.
                mimeType = getMimeType(attachment.fileName);
            }
            if(!TextUtils.isEmpty(mimeType)){
                if(mimeType.startsWith("video")){
                    // The preview and the play overlay both come from the video image pool, so
                    // each video uses two of its 20 slots.
                    RelativeLayout container = getConvertedRelativeLayout();
                    ImageView videoImagePreview = getConvertedVideoImageView();
                    ImageView playOverlayImage = getConvertedVideoImageView();
                    int containerSize = getContainerSize();
                    final ImageSize targetSize = new ImageSize(containerSize, containerSize);
                    final Uri attachmentUri = attachment.getAttachmentUri();
                    playOverlayImage.setImageDrawable(getPlayOverlayImage());
                    setBackgroundAccordingToApi(videoImagePreview);
                    setViewContentDescription(container, com.android.mms.R.string.pref_notification_settings_title, contentDescriptionBuilder);
                    // The container is added to attContentView before
                    // setImageViewMarginsLinearLayout casts its params to
                    // LinearLayout.LayoutParams, and both image views are added to the container
                    // before setViewRelativeLayoutSize casts theirs to
                    // RelativeLayout.LayoutParams; both casts depend on this order.
                    holder.attContentView.addView(container);
                    container.addView(videoImagePreview);
                    container.addView(playOverlayImage);
                    setImageViewMarginsLinearLayout(container);
                    // Only the container gets the attachment click handlers; the two children
                    // forward their clicks, long clicks and accessibility actions to it.
                    setAttachmentViewClickEvents(message, attachment, container);

                    videoImagePreview.setOnClickListener(new VideoViewsOnClickEvent(container));
                    videoImagePreview.setOnLongClickListener(new VideoViewsOnLongClickEvent(container));
                    videoImagePreview.setOnTouchListener(new OnViewTouchListener());

                    playOverlayImage.setOnClickListener(new VideoViewsOnClickEvent(container));
                    playOverlayImage.setOnLongClickListener(new VideoViewsOnLongClickEvent(container));
                    playOverlayImage.setOnTouchListener(new OnViewTouchListener());

                    setViewAccessibilityDelegate(videoImagePreview, container);
                    setViewAccessibilityDelegate(playOverlayImage, container);

                    setViewRelativeLayoutSize(targetSize, videoImagePreview);
                    // The overlay is half the container's side and centred, e.g. a 300 px
                    // container gets a 150 px play image in its middle.
                    setViewRelativeLayoutSize(new ImageSize(containerSize / 2, containerSize / 2), playOverlayImage);
                    setContainerLayout(container, targetSize);
                    prepareImageViewStyle(playOverlayImage, ImageView.ScaleType.FIT_XY);
                    prepareImageViewStyle(videoImagePreview, ImageView.ScaleType.FIT_XY);

                    // Order of preference: cached first frame, then the black failed state for a
                    // URI that failed before, then a new background load.
                    Bitmap previewImage = mCachedVideoPreview.get(attachmentUri);
                    if(previewImage != null){
                        videoImagePreview.setImageBitmap(previewImage);
                    }
                    else{
                        if(mFailedToLoadAttachmentsUris.contains(attachmentUri)){
                            setFailedImageView(videoImagePreview);
                        }
                        else{
                            new VideoPreviewLoader(videoImagePreview, mFailedToLoadAttachmentsUris)
                                    .execute(attachmentUri);
                        }
                    }
                }
                else if(mimeType.startsWith("application")){
                    // Application mime types are only logged and get no view or description.
                    Log.w(TAG, "mime type is: " + mimeType);
                }
                else{
                    if(mimeType.startsWith("audio")){
                        // Audio, vCal and vCard use the same pooled label layout, differing only
                        // in text and left icon.
                        final View v = getSubView(attachment.fileName, BUBBLE_ATTACHMENT_AUDIO_RES_ID);
                        setAttachmentViewClickEvents(message, attachment, v);
                        setViewContentDescription(v, com.android.mms.R.string.resize, contentDescriptionBuilder);
                        holder.attContentView.addView(v);
                        setParamsToWrapContent(v);
                    }
                    else if(Utils.isVCal(mimeType, attachment.fileName)){
                        // vCal and vCard are tested after audio but before image and text, so
                        // whatever Utils.isVCal or Utils.isVCard accepts never reaches those
                        // branches.
                        final View v = getSubView(mBubbleVCalText, BUBBLE_ATTACHMENT_VCAL_RES_ID);
                        setAttachmentViewClickEvents(message, attachment, v);
                        setViewContentDescription(v, com.android.mms.R.string.try_to_send, contentDescriptionBuilder);
                        holder.attContentView.addView(v);
                        setParamsToWrapContent(v);
                    }
                    else if(Utils.isVCard(mimeType, attachment.fileName)){
                        String attFName = attachment.fileName;
                        if(TextUtils.isEmpty(attFName)){
                            attFName = Uri.parse(attachment.mediaUri).getLastPathSegment();
                        }
                        final View v = getSubView(attFName, BUBBLE_ATTACHMENT_VCARD_RES_ID);
                        setAttachmentViewClickEvents(message, attachment, v);
                        setViewContentDescription(v, com.android.mms.R.string.preferences_title, contentDescriptionBuilder);
                        holder.attContentView.addView(v);
                        setParamsToWrapContent(v);
                    }
                    else if(mimeType.startsWith("image")){
                        // Images get a square of the container size with CENTER scaling; the
                        // padding from prepareImageViewStyle lets the frame background show around
                        // the picture.
                        int containerSize = getContainerSize();
                        final ImageSize targetSize = new ImageSize(containerSize, containerSize);
                        ImageView convertedImageView = getConvertedImageView();

                        setViewContentDescription(convertedImageView, com.android.mms.R.string.restore_default, contentDescriptionBuilder);
                        holder.attContentView.addView(convertedImageView);
                        setImageViewMarginsLinearLayout(convertedImageView);
                        setAttachmentViewClickEvents(message, attachment, convertedImageView);
                        setBackgroundAccordingToApi(convertedImageView);
                        prepareImageViewStyle(convertedImageView, ImageView.ScaleType.CENTER);
                        setViewSize(targetSize, convertedImageView);
                        if(mFailedToLoadAttachmentsUris.contains(attachment.getAttachmentUri())){
                            // A URI that failed before gets a black drawable and no new load.
                            convertedImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
                        }
                        else{
                            ImageLoader.getInstance().displayImage(getAttachmentUriString(attachment), convertedImageView, options, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ((ImageView)view).setImageDrawable(new ColorDrawable(Color.BLACK));
                                    mFailedToLoadAttachmentsUris.add(Uri.parse(imageUri));
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The listener captures the pooled view, so if that view has
                                    // been recycled into another bubble, the invalidate reaches
                                    // the new holder.
                                    convertedImageView.invalidate();
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                        }
                    }
                    else if(mimeType.startsWith("text")){
                        // Added to attContentView before setupTextView so it has layout params,
                        // which bindMessageToTextView reads and edits.
                        final TextView view = getConvertedTextView();
                        holder.attContentView.addView(view);
                        setupTextView(message, view, attachment, textIndex, contentDescriptionBuilder);
                        replaceLinksInTextView(view);

                        setTextViewLongClickListeners(view);

                        // A keyed tag, separate from the plain tag holding the URI that
                        // MessageSpanLoader checks, so storing the message here does not disturb
                        // that check.
                        view.setTag(com.android.phone.R.style.TextAppearance_info_label, message);
                        // Advanced only after a text attachment, so placeholders number the text
                        // attachments 0, 1, 2 in order.
                        textIndex++;
                    }
                    else{
                        // unsupported types are only shown when logging is on
                        if (Log.IS_LOGGER_ON) {
                            TextView view = getConvertedTextView();
                            view.setText("Unknown Sms Bubble");
                            holder.attContentView.addView(view);
                        }
                    }
                }
            }
        }
        // Replaces any description set while building, including the one written on the parent in
        // setTextToView.
        holder.attContentView.setContentDescription(contentDescriptionBuilder.toString());
    }

    /**
     * Accessibility delegates are attached only from API 16; below it the children keep the
     * default behaviour.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setViewAccessibilityDelegate(View view, RelativeLayout container) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.setAccessibilityDelegate(new VideoViewsAccessibilityDelegate(container));
        }
    }

    /**
     * Marks a failed preview with a black background and no padding, so the black covers the whole
     * view; the image drawable itself is not changed here.
     */
    private static void setFailedImageView(ImageView videoImagePreview) {
        videoImagePreview.setBackgroundResource(android.R.color.black);
        videoImagePreview.setPadding(0, 0, 0, 0);
    }

    /**
     * Padding with cropToPadding is applied only on API 16 and later, where setCropToPadding
     * exists; older APIs get just the scale type.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void prepareImageViewStyle(ImageView convertedImageView, ImageView.ScaleType type) {
        int padding = getSpaceSize();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            convertedImageView.setCropToPadding(true);
            convertedImageView.setPadding(padding, padding, padding, padding);
        }
        convertedImageView.setScaleType(type);
    }
    /**
     * Needs the view to have layout params already, so callers add it to its parent first.
     */
    private void setParamsToWrapContent(View v) {
        android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(lp);
    }

    /**
     * Word appended after each attachment type in descriptions, loaded once and shared by all
     * bubbles.
     */
    private static String attachment_string;
    /**
     * Builds "<type> <attachment word>" from two resource strings, sets it on the view and appends
     * it with a trailing space to the running description.
     */
    private void setViewContentDescription(final View view, int attachmentTypeResourceId, StringBuilder contentBuilder){
        if(attachment_string == null){
            attachment_string = res.getString(com.android.mms.R.string.edit);
        }
        String attachmentText = " " + attachment_string;
        String contentDescription = (new StringBuilder(res.getString(attachmentTypeResourceId)).append(attachmentText)).toString();
        view.setContentDescription(contentDescription);
        contentBuilder.append(contentDescription).append(" ");
    }
    /**
     * Long-press handler for attachment views that passes its attachment and message to
     * handleAttachmentLongClick.
     */
    private final class OnAttachmentLongClick implements View.OnLongClickListener {
        private final Attachment attachment;
        private final UMessage message;

        private OnAttachmentLongClick(Attachment attachment, UMessage message) {
            this.attachment = attachment;
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            handleAttachmentLongClick(attachment, message, v);
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * Click always opens the attachment; long press is set only in NORMAL mode and cleared
     * otherwise, so recycled pooled views drop old handlers.
     */
    private void setAttachmentViewClickEvents(UMessage message, Attachment attachment, View view) {
        view.setOnTouchListener(new OnViewTouchListener());
        view.setOnClickListener(new OnAttachemntClickListener(context, message, attachment));
        if (getBubblesMode() == BubblesMode.NORMAL) {
            view.setOnLongClickListener(new OnAttachmentLongClick(attachment, message));
        } else {
            view.setOnLongClickListener(null);
        }
    }

    /**
     * Removes background and image from recycled views so a reused view does not briefly show
     * another attachment's picture.
     */
    private void clearImageViewsbackgrounds(ImageView... imageView) {
        for(ImageView v : imageView){
            resetBackgroundAccordingToApi(v);
            v.setImageBitmap(null);
            v.setImageDrawable(null);
        }
    }

    /**
     * Uses setBackgroundDrawable below API 16 and setBackground from 16 on; both set the shared
     * frame drawable.
     */
    @SuppressLint("NewApi")
    private void setBackgroundAccordingToApi(ImageView videoImagePreview) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            videoImagePreview.setBackgroundDrawable(getBackgroundImage());
        }
        else{
            videoImagePreview.setBackground(getBackgroundImage());
        }
    }

    @SuppressLint("NewApi")
    private void resetBackgroundAccordingToApi(ImageView videoImagePreview) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            videoImagePreview.setBackgroundDrawable(null);
        }
        else{
            videoImagePreview.setBackground(null);
        }
    }

    /**
     * 8dp gap used as bottom margin and image padding, computed once and cached in the static
     * field.
     */
    private int getSpaceSize() {
        if(mMarginSize <= 0){
            mMarginSize = (int) Utils.convertDpToPx(8, context);
        }
        return mMarginSize;
    }

    /**
     * 150dp side of image and video squares, cached like the margin size.
     */
    private int getContainerSize() {
        if(mContainerSize <= 0){
            mContainerSize = (int) Utils.convertDpToPx(150, context);
        }
        return mContainerSize;
    }

    private Drawable getBackgroundImage() {
        if(backgroundImage == null){
            backgroundImage = context.getResources().getDrawable(BACK_IMAGE_ID);
        }
        return backgroundImage;
    }

    /**
     * Requires existing layout params on the container, which it gets from being added to
     * attContentView.
     */
    private void setContainerLayout(RelativeLayout container, ImageSize targetSize) {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = targetSize.getHeight();
        params.width = targetSize.getWidth();
        container.setLayoutParams(params);
    }

    /**
     * Loads a video's first frame off the UI thread. It holds the target view weakly, so a
     * discarded view is not kept alive by the task, and it adds failures to the list it is given,
     * or to its own private list when given null.
     */
    private static class VideoPreviewLoader extends AsyncTask<Uri, Void, Bitmap>{
        private WeakReference<ImageView> mImageViewWR;
        private Uri mUri;
        private ArrayList<Uri> mFailedToLoadAttachmentsUris= new ArrayList<Uri>();

        public VideoPreviewLoader(ImageView imageView, ArrayList<Uri> failedToLoadAttachmentsUris){
            mImageViewWR = new WeakReference<ImageView>(imageView);
            if(failedToLoadAttachmentsUris != null){
                mFailedToLoadAttachmentsUris = failedToLoadAttachmentsUris;
            }
        }
        @Override
        protected Bitmap doInBackground(Uri... params) {
            // Successful frames go into the shared cache on the background thread; a null frame is
            // not cached and counts as a failure.
            mUri = params[0];
            Bitmap resDrawable = createBitmapFromUriString(mUri);
            if(resDrawable != null){
                mCachedVideoPreview.put(mUri, resDrawable);
            }
            return resDrawable;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A frame is shown only if the view still exists; a failure marks the view black and
            // records the URI once, skipping a duplicate entry.
            if(result != null){
                ImageView iv = mImageViewWR.get();
                if(iv != null){
                    iv.setImageBitmap(result);
                }
            }
            else{
                ImageView iv = mImageViewWR.get();
                if(iv != null){
                    setFailedImageView(iv);
                }
                if(!mFailedToLoadAttachmentsUris.contains(mUri)){
                    mFailedToLoadAttachmentsUris.add(mUri);
                }
            }
        }
        public static Bitmap createBitmapFromUriString(Uri mediaUri){
            // A null result from PlatformUtils.getFirstFrame is treated as a failed load by
            // onPostExecute.
            return PlatformUtils.getFirstFrame(mediaUri, 1000L);
        }
    }
    private Drawable getPlayOverlayImage() {
        if (mPlayOverlayImage == null) {
            mPlayOverlayImage = context.getResources().getDrawable(R.drawable.play);
        }
        return mPlayOverlayImage;
    }


    /**
     * The cast needs the view to be a child of a RelativeLayout already; CENTER_IN_PARENT centres
     * it in the container.
     */
    private void setViewRelativeLayoutSize(final ImageSize targetSize, View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.height = targetSize.getHeight();
        lp.width = targetSize.getWidth();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(lp);
    }

    /**
     * Generic size setter for views whose parent is not a RelativeLayout, such as pooled images
     * inside attContentView.
     */
    private void setViewSize(final ImageSize targetSize, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = targetSize.getHeight();
        lp.width = targetSize.getWidth();
        view.setLayoutParams(lp);
    }

    // resolves the mime type from the file extension of the url
    public static String getMimeType(String url) {
        // Returns "" for an empty input or a missing extension; otherwise it returns whatever
        // MimeTypeMap maps the extension to, e.g. "clip.mp4" gives "video/mp4", and null for an
        // unknown one, which callers treat like "" through TextUtils.isEmpty.
        String type = "";
        if (!TextUtils.isEmpty(url)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (!TextUtils.isEmpty(extension)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
                return type;
            }
        }
        return type;
    }
    /**
     * Static listener holding its own context, message and attachment; a click runs a
     * PlayViewBubbleMenuItem for that attachment.
     */
    private final static class OnAttachemntClickListener implements View.OnClickListener{

        private final UMessage mMessage;
        private final Attachment mAttachment;
        private Context mContext;

        private OnAttachemntClickListener(Context context, UMessage message, Attachment attachment) {
            mMessage = message;
            mAttachment = attachment;
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            ABubbleMenuItem menuItem = new PlayViewBubbleMenuItem(mContext, mAttachment);
            menuItem.execute(mMessage);
        }
    }

    private String getAttachmentUriString(Attachment attachment) {
        Uri mediaUri = null;
        if(attachment.mediaUri.startsWith("content:")){
            mediaUri = Uri.parse(attachment.mediaUri);
        }
        else{
            mediaUri = Uri.fromFile(new File(attachment.mediaUri));
        }
        return mediaUri.toString();
    }

    /**
     * Until 20 image views exist each call makes a new one and appends it. After that it takes the
     * oldest from the head, moves it to the tail, detaches it from its current parent and clears
     * images, background and click handlers, so a bubble still showing that view loses it.
     */
    private ImageView getConvertedImageView() {
        ImageView imageview = null;
        if(mCachedImagesViews.size() < IMAGEVIEW_CACHE_SIZE){
            imageview = new ImageView(context);
            mCachedImagesViews.add(mCachedImagesViews.size(), imageview);
            Log.v(TAG, "image added to cache");
        }
        else{
            Log.v(TAG, "image loaded from cache");
            imageview = mCachedImagesViews.remove(0);
            mCachedImagesViews.add(mCachedImagesViews.size(), imageview);

            ViewParent parent = imageview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(imageview);
            }
            clearImageViewsbackgrounds(imageview);
            clearOnclickEventsForView(imageview);
            imageview.invalidate();
        }
        return imageview;
    }

    /**
     * Same rotation as getConvertedImageView but over the video pool, which supplies both preview
     * and overlay views.
     */
    private ImageView getConvertedVideoImageView() {
        ImageView imageview = null;
        if(mCachedVideoImagesViews.size() < IMAGEVIEW_CACHE_SIZE){
            imageview = new ImageView(context);
            mCachedVideoImagesViews.add(mCachedVideoImagesViews.size(), imageview);
            Log.v(TAG, "image added to cache");
        }
        else{
            Log.v(TAG, "image loaded from cache");
            imageview = mCachedVideoImagesViews.remove(0);
            mCachedVideoImagesViews.add(mCachedVideoImagesViews.size(), imageview);

            ViewParent parent = imageview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(imageview);
            }
            clearImageViewsbackgrounds(imageview);
            clearOnclickEventsForView(imageview);
            imageview.invalidate();
        }
        return imageview;
    }
    /**
     * Only click and long-click are cleared; the touch listener stays until the next bind replaces
     * it.
     */
    private void clearOnclickEventsForView(View view){
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the view must already be a child of attContentView;
     * the margin separates stacked attachments.
     */
    private void setImageViewMarginsLinearLayout(View imageview) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageview.getLayoutParams();
        lp.bottomMargin = getSpaceSize();
        imageview.setLayoutParams(lp);
        imageview.requestLayout();
    }

    /**
     * Text view pool with the same head-to-tail rotation; a recycled view has its text emptied,
     * while its tags and listeners stay until the next bind sets them again.
     */
    private TextView getConvertedTextView() {
        TextView textView = null;
        if(mCachedTextViews.size() < TEXTVIEW_CACHE_SIZE){
            textView = new TextView(context);
            mCachedTextViews.add(mCachedTextViews.size(), textView);
            Log.v(TAG, "textview added to cache");
        }
        else{
            Log.v(TAG, "textview loaded from cache");
            textView = mCachedTextViews.remove(0);
            mCachedTextViews.add(mCachedTextViews.size(), textView);
            ViewParent parent = textView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(textView);
            }
            textView.setText("");
            textView.invalidate();
        }
        return textView;
    }
    /**
     * Pool of 10 video containers; a recycled one loses its click handlers and its old preview and
     * overlay children.
     */
    private RelativeLayout getConvertedRelativeLayout() {
        RelativeLayout layout = null;
        if(mCachedRelativeLayouts.size() < LAYOUT_CACHE_SIZE){
            layout = new RelativeLayout(context);
            mCachedRelativeLayouts.add(mCachedRelativeLayouts.size(), layout);
            Log.v(TAG, "layout added to cache");
        }
        else{
            Log.v(TAG, "layout loaded from cache");
            layout = mCachedRelativeLayouts.remove(0);
            mCachedRelativeLayouts.add(mCachedRelativeLayouts.size(), layout);
            ViewParent parent = layout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(layout);
            }
            clearOnclickEventsForView(layout);
            layout.removeAllViews();
            layout.invalidate();
        }
        return layout;
    }
    /**
     * Inflates the label layout once per pool slot and stores its inner text item as the tag, so
     * getSubView can reach it without searching; recycled entries are only detached and redrawn.
     */
    private View getConvertedAudioLayout() {
        View view = null;
        if(mCachedAudioLayouts.size() < AUDIO_LAYOUT_CACHE_SIZE){
            LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view =  inflater.inflate(com.android.mms.R.layout.video_attachment_view_portrait, null);
            view.setTag(view.findViewById(R.id.textItem));
            mCachedAudioLayouts.add(mCachedAudioLayouts.size(), view);
            Log.v(TAG, "layout added to cache");
        }
        else{
            Log.v(TAG, "layout loaded from cache");
            view = mCachedAudioLayouts.remove(0);
            mCachedAudioLayouts.add(mCachedAudioLayouts.size(), view);
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            view.invalidate();
        }
        return view;
    }
    /**
     * Fills the pooled label with the given text and a left compound icon, replacing both from the
     * view's last use.
     */
    private View getSubView(String text, int imageResId){
        final View v = getConvertedAudioLayout();
        TextView tv = (TextView)v.getTag();
        tv.setTypeface(FontBindingAdapter.loadTypeface(13));
        tv.setText(text);
        tv.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);
        return v;
    }
    // builds a spoken description, replacing attachment spans with their type
    private String prepareBubbleContentDescription(String txt) {
        StringBuilder sb = new StringBuilder();
        String[] tokens = txt.split("\\n");
        Resources res = EncoreApplication.getContext().getResources();
        for (int i = 0; i < tokens.length; i++) {
            if(!tokens[i].isEmpty() && (SpansUtils.isMediaSpan(tokens[i].charAt(0)) || SpansUtils.isVcalVcardSpan(tokens[i].charAt(0)))){
                String attachmentType = SpansUtils.getAttachmentType(tokens[i].charAt(0));
                if(attachment_string == null){
                    attachment_string = res.getString(com.android.mms.R.string.edit);
                }
                tokens[i] = attachmentType + " " + attachment_string;
            }
            sb.append(tokens[i]).append(" ");
        }
        return sb.toString();
    }

    /**
     * Debug line of backend id and local id, e.g. backend "abc" and id 42 give a leading newline
     * then "abc ; 42".
     */
    private String getMessageIDsAsString(UMessage message){
        String s = message.getBackendID() + " ; ";
        return "\n" + s + message.getId() ;
    }

    /**
     * Builds the long-press menu: Delete always comes first. Error type 3 or 5 adds only Retrieve.
     * Otherwise error 0 adds Favorite tied to the status icon and any other error adds Resend and
     * Edit, followed by Copy, Forward, Save when attachments are valid, and Spam for incoming
     * messages from a sender other than "Private Number".
     */
    @Override
    public void prepareMenu(UMessage message) {
        if (message != null) {
            MenuArrayAdapter popupMenuAdapter = new MenuArrayAdapter(context, com.android.cts.stub.R.layout.viewtreeobserver_layout, new ArrayList<>());
            popupMenuAdapter.add(new DeleteBubbleMenuItem(context, adapterLitener));
            if (message.getErrorType() == 3 || message.getErrorType() == 5) {
                popupMenuAdapter.add(new RetrieveBubbleMenuItem(context));
            } else {
                if (message.getErrorType() == 0) {
                    final ImageView iv=(ImageView)getBubbleView().findViewById(R.id.bubble_status_icon);
                    popupMenuAdapter.add(new FavoriteBubbleMenuItem(iv, adapterLitener,message));
                }
                else if(message.getErrorType() != 3 && message.getErrorType() != 5){
                    popupMenuAdapter.add(new ResendBubbleMenuItem(context));
                    popupMenuAdapter.add(new EditBubbleMenuItem());
                }

                popupMenuAdapter.add(new CopyTextBubbleMenuItem(null));

                // Forwards the last bound text view when forwardSsb is empty, and forwardSsb
                // otherwise.
                if (forwardSsb.length() == 0) {
                    popupMenuAdapter.add(new ForwardBubbleMenuItem(mTextView, adapterLitener));
                } else {
                    popupMenuAdapter.add(new ForwardBubbleMenuItem(forwardSsb, adapterLitener));
                }

                if (message.areValidAttachments(null)) {
                    popupMenuAdapter.add(new SaveAttachmentsBubbleMenuItem(null));
                }

                if (message.isIncomingDirection()) {
                    // sender is not private
                    if (!message.getSender().equals("Private Number")) {
                        popupMenuAdapter.add(new SpamBubbleMenuItem(null));
                    }
                }
            }
            // The shared popup menu instance receives the finished adapter together with the
            // message.
            BubblePopupMenu.getInstance(context).prepareMenu(popupMenuAdapter, message);
        }
    }

    /**
     * Loads a text attachment off the UI thread. The constructor tags the view with the URI, and
     * the result is written back only if the view still carries that tag, so a pooled view rebound
     * to another attachment meanwhile is left alone.
     */
    private static class MessageSpanLoader extends AsyncTask<String, Void, CharSequence>{
        private WeakReference<TextView> mTextViewWR;
        private String mUri;
        private int mTextIndex = -1;

        public MessageSpanLoader(TextView textView, String uri, int textIndex){
            mUri = uri;
            textView.setTag(uri);
            mTextViewWR = new WeakReference<TextView>(textView);
            mTextIndex = textIndex;
        }
        @Override
        protected CharSequence doInBackground(String... params) {
            CharSequence textValue = null;
            // An empty URI yields null, so nothing is cached or shown.
            if(TextUtils.isEmpty(mUri)){
                textValue = null;
            }
            else{
                Context context = EncoreApplication.getContext();
                textValue = SmileyParser.getInstance(context).addSmiley18PxSpans(context, MessageManager.getPlainTextAttachment(mUri));
                // Cached as a plain String; the smiley spans are rebuilt by setTextToView whenever
                // the text is displayed.
                mTextAttachmentsCache.put(mUri, textValue.toString());
            }
            return textValue;
        }
        @Override
        protected void onPostExecute(CharSequence result) {
            super.onPostExecute(result);
            TextView textView = mTextViewWR.get();
            // Applies the text only when the view still exists, the result is non-null, the view's
            // tag still equals this URI and an index was given.
            if(textView != null && result != null && mUri.equals((String)textView.getTag()) && mTextIndex != -1){
                setTextToView(result.toString(), textView);
                if(AccessibilityUtils.isAccessibilityActivated()){
                    View parent = (View) textView.getParent();
                    if(parent != null){
                        CharSequence contentDescription = parent.getContentDescription();
                        String description = "";
                        if(!TextUtils.isEmpty(contentDescription)){
                            description =  contentDescription.toString();
                        }
                        // Fills this loader's placeholder in the parent's description, e.g. "Image
                        // attachment <1> " becomes "Image attachment See you " once "See you"
                        // arrives.
                        description = description.replace("<" + mTextIndex + ">", result);
                        parent.setContentDescription(description);
                    }
                }
            }
        }
    }

    /**
     * Forwards a tap on the preview or overlay to the container, whose listener opens the
     * attachment.
     */
    private static class VideoViewsOnClickEvent implements View.OnClickListener {
        private final RelativeLayout container;

        private VideoViewsOnClickEvent(RelativeLayout container) {
            this.container = container;
        }

        @Override
        public void onClick(View v) {
            container.performClick();
        }
    }

    /**
     * Forwards a long press to the container and consumes it on the child.
     */
    private static class VideoViewsOnLongClickEvent implements View.OnLongClickListener {
        private final RelativeLayout container;
        private VideoViewsOnLongClickEvent(RelativeLayout container) {
            this.container = container;
        }

        @Override
        public boolean onLongClick(View v) {
            container.performLongClick();
            return true;
        }
    }

    /**
     * For any accessibility action on a child, moves accessibility focus to the container and
     * reports the action as not handled on the child, so the container is the item users reach.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class VideoViewsAccessibilityDelegate extends View.AccessibilityDelegate {
        private final RelativeLayout container;

        private VideoViewsAccessibilityDelegate(RelativeLayout container) {
            this.container = container;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            container.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            return false;
        }
    }
}
