/*
 * Renders a voice-message row in a conversation list and connects it to an inline audio player.
 * newView inflates the layout picked in the constructor and caches its child views in a ViewHolder
 * stored as the view's tag. bindView reads that holder back and fills in the sender, transcription
 * and error state; when the message has attachments, it builds a PlayerTagData for the first
 * "audio/amr" attachment and asks the adapter listener for an InlinePlayerModel. A background
 * LoadTimeElapsedView task then finds the clip duration and writes the mm:ss label with a spoken
 * content description. Several display strings and one color are cached in static fields on first
 * use and shared by every instance.
 */
package com.att.encore.bubbles;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.encore.bubbles.menuitems.CopyTextBubbleMenuItem;
import com.att.encore.bubbles.menuitems.DeleteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.FavoriteBubbleMenuItem;
import com.att.encore.bubbles.menuitems.ForwardBubbleMenuItem;
import com.att.encore.bubbles.menuitems.MenuArrayAdapter;
import com.att.encore.bubbles.menuitems.ResendBubbleMenuItem;
import com.att.encore.bubbles.menuitems.RetrieveBubbleMenuItem;
import com.att.encore.bubbles.menuitems.SaveAttachmentsBubbleMenuItem;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.data.Attachment;
import com.att.ui.media.InlinePlayerModel;
import com.att.ui.media.PlayerTagData;
import com.att.ui.media.PlayerUIInterface;
import com.att.ui.model.UInboxManager;
import com.att.ui.screen.IThreadMultiSelectListener;
import com.att.utils.FontBindingAdapter;
import com.att.utils.PermissionUtils;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.UMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Bubble for a voice message; as the PlayerUIInterface stored in PlayerTagData.mViewFlipper, it
 * receives play-button clicks and refresh requests from the inline player.
 */
public class VoiceMessageBubble extends Bubbles implements PlayerUIInterface {
    /**
     * Copied into PlayerTagData as showMessage and showPlayer so the player can tell the message
     * view from the player view.
     */
    private static final int VIEW_MSG = 0;
    private static final int VIEW_PLAYER = 1;
    private static final String TAG = VoiceMessageBubble.class.getSimpleName();
    protected long showCollapsedModelId = -1;
    /**
     * -1 means the draft text color has not been resolved yet; the first bind of a subtype 202
     * message loads it from resources and stores it here.
     */
    private static int message_text_voice_draft = -1;

    /**
     * Content-description pieces, each loaded lazily from resources by
     * getVoicemailLengthContentDescription and then reused by every bubble.
     */
    private static String cd_voicemail_length;
    private static String cd_voicemail_length_minutes;
    private static String cd_voicemail_length_seconds;
    private static String transcriptionUnavailable;
	public VoiceMessageBubble (Context context, UMessage msg) {
		super (context, msg);
        // Subtype 201 selects the left-hand layout and every other subtype the right-hand one;
        // newView later inflates whichever id is stored here.
        layoutId = (msg.getSubType() == 201? R.layout.voicemail_expanded_left: R.layout.voicemail_expanded_right);
	}

    @Override
    public void prepareMenu(UMessage msg) {
        // A null message leaves the shared popup menu untouched.
        if(msg == null){
            return;
        }
        MenuArrayAdapter popupMenuAdapter = new MenuArrayAdapter(context, com.android.cts.stub.R.layout.viewtreeobserver_layout, new ArrayList<>());
        // DELETE
        DeleteBubbleMenuItem deleteItem = new DeleteBubbleMenuItem(context, adapterLitener);
        // Delete is always the first entry, whatever the error type.
        popupMenuAdapter.add(deleteItem);
        // Error types 3 and 5 get only delete and retrieve; all other error types get the fuller
        // menu below.
        if ( (msg.getErrorType() == 3) || (msg.getErrorType() == 5) ) {
        	// RETRIEVE MESSAGE
            RetrieveBubbleMenuItem retrieveItem = new RetrieveBubbleMenuItem(context);
            popupMenuAdapter.add(retrieveItem);
        } else {
            if (msg.getErrorType() == 0){
                // Needs the bubble view to be bound already, because the favorite item is tied to
                // its status icon.
                FavoriteBubbleMenuItem favoriteItem = new FavoriteBubbleMenuItem((ImageView)getBubbleView().findViewById(R.id.bubble_status_icon), adapterLitener, msg);
                popupMenuAdapter.add(favoriteItem);
            } else {
                // RESEND
                ResendBubbleMenuItem resendItem = new ResendBubbleMenuItem(context);
                // Any error type other than 0, 3 and 5 offers resend in place of favorite.
                popupMenuAdapter.add(resendItem);
            }
            // Copy Text
            if (msg.isContainsText()) {
                CopyTextBubbleMenuItem copyTextItem = new CopyTextBubbleMenuItem(null);
                popupMenuAdapter.add(copyTextItem);
            }
            // FORWARD
            ForwardBubbleMenuItem forwardItem = new ForwardBubbleMenuItem(mTextView, adapterLitener);
            // mTextView is the transcription view that bindView stored on the last bind.
            popupMenuAdapter.add(forwardItem);

            // Save Attachment
            SaveAttachmentsBubbleMenuItem saveAttachmentItem = new SaveAttachmentsBubbleMenuItem(null);
            popupMenuAdapter.add(saveAttachmentItem);
        }
        // The finished adapter goes to the popup-menu singleton for this context, so only the most
        // recently prepared bubble's items are held there.
        BubblePopupMenu.getInstance(context).prepareMenu(popupMenuAdapter, msg); 
    }

    public static int getMessage_text_voice_draft() {
        return message_text_voice_draft;
    }

    public static void setMessage_text_voice_draft(int message_text_voice_draft) {
        VoiceMessageBubble.message_text_voice_draft = message_text_voice_draft;
    }
    
    public static String getTranscriptionUnavailable() {
        return transcriptionUnavailable;
    }

    public static void setTranscriptionUnavailable(String transcriptionUnavailable) {
        VoiceMessageBubble.transcriptionUnavailable = transcriptionUnavailable;
    }

    @Override
    public void bindView(View convertView, UMessage msg, boolean isStartedFromFTS,
            String ftsTerm, IThreadMultiSelectListener mThreadMultiSelectListener, boolean isChangemsg) {
        super.bindView(convertView, msg, isStartedFromFTS, ftsTerm, mThreadMultiSelectListener, isChangemsg);
        
        // The cast relies on convertView having been created by newView, which stores a ViewHolder
        // as the tag.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The permission check applies only to error types 0 and -1; other error types skip it so
        // that setErrorView can show their own error.
        if(!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && (msg.getErrorType() == 0 || msg.getErrorType() == -1)) {
    	// Without the write external storage permission, show a read error instead of the player.
    		holder.msgErrorType.setText(context.getString(R.string.read_error));
	        holder.msgErrorType.setVisibility(View.VISIBLE);
	        holder.playControls.setVisibility(View.GONE);
	        
	        holder.statusIcon.setVisibility(View.VISIBLE);
	        holder.statusIcon.setImageResource(R.drawable.conversation_list_item_status_alert_light);
    	}
    	else {
	        // Subtype 201 shows the resolved sender name and phone type with search highlighting;
	        // any other subtype shows the "me" label.
	        if (msg.getSubType() == 201) {
	            setSenderName(context, holder.convParty, holder.convPhoneType, null, null, msg);
	            highlightSearchedSender(holder.convParty);
	            highlightSearchedSender(holder.convPhoneType);
	        } else {
	            holder.convParty.setText(R.string.senderMe);
	        }
	        boolean isMessageDraft = false;
	        // Subtype 202 is styled as a draft: its text gets the cached draft color, and the
	        // draft flag is passed on to setupBubbleTextStyle.
	        if (msg.getSubType() == 202) {
	            isMessageDraft = true;
	            
	            if (message_text_voice_draft == -1) {
	                setMessage_text_voice_draft(context.getResources().getColor(com.att.encore.R.color.message_text_voice_draft));
	            }
	            holder.convText.setTextColor(message_text_voice_draft);
	        }
	
	        // Initialize View for Play Time Elapsed!!!
	        if (msg.attachments != null) {
	            // Only a non-null attachment array reaches the player setup; an empty array or one
	            // without audio is rejected inside buildPlayerTagData.
	            initTimeElapedView(msg, holder);
	        }
	
	        // Lets child views such as the player button take focus before the row itself.
	        holder.convertedView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	        
	        // We want to make sure to change the state from unplayed to
	        // played...
	        if(msg.getMessageStatus() == 401){
	        	 // A failed status update is only logged, so binding continues either way.
	        	 UInboxManager m = UInboxManager.getInstance(context);
	        	 try{
	        		 m.setMessageStatus(msg.getId(), 400);
	        	 } catch(UInboxException ue){
	        		Log.e(TAG, "setMessageStatus :  " + ue.toString());
	        	 }
	        }
	        
	        CharSequence text = msg.getText();
	        // An empty transcription is replaced by the cached "unavailable" string, which is read
	        // once through the application context.
	        if (TextUtils.isEmpty(text)) {
	            if (transcriptionUnavailable == null) setTranscriptionUnavailable(EncoreApplication.getContext().
	                    getResources().getString(com.att.encore.R.string.transcriptionUnavailable));
	            text = transcriptionUnavailable;
	        }
	        // This branch is false only if the substituted resource string is itself empty; the
	        // text view is then hidden and cleared.
	        if (!TextUtils.isEmpty(text)) {
	            holder.convText.setVisibility(View.VISIBLE);
	            holder.convText.setText(highlightSearchedText(text));
	        } else {
	            holder.convText.setVisibility(View.GONE);
	            holder.convText.setText("");
	        }
	
	        View playerView = convertView.findViewById(R.id.inline_player);
	        int mErrorType = msg.getErrorType();
	        if(playerView != null) {
	        	// Error type 3 hides the player with INVISIBLE, so it still takes up its layout
	        	// space and the bubble size does not change.
	        	if((mErrorType == 3)) {
	        		// Hide the player in this case!
	        		playerView.setVisibility(View.INVISIBLE);            		
	        	} else {
	        		playerView.setVisibility(View.VISIBLE);
	        	}
	        }
	        setErrorView(msg, holder);
	        setupBubbleTextStyle(holder.convText, isMessageDraft, false);
	        // Kept so that prepareMenu can give the forward item the current transcription view.
	        mTextView = holder.convText;
	        // Removes the highlight tint before replaceLinksInTextView turns the text into links.
	        holder.convText.setHighlightColor(Color.TRANSPARENT);
	        replaceLinksInTextView(holder.convText);
    	}
    }
    
    /**
     * Initialize ViewHolder for displaying Time Elapsed!
     */    
    private void initTimeElapedView(UMessage msg, ViewHolder holder) {
        long mId = msg.getId();
        try {
            // Any precondition that buildPlayerTagData rejects arrives here as a
            // NullPointerException and is only logged, so a bubble with no playable audio still
            // binds.
            PlayerTagData mTagData = buildPlayerTagData(msg, holder);
            // The Model will be initialized here!
            InlinePlayerModel mModel = adapterLitener.initInlinePlayerModel(mTagData, mId);
            // With no model from the adapter listener, the duration label keeps the "00:00" that
            // buildPlayerTagData wrote.
            if (mModel != null) {
                // Load the message duration in the background and show it
            	new LoadTimeElapsedView(mModel).execute(new Long[] { mId });
            }
        } catch (NullPointerException ex) {
            Log.e(TAG, ex);
        }
    }
    
    /**
     * Gets Voicemail length Content Description.
     * 
     * @param timeElapsedStr
     *            formatted Elapsed time : mm:ss
     */
    private static String getVoicemailLengthContentDescription(String timeElapsedStr) {
        // Builds the spoken text from the "mm:ss" label: the prefix, then the minutes part if it
        // is above zero, then the seconds part if it is above zero, joined with "and". For
        // example, "02:05" gives "<prefix> 02 <minutes> and 05 <seconds>", "00:07" gives "<prefix>
        // 07 <seconds>", and "00:00" gives just "<prefix> ".
        if (cd_voicemail_length == null) {
            cd_voicemail_length = EncoreApplication
                    .getContext().getResources()
                    .getString(com.android.mms.R.string.sim_full_title);
        }
        StringBuilder str = new StringBuilder(cd_voicemail_length).append(" ");
        // Only the first two fields of the split are read; they are compared as integers but
        // appended as the original strings, so leading zeros are kept.
        String arr[] = timeElapsedStr.split(":");
        boolean isMinutes = false;
        if (Integer.valueOf(arr[0]) > 0) {
            if (cd_voicemail_length_minutes == null) {
                cd_voicemail_length_minutes = EncoreApplication
                        .getContext().getResources()
                        .getString(com.android.mms.R.string.sim_full_body);
            }
            str.append(arr[0]).append(" ").append(cd_voicemail_length_minutes)
                    .append(" ");
            isMinutes = true;
        }
        if (Integer.valueOf(arr[1]) > 0) {
            // "and " is written only when a minutes part came before it.
            if (isMinutes) {
                str.append("and ");
            }
            if (cd_voicemail_length_seconds == null) {
                cd_voicemail_length_seconds = EncoreApplication
                        .getContext().getResources()
                        .getString(com.android.mms.R.string.sms_full_title);
            }
            str.append(arr[1]).append(" ").append(cd_voicemail_length_seconds);
        }
        return str.toString();
    }
    
    @Override
    public View newView(ViewGroup parent) {
        // The base class runs first; this method then inflates its own layout, with no parent, and
        // returns it.
        super.newView(parent);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(layoutId, null);

        // Init ViewHolder for efficient list scrolling
        ViewHolder holder = new ViewHolder();
        // Each lookup below is done once per inflated row; bindView reuses these references when
        // the row is recycled.
        holder.convertedView = (ViewGroup)convertView;
        holder.convText = (TextView)convertView.findViewById(R.id.balloonText);
        holder.convParty = (TextView)convertView.findViewById(R.id.conversationUsername);
        holder.convPhoneType = (TextView)convertView.findViewById(R.id.conversationPhoneType);
        holder.timestampSeparator = (TextView)convertView.findViewById(R.id.messageTimestamp);
        holder.convZoomHint = (ImageView)convertView.findViewById(R.id.conversationZoomHint);
        holder.bubble = (LinearLayout)convertView.findViewById(R.id.conversationBubble);
        holder.topLayout = (ViewGroup)convertView.findViewById(R.id.topLayout);
        holder.cardCalView = (TextView)convertView.findViewById(R.id.vcardvcal);
        holder.convParty.setTypeface(FontBindingAdapter.loadTypeface(13));
        holder.timestampSeparator.setTypeface(FontBindingAdapter.loadTypeface(13));
        holder.playControls = convertView.findViewById(R.id.inline_player);
        holder.statusIcon = (ImageView)convertView.findViewById(R.id.bubble_status_icon);
        holder.msgErrorType = (TextView)convertView.findViewById(R.id.conversationErrorType);
        holder.multiSelectCB = (CheckBox)convertView.findViewById(R.id.MultiSelectCheckBox);
        // Records the parent's width at the time the row is created.
        setListWidth(parent.getWidth());
        // Stash holder into convertView for easy retrieval later...
        convertView.setTag(holder);

        return convertView;
    }
    
    /**
     * Creates and initializes a PlayerTagData instance with the data required
     * to configure the inline media player.
     * 
     * @param msg
     *            : Current Message Instance
     * @param holder
     *            : current list ViewHolder
     */
    private PlayerTagData buildPlayerTagData(UMessage msg, ViewHolder holder) throws NullPointerException {
        // Every failed precondition is thrown as a NullPointerException so that the caller's
        // single catch handles them all.
        if (msg == null) {
            throw new NullPointerException("The given message instance is NULL");
        }
        if (holder.convertedView == null) {
            throw new NullPointerException("The given conversation view instance is NULL");
        }

        if (msg.attachments == null || msg.attachments.length == 0) {
            throw new NullPointerException("The given attachment instance is either NULL or empty");
        }

        // The audio attachment must be present before any view is touched, so a rejected message
        // leaves the player views unchanged.
        int audioAttIndex = findAudioAttachment(msg.attachments);
        if (audioAttIndex == -1) {
            throw new NullPointerException("No audio found among provided attachments");
        }

        PlayerTagData mTagData = new PlayerTagData();

        // Find the player Main button 
        Button mMainButton = (Button)holder.convertedView.findViewById(R.id.inlinePlayerButton);
        // The main button may be missing from the layout; if it is present, it is made visible and
        // clickable.
        if(mMainButton != null) {
        	mMainButton.setClickable(true);
        	mMainButton.setVisibility(View.VISIBLE);
        }
        // Progress Bar!
        SeekBar mProgressBar = (SeekBar)holder.convertedView.findViewById(com.google.android.gms.R.id.progressBar);
        TextView mElapsedTime = (TextView)holder.convertedView.findViewById(R.id.timeElapsed);
        mElapsedTime.setTypeface(FontBindingAdapter.loadTypeface(10));
        holder.convText.setMinimumWidth(275);
        holder.convText.setMinWidth(275);

        // Resets the progress and shows formatElapsedTime(0), which is "00:00", so a recycled row
        // does not show the previous clip's state; the real duration is filled in later by
        // LoadTimeElapsedView.
        mProgressBar.setProgress(0);
        // Initialize Elapsed Time!!!
        String updatedTimeElapsed = DateUtils.formatElapsedTime(0);
        mElapsedTime.setText(updatedTimeElapsed);
        
        mTagData.mUMessage = msg;
        mTagData.mMediaUri = msg.attachments[audioAttIndex].mediaUri;
        mTagData.mSeekBar = mProgressBar;
        mTagData.setMainButton(mMainButton);
        mTagData.bubbleView = holder.convertedView;
        mTagData.showMessage = VIEW_MSG;
        mTagData.showPlayer = VIEW_PLAYER;
        mTagData.mElpasedTime = mElapsedTime;
        // The bubble registers itself as the player's UI callback, so the player's clicks and
        // refreshes come back to notifyPlayButtonClicked and refresh.
        mTagData.mViewFlipper = this;
        mTagData.mViewSwitcher = holder.sw;
        mTagData.mShowCountdown = true;
        return mTagData;
    }

    /**
     * Returns the index of the first audio attachment, or -1 if there is none.
     */
    private int findAudioAttachment(Attachment[] attachments) {

        // Returns the first exact, case-sensitive "audio/amr" match: for [image/jpeg, audio/amr,
        // audio/amr] it returns 1, and for an array with no match it returns -1.
        int retIndex = -1;
        int size = attachments.length;
        for (int i = 0; i < size; i++) {
            if (attachments[i].mimeType.equals("audio/amr")) {
                retIndex = i;
                break;
            }
        }
        return retIndex;
    }

    /**
     * A static nested class holding only a weak reference, so a pending task does not keep the
     * player model from being garbage collected.
     */
    private static class LoadTimeElapsedView extends AsyncTask<Long, Void, Long> {
        WeakReference<InlinePlayerModel> mModel;
        long mMessageId;
        
        public LoadTimeElapsedView(InlinePlayerModel model) {
            mModel = new WeakReference<InlinePlayerModel>(model);
        }
        
        @Override
        protected Long doInBackground(Long... params) {
            long time = 0;
            mMessageId = params[0].longValue();
            Cursor mMediaCursor = null;
            try {
                // If the query fails, the error is logged, the cursor stays null and time stays 0,
                // which leads to the fallback below.
                mMediaCursor = MBox.getInstance().getVoiceMessageDuaration(mMessageId);
            } catch (UInboxException e) {
                Log.e(TAG, e);
            }
            
            if(null != mMediaCursor) {
                try {
                    if(mMediaCursor.moveToFirst()) {
                        // Only the first row's media_file_duration is used; the cursor is closed
                        // in every case.
                        time = mMediaCursor.getLong(mMediaCursor.getColumnIndex("media_file_duration"));
                    }
                } finally {
                    mMediaCursor.close();
                }
            }

            // If no positive duration is stored, the duration is taken from the model and written
            // back, so later binds can read it from the store instead of the player.
            if(time <= 0) {
                InlinePlayerModel model = mModel.get();
                if(model != null) {
                    time = model.getMediaDuration();
                    try {
                        MBox.getInstance().updateVoiceMessageMediaDuration(mMessageId, time);
                    } catch (UInboxException e) {
                        Log.e(TAG, e);
                    }
                }
            } else {
                InlinePlayerModel model = mModel.get();
                if(model != null) {
                    // If a duration is stored, it is pushed into the model instead, narrowed to
                    // int.
                    model.setDuration((int)time);
                }
            }
            // The value is in milliseconds, as onPostExecute divides it by 1000.
            return time;
        }
        
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // If the model was collected while the task ran, the label is left as it is.
            InlinePlayerModel model = mModel.get();
            if(model != null) {
                PlayerTagData data = model.getUI_Data();                
                // Initialize Elapsed Time!!!
                String updatedTimeElapsed = "00:00";
                // For example, 125400 ms becomes floor(125.4) = 125 seconds, shown as "02:05"; a
                // result of zero or less keeps "00:00".
                if(result > 0) {
                    updatedTimeElapsed = DateUtils.formatElapsedTime((int)Math.floor((double)result/1000));
                }
                data.mElpasedTime.setText(updatedTimeElapsed);
                // The spoken description is built from the same label text, so the label and its
                // description always match.
                data.mElpasedTime.setContentDescription(getVoicemailLengthContentDescription(updatedTimeElapsed));
            } 
         }
    }
    
    /**
     * Called when the user clicks on the Play Button; switches the bubble to the player view.
     */
    @Override
    public void notifyPlayButtonClicked(PlayerTagData mData) {
        // The PlayerTagData switches the bubble from the message view to the player view itself;
        // this bubble only forwards the click.
        mData.switchViewToPlayer();
    }

    @Override
    public void refresh() {
       // The refresh is handed to the adapter listener, which redraws the list.
       adapterLitener.refreshAdapter();
    }
}
