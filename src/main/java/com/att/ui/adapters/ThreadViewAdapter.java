/*
 * Binds rows of a message cursor to chat bubble view holders for one conversation thread in a
 * RecyclerView. The host fragment swaps cursors in. getItemViewType maps each row through
 * messageMapper to choose an incoming or outgoing bubble layout. onBindViewHolder maps the row
 * again and fills the holder with the sender name and avatar, the multi-select check box, the
 * attachments or body text, and the timestamp. Shared state includes the singleton attachment
 * store, the set of checked message ids and the static caches on SmsBubbleViewHolder. Both host
 * and messageMapper must be assigned before any item is typed or bound, and host must be a
 * ConversationThreadFragment.
 */
package com.att.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.ui.model.ContactsManager;
import com.att.messages.models.MessageListManager;
import com.att.ui.model.AttachmentsCacheSingletone;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.bubbles.BubbleSpans;
import com.att.ui.bubbles.BubblePopupMenu;
import com.att.ui.bubbles.SmsBubbleViewHolder;
import com.att.ui.composer.MessageComposer;
import com.att.ui.data.Attachment;
import com.att.ui.media.MediaPlaceholder;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.screen.ConversationThreadFragment;
import com.att.ui.screen.SelectionCallback;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.utils.AppUtils;
import com.att.utils.ContactUtils;
import com.att.utils.FontBindingAdapter;
import com.att.utils.PermissionUtils;
import com.att.utils.SmileyUtils;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Powers view of thread message in {@link ConversationThreadFragment}.
 */
public final class ThreadViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        BubbleSpans.BubbleActions {

    private static final String TAG = "ThreadViewAdapter";

    private static final ArrayList<String> SUPPORTED_SHARE_TYPES = new ArrayList<>();

    public SelectionCallback listener;
    /**
     * Process-wide attachment store. onBindViewHolder looks it up by message id, and any array it
     * returns replaces the attachments mapped from the cursor row.
     */
    public final AttachmentsCacheSingletone dataStore;

    /**
     * The activity passed to the constructor; it supplies the popup menu instance and each new
     * view holder.
     */
    public Context context;

    /**
     * The backing rows. When it is null, getItemCount returns 0 and the typing and binding methods
     * do nothing with the row.
     */
    public Cursor cursor;

    /**
     * Controls swapCursor. When true, the adapter closes the previous cursor on replace; when
     * false, whoever supplied that cursor stays responsible for closing it.
     */
    public boolean closeOnReplace;

    /**
     * Media placeholders keyed by id. trimMediaCache releases and removes every entry.
     */
    public HashMap<Long, MediaPlaceholder> attachmentCache;
    /**
     * Ids of messages checked in multi-select mode. Because the state lives here and not in the
     * holders, a check survives view recycling and is restored on rebind.
     */
    public HashSet<Long> pendingIds;
    /**
     * Turns the cursor's current row into a Message2. The constructor does not set it, so it must
     * be assigned before the list asks for view types or binds rows.
     */
    public MessageListManager messageMapper;
    /**
     * Always cast to ConversationThreadFragment by the methods below, so any other implementation
     * fails with a ClassCastException.
     */
    public ThreadHost host;

    /**
     * Host of the thread view; implemented by {@link ConversationThreadFragment}.
     */
    public interface ThreadHost {

    }

    {
        new SelectionCallback() {
            @Override
            public void onSelectionChanged(ArrayList<Long> ids) {
                listener.onSelectionChanged(ids);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onConfirm() {
                listener.onConfirm();
            }
        };

    }

    /**
     * This is the default constructor
     *
     * @param activity context
     */
    public ThreadViewAdapter(FragmentActivity activity) {
        // The constructor leaves messageMapper and host unset; the owner must assign both before
        // the adapter is attached and bound.
        dataStore = AttachmentsCacheSingletone.instance;
        context = activity;
        closeOnReplace = false;
        cursor = null;
        attachmentCache = new HashMap<Long, MediaPlaceholder>();
        pendingIds = new HashSet<Long>();
    }

    /**
     * Replaces the current cursor with the given one.
     */
    public void swapCursor(Cursor newCursor) {
        // The old cursor is closed only when closeOnReplace is set. Its reference is then cleared
        // before the new cursor is stored, so a closed cursor is never left in the field.
        if (closeOnReplace) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        cursor = newCursor;
    }

    /**
     * Asks the split-list activity to open its new-message option. If the host fragment sits in
     * any other activity, nothing happens.
     */
    public void openNewMessage() {
        Fragment fragment = (ConversationThreadFragment) host;
        if (fragment.getActivity() instanceof ConversationSplitListScreen) {
            ((ConversationSplitListScreen) fragment.getActivity()).handleNewMessageOption(true);
        }
    }

    /**
     * Disables sending in the composer, then passes the single id as a one-element list to the
     * fragment's deletion handler. If the fragment's message adapter reports exactly one item
     * afterwards, the fragment's host finishes the activity.
     */
    public void deleteItem(long id) {
        ConversationThreadFragment callback = (ConversationThreadFragment) host;
        MessageComposer.getInstance().setSendEnabled(false);
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(id);
        callback.onMessagesDeleted(ids);
        if (callback.messageAdapter.getItemCount() == 1) {
            callback.host.finishActivity();
        }
    }

    /**
     * Empties attachmentCache and releases each removed placeholder against the application
     * instance.
     */
    public void trimMediaCache(){
        // The keys are copied to an array first because removing entries while walking the live
        // key set would throw a ConcurrentModificationException. Each key is then removed by
        // walking the copy from its last index down to 0.
        Set<Long> keySet = attachmentCache.keySet();
        Long[] longArray = new Long[keySet.size()];
        keySet.toArray(longArray);
        int totalItems = longArray.length;
        // reverse iteration
        for (int i = totalItems - 1; i >= 0; --i) {
            long key = longArray[i];
            ((MediaPlaceholder)attachmentCache.remove(key)).release(EncoreApplication.instance);
        }
    }

    /**
     * Returns the number of items in the cursor.
     */
    @Override
    public int getItemCount() {
        // Returns 0 while no cursor is attached, so the list shows nothing until swapCursor
        // supplies rows.
        return (cursor != null) ? cursor.getCount() : 0;
    }

    /**
     * Mirrors the position before delegating. With 10 items, position 0 becomes 9 and position 9
     * becomes 0.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(getItemCount() - position - 1);
    }

    /**
     * Returns 1111 for a received message and 2222 for anything else. If no cursor is attached, or
     * the mapper throws, the error is logged and -1 is returned. onCreateViewHolder inflates the
     * left bubble for 1111 and the right bubble for every other value, including -1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (cursor != null) {
            // Moving the cursor here changes its shared position; onBindViewHolder moves it again
            // to its own row, so neither method relies on where the other left it.
            cursor.moveToPosition(position);
            Message2 mess = null;
            try {
                mess = messageMapper.fromCursor(cursor);
            } catch (Exception err) {
                Logger2.errorTagged(TAG, err);
                return type;
            }
            type = (mess.subType == UMessage.MESSAGE_SUBTYPE_RECEIVED) ? 1111 : 2222;
        }
        return type;
    }

    /**
     * populates view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int cursorPosition) {
        // The cast assumes every holder came from onCreateViewHolder, which only ever creates
        // SmsBubbleViewHolder.
        final SmsBubbleViewHolder h = (SmsBubbleViewHolder) holder;
        Message2 mess;

        // With no cursor, the recycled holder keeps whatever it last showed.
        if (cursor == null) {
            return;
        }

        // Each bind positions the shared cursor on the requested row before mapping it, because
        // getItemViewType may have left it elsewhere.
        cursor.moveToPosition(cursorPosition);
        mess = messageMapper.fromCursor(cursor);
        // re-apply the cached attachments
        Attachment[] threadAttachments = dataStore.getAttachments(mess.messageId);
        if (threadAttachments != null) {
            mess.attachments = threadAttachments;
        }

        long messageId = mess.messageId;
        // Any open bubble popup menu is dismissed whenever a bound message is in one of these
        // three in-progress subtypes.
        boolean isOutgoingMessage = mess.subType == UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS ||
                mess.subType == UMessage.MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS ||
                mess.subType == UMessage.MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS;

        if (isOutgoingMessage) {
            BubblePopupMenu.getInstance(context).dismiss();
        }

        // In the thread's multi-select mode each bubble shows its check box; pendingIds holds the
        // checked messages.
        final ConversationThreadFragment thread = (ConversationThreadFragment) host;
        // The old listener is removed before setChecked. Otherwise, restoring the state on a
        // recycled holder would fire the previous row's listener and add or remove the wrong id in
        // pendingIds.
        h.multiSelectCheckBox.setOnCheckedChangeListener(null);
        h.multiSelectCheckBox.setChecked(pendingIds.contains(messageId));
        h.multiSelectCheckBox.setVisibility(thread.isMultiSelectMode() ? View.VISIBLE : View.GONE);
        // The listener reads the message from the message store at the moment of the click, using
        // the id captured for this bind.
        h.multiSelectCheckBox.setOnCheckedChangeListener((box, checked) -> {
            UMessage message = MessageStore.instance.getMessageByMessageId(messageId);
            // Set.add and Set.remove return true only when the set actually changes, so repeated
            // check events for the same state do not notify the multi-select listener twice.
            if (checked && pendingIds.add(messageId)) {
                thread.getMultiSelectListener().bubbleChecked(message);
            } else if (!checked && pendingIds.remove(messageId)) {
                thread.getMultiSelectListener().bubbleUnChecked(message);
            }
        });

        // Registers this adapter as the holder's bubble action callback; the
        // BubbleSpans.BubbleActions methods implemented here, such as deleteItem and
        // openNewMessage, are the ones declared on this class.
        h.actionCallback = this;
        // The attachments description is reset to a single space; the attachment branch below
        // overwrites it with the collected accessibility text.
        h.attachmentsContainer.setContentDescription(" ");
        // depending if it's from me or not we display username or phone type
        if (mess.subType == UMessage.MESSAGE_SUBTYPE_RECEIVED) {
            Context holderContext = h.context;
            TextView nameText = h.usernameText;
            TextView phoneTypeText = h.phoneTypeText;
            ContactUtils.ContactInfo contactInfo = SmsBubbleViewHolder.contactCache.get(mess.messageId);
            if (contactInfo == null) {
                new SmsBubbleViewHolder.SenderLoader(holderContext, nameText, phoneTypeText, mess).execute();
            } else {
                SmsBubbleViewHolder.bindSender(holderContext, nameText, phoneTypeText, null, null, contactInfo);
            }
        } else {
            h.usernameText.setText(R.string.senderMe);
        }

        // Unread messages are handed to an asynchronous status updater as soon as they are bound.
        if (mess.messageStatus == UMessage.Status.UNREAD) {
            new SmsBubbleViewHolder.MessageStatusUpdater().execute(mess);
        }
        // A recycled holder may still hold attachment views from its previous row, so they are all
        // removed before this message's attachments are added.
        h.attachmentsContainer.removeAllViews();

		// The avatar is cleared first so a recycled holder never shows the previous sender's
		// picture while the new one loads.
		if (mess.subType == UMessage.MESSAGE_SUBTYPE_RECEIVED
				&& h.senderAvatar != null && h.defaultAvatar != null) {
			h.senderAvatar.setImageBitmap(null);
			h.senderAvatar.invalidate();

			long contactId = ContactUtils.contactIdFromMessage(mess);
			Bitmap photo = ContactsManager.instance.loadPhoto(
					EncoreApplication.instance.getContentResolver(),
					contactId);

			// A contact photo hides the default avatar and is loaded circle-cropped. Without a
			// photo, the sender name and then the raw sender address are tried for a generated
			// avatar drawable. If both are empty, no image is loaded and the default avatar
			// visibility is left as it was.
			if (photo != null) {
				h.defaultAvatar.setVisibility(View.GONE);

				Glide.with(EncoreApplication.appContext).asBitmap()
						.load(photo)
						.apply(RequestOptions.circleCropTransform())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.skipMemoryCache(false)
						.dontAnimate()
						.into(h.senderAvatar);
			} else {
				String userName = mess.senderName;
				if (TextUtils.isEmpty(userName))
					userName = mess.sender;
				if (!TextUtils.isEmpty(userName)) {
					h.defaultAvatar.setVisibility(View.VISIBLE);

					Drawable senderAvatar = AppUtils.getAvatarDrawable(
							EncoreApplication.appContext, userName);
					if (senderAvatar != null) {
						Glide.with(EncoreApplication.appContext)
								.load(senderAvatar)
								.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
								.apply(RequestOptions.circleCropTransform())
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.skipMemoryCache(false)
								.dontAnimate()
								.into(h.senderAvatar);
					}
				}
			}
		}

        // Resets background, error text and status icon so leftovers from a recycled holder do not
        // carry over; later branches set them again where needed.
        h.bubbleLayout.setBackground(null);
        h.bubbleLayout.invalidate();
        h.errorTypeText.setVisibility(View.GONE);
        h.statusIconArea.setVisibility(View.GONE);
        

        // The attachment path needs both a non-zero count and a non-null array; otherwise the
        // message is drawn as plain body text in the else branch.
        if (mess.attachmentCount != 0 && mess.attachments != null) {



            // Without storage permission, and with an error type of 0 or -1, the bubble shows a
            // read error with an alert icon and the method returns at once. Returning here also
            // skips the label and timestamp updates at the end of the method.
            if (!PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") &&
                    (mess.errorType == 0 || mess.errorType == -1)) {
                h.errorTypeText.setText(h.context.getString(R.string.read_error));
                h.errorTypeText.setVisibility(View.VISIBLE);
                h.statusIconArea.setVisibility(View.VISIBLE);
                h.statusIcon.setVisibility(View.VISIBLE);
                h.statusIcon.setImageResource(R.drawable.conversation_list_item_status_alert);
                return;
            }
            h.statusIconArea.setVisibility(View.GONE);
            h.balloonText.setVisibility(View.GONE);
            h.attachmentsContainer.setVisibility(View.VISIBLE);

            StringBuilder contentDescriptionAttachment = new StringBuilder();
            int textAttachmentCount = 0;
            final boolean isIncomingSMS = mess.subType == UMessage.MESSAGE_SUBTYPE_RECEIVED;
            // Each attachment adds its own view to the container. Its content type decides which
            // view it gets, and the branches are tested in the order written, so the first match
            // wins.
            for (Attachment attachment: mess.attachments) {
                String contentType = attachment.mimeType;
                // A missing MIME type is guessed from the file name's extension, for example
                // "clip.mp4" gives extension "mp4" and usually "video/mp4". If the lookup yields
                // nothing, the empty check below skips the attachment.
                if (TextUtils.isEmpty(contentType)) {
                	String fileName = attachment.fileName;
                	if (!TextUtils.isEmpty(fileName)) {
                		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName);
                		if (!TextUtils.isEmpty(fileExtension)) {
                			contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                		} else {
                			contentType = "";
                		}
                	} else {
                    	contentType = "";
                	}
                }
                if (!TextUtils.isEmpty(contentType)) {
                    // Video shows a thumbnail frame with a centred play icon. The frame's large
                    // side is computed once from 150dp, and its small side is 50dp less. If 150dp
                    // converts to 300px and 50dp to 100px, the frame is 300 wide by 200 high and
                    // the icon 150 square.
                    if (contentType.startsWith("video")) {
                        h.bubbleLayout.setPadding(0, 0, 0, 0);
                        if (SmsBubbleViewHolder.frameLargeSidePx <= 0) {
                            SmsBubbleViewHolder.frameLargeSidePx = (int) AppUtils.dpToPixels(h.context, 150f);
                        }
                        int largeSide = SmsBubbleViewHolder.frameLargeSidePx;
                        int smallSide = largeSide - (int) AppUtils.dpToPixels(h.context, 50f);
                        ImageView imageView = h.obtainImageView();
                        final ImageView playIcon = h.obtainImageView();
                        if (SmsBubbleViewHolder.placeholderDrawable == null) {
                            SmsBubbleViewHolder.placeholderDrawable =
                                    ContextCompat.getDrawable(h.context, R.drawable.bubble_player);
                        }
                        playIcon.setImageDrawable(SmsBubbleViewHolder.placeholderDrawable);

                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (isIncomingSMS) {
                            parms.gravity = Gravity.LEFT;
                        } else {
                            parms.gravity = Gravity.RIGHT;
                        }
                        RelativeLayout container;
                        // Containers come from a static pool shared by all holders. Below 10
                        // entries, a new one is created and appended. At 10, the oldest is taken
                        // from the front, moved to the back, detached from whatever bubble held it
                        // and cleared of listeners and children, so it can appear in this bubble
                        // instead.
                        if (SmsBubbleViewHolder.layoutContainerCache.size() < 10) {
                            container = new RelativeLayout(h.context);
                            SmsBubbleViewHolder.layoutContainerCache.add(SmsBubbleViewHolder.layoutContainerCache.size(), container);
                            Logger2.verbose("SmsBubbleViewHolder","layout added to cache");
                        } else {
                            Logger2.verbose("SmsBubbleViewHolder","layout loaded from cache");
                            container = SmsBubbleViewHolder.layoutContainerCache.remove(0);
                            SmsBubbleViewHolder.layoutContainerCache.add(SmsBubbleViewHolder.layoutContainerCache.size(), container);
                            
                            ViewParent parent = container.getParent();
                            if( parent != null ) {
                                ViewGroup parentGroup = (ViewGroup) parent;
                                parentGroup.removeView(container);
                            }
                            container.setOnClickListener(null);
                            container.setOnLongClickListener(null);
                            container.removeAllViews();
                            container.invalidate();
                        }
                        container.addView(imageView);
                        container.addView(playIcon);
                        
                        // After addView, the container carries the attachment container's
                        // LinearLayout params and its two children carry RelativeLayout params;
                        // the casts below depend on that.
                        h.attachmentsContainer.addView(container, parms);

                        LinearLayout.LayoutParams lParms = (LinearLayout.LayoutParams) container.getLayoutParams();
                        if (SmsBubbleViewHolder.mediaSpacingPx <= 0) {
                            SmsBubbleViewHolder.mediaSpacingPx = (int) AppUtils.dpToPixels(h.context, 0f);
                        }
                        lParms.bottomMargin = SmsBubbleViewHolder.mediaSpacingPx;
                        container.setLayoutParams(lParms);
                        container.requestLayout();

                        RelativeLayout.LayoutParams imageLprms =
                                (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                        imageLprms.height = smallSide;
                        imageLprms.width = largeSide;
                        imageLprms.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imageView.setLayoutParams(imageLprms);

                        int prmSize = largeSide / 2;
                        RelativeLayout.LayoutParams playIconLayoutParams =
                                (RelativeLayout.LayoutParams) playIcon.getLayoutParams();
                        playIconLayoutParams.height = prmSize;
                        playIconLayoutParams.width = prmSize;
                        playIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                        playIcon.setLayoutParams(playIconLayoutParams);

                        ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
                        containerLayoutParams.height = smallSide;
                        containerLayoutParams.width = largeSide;
                        container.setLayoutParams(containerLayoutParams);
                        if (SmsBubbleViewHolder.mediaSpacingPx <= 0) {
                            SmsBubbleViewHolder.mediaSpacingPx = (int) AppUtils.dpToPixels(h.context, 0f);
                        }
                        int mPad = SmsBubbleViewHolder.mediaSpacingPx;
                        playIcon.setCropToPadding(true);
                        playIcon.setPadding(mPad, mPad, mPad, mPad);
                        playIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                        if (SmsBubbleViewHolder.mediaSpacingPx <= 0) {
                            SmsBubbleViewHolder.mediaSpacingPx = (int) AppUtils.dpToPixels(h.context, 0f);
                        }
                        mPad = SmsBubbleViewHolder.mediaSpacingPx;
                        imageView.setCropToPadding(true);
                        imageView.setPadding(mPad, mPad, mPad, mPad);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Attachment listeners go on the container. The image and play icon
                        // forward their clicks, long clicks and accessibility clicks to it, so a
                        // tap anywhere on the frame acts the same.
                        h.setAttachmentListeners(container, attachment, mess);
                        imageView.setOnClickListener(new SmsBubbleViewHolder.ViewClickForwarder(container));
                        imageView.setOnLongClickListener(new SmsBubbleViewHolder.LongClickForwarder(container));
                        imageView.setOnTouchListener(h.new TouchPositionListener());

                        playIcon.setOnClickListener(new SmsBubbleViewHolder.ViewClickForwarder(container));
                        playIcon.setOnLongClickListener(new SmsBubbleViewHolder.LongClickForwarder(container));
                        playIcon.setOnTouchListener(h.new TouchPositionListener());

                        imageView.setAccessibilityDelegate(new SmsBubbleViewHolder.ClickAccessibilityDelegate(container));
                        playIcon.setAccessibilityDelegate(new SmsBubbleViewHolder.ClickAccessibilityDelegate(container));

                        SmsBubbleViewHolder.appendAccessibilityText(imageView, R.string.attachment_video, contentDescriptionAttachment);

                        Uri tempUri = attachment.getAttachmentUri();
                        ViewGroup.LayoutParams videoLayoutParams = imageView.getLayoutParams();
                        videoLayoutParams.height = smallSide;
                        videoLayoutParams.width = largeSide;
                        imageView.setLayoutParams(videoLayoutParams);
                        // The thumbnail is loaded straight from the attachment URI, center-cropped
                        // then fit-centred. Black is shown while loading and on failure.
                        RequestOptions requestOptions = new RequestOptions()
                                .transform(new MultiTransformation<>(new CenterCrop(), new FitCenter()));
                        Glide.with(h.context).load(tempUri)
                                .centerCrop()
                                .apply(requestOptions)
                                .placeholder(new ColorDrawable(Color.BLACK))
                                .error(new ColorDrawable(Color.BLACK))
                                .into(imageView);
                    } else if (contentType.startsWith("application")){
                        // Application types get a padded file row, except SMIL parts, which are
                        // skipped with continue and add neither a view nor accessibility text.
                        h.bubbleLayout.setPadding(10, 10, 10, 10);
                        if( contentType.equals("application/smil") ){
                            Logger2.warn("SmsBubbleViewHolder","mime type is: "+contentType);
                            continue;
                        }
                        View view = h.obtainAudioSpanRow(attachment.fileName, SmsBubbleViewHolder.AttachmentType.RCS, mess.isCurrentSubTypeSpecial());
                        h.setAttachmentListeners(view, attachment, mess);
                        SmsBubbleViewHolder.appendAccessibilityText(view, R.string.attachment_file, contentDescriptionAttachment);
                        h.attachmentsContainer.addView(view);
                        SmsBubbleViewHolder.wrapContent(view);
                    } else if (contentType.startsWith("audio")) {
                        // Audio rows take the magenta background for received messages and the
                        // self background otherwise.
                        View view = h.obtainAudioSpanRow(attachment.fileName, SmsBubbleViewHolder.AttachmentType.AUDIO, mess.isCurrentSubTypeSpecial());
                        h.setAttachmentListeners(view, attachment, mess);

                        SmsBubbleViewHolder.appendAccessibilityText(view, R.string.attachment_audio, contentDescriptionAttachment);
                        h.attachmentsContainer.addView(view);
                        if (isIncomingSMS) {
                            view.setBackground(h.context.getDrawable(R.drawable.balloon_background_magenta_custom));
                        } else {
                            view.setBackground(h.context.getDrawable(R.drawable.balloon_background_self_custom));
                        }

                        SmsBubbleViewHolder.wrapContent(view);
                    } else if (AppUtils.isCalendarFile(contentType, attachment.fileName)) {
                        View view = h.obtainAudioSpanRow(null, SmsBubbleViewHolder.AttachmentType.VCAL, mess.isCurrentSubTypeSpecial());
                        h.setAttachmentListeners(view, attachment, mess);

                        SmsBubbleViewHolder.appendAccessibilityText(view, R.string.attachment_calendar, contentDescriptionAttachment);
                        h.attachmentsContainer.addView(view);
                        SmsBubbleViewHolder.wrapContent(view);
                    } else if (AppUtils.isVCardFile(contentType, attachment.fileName)) {
                        h.bubbleLayout.setPadding(10, 10, 10, 10);
                        if (isIncomingSMS) {
                            h.bubbleLayout.setBackground(h.context.getDrawable(R.drawable.balloon_background_magenta_custom));
                        } else {
                            h.bubbleLayout.setBackground(h.context.getDrawable(R.drawable.balloon_background_self_custom));
                        }
                        // When the vCard has no file name, the last segment of its media id is
                        // shown; for "/data/files/card.vcf" that is "card.vcf".
                        String attachName = attachment.fileName;
                        if (TextUtils.isEmpty(attachName)) {
                            Uri uri = Uri.parse(attachment.mediaId);
                            attachName = uri.getLastPathSegment();
                        }
                        View view = h.obtainAudioSpanRow(attachName, SmsBubbleViewHolder.AttachmentType.VCARD, mess.isCurrentSubTypeSpecial());
                        h.setAttachmentListeners(view, attachment, mess);

                        SmsBubbleViewHolder.appendAccessibilityText(view, R.string.attachment_contact_card, contentDescriptionAttachment);
                        h.attachmentsContainer.addView(view);
                        SmsBubbleViewHolder.wrapContent(view);
                    } else if (contentType.startsWith("image")) {
                        // Images share the video frame size but use a separate static pool of up
                        // to 20 ImageViews. Below 20, a new view is created and appended.
                        // Otherwise, the oldest is moved to the back, detached from its old parent
                        // and cleared of background, image and listeners before reuse.
                        h.bubbleLayout.setPadding(0, 0, 0, 0);
                        if (SmsBubbleViewHolder.frameLargeSidePx <= 0) {
                            SmsBubbleViewHolder.frameLargeSidePx = (int) AppUtils.dpToPixels(h.context, 150f);
                        }
                        int largeSide = SmsBubbleViewHolder.frameLargeSidePx;
                        int smallSide = largeSide - (int) AppUtils.dpToPixels(h.context, 50f);

                        ImageView imageView;
                        if (SmsBubbleViewHolder.spareImageViews.size() < 20) {
                            imageView = new ImageView(h.context);
                            SmsBubbleViewHolder.spareImageViews.add(SmsBubbleViewHolder.spareImageViews.size(), imageView);
                            Logger2.verbose("SmsBubbleViewHolder","image added to cache");
                        } else {
                            Logger2.verbose("SmsBubbleViewHolder","image loaded from cache");
                            imageView = SmsBubbleViewHolder.spareImageViews.remove(0);
                            SmsBubbleViewHolder.spareImageViews.add(SmsBubbleViewHolder.spareImageViews.size(), imageView);
                            
                            ViewParent parent = imageView.getParent();
                            if (parent != null) {
                                ViewGroup parentGroup = (ViewGroup) parent;
                                parentGroup.removeView(imageView);
                            }
                            ImageView[] recycledViews = {imageView};
                            for (ImageView recycled : recycledViews) {
                                recycled.setBackground(null);
                                recycled.setImageBitmap(null);
                                recycled.setImageDrawable(null);
                            }
                            imageView.setOnClickListener(null);
                            imageView.setOnLongClickListener(null);
                            imageView.invalidate();
                        }

                        SmsBubbleViewHolder.appendAccessibilityText(imageView, R.string.attachment_image, contentDescriptionAttachment);
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (isIncomingSMS) {
                            parms.gravity = Gravity.LEFT;
                        } else {
                            parms.gravity = Gravity.RIGHT;
                        }
                        
                        h.attachmentsContainer.addView(imageView, parms);

                        LinearLayout.LayoutParams lParms = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        if (SmsBubbleViewHolder.mediaSpacingPx <= 0) {
                            SmsBubbleViewHolder.mediaSpacingPx = (int) AppUtils.dpToPixels(h.context, 0f);
                        }
                        lParms.bottomMargin = SmsBubbleViewHolder.mediaSpacingPx;
                        imageView.setLayoutParams(lParms);
                        imageView.requestLayout();

                        h.setAttachmentListeners(imageView, attachment, mess);

                        if (SmsBubbleViewHolder.mediaSpacingPx <= 0) {
                            SmsBubbleViewHolder.mediaSpacingPx = (int) AppUtils.dpToPixels(h.context, 0f);
                        }
                        int mPad = SmsBubbleViewHolder.mediaSpacingPx;
                        imageView.setCropToPadding(true);
                        imageView.setPadding(mPad, mPad, mPad, mPad);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);

                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.height = smallSide;
                        layoutParams.width = largeSide;
                        imageView.setLayoutParams(layoutParams);
                        Uri attUri;
                        // An attachment URI that the holder lists as failed is painted black
                        // without another load attempt.
                        if(h.attachmentUris.contains(attachment.getAttachmentUri())){
                            Logger2.debugTagged("SmsBubbleViewHolder", "FailedToLoadAttachmentsUris contain attachment URI, show black ");
                            imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
                        }else {
                            String mediaId = attachment.mediaId;
                            // A media id starting with "content" is used as a content URI. Any
                            // other value is treated as a file path and exposed through the app's
                            // FileProvider authority, so the image loader reads it through a
                            // content URI.
                            if (!TextUtils.isEmpty(mediaId) && mediaId.startsWith("content")) {
                                attUri = Uri.parse(attachment.mediaId);
                            } else {
                                File file = new File(attachment.mediaId);
                                attUri = FileProvider.getUriForFile(h.context, "com.att.android.tablet.attmessages.fileprovider", file);
                            }
                            String attUriString = attUri.toString();
                            Logger2.debugTagged("SmsBubbleViewHolder", "Before Glide, attachment URI =  " + attUriString);
                            RequestOptions requestOptions = new RequestOptions()
                                .transform(new MultiTransformation<>(new CenterCrop(), new FitCenter()));
                        Glide.with(h.context).load(attUriString)
                                .centerCrop()
                                .apply(requestOptions)
                                .placeholder(new ColorDrawable(Color.BLACK))
                                .error(new ColorDrawable(Color.BLACK))
                                .into(imageView);
                        }

                    } else if (contentType.startsWith("text")) {
                        // Each text attachment gets its own text view with a 5dp top margin.
                        LinearLayout.LayoutParams lParms = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lParms.topMargin = (int) AppUtils.dpToPixels(h.context, 5f);
                        TextView textHolder = h.obtainTextView();
                        h.attachmentsContainer.addView(textHolder, lParms);
                        String resolvedAddress =
                                SmsBubbleViewHolder.addressCache.get(attachment.mediaId);
                        // A cached text is shown at once with its links. On a miss, an
                        // asynchronous loader receives the media id and this text attachment's
                        // index. When accessibility is on, the same index is written into the
                        // description as "<n>", e.g. "<0>" for the first text part and "<1>" for
                        // the second.
                        if (resolvedAddress != null) {
                            SmsBubbleViewHolder.setTextWithLinks(resolvedAddress, textHolder);
                            Logger2.debugTagged("SmsBubbleViewHolder","yaadm - text attachment already loaded");
                            if (AccessibilityUtils.isAccessibilityActivated()) {
                                contentDescriptionAttachment.append(resolvedAddress);
                                contentDescriptionAttachment.append(" ");
                            }
                        } else {
                            if (AccessibilityUtils.isAccessibilityActivated()) {
                                String textContent = textHolder.getText().toString();
                                ((View) textHolder.getParent()).setContentDescription(textContent);
                                contentDescriptionAttachment.append("<").append(textAttachmentCount).append(">").append(" ");
                            }
                            new SmsBubbleViewHolder.AddressTextLoader(textHolder, attachment.mediaId, textAttachmentCount).execute();
                            Logger2.debugTagged("SmsBubbleViewHolder","yaadm - loading text attachment");
                        }
                        // The index is incremented only here, so it counts text attachments and
                        // not all attachments.
                        textAttachmentCount++;
                        h.bindMessageText(textHolder, mess);
                        SmsBubbleViewHolder.wrapUrlSpans(textHolder);
                        h.setTextListeners(textHolder, mess);
                        if (isIncomingSMS) {
                            textHolder.setBackground(h.context.getDrawable(R.drawable.balloon_background_magenta_custom));
                        } else {
                            textHolder.setBackground(h.context.getDrawable(R.drawable.balloon_background_self_custom));
                        }
                    } else if (Logger2.debuggable) {
                        TextView text = h.obtainTextView();
                        text.setText("Unknown Sms Bubble");
                        h.attachmentsContainer.addView(text);
                    }
                }
            }
            // The accumulated attachment descriptions become the container's description,
            // replacing the single space set earlier.
            String contentDescriptionAttachmentString = contentDescriptionAttachment.toString();
            h.attachmentsContainer.setContentDescription(contentDescriptionAttachmentString);
            
        } else {
            // Messages without attachments hide the attachment container and show the body in the
            // balloon text view. The background depends on the message's special subtype, not on
            // its direction.
            h.balloonText.setVisibility(View.VISIBLE);
            h.attachmentsContainer.setVisibility(View.GONE);
            TextView bodyText = h.balloonText;

            h.bubbleLayout.setPadding(10, 10, 10, 10);
            if (mess.isCurrentSubTypeSpecial()) {
                h.bubbleLayout.setBackground(h.context.getDrawable(R.drawable.balloon_background_magenta_custom));
            } else {
                h.bubbleLayout.setBackground(h.context.getDrawable(R.drawable.balloon_background_self_custom));
            }
            String text = mess.text;
            CharSequence formattedText = text;
            // Smiley replacement is skipped when the whole body is a single http or https URL; any
            // other text has smileys replaced before links are added.
            if (!URLUtil.isHttpUrl(text) && !URLUtil.isHttpsUrl(text)) {
                Context bodyContext = bodyText.getContext();
                formattedText = SmileyUtils.getInstance(bodyContext).replaceSmileys(bodyContext, formattedText);
            }
            // The text is set and linkified for web addresses, emails and phone numbers only when
            // it is non-empty.
            if (!TextUtils.isEmpty(formattedText)) {
                bodyText.setText(formattedText);
                Linkify.addLinks(bodyText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            }
            h.bindMessageText(bodyText, mess);
        }

        // hidden vcard vcal label
        h.vcardVcalText.setVisibility(View.GONE);

        // The vCard/vCal label and the message id view are always hidden for this bubble.
        h.messageIdText.setVisibility(View.GONE);

        // resolve date
        if (h.timestampText != null) {
            // The message id is the key for both the date cache lookup and the timestamp loader.
            String datetime = SmsBubbleViewHolder.dateCache.get(messageId);
            // The age is measured in whole minutes, truncated. A message modified 5 minutes 59
            // seconds ago gives 5 and hides the timestamp; 6 minutes or more shows it. A modified
            // time in the future gives a negative age and also hides it.
            Date date = new Date(mess.modified.getTime());
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();

            long diff = (now.getTime() - date.getTime()) / 1000 / 60;
            if (diff <= 5) {
                h.timestampText.setVisibility(View.GONE);
            } else {
                h.timestampText.setVisibility(View.VISIBLE);
            }

            // A cached date string for this message id is shown directly; otherwise a loader
            // formats the modified time into the view asynchronously.
            if (TextUtils.isEmpty(datetime)) {
                SmsBubbleViewHolder.TimestampLoader loader = new SmsBubbleViewHolder.TimestampLoader(h.timestampText,
                        messageId);
                loader.execute(mess.modified.getTime());
            } else {
                h.timestampText.setText(datetime);
            }
            h.timestampText.setTypeface(FontBindingAdapter.loadTypeface(19));
        }
    }

    /**
     * This method simply returns the viewHolder class
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Layout choice follows getItemViewType: 1111 inflates the left, incoming bubble, and
        // every other value, including 2222 and the -1 error type, inflates the right bubble. Each
        // holder is built with the adapter's activity context.
        SmsBubbleViewHolder result = null;
        Logger2.warn(TAG, " onCreateViewHolder = "+viewType);
        View item = null;
        if( viewType == 1111) { // incoming
            item =  LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.conversation_bubble_left_expanded, parent, false);
        } else {
            item =  LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.conversation_bubble_right_expanded, parent, false);

        }
        result = new SmsBubbleViewHolder(item, context);

        return result;
    }

}
