/*
 * Runs a dimmed modal window with a recipient box and returns the chosen recipients as a
 * "recipients" string array with RESULT_OK. onCreate reads the launching intent's data URI, then
 * init sets the layout, fonts and recipient box. The initial recipients come from saved state,
 * from an sms, smsto, mmsto or mailto URI, or from the intent's "recipients" extra.
 * onSaveInstanceStateImpl writes the same keys that init reads back. Any state change reported by
 * the box ends the activity with the current recipients. The box's filter text is kept while the
 * window is out of focus.
 */
package com.att.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.att.android.tablet.attmessages.R;
import com.att.encore.ui.recipientbox.RecipientBoxActivityInterface;
import com.att.encore.ui.recipientbox.RecipientBoxManager;
import com.att.encore.ui.recipientbox.RecipientBoxTextView;
import com.att.ui.views.AdjustingTextView;
import com.att.logger.Log;
import com.att.platform.encore.EncorePlatformActivity;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.TextUtilities;

public class SelectMessageRecipient extends EncorePlatformActivity implements RecipientBoxActivityInterface {
    private static final String TAG = "SelectMessageRecipient";

    protected static final int PICK_CONTACT = 1;

    protected static final String FORWARD_VOICE_MSG = "forward_voice_msg";
    /**
     * Passed as the selected contact id when no saved state exists.
     */
    private static final long NEW_CONTACT = -1;

    /**
     * These key names are shared by onSaveInstanceStateImpl and init, so a key renamed on one side
     * must also be renamed on the other.
     */
    protected static final String SELECTED_CONTACT_ID = "selected_contact_id";
    protected static final String RECIPIENT_STATE = "recipient_state";
    protected static final String RECIPIENT_TEXT = "recipient_text";
    protected static final String IS_DIRTY = "is_dirty";
    protected static final String SMS_TEXT = "sms_text";
    protected static final String IS_NEW_MSG = "is_new_msg";
    protected static final String ALLOW_REPLY_ALL_CHECKED = "allow_replay_all_checked";
    protected static final String REPLY_ALL_ALERT_SHOWN = "reply_all_alert_shown";

    private boolean mIsNewMessage;
    protected static final String RECIPIENTS = "recipients";
    protected int mRecipientFieldOutOfFocusID = 0;
    /**
     * Compared with equals in initRecipientBox, which makes the match case-sensitive.
     */
    private static String SMS_SCHEME = "sms";
    private static String SMSTO_SCHEME = "smsto";
    private static String MMSTO_SCHEME = "mmsto";
    private static String EMAILTO_SCHEME = "mailto";
    private Uri externSendToUri;
    private RecipientBoxManager recipientBox;
    private int statesRecipient;
    private ViewGroup recipientPanelRoot;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before init, because initRecipientBox takes a recipient from this URI.
        externSendToUri = getIntent().getData();
        // A fresh start uses recipient box state 4, the same value onConfigurationChanged checks
        // before it redoes the layout.
        init(savedInstanceState, 4);

        // FLAG_DIM_BEHIND with a dimAmount of 0.6 darkens whatever lies behind this window.
        getWindow().getAttributes().dimAmount = 0.6f;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    private void init(Bundle savedInstanceState, int state) {
        // The layout is set first, because initResources and initRecipientBox look up views inside
        // it.
        setContentView(R.layout.select_message_recipient);

        initResources();

        if (savedInstanceState != null) {
            // Read parameters or previously saved state of this activity.

            boolean isNewMsg = savedInstanceState.getBoolean(IS_NEW_MSG);
            long selectedContactId = savedInstanceState.getLong(
                    SELECTED_CONTACT_ID);

            String[] recipients = savedInstanceState.getStringArray(RECIPIENTS);

            statesRecipient = savedInstanceState.getInt(RECIPIENT_STATE);

            String strRecipient = savedInstanceState.getString(RECIPIENT_TEXT);

            initRecipientBox(recipients, isNewMsg, statesRecipient,
                    strRecipient, selectedContactId);

        } else {
            // This path runs with no saved state. The four-argument overload falls back to the
            // intent's "recipients" extra.
            initRecipientBox(null, state, null, NEW_CONTACT);

        }
        // An argument of 0 makes the modal fill its parent.
        setLayoutParameters(0);
    }

    protected void initRecipientBox(String[] phoneNumbers,
            boolean isNewMessage, int state, String text, long selectedContactId) {
        recipientPanelRoot = (ViewGroup) findViewById(com.att.android.tablet.attmessages.R.id.top);

        // The URI is used only when no recipients were given. For example, "smsto:5551234" becomes
        // the single recipient "5551234".
        if (phoneNumbers == null && externSendToUri != null) {
            String scheme = externSendToUri.getScheme();
            if (scheme.equals(SMSTO_SCHEME) || scheme.equals(MMSTO_SCHEME) || scheme
                    .equals(SMS_SCHEME) || scheme.equals(EMAILTO_SCHEME)) {
                String contact = externSendToUri.getSchemeSpecificPart();
                if (contact != null) {
                    phoneNumbers = new String[] { contact };
                }
            }
        }

        // The box is created once, and later calls do not replace it.
        if (recipientBox == null) {
            recipientBox = new RecipientBoxManager(this, recipientPanelRoot, phoneNumbers, this, state, text,
                    selectedContactId);

        }

    }

    /**
     * Fills missing recipients from the "recipients" extra and always passes isNewMessage as true.
     */
    protected void initRecipientBox(String[] phoneNumbers, int state, String text, long selectedContactId) {

        if (phoneNumbers == null) {
            phoneNumbers = getIntent().getStringArrayExtra("recipients");
            String phones = TextUtilities.join(phoneNumbers, ",");
            Log.d(TAG, "Conversation Recipients(init): " + phones);
        }

        mIsNewMessage = true;// always true

        initRecipientBox(phoneNumbers, mIsNewMessage, state, text, selectedContactId);

        // Logs the recipients the box holds after creation, which may differ from the list passed
        // in.
        String phones = TextUtilities.join(recipientBox.getRecipients(), ",");
        Log.d(TAG, "Conversation Recipients(init): " + phones);

    }

    /** {@inheritDoc} */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        onSaveInstanceStateImpl(outState);
    }

    /**
     * The real saving of the state of a Message Screen instance.
     */
    protected void onSaveInstanceStateImpl(Bundle outState) {

        // The comma-joined string is split back into an array, so "a,b" becomes {"a","b"}. An
        // empty string saves an empty array rather than {""}. Because that array is non-null on
        // restore, the data URI is not applied again.
        String recipients = recipientBox.getRecipientsString();
        outState.putStringArray(RECIPIENTS, TextUtils.isEmpty(recipients) ? new String[0]
                : recipients.split(","));

        outState.putInt(RECIPIENT_STATE, recipientBox.getState());

        outState.putString(RECIPIENT_TEXT, recipientBox.getMainRecipientListText());

        // Saved so that init can hand it back to the box.
        outState.putLong(SELECTED_CONTACT_ID, recipientBox.getSelectContactId());

    }

    /** Initialize the views and typefaces for views. */
    protected void initResources() {

        // sms/mms views font style
        mRecipientFieldOutOfFocusID = com.att.android.tablet.attmessages.R.id.recipientFieldOutOfFocus;
        ((AdjustingTextView) findViewById(com.att.android.tablet.attmessages.R.id.recipientFieldOutOfFocus))
                .setTypeface(FontBindingAdapter.loadTypeface(10));

        ((RecipientBoxTextView) findViewById(com.att.android.tablet.attmessages.R.id.recipientListField))
                .setTypeface(FontBindingAdapter.loadTypeface(8));

    }

    /**
     * set Layouts parameters.
     */
    public void setLayoutParameters(int smsScreenNewHeight) {
        // Scales the left and right margins from a design width of 800 (portrait) or 1280
        // (landscape). For example, with a portrait width of 1600 px, the 27 margin becomes 54 px.
        // The top margin is used unscaled.
        RelativeLayout screen = (RelativeLayout) findViewById(com.att.android.tablet.attmessages.R.id.sms_modal_layout);
        float actualScreenWidth = getResources().getDisplayMetrics().widthPixels;
        float designScreenWidth;
        float scale;

        float screenMarginLeft;
        float screenTopMargin;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenMarginLeft = 27;
            screenTopMargin = 24;
            designScreenWidth = 800;
        } else {
            screenMarginLeft = 267;
            screenTopMargin = 10;
            designScreenWidth = 1280;
        }

        scale = getResources().getDisplayMetrics().density;

        // The height is converted from dp to px with rounding. With a height of 500, a top margin
        // of 24 and a density of 2, this gives (476 * 2 + 0.5) → 952.
        int pixels = (int) ((smsScreenNewHeight - screenTopMargin) * scale + 0.5f);

        RelativeLayout.LayoutParams llp;

        // A height of 0 keeps the full parent size, and the computed pixels are ignored.
        if (smsScreenNewHeight == 0) {
            llp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        else {
            llp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, pixels);
        }
        screenMarginLeft *= (actualScreenWidth / designScreenWidth);

        llp.setMargins((int)screenMarginLeft, (int) screenTopMargin, (int)screenMarginLeft, 0);

        screen.setLayoutParams(llp);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is redone only in state 4, and the configuration change is then always
        // forwarded to the box.
        if (recipientBox.getState() == 4) {
            setLayoutParameters(0);
        }

        recipientBox.onConfigurationChanged(newConfig);

    }

    /**
     * Returns the box's recipients to the caller and closes the activity.
     */
    public void sendSelectedRecipients() {

        Intent intent = new Intent();
        
        String phones = TextUtilities.join(recipientBox.getRecipients(), ",");
        Log.d(TAG, "Conversation Recipients(init): " + phones);
        
        intent.putExtra("recipients", recipientBox.getRecipients());
        setResult(Activity.RESULT_OK, intent);

        Log.d(TAG, "Conversation Recipients(finish): " + recipientBox.getRecipientsString());
        finish();
    }

    @Override
    public void notifyStateChanged(int newState) {

        // Every state change finishes the activity, whatever newState is.
        sendSelectedRecipients();
    }

    @Override
    public void notifyRecipientListModified() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so that destroying the activity still works if the box was never created.
        if (recipientBox != null) {
            recipientBox.onDestroy();

        }

    }

    /**
     * Starts empty, so the first time the window gains focus the box gets an empty constraint.
     */
    private String filterConstraint = ""; // filter pattern restored when the window regains focus

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Restores the saved filter when the window regains focus and saves it when focus is lost,
        // so a dialog or another window does not wipe it.
        if (hasFocus) {
            recipientBox.setRecipientBoxConstraint(filterConstraint);
        }

        else {
            filterConstraint = recipientBox.getRecipientBoxConstraint();
        }
    }

}
