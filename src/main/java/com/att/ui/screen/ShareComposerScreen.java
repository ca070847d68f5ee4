/*
 * Activity that turns an incoming share, view or sendto intent into a draft message in the shared
 * MessageComposer singleton. onCreate runs init, which binds the layout, wires the composer to
 * this screen's views, reads the intent's action, type and recipient address, builds the recipient
 * box, and then applies shared text or files according to the MIME type. Recipient changes arrive
 * by local broadcast and are copied into recipientsArray, which also sets the composer's primary
 * recipient. onResume registers this screen as the composer's host and action listener and onPause
 * clears both, so the composer holds those references only while the screen is resumed. A
 * successful send finishes the activity.
 */
package com.att.ui.screen;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.android.tablet.attmessages.R;
import com.att.messages.models.UInboxManager;
import com.att.encore.EncoreActivity;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.composer.ComposerActionListener;
import com.att.ui.composer.ComposerHost;
import com.att.ui.composer.MessageComposer;
import com.att.ui.recipientbox.RecipientBoxManager;
import com.att.ui.views.AttachmentsPopover;
import com.att.ui.views.EmoticonsPopoverWindow;
import com.att.ui.views.SelectionListener;
import com.att.uinbox.metaswitch.HeaderName;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.utils.AppUtils;
import com.att.utils.AttachmentNameFormatter;
import com.att.utils.ComposerStateHolder;
import com.att.utils.ContactUtils;
import com.att.utils.FileUtils;
import com.att.utils.FontBindingAdapter;
import com.att.utils.SmileyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class ShareComposerScreen extends EncoreActivity implements ComposerHost, ComposerActionListener {
    private static final String TAG = "ShareComposerScreen";

    /**
     * Action and MIME type of the launching intent, set by retrieveExternalData. externMimeType
     * stays null when the intent has no type, and that skips attachment processing.
     */
    private String externMimeType, externAction;
    /**
     * Application context taken from EncoreApplication, not this activity; it is used for local
     * broadcast registration and the content resolver.
     */
    private Context context;
    private EditText mEditText;
    /**
     * Recipient addresses for the draft. Reads and writes go through copies, and null is replaced
     * by an empty array.
     */
    private String[] recipientsArray;
    private BroadcastReceiver recpientBoxReceiver;
    private RecipientBoxManager recipientBox;
    /**
     * URI schemes whose scheme-specific part retrieveExternalData takes as the recipient address.
     */
    private static String EMAILTO_SCHEME = "mailto";
    private static String SMSTO_SCHEME = "smsto";
    private static String MMSTO_SCHEME = "mmsto";
    private static String SMS_SCHEME = "sms";


    /**
     * Keeps the recipient receiver from being registered twice; unregisterRecipientBR resets it.
     */
    public boolean isRecipientReceiverRegistered = false;
    private static final String STATE_KEY = "state_key";
    private static final long NEW_CONTACT = -1;
    private static final String SELECTED_CONTACT_ID = "selected_contact_id";
    private static final String TEXTVIEW_TEXT_KEY = "textview_text_key";

    public ShareComposerScreen() {
        recipientsArray = null;
    }

    /**
     * Splits a comma-separated string without trimming, so "a, b" gives "a" and " b". Null or
     * empty input yields null, which setRecipientsArray turns into an empty array.
     */
    private String[] ConvertStringRecipientsToArray(String recipients) {
        if (recipients != null && !recipients.isEmpty()) {
            return recipients.split(",");
        } else {
            return null;
        }
    }

    /**
     * Steps run in a fixed order. The edit field must be found before initializeComposer uses it.
     * The intent is read before the recipient box is built, so a recipient from an sms or mailto
     * address appears in the box. Shared content is applied last, once the composer and recipients
     * exist. num is used only in a log line.
     */
    private void init(Bundle savedInstanceState, int num) {
        DataBindingUtil.setContentView(this, R.layout.share_object);

        mEditText = findViewById(R.id.smsEditField);
        initializeComposer();
        boolean proceed = retrieveExternalData();

        // On recreation, recipients come from the saved bundle and replace any recipient parsed
        // from the intent just above.
        if (savedInstanceState != null) {
            String recipientNumbersKey = savedInstanceState.getString("recipientNumbersKey");
            setRecipientsArray(ConvertStringRecipientsToArray(recipientNumbersKey));
            Logger2.debugTagged("ShareComposerScreen", "savedInstanceState restore sate: " + String.valueOf(num));
            initRecipientBox(getRecipientsArray());
        } else {
            initRecipientBox(getRecipientsArray());
        }

        final LinearLayout top = (LinearLayout) findViewById(R.id.composer_container);
        final LayoutChangeListener listener = new LayoutChangeListener();
        top.addOnLayoutChangeListener(listener);

        // Shared text or files are applied only when the launching intent had an action.
        if (proceed) {
            proceedExternalCall();
        }
    }

    private boolean proceedMimeType(String externMimeType) {
        Uri fileUri = null;
        boolean result = true;
        boolean isVcf = false;

        // A data path ending in .vcf or .vcs marks a file opened directly, so its URI is taken
        // from the intent data rather than from EXTRA_STREAM.
        if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().getPath()) && (getIntent().getData().getPath().endsWith(".vcf") || getIntent().getData().getPath().endsWith(".vcs"))) {
            isVcf = true;
        }

        // Only ACTION_SEND and such files supply a single URI; for other actions fileUri stays
        // null.
        if (externAction.equals(Intent.ACTION_SEND) || isVcf) {
            if (isVcf) {
                fileUri = getIntent().getData();
            } else {
                fileUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            }
        }

        if (externMimeType.equals("text/plain")) {
            processTextAttachment(fileUri);
            return true;
        } else if (fileUri != null) {
            String path = fileUri.toString();
            int pos = path.lastIndexOf(".");
            String extension = pos > -1 ? path.substring(pos + 1) : "";

            if (externMimeType.equals("text/*") && extension.equals("txt")) {
                processTextAttachment(fileUri);
                return true;
            } else {
                ArrayList<Uri> m_ShareUris = new ArrayList<>();
                m_ShareUris.add(fileUri);

                result = MessageComposer.getInstance().attachFiles(externMimeType, m_ShareUris);
            }
        }

        // A multiple-stream share attaches the whole EXTRA_STREAM list. The intent's extra is then
        // replaced with the composer's pendingAttachmentUris, so later reads of the intent see
        // that list.
        if (externAction.equals(Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Uri> m_ShareUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            result = MessageComposer.getInstance().attachFiles(externMimeType, m_ShareUris);
            getIntent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, MessageComposer.getInstance().pendingAttachmentUris);
        }

        return result;
    }

    /**
     * Fills the edit field from EXTRA_TEXT when it is present, otherwise from the file or content
     * URI. It then applies smiley spans and puts the cursor at the end. Extra text of 2048
     * characters or more is cut to its first 2047, so 3000 characters give 2047; file contents are
     * not capped here.
     */
    private void processTextAttachment(Uri fileUri) {
        String text = null;
        SpannableStringBuilder sb = null;

        if (getIntent() != null)
            text = getIntent().getStringExtra(Intent.EXTRA_TEXT);

        if (!TextUtils.isEmpty(text)) {
            if (text.length() < 2048)
                sb = new SpannableStringBuilder(text);
            else
                sb = new SpannableStringBuilder(text, 0, 2047);
        } else if (fileUri != null) {
            String path = fileUri.getPath();
            // A URI with no path leaves the field unchanged.
            if (TextUtils.isEmpty(path)) return;

            File fileFromUri = new File(path);
            // A path that resolves inside the app's own data directory is not read, and the field
            // stays unchanged.
            if (isInsideAppDataDir(fileFromUri)) {
                Logger2.verbose(TAG, "proceedMimeType - TXT file not readable");
                return;
            }
            // Content URIs are opened through the content resolver and other schemes as a plain
            // file path. readLine strips line endings and each line gets a newline back, so "a"
            // becomes "a\n" and "a\nb" becomes "a\nb\n".
            try (BufferedReader br = new BufferedReader("content".equalsIgnoreCase(fileUri.getScheme())
                    ? new InputStreamReader(getContentResolver().openInputStream(fileUri))
                    : new FileReader(fileFromUri))) {
                String line;
                sb = new SpannableStringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
            } catch (Exception e) {
                // If reading fails after sb is created, the lines read so far are still shown. If
                // opening the stream fails first, sb stays null and nothing is shown.
                Logger2.errorTagged(TAG, "proceedMimeType - parse TXT file", e);
            }
        }

        if (sb != null) {
            SmileyUtils smileyUtils = SmileyUtils.getInstance(this);
            smileyUtils.applySmileySpans(this, sb, sb.length());

            mEditText.setText(sb);
            // The cursor is moved only if the field kept the full text. A field that holds fewer
            // characters would make setSelection past its end throw.
            if (sb.length() <= mEditText.getText().length()) {
                mEditText.setSelection(sb.length());
            }
        }
    }

    /**
     * Compares canonical paths, so symlinks and .. segments are resolved first. It matches the
     * data directory itself or anything below it: with a data dir of /data/data/app,
     * /data/data/app/files/x matches but /data/data/app2 does not, because of the appended
     * separator. If canonicalisation fails, the file is treated as inside.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Registers one local receiver for recipientChangedKey broadcasts; it copies the recipient
     * box's numbers into recipientsArray and refreshes the composer's send state. Because of the
     * flag, repeated calls from initRecipientBox and onResume do nothing, and any earlier receiver
     * is unregistered before the new one is created.
     */
    private void registerForRecipientsChanges() {
        if (!isRecipientReceiverRegistered) {
            unregisterRecipientBR();


            recpientBoxReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("recipientChangedKey")) {
                        setRecipientsArray(recipientBox.getRecipientNumbers());
                        MessageComposer.getInstance().refreshSendState();
                    }
                }
            };

            IntentFilter filter = new IntentFilter("recipientChangedKey");
            LocalBroadcastManager.getInstance(context).registerReceiver(recpientBoxReceiver, filter);
            isRecipientReceiverRegistered = true;
        }

    }

    /**
     * Any exception from unregistering is logged and ignored. The flag is cleared either way, so
     * the next register call goes ahead.
     */
    private void unregisterRecipientBR() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(recpientBoxReceiver);
        } catch (Exception e) {
            Logger2.verbose(TAG, "Recipient receiver not registered");
        }
        isRecipientReceiverRegistered = false;
    }

    /**
     * Passes the attachment popover's choice to manageAttachmentPopupSelection, where the
     * selection id also serves as the activity request code.
     */
    private SelectionListener attachmentSelector = new SelectionListener() {
        @Override
        public void onSelectionChanged(int selection) {
            manageAttachmentPopupSelection(selection);
        }
    };

    @Override
    public SelectionListener getAttachmentSelector() {
        return attachmentSelector;
    }

    /**
     * Never returns null. A missing array is replaced by an empty one, which is kept, and callers
     * get a copy.
     */
    @Override
    public String[] getRecipientsArray() {
        if (this.recipientsArray == null) {
            this.recipientsArray = new String[0];
        }
        return this.recipientsArray.clone();
    }

    /**
     * Builds the recipient box in the top panel from the given numbers, or from the intent's
     * recipients string-array extra when the argument is null, then starts listening for recipient
     * changes.
     */
    public void initRecipientBox(String[] recipients) {
        String fmRecipients[] = recipients;
        if (recipients == null) {
            fmRecipients = getIntent().getStringArrayExtra("recipients");
            Logger2.debugTagged(TAG, "Conversation Recipients(init): " + AttachmentNameFormatter.formatNames(fmRecipients));
        }

        ViewGroup topView = (ViewGroup) findViewById(R.id.top);
        topView.setBackgroundResource(R.drawable.sms_composer_top_panel);

        ArrayList<String> recipientsArrayList = new ArrayList<>(Arrays.asList(fmRecipients));

        this.recipientBox = new RecipientBoxManager(topView, this, recipientsArrayList, false);
        this.recipientBox.setState(0);
        registerForRecipientsChanges();
        Logger2.debugTagged(TAG, "Conversation Recipients(init): " + AttachmentNameFormatter.formatNames(fmRecipients));
    }

    /**
     * Points the shared MessageComposer at this screen's views and sets its threadId and messageId
     * to -1 before refreshing the send state. mEditText must already be found. It runs from init
     * and again in every onResume, which binds the singleton to these views each time.
     */
    public void initializeComposer() {
        View emoticonsButton = findViewById(R.id.insertEmoticons);
        View attachmentButton = findViewById(R.id.insertAttachment);
        View sendButton = findViewById(R.id.sendButton);
        View sizeAlertView = findViewById(R.id.sizeLimitAlert);
        View composerView = findViewById(R.id.composer_view);
        mEditText.setTypeface(FontBindingAdapter.loadTypeface(19));
        MessageComposer.getInstance().initView(this, mEditText, null, sendButton, sizeAlertView, emoticonsButton, attachmentButton, composerView);
        MessageComposer.getInstance().threadId = -1;
        MessageComposer.getInstance().messageId = -1;
        MessageComposer.getInstance().refreshSendState();
    }

    /**
     * Launches the picker intent that the composer builds for the chosen option, using the
     * selection as the request code. A null intent launches nothing.
     */
    public void manageAttachmentPopupSelection(int selection) {
        Intent intent = MessageComposer.getInstance().getAttachmentIntent(this, selection);
        if (intent != null) {
            startActivityForResult(intent, selection);
        }
    }

    /**
     * Does the same update as the recipient broadcast: copies the box's numbers and refreshes the
     * send state.
     */
    public void notifyRecipientListModified() {
        setRecipientsArray(this.recipientBox.getRecipientNumbers());
        MessageComposer.getInstance().refreshSendState();
    }


    public void notifyStateChanged() {

    }

    /**
     * Handles picker results keyed by the request code set in manageAttachmentPopupSelection.
     * Results other than RESULT_OK attach nothing, but the message box gets focus back in every
     * case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            Uri contactUri;
            switch (requestCode) {
                case R.id.sms_composer_attachment_media:
                case R.id.sms_composer_attachment_docs:
                    MessageComposer.getInstance().attachFromIntent(intent);
                    break;
                // A picked contact is written out as a vCard. The vCard's path is turned into a
                // URI and attached with type vcard; a null result intent attaches nothing.
                case R.id.sms_composer_attachment_contact:
                    if (intent == null) {
                        break;
                    }
                    ArrayList<Uri> m_ShareUris = new ArrayList<>();
                    Logger2.verbose("ShareComposerScreen", "insert contact get uri");
                    contactUri = intent.getData();
                    String attachmentPath = ConversationThreadFragment.readVCardFromContact(contactUri);

                    Uri customContentUri = AppUtils.getUriFromString(EncoreApplication.appContext, attachmentPath);

                    m_ShareUris.add(customContentUri);
                    Logger2.verbose("ShareComposerScreen", "insert contact attach file");
                    MessageComposer.getInstance().attachFiles("vcard", m_ShareUris);
                    Logger2.verbose("ShareComposerScreen", "insert contact done attaching");
                    break;
                // For a new camera photo, the URI kept in MessageComposer.imageUri is resolved to
                // a file path according to its provider. The file is then inserted into the media
                // store, and the URI returned for it is attached.
                case R.id.sms_composer_attachment_new_photo:
                    contactUri = MessageComposer.imageUri;

                    String filePath = null;
                    Context ctx = EncoreApplication.appContext;

                    if (DocumentsContract.isDocumentUri(ctx, contactUri)) {
                        // External-storage document ids have the form type:relative path, and only
                        // the primary volume is mapped, so primary:DCIM/a.jpg becomes the external
                        // storage directory plus /DCIM/a.jpg.
                        if ("com.android.externalstorage.documents".equals(contactUri.getAuthority())) {
                            final String docId = DocumentsContract.getDocumentId(contactUri);
                            final String[] split = docId.split(":");
                            final String type = split[0];
                            if ("primary".equalsIgnoreCase(type)) {
                                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                            }
                        } else if ("com.android.providers.downloads.documents".equals(contactUri.getAuthority())) {
                            final String id = DocumentsContract.getDocumentId(contactUri);
                            // Download document ids are appended as row ids to the public
                            // downloads URI and looked up there.
                            final Uri uriToUse = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                            filePath = FileUtils.getFilePathFromUri(ctx, uriToUse, null, null);
                        } else if ("com.android.providers.media.documents".equals(contactUri.getAuthority())) {
                            final String docId = DocumentsContract.getDocumentId(contactUri);
                            final String[] split = docId.split(":");
                            final String type = split[0];

                            Uri uriToUse = null;
                            // Media document ids have the form type:row id. The type selects the
                            // image, video or audio table, and the row id is matched through the
                            // _id selection.
                            if ("image".equals(type)) {
                                uriToUse = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else if ("video".equals(type)) {
                                uriToUse = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            } else if ("audio".equals(type)) {
                                uriToUse = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            }

                            final String selection = "_id=?";
                            final String[] selectionArgs = new String[]{split[1]};

                            filePath = FileUtils.getFilePathFromUri(ctx, uriToUse, selection, selectionArgs);
                        }
                    } else if ("content".equalsIgnoreCase(contactUri.getScheme())) {
                        filePath = FileUtils.getFilePathFromUri(ctx, contactUri, null, null);
                    } else if ("file".equalsIgnoreCase(contactUri.getScheme())) {
                        filePath = contactUri.getPath();
                    }

                    File fileToInsert = new File(filePath);
                    ContentResolver cres = context.getContentResolver();
                    String fileName = fileToInsert.toString();

                    String description = "Image Description";
                    String savedImageURL = null;
                    try {
                        // insertImage copies the file into the media store and returns the new
                        // entry's URI as a string, or null. A null result, or a missing file,
                        // leaves nothing attached.
                        savedImageURL = MediaStore.Images.Media.insertImage(cres, fileName, fileToInsert.getName(), description);
                    } catch (FileNotFoundException e) {
                        Logger2.errorTagged("ConversationThreadFragment", e);
                    }
                    if (savedImageURL == null) {
                        break;
                    }
                    Uri formartHeicToJpgUri = Uri.parse(savedImageURL);
                    final Intent newPicture = new Intent();
                    newPicture.setData(formartHeicToJpgUri);
                    MessageComposer.getInstance().attachFromIntent(newPicture);
                    break;
                default:
                    break;
            }
        }
        ComposerStateHolder.getInstance().focusMessageBox(mEditText);
    }

    /**
     * finish runs only when both dismiss calls return false. If the emoticon popover's dismiss
     * returns true, the attachment popover's dismiss is not called.
     */
    @Override
    public void onBackPressed() {
        if(!EmoticonsPopoverWindow.getInstance().dismiss() && !AttachmentsPopover.getInstance().dismiss()){
            finish();
        }
    }

    /**
     * context is set before init because init registers the recipient receiver with it. The window
     * then dims what lies behind it by 0.6, and UInboxManager is created with this activity only
     * when no instance exists yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = EncoreApplication.appContext;
        init(savedInstanceState, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.6f;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (UInboxManager.getInstance() == null) {
            UInboxManager.getInstance(this);
        }
        this.context = EncoreApplication.appContext;
    }

    /**
     * Releases the recipient box that init built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.recipientBox != null) {
            this.recipientBox.release();
        }
    }

    @Override
    public void composerActionButtonPressed() {

    }

    @Override
    public void composerInitialisedWithContent() {

    }

    /**
     * A successful send closes the share screen; a failed send leaves the draft open.
     */
    @Override
    public void onMessageSend(boolean status) {
        if (status) {
            finish();
        }
    }

    /**
     * Detaches this screen from the composer singleton and stops recipient broadcasts before the
     * superclass pause; onResume reverses both.
     */
    @Override
    public void onPause() {
        MessageComposer.getInstance().composerHost = null;
        MessageComposer.getInstance().actionListener = null;
        unregisterRecipientBR();
        super.onPause();
    }

    /**
     * recipientBox already exists here because onCreate runs before this callback. Its state is
     * restored first, then the recipient list that onSaveInstanceState stored under
     * recipientNumbersKey.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        this.recipientBox.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<String> list = savedInstanceState.getStringArrayList("recipientNumbersKey");
        setRecipientsArray(list.toArray(new String[list.size()]));
    }

    /**
     * Binds the composer to this screen again and re-applies the current recipients, so the
     * composer's primary recipient is set again. It re-registers the receiver removed in onPause
     * and records whether the system accessibility service is enabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        initializeComposer();
        String[] recipientArray = getRecipientsArray();
        setRecipientsArray(recipientArray);
        MessageComposer.getInstance().composerHost = this;
        MessageComposer.getInstance().actionListener = this;
        registerForRecipientsChanges();
        synchronized (new HeaderName()) {
        }
        AccessibilityManager am = (AccessibilityManager)
                getSystemService(ACCESSIBILITY_SERVICE);
        boolean isAccessibilityActivated = am.isEnabled();
        Logger2.verbose("a", "setIsAccessibilityActivated: " + isAccessibilityActivated);
        AccessibilityUtils.setIsAccessibilityActivated(isAccessibilityActivated);
    }

    /**
     * Copies the recipient box's popup flag, span position (5 when absent) and recipient list into
     * outState. A failure while reading that state is logged, and the superclass save still runs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        try {
            Bundle savedRecipientState = this.recipientBox.saveState();
            outState.putBoolean("isPopupVisibleKey", savedRecipientState.getBoolean("isPopupVisibleKey", false));
            outState.putInt("spanPosKey", savedRecipientState.getInt("spanPosKey", 5));
            ArrayList<String> list = savedRecipientState.getStringArrayList("recipientNumbersKey");
            outState.putStringArrayList("recipientNumbersKey", list);
        } catch (Exception e) {
            Logger2.errorTagged(TAG, "onSaveInstanceState", e);
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * Does nothing when the intent had no MIME type, and the attach result is discarded.
     */
    public void proceedExternalCall() {
        if (externMimeType != null) {
            proceedMimeType(externMimeType);
        }
    }

    /**
     * Reads the launching intent's action and MIME type and returns true whenever an action is
     * present. For SENDTO or VIEW with an sms, smsto, mmsto or mailto URI, the scheme-specific
     * part becomes the only recipient, so smsto:5551234 gives [5551234].
     */
    public boolean retrieveExternalData() {

        boolean proceed = false;

        if (getIntent() != null) {

            externAction = getIntent().getAction();

            if (externAction == null) {
                return proceed;
            }

            externMimeType = getIntent().getType();
            proceed = true;

            if (externAction.equals(Intent.ACTION_SENDTO) || externAction.equals(Intent.ACTION_VIEW)) {
                Uri data = getIntent().getData();
                if (data != null) {
                    String scheme = data.getScheme();
                    if (scheme.equals(SMSTO_SCHEME)
                            || scheme.equals(MMSTO_SCHEME)
                            || scheme.equals(SMS_SCHEME)
                            || scheme.equals(EMAILTO_SCHEME)) {
                        String phone = data.getSchemeSpecificPart();
                        String[] rec;
                        if (phone != null)
                            rec = new String[]{phone};
                        else rec = null;
                        if (rec != null)
                            setRecipientsArray(rec);
                    }
                }
            }
        }
        return proceed;
    }

    /**
     * Stores a copy, with null becoming an empty array. It then passes the first entry of the list
     * ContactUtils builds from the recipients to the composer as the primary recipient, or null
     * when that list is empty.
     */
    @Override
    public void setRecipientsArray(String[] recipients) {
        if (recipients == null) {
            recipients = new String[0];
        }
        this.recipientsArray = recipients.clone();

        String[] recipientList = ContactUtils.buildRecipientList(recipients, null);

        String primaryRecipient = recipientList.length > 0 ? recipientList[0] : null;
        MessageComposer.getInstance().setPrimaryRecipient(primaryRecipient);
    }
}
