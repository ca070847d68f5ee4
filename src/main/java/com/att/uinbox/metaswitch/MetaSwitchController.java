/*
 * Moves messages between the local MessageStore and the server for one subscriber account. The
 * older path works on UMessage objects through LoginController form posts: it sends SMS and MMS
 * (uploading attachments into a file session first), pushes read, favourite and delete state, and
 * pulls changes either by state token and chunks (sync) or by cursor pages (blocksync), joining
 * split SMS from their header bytes. The newer path works on Message2 objects through SyncManager
 * REST calls, renews the access token after a 401, and hands redirects, throttling and server
 * errors to RetryManager. Both paths share the single instance, the active-sync counter and
 * lastMessageId.
 */
package com.att.uinbox.metaswitch;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.att.billing.responses.ApiResponse;
import com.att.billing.responses.ResourceReferenceResponse;
import com.att.bl.managers.OperationType;
import com.att.bl.managers.RetryManager;
import com.att.bl.managers.syncmanager.MessageSender;
import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.bl.managers.syncmanager.SyncManager;
import com.att.bl.requests.BulkDeleteRequest;
import com.att.bl.requests.BulkUpdateRequest;
import com.att.bl.requests.SelectionCriteriaRequest;
import com.att.bl.requests.SendMmsMessageRequest;
import com.att.bl.requests.SendSmsMessageRequest;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.messages.models.MessageList;
import com.att.messages.models.MessageListResponse;
import com.att.messages.models.ServerMessage;
import com.att.ui.UiException;
import com.att.uinbox.db.Message2;
import com.att.uinbox.login.HalocLoginHandler;
import com.att.uinbox.db.MessageStore;
import com.att.utils.AppUtils;
import com.att.utils.BulkErrorsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.att.eol.EolManager;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.UInboxWrapper;
import com.att.ui.model.MessageManager;
import com.att.ui.utils.ContactUtils;
import com.att.utils.FileUtils;
import com.att.utils.PermissionUtils;
import com.att.ui.utils.SpamUtils;
import com.att.ui.utils.TimeDateUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.bsca.BscaController;
import com.att.uinbox.db.ContactResolver;
import com.att.uinbox.db.MessageUtils;
import com.att.uinbox.db.Segment;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.mms.NetworkConnectivityManager;
import com.att.uinbox.syncmanager.CallLogController;
import com.att.uinbox.syncmanager.EventsHelper;
import com.att.uinbox.syncmanager.IController;
import com.att.uinbox.syncmanager.BackgroundSyncManagerRefresh;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IController for the UMessage calls and MessageSender for the Message2 calls; one
 * instance is shared through init() and getInstance(), so its fields hold state for both paths at
 * once.
 */
public class MetaSwitchController implements IController, MessageSender {

    public static final String CONTROLLER_KEY_METASWITCH = "MetaSwitch";
    public static final String KEY_SUBJECT = "Subject";
    /**
     * Results of sendCheckEncoreNumbers: 1 when the server reports the numbers valid, 2 when it
     * reports them not valid, and 3 when no usable answer was read.
     */
    public static final int USER_IS_ENCORE_USER = 1;
    public static final int USER_IS_NON_ENCORE_USER = 2;
    public static final int USER_IS_UNKNOWN_ENCORE_USER = 3;

    /**
     * Value of the "Di" field that marks an outgoing summary in sync chunks;
     * isNotificationRequiredForMessage never asks for a notification for such a summary.
     */
    private static final String OUTGOING_DIRECTION = "O";
    private static final String TAG = "MetaSwitchController";

    /**
     * Key of the base64 user data header in message JSON; a non-empty value that passes
     * verifyUdhArray marks the message as one segment of a split SMS.
     */
    private static final String KEY_UDH = "UDH";

    /**
     * Thresholds for how often handleSingleReceivedMessage refreshes the inbox while downloaded
     * messages are stored; that method shows the sequence of refresh points they produce.
     */
    private static final int UI_UPDATE_COUNT_1ST_BATCH_LIMIT = 10;
    private static final int UI_UPDATE_COUNT_1ST_BATCH = 2;
    private static final int UI_UPDATE_COUNT_2ND_BATCH_LIMIT = 50;
    private static final int UI_UPDATE_COUNT_2ND_BATCH = 5;
    private static final int UI_UPDATE_COUNT_3RD_BATCH = 10;

    /**
     * Part count of a forwarded voice MMS that carries a transcription (layout, audio and text);
     * getVoiceMMSType only looks at messages with one part or this many.
     */
    private static final int ALU_ATTACHMENTS_COUNT = 3;
    /**
     * Retry count handed to each BscaController call for opening the session, uploading a file and
     * depositing a message.
     */
    private static final int RETRY_DUE_TO_ERROR_COUNT = 2;

    /**
     * Bits of the "Fl" field in sync summaries: 0x10 marks a message deleted on the server and
     * 0x01 marks it read; isMessageFavorite tests 0x08 directly.
     */
    private static final int MESSAGE_DELETED_FLAG = 0x0010;
    private static final int MESSAGE_READ_FLAG = 0x0001;

    /**
     * JSON keys of one entry in the MMSContent array that addContextAttachment builds for the
     * deposit.
     */
    private final String CONTENT_TYPE = "ContentType";
    private final String FILENAME = "FileName";
    private final String NAME = "Name";
    private static MetaSwitchController mInstance = null;
    /**
     * Number of syncs running now. setSyncState changes it under the instance lock; volatile lets
     * getSyncState and prepareMessagetoServer read it without taking that lock.
     */
    private volatile int numberOfActiveSync = 0;
    /**
     * Application id of the last message the receive handlers stored. getChunkNewMessagesForSync
     * resets it to -1 before downloading and passes it to the new-message event afterwards;
     * storeServerMessage also sets it.
     */
    long lastMessageId = -1;
    /**
     * Checked before every greeting deposit; once isAfterEol() reports true, sendGreetingMessage
     * returns false without contacting the server.
     */
    private EolManager mEolNotification = new EolManager();

    /**
     * Private CTOR.
     */
    private MetaSwitchController() {
        Log.i(TAG, "MetaSwitchController");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * getInstance() and getSyncState() both go through here, so any of them may be the first call.
     */
    public static MetaSwitchController init() {
        if (mInstance != null) {
            return mInstance;
        }
        mInstance = new MetaSwitchController();
        return mInstance;
    }

    @Override
    public String getControlerKey() {
        return CONTROLLER_KEY_METASWITCH;
    }

    public List<UMessage> getAllMessages(Context ctx) {
        return null;
    }

    /**
     * Downloads the voice file of a message into the app's private files directory and returns its
     * absolute path; returns null without storage permission or on a reply that is not 200. Up to
     * four attempts run, with i counting down from 4 to 1, but only a thrown error leads to
     * another attempt: any reply, good or bad, returns at once. When the attempt with i equal to 1
     * throws, the request exception goes to the caller. errType and messageApplicationID are not
     * read.
     */
    public String getAttachmentForMessage(Context ctx, String messageID, int errType, long messageApplicationID) throws EncoreHTTPRequestHandlerException {
        if (!PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) return null;
        int loopLimit = 4;
        String voiceFileName = null;

        for (int i = loopLimit; i > 0; i--) {
            Log.d(TAG, "DL attachment for " + messageID + " take " + i);
            try {
                ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
                // markAsRead=false is sent so that downloading the audio does not ask the server
                // to change the message's read state.
                EncoreHttpResponse messageFileResponse = LoginController.getInstance().handleGetAsResponse(settings.getMetaSwitchURIFromSettings() + "session", "/voicemail.amr?id=" + messageID + "&markAsRead=false", null);

                ByteArrayBuffer baf = null;
                if (messageFileResponse != null && messageFileResponse.getStatusCode() == 200) {
                    baf = getVoiceMessageAttachment(messageFileResponse);
                    String contentType = messageFileResponse.getLastHeaderVal("Content-Type");
                    Log.i("Metaswitch", "content type = " + contentType);

                    if (baf != null) {
                        String suffix = ATTMessagesSettings.convertMimeTypeTosuffix(contentType);
                        // The local name is "ms_" plus the backend id plus a suffix derived from
                        // Content-Type, so id 42 with suffix amr gives ms_42.amr; downloading the
                        // same id again overwrites that file.
                        String localName = "ms_" + messageID + "." + suffix;
                        voiceFileName = ctx.getFilesDir().getAbsolutePath() + File.separator + localName;

                        Log.i("Metaswitch", "get file Name " + voiceFileName);

                        // openFileOutput writes into getFilesDir(), the same directory
                        // voiceFileName was built from, so the returned path names exactly this
                        // file.
                        FileOutputStream voiceFileOut = ctx.openFileOutput(localName, Context.MODE_PRIVATE);
                        voiceFileOut.write(baf.toByteArray());
                        voiceFileOut.flush();
                        voiceFileOut.close();
                    } else {
                        Log.e(TAG, "Error in loading File");
                    }
                } else {

                    voiceFileName = null;
                }
                //if we got here without problem not need to retry
                return voiceFileName;
            } catch (Throwable t) {
                if (i == 1) {

                    //Once the loop goes below 1 throw an exception this will be handled in UMessageManager
                    throw new EncoreHTTPRequestHandlerException();
                }
            }
        }
        return voiceFileName;
    }

    /**
     * Builds an unsaved UMessage from one server message: "Id" is split into prefix and numeric
     * index, then read state, favourite and direction are set before
     * setUMessageSpecificFieldsFromJSON fills sender, recipients and text for the given type. A
     * missing "Id" or "Read" throws JSONException; a missing "Direction" defaults to OUT, which
     * makes the message a sent one.
     */
    private UMessage convertJSONMessageToUMessage(JSONObject messageJObject, int messageType, Context context) throws JSONException {
        //Get the string pairs
        UMessage uMessage = new UMessage();

        String backendID = messageJObject.getString("Id");
        String[] splitBackendID = MessageUtils.splitBackendID(backendID);
        uMessage.setBackendId(splitBackendID[0], Long.parseLong(splitBackendID[1]));
        uMessage.setMessagetType(messageType);
        uMessage.setMessageStatus(messageJObject.getBoolean("Read") ? UMessage.Status.READ : UMessage.Status.UNREAD);
        uMessage.setFavourite(messageJObject.optBoolean("Favorite", false));
        uMessage.setSubType(messageJObject.optString("Direction", "OUT").equals("OUT") ? UMessage.MESSAGE_SUBTYPE_SEND : UMessage.MESSAGE_SUBTYPE_RECEIVED);

        setUMessageSpecificFieldsFromJSON(uMessage, messageJObject, messageType, context);

        long parsedDate = TimeDateUtils.getParsedDate(messageJObject.optString("DateInUTC", ""));
        // Shifts the server's UTC time to local wall time by adding the current zone and daylight
        // offsets: at UTC+2 without daylight saving, a message at 10:00 UTC is stored as 12:00.
        // convertMsgToJasonString subtracts the same offsets when depositing.
        long newTime = parsedDate + Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
        uMessage.setModified(newTime);
        // This mark is cleared again by resetMessagesUpdatedLastSyncState at the end of sync() and
        // blocksync().
        uMessage.setUpdatedLastSync(true);

        return uMessage;
    }

    /**
     * Reads the sub-object each type uses: "Voice" for voice mail and voice message, "Text" for
     * SMS, "MMS" for the three MMS types and "Call" for call logs. Other types get no sender,
     * recipients or text; a missing sub-object throws JSONException to the caller.
     */
    private void setUMessageSpecificFieldsFromJSON(UMessage uMessage, JSONObject messageJObject, int messageType, Context context) throws JSONException {
        ATTMessagesSettings mts = ATTMessagesSettings.getInstance();
        
        switch (messageType) {
            case UMessage.MESSAGE_TYPE_VOICE_MAIL:
            case UMessage.MESSAGE_TYPE_VOICE_MESSAGE:
                JSONObject voiceJObject = messageJObject.getJSONObject("Voice");
                uMessage.setSender(voiceJObject);
                setUMessageRecipientsFromJson(uMessage, messageJObject, voiceJObject);

                //ALU support
                Log.i(TAG + ".setUMessageSpecificFieldsFromJSON()", "Voice transcription is: " + voiceJObject.optString("SimpleTranscriptionText", ""));

                // The transcription is copied into the message text only while the message is not
                // marked deleted; otherwise the text is left as it is.
                if (!uMessage.isDeleted()) {
                    uMessage.setText(voiceJObject, "SimpleTranscriptionText");
                    Log.i(TAG, "ALU support --> updateing Voice transcription to: " + voiceJObject.optString("SimpleTranscriptionText", ""));
                } else {
                    Log.i(TAG, "ALU support --> NOT updateing Voice transcription because voice mail has been deleted");
                }

                break;
            case UMessage.MESSAGE_TYPE_SMS:
                JSONObject textJObject = messageJObject.getJSONObject("Text");
                uMessage.setSender(textJObject);
                uMessage.setRecipients(textJObject);
                uMessage.setText(textJObject, "TextPayload");
                break;
            case UMessage.MESSAGE_TYPE_MMS:
            case UMessage.MESSAGE_TYPE_MMS_BROADCAST:
            case UMessage.MESSAGE_TYPE_MMS_GROUP:
                JSONObject mmsJObject = messageJObject.getJSONObject("MMS");
                uMessage.setSender(mmsJObject);
                String subject = mmsJObject.getString("Subject");
                uMessage.setSubject(subject);
                setUMessageRecipientsFromJson(uMessage, messageJObject, mmsJObject);
                // MMS text starts empty; for plain MMS, updateTextForMms fills it later from the
                // subject and text/plain parts once the parts are downloaded.
                uMessage.setText("");
                break;
            case UMessage.MESSAGE_TYPE_CALL_LOG:
                JSONObject callJObject = messageJObject.getJSONObject("Call");
                uMessage.setSender(callJObject, "CallerNumber");
                // The call sub type follows direction and disposition: incoming ANSWERED or
                // REJECTED becomes received and any other incoming call missed; outgoing ANSWERED
                // or LEFT_MESSAGE becomes completed and any other outgoing call uncompleted.
                // Incoming calls name the own directory number as recipient, outgoing ones the
                // dialed number, falling back to the directory number.
                boolean incomingCall = messageJObject.getString("Direction").equals("IN");
                String callDisposition = callJObject.getString("CallDisposition");
                if (incomingCall) {
                    if (callDisposition.equals("ANSWERED") || callDisposition.equals("REJECTED")) {
                        uMessage.setSubType(UMessage.MESSAGE_SUBTYPE_RECEIVED);
                    } else {
                        uMessage.setSubType(UMessage.MESSAGE_SUBTYPE_CALL_MISSED);
                    }
                    uMessage.setRecipients(mts.getStringFromSettings("DirectoryNumber", ""));
                } else {
                    if (callDisposition.equals("ANSWERED") || callDisposition.equals("LEFT_MESSAGE")) {
                        uMessage.setSubType(UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED);
                    } else {
                        uMessage.setSubType(UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED);
                    }
                    uMessage.setRecipients(callJObject.optString("DialedNumber", mts.getStringFromSettings("DirectoryNumber", "")));
                }
                // CallDuration is read as text and parsed, so a missing value gives 0 while a
                // non-numeric one throws NumberFormatException out of the conversion.
                int durationTime = Integer.parseInt(callJObject.optString("CallDuration", "0"));
                uMessage.setCallDuration(durationTime);
                uMessage.setText("");
                break;
            default:
        }
    }

    /**
     * Sets recipients from the "Op" list. For an incoming message every entry containing neither
     * the own directory number nor the sender is kept, and the directory number is appended last:
     * Op [A, B, own] from A gives "B,own". A "withheld" entry is dropped and becomes the sender
     * when a sender number exists. With an empty directory number every entry contains it, so none
     * is kept. An incoming message without "Op" gets an empty list; outgoing ones take all Op
     * entries, or the directory number when none.
     */
    private void setUMessageRecipientsFromJson(UMessage uMessage, JSONObject messageHeaderJObject, JSONObject messageDetailsJObject) throws JSONException {
        String directoryNumber = ATTMessagesSettings.getInstance().getStringFromSettings("DirectoryNumber", "");
        if (messageHeaderJObject.getString("Direction").equalsIgnoreCase("IN")) {
            StringBuffer recipientsSB = new StringBuffer();
            String senderNumber = messageDetailsJObject.getString("From");

            JSONArray opJArray = messageHeaderJObject.optJSONArray("Op");
            if (opJArray != null) {
                int numberOfRecipients = opJArray.length();
                int position = 0;

                for (; position < numberOfRecipients; position++) {
                    String fieldValue = opJArray.getString(position);
                    if (!fieldValue.contains(directoryNumber) && !fieldValue.contains(senderNumber)) {
                        //-----ALU support
                        if (fieldValue.equals("withheld") && !TextUtils.isEmpty(senderNumber)) {
                            if (fieldValue.equals("withheld")) {
                                uMessage.setSender("withheld");
                            }
                            continue;
                        }
                        //------
                        recipientsSB.append(fieldValue).append(",");
                    }
                }
                recipientsSB.append(directoryNumber);
            }

            uMessage.setRecipients(recipientsSB.toString());
        } else {
            String recipientString = buildOtherPartyString(messageHeaderJObject);
            if (recipientString.length() == 0) {
                recipientString = directoryNumber;
            }
            uMessage.setRecipients(recipientString);
        }
    }

    /**
     * @param greetingType may be DefaultGreeting, DefaultStandardGreeting or CustomStandardGreeting
     * @param path         should be null if we send notGreeting
     * @throws UInboxException
     */
    public boolean sendGreetingMessage(String greetingType, String path, boolean isNot) throws UInboxException {

        boolean ret = false;
        if (mEolNotification.isAfterEol()) {
            Log.d(TAG, "after EOL, aborting");
            return false;
        }
        // The deposit object is built on the configured server URI. With a path and isNot false
        // the AMR file is uploaded first and its bare file name passed with the greeting type;
        // with isNot true, or with no path, depositGreetingMessage gets null as the file name. The
        // result is whatever depositGreetingMessage returns.
        MetaswitchDeposit deposit = new MetaswitchDeposit(ATTMessagesSettings.getInstance().getMetaSwitchURIFromSettings());

        if (path != null && path.length() > 0) {
            String filename = null;
            if (!isNot) {
                File sendFile = new File(path);
                Log.i(TAG, "start to upload Amr file");
                deposit.uploadAmr(true, sendFile);
                Log.i(TAG, "finish to upload Amr file");
                filename = sendFile.getName();
            }
            ret = deposit.depositGreetingMessage(filename, greetingType);
            Log.i(TAG, "sendGreetingMessage was " + ret);

        } else {
            ret = deposit.depositGreetingMessage(null, greetingType);
        }

        return ret;
    }

    @Override
    public boolean sendMessage(Context ctx, UMessage message, boolean isResend) throws UInboxException {
        // Sends a stored UMessage through the older path. The message is reloaded by id, so the
        // stored copy rather than the caller's object is sent. MMS-like deposit types upload each
        // attachment into a file session before the message JSON is deposited; other types deposit
        // the JSON alone. Session or upload problems throw UInboxException rather than returning
        // false.
        UMessage uMessage = MessageStore.getInstance().getMessageByMessageId(message.getId());
        if (uMessage == null) {
            Log.e(TAG, "Error in sendMessage - could not get message for message id " + message.getId());
            EventsHelper.reportSendError(ctx, message.getId(), "Message", "Error in sendMessage - could not get message details for orig message = " + message.toString());
            EventsHelper.reportSendErrorForAccessibility(ctx, message.getThreadId());
            return false;
        } else if (!NetworkConnectivityManager.isNetworkOn(ctx)) {
            Log.w(TAG, "no Network!!!!");
            long errMsgId[];
            // A message stored as several split parts reports the error on every part id, so each
            // part is shown as failed; otherwise only the single id is reported.
            if (uMessage.getSplitedMessagesIds() == null) {
                errMsgId = new long[1];
                errMsgId[0] = uMessage.getId();
            } else {
                errMsgId = uMessage.getSplitedMessagesIds();
            }
            EventsHelper.reportSendError(ctx, errMsgId, "Message", "flight mode is on, no wifi - cannot send Message: " + uMessage.toString());
            EventsHelper.reportSendErrorForAccessibility(ctx, message.getThreadId());
            return false;

        } else if (NetworkConnectivityManager.isAirplaneModeOn() && !(HTTPRequestHandler.isWifiConnectionNoPing())) {
            Log.w(TAG, "no Network!!!!");
            long errMsgId[];
            if (uMessage.getSplitedMessagesIds() == null) {
                errMsgId = new long[1];
                errMsgId[0] = uMessage.getId();
            } else {
                errMsgId = uMessage.getSplitedMessagesIds();
            }
            EventsHelper.reportSendError(ctx, errMsgId, "Message", "flight mode is on, no wifi - cannot send Message: " + uMessage.toString());
            EventsHelper.reportSendErrorForAccessibility(ctx, message.getThreadId());
            return false;
        }

        Log.i(TAG + ".sendMessage() - Entering method");

        // Sign-out is checked after the network checks, so a signed-out account returns false here
        // without any send-error report.
        if (ATTMessagesSettings.getInstance().getBooleanFromSettings("IsSignOut", false)) {
            return false;
        }
        boolean ret = true;
        // The in-progress sync flags (value 8) are written to the object and to the stored row
        // before any upload starts.
        setStatusDepositInProgress(uMessage);
        MessageStore mbox = MessageStore.getInstance();
        int msgType = uMessage.getMessagetType();
        int msgDepositType = uMessage.getMessageDepositType();
        ArrayList<String> vcfFiles = new ArrayList<String>();

        if (msgDepositType == UMessage.MESSAGE_TYPE_MMS
                || msgDepositType == UMessage.MESSAGE_TYPE_MMS_GROUP
                || msgDepositType == UMessage.MESSAGE_TYPE_VCAL
                || msgDepositType == UMessage.MESSAGE_TYPE_VCARD
                || msgDepositType == UMessage.MESSAGE_TYPE_MMS_BROADCAST
                || msgDepositType == UMessage.MESSAGE_TYPE_VOICE_BROADCAST) {
            // Attachments are compressed first; urls and mime types are then read in the same
            // order, so index i of both lists names the same part throughout the upload loop.
            MMSCompress mmsc = new MMSCompress();
            mmsc.compressMMS(uMessage.getId());

            ArrayList<String> attachments = mbox.getAllAttachmentUrls(uMessage.getId());
            ArrayList<String> attachmentsMimeTypes = mbox.getAllAttachmentsColumns(uMessage.getId(), "mimetype", false);
            int numOfAttachments = attachments.size();

            String sessionID;
            String mmsUploadSessionId = null;

            try {
                // Opens an upload session; the reply is JSON holding "SessionID", or an HTML page,
                // in which case no id is taken and the send ends with "create mms session error".
                sessionID = BscaController.CreateFileSession(this, RETRY_DUE_TO_ERROR_COUNT);
            } catch (Throwable tt) {
                Log.e("create mms session error:", tt);
                throw new UInboxException("create mms session error");
            }
            if (sessionID != null) {
                try {
                    if (!sessionID.contains("<!DOCTYPE HTML")) {
                        JSONObject jobject = new JSONObject(sessionID);
                        mmsUploadSessionId = jobject.getString("SessionID");
                    }
                } catch (Exception e) {
                    Log.e("unable to find session id for mms file upload response:", e);
                    throw new UInboxException("unable to find session id for mms file upload response");
                }
            }
            String sentFileTmpName = null;

            if (mmsUploadSessionId != null) {
                // Forwarded voice mail or voice message: with exactly one attachment and a
                // non-empty transcription, the upload lists are rebuilt in memory as three parts,
                // a SMIL layout from the asset template, the original audio, and a text file
                // holding the transcription. The stored attachments are not changed.
                if ((uMessage.isFW()) && (msgType == UMessage.MESSAGE_TYPE_VOICE_MAIL
                        || msgType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE)) {
                    //ALU support - change msg attachments so there will be a smil template that specify the text to show.

                    Log.i(TAG, "ALU support --> Voice message is forwarded as MMS. messageType is " + msgType);

                    if ((numOfAttachments == 1) && (!TextUtils.isEmpty(uMessage.getText()))) {

                        Log.i(TAG, "ALU support --> Voice message forwarded has transcription. Attachments:");

                        String amrFullPath = attachments.get(0); //original attachment - suppose to be Voice_Text.amr or Voicemail.amr (scenario of text -> MMS)

                        String amrMimeType = attachmentsMimeTypes.get(0); //mime type of original attachment  - suppose to be audio/amr

                        String attachmentPath = amrFullPath.substring(0, amrFullPath.lastIndexOf("/"));

                        numOfAttachments = 3; // new message with a smill template

                        attachments = new ArrayList<String>(3);

                        attachmentsMimeTypes = new ArrayList<String>(3);

                        //smill template

                        File temaplateFile = new File(attachmentPath + "/"
                                + "template.smil".substring(0,
                                "template.smil".lastIndexOf(".")));

                        String smillText = FileUtils.readAssetFile("template.smil");

                        FileUtils.writeTextToFile(temaplateFile,
                                smillText);

                        attachments.add(temaplateFile.getPath());
                        attachmentsMimeTypes.add("application/smil");
                        //transcription of voice message
                        attachments.add(amrFullPath);
                        attachmentsMimeTypes.add(amrMimeType);
                        //--file for display in gmail of transcription

                        File transcriptionFile = new File(attachmentPath + "/"
                                + "Voice_Text.txt".substring(0,
                                "Voice_Text.txt".lastIndexOf(".")));

                        FileUtils.writeTextToFile(transcriptionFile, uMessage.getText());
                        attachments.add(transcriptionFile.getPath());
                        attachmentsMimeTypes.add("text/plain");
                        for (int i = 0; i < attachments.size(); i++)
                            Log.i(TAG, "ALU support --> Attachment " + i + ":" + attachments.get(i) + "/" + attachmentsMimeTypes.get(i));

                    }

                }

                for (int i = 0; i < numOfAttachments; i++) {
                    MimeTypeMap mimetypeMap = MimeTypeMap.getSingleton();
                    // An extension is added only when MimeTypeMap knows the mime type; otherwise
                    // sentFileExt stays empty, which the voice-message branch below treats like
                    // the SMIL part.
                    String sentFileExt = new String();
                    if (mimetypeMap.hasMimeType(attachmentsMimeTypes.get(i))) {
                        sentFileExt = sentFileExt + "." + ATTMessagesSettings.convertMimeTypeTosuffix(attachmentsMimeTypes.get(i));
                    }
                    String fullFileName = attachments.get(i);
                    // The upload name is the original name recorded for the local file, or the
                    // local path when none is recorded, with special characters removed; names
                    // ending in .vcf are remembered so the vCard file can be deleted after a
                    // successful deposit.
                    String fileName = mbox.getAttachmentsDB().getFileNameByLocalName(fullFileName);
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = fullFileName;
                    }
                    String sentFileName = Utils.removeSpecialChars(fileName);

                    File sourceFile = new File(fullFileName);
                    if (fileName.endsWith(".vcf")) {
                        vcfFiles.add(fileName);
                    }
                    File destFile;
                    String path = FileUtils.getTempDirecory() + "/Encore/Temp/";
                    Log.v(TAG, "Send message - path: " + path);
                    File directory = new File(path);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    boolean delTempFile;

                    // Voice messages upload under fixed names in the temp directory: a SMIL part,
                    // or one without extension, as template.smil, and any other part as Voice_Text
                    // plus its extension, for example Voice_Text.amr when the suffix is amr.
                    if (msgType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE) {


                        if ((sentFileExt.endsWith("smil") || TextUtils.isEmpty(sentFileExt))) {
                            //prevent from duplicate sending of smil template
                            destFile = new File(path + "template.smil");

                        } else {
                            destFile = new File(path + "Voice_Text" + sentFileExt);
                            sentFileTmpName = "Voice_Text" + sentFileExt;
                        }
                        Log.i(TAG, "ALU support --> sending new file with name:  " + destFile.getName());
                    } else {
                        destFile = new File(path + sentFileName);
                    }

                    // Only a copy this call created is removed after the upload; a file that
                    // already existed at the destination is left in place.
                    if (!destFile.exists())
                        delTempFile = true;
                    else
                        delTempFile = false;

                    Log.v(TAG, "Send message - sourceFile: " + sourceFile.getAbsolutePath());
                    Log.v(TAG, "Send message - destFile (sentFile): " + destFile.getAbsolutePath());
                    File sentFile = destFile;

                    if (!android.os.FileUtils.copyFile(sourceFile, sentFile))
                        Log.e(TAG, "Failed to copy from " + sourceFile.getPath() + " to " + sentFile.getPath());

                    if (mmsUploadSessionId == null) {
                        Log.e(TAG, "mMmsUploadSessionID is null, let's renew it and retry later");
                        throw new UInboxException("SendMessage upload file failed");

                    }
                    // A failed upload of any part throws right after the temp copy is removed, so
                    // a partly uploaded MMS is never deposited.
                    boolean upload = BscaController.upLoadFile(sentFile, attachmentsMimeTypes.get(i), sentFileName, mmsUploadSessionId, message, this, RETRY_DUE_TO_ERROR_COUNT);

                    Log.i(TAG, "bsca file uploaded: " + upload);

                    // clearUploadFile
                    if ((delTempFile) && sentFile.exists())
                        sentFile.delete();

                    if (upload == false) {
                        throw new UInboxException("SendMessage upload failed");
                    }
                }
                // With every part uploaded, the message JSON is deposited against the same
                // session; remembered vCard files are deleted only when the deposit succeeded.
                ret = prepareMessagetoServer(uMessage, ctx, isResend, mmsUploadSessionId);
                if (ret)
                    for (String fileToDel : vcfFiles) {
                        // Remembered names are resolved against the vCard/vCal directory, so a
                        // .vcf file kept anywhere else is not deleted here.
                        File file = new File(FileUtils.getVcardVcalDirectory(), fileToDel);
                        if (file.exists()) {
                            fileToDel = file.getName();
                            if (file.delete()) {
                                Log.v(TAG, "Deleted file " + fileToDel);
                            } else {
                                Log.e(TAG, "Fail to delete file " + fileToDel);
                            }
                        }
                    }
                if (!ret) {
                    throw new UInboxException("SendMessage upload failed");
                }
            } else
                throw new UInboxException("create mms session error");
        }
        //no attachments - deposit the SMS
        else {

            // Types without attachments are deposited directly; on failure only the accessibility
            // error event is sent from here.
            ret = prepareMessagetoServer(uMessage, ctx, isResend, null);
            if (!ret) {
                EventsHelper.reportSendErrorForAccessibility(ctx, message.getThreadId());
            }
        }
        return ret;
    }

    private void setStatusDepositInProgress(UMessage msg) throws UInboxException {
        msg.setSyncFlags(8);
        MessageStore.getInstance().updateMessageSyncFlags(msg.getId(), 8);
    }

    /**
     * Deletes on the server by backend id; messages without a backend id are skipped inside
     * deleteMessagesFromServer, which returns true without a request when none remain.
     */
    public boolean deleteEntries(Context ctx, UMessage[] messages) {

        String[] messagesBackEndIds = MessageUtils.getBackEndIds(messages);
        return deleteMessagesFromServer(messagesBackEndIds, ctx);
    }

    /**
     * True only when the server took the change and no resync was started; setMessagesReadState
     * returns null in every other case, including an exception.
     */
    public boolean setMessageReadState(Context ctx, UMessage message, boolean read) {
        String responseContent = setMessagesReadState(new UMessage[]{message}, read);
        return responseContent != null;
    }

    /**
     * Unlike the read-state call, this always requests a background sync afterwards, whether the
     * server accepted the change or not.
     */
    public boolean setMessageFavoriteState(Context ctx, UMessage message, boolean favorite) {
        String responseContent = setMessagesFavoriteState(new UMessage[]{message}, favorite, ctx);
        issueSyncRequest();
        return responseContent != null;
    }

    /**
     * Groups the messages by stored status and sends one request per group: READ ones are marked
     * read on the server and UNREAD ones unread, while any other status is left out. An empty
     * array sends nothing.
     */
    public void setMessagesReadState(UMessage[] messages) {
        if (messages.length == 0)
            return;
        else {
            ArrayList<UMessage> readMessagesList = new ArrayList<UMessage>();
            ArrayList<UMessage> unreadMessagesList = new ArrayList<UMessage>();
            for (UMessage message : messages) {
                int status = message.getMessageStatus();
                if (status == UMessage.Status.READ) {
                    readMessagesList.add(message);
                } else if (status == UMessage.Status.UNREAD) {
                    unreadMessagesList.add(message);
                }
            }

            if (readMessagesList.size() > 0) {
                UMessage[] readMessages = new UMessage[readMessagesList.size()];
                readMessagesList.toArray(readMessages);
                setMessagesReadState(readMessages, true);
            }
            if (unreadMessagesList.size() > 0) {
                UMessage[] unreadMessages = new UMessage[unreadMessagesList.size()];
                unreadMessagesList.toArray(unreadMessages);
                setMessagesReadState(unreadMessages, false);
            }
        }
    }

    /**
     * This method gets list of messages to mark as read or unread, sets their new status on the server.
     *
     * @param uMessages    messages to set their state.
     * @param setReadState new state to set.
     * @return the response content, or null on failure.
     */
    public String setMessagesReadState(UMessage[] uMessages, boolean setReadState) {
        ATTMessagesSettings settings = ATTMessagesSettings.getInstance();

        String ret = null;

        try {
            // Builds a JSON array of quoted backend ids by appending each with a trailing comma
            // and turning the last comma into ']': ids A and B give ["A","B"]. Null ids are
            // skipped; if none remain only '[' is in the buffer and null is returned before any
            // request.
            StringBuffer requestContentStringBuffer = new StringBuffer();
            requestContentStringBuffer.append('[');

            String[] backendIds = MessageUtils.getBackEndIds(uMessages);
            for (String backEndId : backendIds) {
                if (backEndId != null) {
                    requestContentStringBuffer.append('"');
                    requestContentStringBuffer.append(backEndId);
                    requestContentStringBuffer.append("\",");
                }
            }

            if (requestContentStringBuffer.length() == 1)
                return ret;

            requestContentStringBuffer.setCharAt(requestContentStringBuffer.length() - 1, ']');

            MultipartEntity requestEntity = HTTPRequestHandler.buildMultiPartEntity(setReadState ? "SubscriberMessageAction?action=MarkRead" : "SubscriberMessageAction?action=MarkUnread", requestContentStringBuffer.toString());
            String[] responseContent = LoginController.getInstance().handlePost(settings.getMetaSwitchURIFromSettings() + "session", "/line/data.js", requestEntity, null, false);
            // The reply array holds the body at index 0 and the status text at index 1; success
            // needs exactly "200". A reply naming an unknown object starts a sync instead, and
            // then the local status is left alone and null returned.
            if (responseContent == null || responseContent[1] == null || !responseContent[1].equals(String.valueOf(200))) {
                Log.e(TAG, "Metaswitch", "bad HTTP reply -> ");
            } else {
                boolean sync = isSendSyncRequest(responseContent, EncoreApplication.getContext());
                if (!sync) {
                    for (UMessage uMessage : uMessages) {
                        // Each message's stored status is set and its READ sync flag cleared, so
                        // the change is not pushed again by a later sync pass.
                        MessageStore.getInstance().updateMessageStatusAndClearSyncFlag(uMessage.getId(), setReadState ? UMessage.Status.READ : UMessage.Status.UNREAD, UMessage.SyncFlags.READ);
                    }
                    ret = responseContent[0];
                }
            }
        } catch (Throwable t) {
            Log.e("MetaSwitchController", t);
        }
        return ret;
    }

    /**
     * Splits by the local favourite flag and sends both groups; the private method returns at once
     * for an empty group, so at most two requests go out.
     */
    public void setMessagesFavoriteState(UMessage[] messages, Context context) {
        ArrayList<UMessage> favoriteMessagesList = new ArrayList<UMessage>();
        ArrayList<UMessage> unfavoriteMessagesList = new ArrayList<UMessage>();
        for (UMessage message : messages) {
            if (message.isFavourite()) {
                favoriteMessagesList.add(message);
            } else {
                unfavoriteMessagesList.add(message);
            }
        }

        UMessage[] unfavoriteMessages = new UMessage[unfavoriteMessagesList.size()];
        UMessage[] favorite = new UMessage[favoriteMessagesList.size()];
        favoriteMessagesList.toArray(favorite);
        unfavoriteMessagesList.toArray(unfavoriteMessages);

        setMessagesFavoriteState(favorite, true, context);
        setMessagesFavoriteState(unfavoriteMessages, false, context);
    }

    /**
     * This method gets list of messages to move to and from favorites, sets their new status on the server.
     *
     * @param uMessages      messages to set their state.
     * @param setFavoToState new state to set.
     * @return the response content, or null on failure.
     */
    private String setMessagesFavoriteState(UMessage[] uMessages, boolean setFavoToState, Context context) {
        String ret = null;
        if (uMessages.length == 0) {
            return null;
        }
        ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
        try {
            StringBuffer requestContentStringBuffer = new StringBuffer();
            requestContentStringBuffer.append('[');

            String[] backendIds = MessageUtils.getBackEndIds(uMessages);
            for (String backEndId : backendIds) {
                if (backEndId != null) {
                    requestContentStringBuffer.append('"');
                    requestContentStringBuffer.append(backEndId);
                    requestContentStringBuffer.append("\",");
                }
            }

            requestContentStringBuffer.setCharAt(requestContentStringBuffer.length() - 1, ']');
            MultipartEntity requestEntity;
            requestEntity = HTTPRequestHandler.buildMultiPartEntity(setFavoToState ? "SubscriberMessageAction?action=MarkFavorite" : "SubscriberMessageAction?action=MarkUnfavorite", requestContentStringBuffer.toString());

            String[] responseContent = LoginController.getInstance().handlePost(settings.getMetaSwitchURIFromSettings() + "session", "/line/data.js", requestEntity, null, false);
            if (responseContent == null || responseContent[1] == null || !responseContent[1].equals(String.valueOf(200))) {
                Log.e(TAG, "Metaswitch", "bad HTTP reply -> ");
            } else {
                boolean sync = isSendSyncRequest(responseContent, EncoreApplication.getContext());
                if (!sync) {
                    for (UMessage uMessage : uMessages) {
                        try {
                            // Sync flag 1 is cleared for each message once the server accepted the
                            // change; a store error on one message is logged and the loop goes on
                            // with the rest.
                            MessageStore.getInstance().clearSyncFlag(uMessage.getId(), 1);
                        } catch (UInboxException e) {
                            Log.e(TAG, e);
                        }
                    }
                    ret = responseContent[0];
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, t);
        }
        return ret;
    }

    /**
     * Starts SyncService with action set_segment_delete_state and the segment ids; the store work
     * happens in that service, not inside the sync that collected the ids.
     */
    private void setSegmentsDeleteState(ArrayList<String> idsToSyncDelete) {
        Intent intent = new Intent(EncoreApplication.getContext(), com.att.bl.managers.syncmanager.SyncService.class);
        intent.setAction("com.attmessages.tablet.action.SYNCMANAGER");
        intent.putExtra("synmanager-action", "set_segment_delete_state");
        intent.putExtra("idsToMarkAsDeleted", idsToSyncDelete);
        EncoreApplication.getContext().startService(intent);
    }

    /**
     * Starts SyncService with action set_segment_favorite_state, the ids and the target state;
     * called once for segments to mark and once for segments to clear.
     */
    private void setSegmentsFavoriteState(ArrayList<String> idsToSyncFavorite, boolean isFavorite) {
        Intent intent = new Intent(EncoreApplication.getContext(), com.att.bl.managers.syncmanager.SyncService.class);
        intent.setAction("com.attmessages.tablet.action.SYNCMANAGER");
        intent.putExtra("synmanager-action", "set_segment_favorite_state");
        intent.putExtra("ids_to_mark_as_favorites", idsToSyncFavorite);
        intent.putExtra("isFavorite", isFavorite);
        EncoreApplication.getContext().startService(intent);
    }

    /**
     * Deposits the message only when it has no backend id yet. After sendMessageToServer the
     * backend id is read from the message object again and the upload session closed; a non-empty
     * id clears all sync flags and stores prefix and index, passing true as the last argument
     * while any sync is running. An empty id means the deposit failed and false is returned. A
     * message that already has an id only gets its flags cleared, so it is not deposited twice.
     */
    private boolean prepareMessagetoServer(UMessage message, Context context, boolean isResend, String mmsUploadSessionId) throws UInboxException {
        boolean ret = true;

        Log.v("VOICE", "prepareMessagetoServer");
        String backendid = message.getBackendID();
        if (TextUtils.isEmpty(backendid)) {
            Log.i(TAG, "No backend ID - upload the message");
            sendMessageToServer(message, context, isResend, mmsUploadSessionId);
            BscaController.closeSessionWithServer(mmsUploadSessionId);

            backendid = message.getBackendID();
            if (!TextUtils.isEmpty(backendid)) {
                String[] splitBackendID = MessageUtils.splitBackendID(backendid);
                message.clearSyncFlags(-1);
                MessageStore.getInstance().updateMessageSyncFlags(message.getId(), message.getSyncFlags());
                message.setBackendId(splitBackendID[0], Long.parseLong(splitBackendID[1]));
                MessageStore.getInstance().updateMessageBackendId(message.getId(), message.getBackendIDPrefix(), message.getBackendIDIndex(),
                        numberOfActiveSync != 0);
            } else {
                Log.i(TAG, "No backend ID - didn't upload the message " + message.getId() + " backendid is " + backendid);
                ret = false;
            }

        } else {
            Log.i(TAG, "This message has been uploaded already - clear the flag");
            message.clearSyncFlags(-1);
            MessageStore.getInstance().updateMessageSyncFlags(message.getId(), message.getSyncFlags());
        }
        return ret;
    }

    //helper method to send any kind of message

    public String sendMessageToServer(UMessage message, Context context, boolean isResend, String mmsUploadSessionId) throws UInboxException {
        Log.i(TAG, "sendMessageToServer: " + message);
        String ret = null;
        switch (message.getMessageDepositType()) {
            case UMessage.MESSAGE_TYPE_SMS:
            case UMessage.MESSAGE_TYPE_SMS_BROADCAST:
                String jasonMes = convertMsgToJasonString(message, context);
                ret = BscaController.sendMessageToServer(message, jasonMes, context, this, isResend, RETRY_DUE_TO_ERROR_COUNT);
                Log.i(TAG, "bsca send msg: " + ret);
                break;

            case UMessage.MESSAGE_TYPE_VOICE_MAIL:
            case UMessage.MESSAGE_TYPE_MMS:
            case UMessage.MESSAGE_TYPE_VOICE_MESSAGE:
            case UMessage.MESSAGE_TYPE_MMS_BROADCAST:
            case UMessage.MESSAGE_TYPE_MMS_GROUP:
            case UMessage.MESSAGE_TYPE_VOICE_BROADCAST:
            case UMessage.MESSAGE_TYPE_GREETING:
            case UMessage.MESSAGE_TYPE_VCARD:
            case UMessage.MESSAGE_TYPE_VCAL:
                jasonMes = convertMsgToJasonString(message, context);
                Log.i("BscaController", jasonMes);

                ret = BscaController.sendMMSToServer(message, jasonMes, context, this, mmsUploadSessionId, RETRY_DUE_TO_ERROR_COUNT);
                Log.i(TAG, "bsca send MMS: " + ret);
                break;

            case UMessage.MESSAGE_TYPE_CALL_LOG:
                jasonMes = convertMsgToJasonString(message, context);
                ret = BscaController.sendMessageToServer(message, jasonMes, context, this, isResend, RETRY_DUE_TO_ERROR_COUNT);
                Log.i(TAG, "bsca send msg: " + ret);
                break;

            default:
                break;
        }

        Log.i(TAG, "sendMessageToServer return: " + ret);
        return ret;

    }

    /**
     * Builds the deposit JSON: Read (false only for UNREAD), Type, Direction, Favorite and
     * DateInUTC, plus one type-specific sub-object. A null message gives null; a JSONException
     * becomes UInboxException.
     */
    private String convertMsgToJasonString(UMessage msg, Context ctx) throws UInboxException {
        String ret = null;
        if (msg != null) {
            try {
                JSONObject obj = new JSONObject();
                int messageDepositType = msg.getMessageDepositType();
                ATTMessagesSettings mts = ATTMessagesSettings.getInstance();

                obj.put("Read", (msg.getMessageStatus() == UMessage.Status.UNREAD) ? false : true);
                obj.put("Type", getTypeFromMsgDepositType(msg));
                obj.put("Direction", (msg.isIncomingDirection()) ? "IN" : "OUT");
                obj.put("Favorite", msg.isFavourite());
                // Reverses the shift made on receipt: at UTC+2 a message stored as 12:00 is sent
                // as 10:00 UTC. The offsets used are those of the current moment, not of the
                // message's own date.
                obj.put("DateInUTC", TimeDateUtils.dateToString(msg.getModified().getTime() - Calendar.getInstance().get(Calendar.ZONE_OFFSET) - Calendar.getInstance().get(Calendar.DST_OFFSET)));

                switch (messageDepositType) {

                    case UMessage.MESSAGE_TYPE_SMS:
                    case UMessage.MESSAGE_TYPE_SMS_BROADCAST:
                        addSMSDataToJson(msg, obj, mts);
                        break;

                    case UMessage.MESSAGE_TYPE_MMS:
                    case UMessage.MESSAGE_TYPE_MMS_BROADCAST:
                    case UMessage.MESSAGE_TYPE_MMS_GROUP:
                    case UMessage.MESSAGE_TYPE_VOICE_BROADCAST:
                    case UMessage.MESSAGE_TYPE_VCARD:
                    case UMessage.MESSAGE_TYPE_VCAL:
                        addMMSDataToJson(msg, obj, mts);
                        break;

                    case UMessage.MESSAGE_TYPE_CALL_LOG:
                        addCallLogDataToJson(msg, obj);
                        break;

                    default:
                        break;
                }
                ret = obj.toString();
            } catch (JSONException e) {
                throw new UInboxException(e.getMessage());
            }
        }
        Log.i(TAG, "MetaSwitchController, json string = " + ret);
        return ret;
    }

    /**
     * Incoming calls send the caller, where a sender starting with "Pr:" or equal to "Private
     * Number" is sent as "withheld"; outgoing calls send the dialed recipients. Disposition is
     * mapped back from the sub type: incoming missed gives HUNG_UP, rejected REJECTED, anything
     * else ANSWERED; outgoing uncompleted gives HUNG_UP, anything else ANSWERED.
     */
    private void addCallLogDataToJson(UMessage msg, JSONObject obj) throws JSONException {
        JSONObject callObj = new JSONObject();
        if (msg.isIncomingDirection()) {
            String sender = msg.getSender();
            if (sender.startsWith("Pr:") || sender.equals("Private Number")) {
                callObj.put("CallerNumber", "withheld");
            } else {
                callObj.put("CallerNumber", ContactUtils.convertNumberToE164(sender, true));
            }
        } else {
            callObj.put("DialedNumber", ContactUtils.convertNumberToE164(msg.getRecipients(), true));
        }
        if (msg.isIncomingDirection()) {
            if (msg.getSubType() == UMessage.MESSAGE_SUBTYPE_CALL_MISSED) {
                callObj.put("CallDisposition", "HUNG_UP");
            } else if (msg.getSubType() == UMessage.MESSAGE_SUBTYPE_CALL_REJECTED) {
                callObj.put("CallDisposition", "REJECTED");
            } else {
                callObj.put("CallDisposition", "ANSWERED");
            }
        } else {
            if (msg.getSubType() == UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED) {
                callObj.put("CallDisposition", "HUNG_UP");
            } else {
                callObj.put("CallDisposition", "ANSWERED");
            }
        }
        callObj.put("CallDuration", msg.getCallDuration());

        obj.put("Call", callObj);
    }

    /**
     * Recipients are split on commas and each converted to E.164, so "a,b" gives a two-entry To
     * array; an empty recipient string still gives one entry. The settings argument is not read.
     */
    private void addSMSDataToJson(UMessage msg, JSONObject obj, ATTMessagesSettings settings) throws JSONException {
        JSONObject callObj = new JSONObject();
        callObj.put("From", (ContactUtils.convertNumberToE164(msg.getSender(), true)));

        JSONArray jArr = new JSONArray();
        String recipients = msg.getRecipients();
        String[] recipientsArr = recipients.split(",");
        for (int i = 0; i < recipientsArr.length; i++) {
            jArr.put(ContactUtils.convertNumberToE164(recipientsArr[i], true));
        }

        callObj.put("To", jArr);
        callObj.put("TextPayload", msg.getText());
        obj.put("Text", callObj);
    }

    /**
     * Fills the MMS sub-object with parts, recipients, an empty Cc and the subject, and the top
     * level with ReplyAll, MessageClass, DeliveryReport and Priority. ReplyAll is forced to false
     * for a single recipient and follows isReplyToAll for two or more.
     */
    private void addMMSDataToJson(UMessage msg, JSONObject obj, ATTMessagesSettings settings) throws JSONException {
        JSONObject callObj = new JSONObject();
        JSONArray jArr = new JSONArray();
        String recipients = msg.getRecipients();


        addContextAttachment(msg, callObj);

        String[] recipientsArr = recipients.split(",");
        for (int i = 0; i < recipientsArr.length; i++) {
            jArr.put(ContactUtils.convertNumberToE164(recipientsArr[i], true));
        }
        callObj.put("Cc", new JSONArray());

        callObj.put("Subject", msg.getSubject());
        obj.put("ReplyAll", (recipientsArr.length == 1) ? false : msg.isReplyToAll());
        obj.put("MessageClass", "Personal");
        obj.put("DeliveryReport", false);
        obj.put("Priority", "Normal");

        callObj.put("To", jArr);
        obj.put("MMS", callObj);
    }

    /**
     * Describes each stored attachment for MMSContent as content type, file name and display name,
     * and sets MMSMessageType to multipart.related once an entry is marked as the SMIL layout,
     * multipart.mixed otherwise. A store error is logged and leaves the object without MMSContent
     * or MMSMessageType.
     */
    private void addContextAttachment(UMessage msg, JSONObject callObj) throws JSONException {
        JSONArray jArr = new JSONArray();
        try {
            boolean isMixedPart = true;
            MessageStore mbox = MessageStore.getInstance();
            MimeTypeMap mimetypeMap = MimeTypeMap.getSingleton();
            ArrayList<String> attachments = mbox.getAllAttachmentUrls(msg.getId());
            ArrayList<String> attachmentsMimeTypes = mbox.getAllAttachmentsColumns(msg.getId(), "mimetype", false);
            int max = attachments.size();

            //ALU support
            boolean isForward = msg.isFW();
            int msgType = msg.getMessagetType();
            if ((isForward) && ((msgType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE) || (msgType == UMessage.MESSAGE_TYPE_VOICE_MAIL))) {
                Log.i(TAG, "ALU support --> Forwarding Voice message ");
                // One stored attachment: with a transcription the entries are layout, audio and
                // text, the same three parts sendMessage builds in memory for this case; without
                // one only the audio entry is added.
                if (max == 1) {
                    Log.i(TAG, "ALU support --> Only 1 attachment (No transcription) ");
                    if (!TextUtils.isEmpty(msg.getText())) {
                        //Handles: In case msg has transcription add smill file which specifies the text to display
                        Log.i(TAG, "ALU support --> forwarded message with 1 attachment has trancription. adding attachments.... ");
                        JSONObject jArrOb = new JSONObject();
                        jArrOb.put(CONTENT_TYPE, "application/smil"); //smill template
                        jArrOb.put(FILENAME, "template.smil");
                        jArrOb.put(NAME, "template.smil");
                        jArr.put(jArrOb);
                        Log.i(TAG, "ALU support --> Attachment name is: " + "template.smil");
                    }

                    JSONObject jArrOb = new JSONObject();

                    jArrOb.put(CONTENT_TYPE, attachmentsMimeTypes.get(0));
                    jArrOb.put(FILENAME, "Voice_Text.amr");
                    jArrOb.put(NAME, "Voice_Text.amr");
                    Log.i(TAG, "ALU support --> Attachment name is: " + "Voice_Text.amr");
                    jArr.put(jArrOb); //original file


                    if (!TextUtils.isEmpty(msg.getText())) {
                        //Handles: In case msg has transcription add msg transcription as txt file for display in gmail
                        Log.i(TAG, "ALU support --> forwarded message with 1 attachment has trancription. adding attachments.... ");
                        JSONObject transcriptionAttachment = new JSONObject();
                        transcriptionAttachment.put(CONTENT_TYPE, "text/plain"); //transcription file 
                        transcriptionAttachment.put(FILENAME, "Voice_Text.txt");
                        transcriptionAttachment.put(NAME, "Voice_Text.txt");
                        jArr.put(transcriptionAttachment);
                        Log.i(TAG, "ALU support --> Attachment name is: " + "Voice_Text.txt");

                    }
                } else { //msg has transcription
                    // Several stored attachments: each file name is the last path segment plus an
                    // extension from a known mime type, and the display name is fixed by type,
                    // template.smil, Voice_Text.amr or Voice_Text.txt, or the file name for any
                    // other type.
                    Log.i(TAG, "ALU support --> More than 2 attachments with transcription ");
                    for (int i = 0; ((attachments != null) && (i < max)); i++) {

                        JSONObject jArrOb = new JSONObject();
                        String mimeType = attachmentsMimeTypes.get(i);
                        jArrOb.put(CONTENT_TYPE, mimeType);

                        String attURL = attachments.get(i);
                        int indexOfSlash = attURL.lastIndexOf("/");
                        String fileName = attURL.substring(indexOfSlash + 1);

                        // adding file extension from mime type
                        if (mimetypeMap.hasMimeType(mimeType)) {
                            fileName += "." + ATTMessagesSettings.convertMimeTypeTosuffix(mimeType);
                        }

                        jArrOb.put(FILENAME, fileName);

                        if (mimeType.equals("application/smil")) {
                            jArrOb.put(NAME, "template.smil");
                            isMixedPart = false;
                        } else if (mimeType.equals("audio/amr")) {
                            jArrOb.put(NAME, "Voice_Text.amr");
                        } else if (mimeType.equals("text/plain")) {
                            jArrOb.put(NAME, "Voice_Text.txt");
                        } else {
                            jArrOb.put(NAME, fileName);
                        }
                        Log.i(TAG, "ALU support --> Attachment " + i + " name is: " + jArrOb.getString(NAME) + "/" + jArrOb.getString(CONTENT_TYPE));
                        jArr.put(jArrOb);
                    }
                }
            } else {
                // Other messages use the recorded original file name without special characters;
                // non-SMIL parts of voice messages and voice mail get the fixed display names
                // Voice_Text.amr and Voicemail.amr.
                for (int i = 0; ((attachments != null) && (i < max)); i++) {

                    JSONObject jArrOb = new JSONObject();
                    jArrOb.put(CONTENT_TYPE, attachmentsMimeTypes.get(i));
                    String attURL = attachments.get(i);
                    Log.i(FILENAME, "addContextAttachment: " + attURL);
                    String origfileName = mbox.getAttachmentsDB().getFileNameByLocalName(attachments.get(i));
                    origfileName = Utils.removeSpecialChars(origfileName);
                    jArrOb.put(FILENAME, origfileName);
                    if (!(attachmentsMimeTypes.get(i).equals("application/smil"))) {
                        if (msgType == UMessage.MESSAGE_TYPE_VOICE_MESSAGE) {
                            jArrOb.put(NAME, "Voice_Text.amr");
                        } else if (msgType == UMessage.MESSAGE_TYPE_VOICE_MAIL) {
                            jArrOb.put(NAME, "Voicemail.amr");
                        } else {
                            jArrOb.put(NAME, origfileName);
                        }
                    } else {
                        jArrOb.put(NAME, "template.smil");
                        isMixedPart = false;
                    }
                    jArr.put(jArrOb);
                }

            }
            callObj.put("MMSContent", jArr);
            if (isMixedPart) {
                callObj.put("MMSMessageType", "application/vnd.wap.multipart.mixed");
            } else {
                callObj.put("MMSMessageType", "application/vnd.wap.multipart.related");

            }
        } catch (UInboxException e) {
            Log.e(TAG, "addContextAttachment error occur=", e);
        }
    }

    /**
     * Maps the deposit type to the server's Type value: TEXT for the SMS types, MMS for the MMS,
     * voice broadcast, vCard and vCal types, CALL for call logs. Voice mail, voice message and -1
     * throw; any other value returns null, and JSONObject.put with null leaves Type out of the
     * JSON.
     */
    private String getTypeFromMsgDepositType(UMessage msg) throws UInboxException {
        int messageDepositType = msg.getMessageDepositType();
        String type = null;
        switch (messageDepositType) {
            case UMessage.MESSAGE_TYPE_SMS:
            case UMessage.MESSAGE_TYPE_SMS_BROADCAST:
                type = "TEXT";
                break;
            case UMessage.MESSAGE_TYPE_VOICE_MAIL:
            case UMessage.MESSAGE_TYPE_VOICE_MESSAGE:
                // voice types aren't sent, metaswitch doesn't support them
            case -1:
                throw new UInboxException("Message Type unknown");

            case UMessage.MESSAGE_TYPE_MMS:
            case UMessage.MESSAGE_TYPE_MMS_BROADCAST:
            case UMessage.MESSAGE_TYPE_MMS_GROUP:
            case UMessage.MESSAGE_TYPE_VOICE_BROADCAST:
            case UMessage.MESSAGE_TYPE_VCARD:
            case UMessage.MESSAGE_TYPE_VCAL:
                type = "MMS";
                break;
            case UMessage.MESSAGE_TYPE_CALL_LOG:
                type = "CALL";
                break;

            default:
                break;
        }
        return type;
    }

    /**
     * Posts a Delete action with the backend ids as a JSON array. With every id null it returns
     * true and sends nothing. A 200, 400 or 500 reply is first checked for an unknown-object
     * error, which starts a sync and returns false; after that only 200 gives true. No reply,
     * other codes and exceptions give false.
     */
    private boolean deleteMessagesFromServer(String[] messagesBackEndIds, Context context) {
        ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
        int numberOfMessagesAdded = 0;
        try {
            StringBuffer requestContentStringBuffer = new StringBuffer();

            requestContentStringBuffer.append('[');
            for (String backEndId : messagesBackEndIds) {
                if (backEndId != null) {
                    requestContentStringBuffer.append('"');
                    requestContentStringBuffer.append(backEndId);
                    requestContentStringBuffer.append("\",");
                    numberOfMessagesAdded++;
                }
            }
            requestContentStringBuffer.setCharAt(requestContentStringBuffer.length() - 1, ']');
            if (numberOfMessagesAdded == 0) {
                return true;
            }
            Log.i(TAG, "Delete from server the following " + requestContentStringBuffer.toString());
            MultipartEntity requestEntity = HTTPRequestHandler.buildMultiPartEntity("SubscriberMessageAction?action=Delete", requestContentStringBuffer.toString());
            String[] responseContent = LoginController.getInstance().handlePost(settings.getMetaSwitchURIFromSettings() + "session", "/line/data.js?", requestEntity, null, false);
            if (responseContent == null || responseContent[1] == null) {
                Log.e(TAG, "MetaSwitchController.deleteMessagesFromServer()", "An empty response has been received from MetaSwitch - message(s) not deleted.");
            } else if (responseContent[1].equals(String.valueOf(400)) || responseContent[1].equals(String.valueOf(500))
                    || responseContent[1].equals(String.valueOf(200))) {
                Boolean sync = isSendSyncRequest(responseContent, EncoreApplication.getContext());
                if (sync) {
                    return false;
                } else if (responseContent[1].equals(String.valueOf(200))) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, t);
        }
        return false;
    }

    /**
     * Checks if the response contains <code>noSuchObject</code> in resultDetail which means MetaSwitch can't find
     * this UID thus we need a re-login request.
     *
     * @param responseContent
     * @return True if MetaSwitch responded with noSuchObject in resultDetail, False otherwise.
     * @throws JSONException
     */
    private boolean isResultDetailGotNoSuchObject(String[] responseContent) throws JSONException {
        // Reads data[0].updateErrors[0].type from the reply body and reports true when it contains
        // unknown, internalError or noSuchObject. A null updateErrors gives false; a body without
        // data[0] throws JSONException to the caller.
        boolean found = false;
        // current response format: is with array brackets around data json object , both on response or error .
        Log.i(TAG, "isResultDetailGotNoSuchObject -> check if we need to relogin.");
        JSONObject jsonObject = new JSONObject(responseContent[0]);
        JSONArray errorArray = jsonObject.getJSONArray("data");
        JSONObject jObject = errorArray.getJSONObject(0);
        if (jObject.isNull("updateErrors")) {
            Log.i(TAG, "isResultDetailGotNoSuchObject -> No value for updateErrors thus we end the method.");
        } else {
            String resultDetail = jObject.getJSONArray("updateErrors").getJSONObject(0).getString("type");
            if (resultDetail.contains("unknown") || resultDetail.contains("internalError") || resultDetail.contains("noSuchObject")) {
                found = true;
            }
        }

        return found;
    }

    /**
     * On such an error it starts BackgroundSyncManagerRefresh with the SYNC action and returns
     * true, so callers skip their local update and leave it to the sync to bring the server's
     * state.
     */
    private boolean isSendSyncRequest(String[] responseContent, Context context) throws JSONException {
        boolean ret = false;

        // Check if Respond contains
        // got "noSuchObject" in resultDetail
        if (isResultDetailGotNoSuchObject(responseContent)) {
            Log.v(TAG, "isSendSyncRequest got UID does not exist on MS - perform sync ");

            Log.i(TAG, "Sync Reason: MetaSwitchController->isSendSyncRequest");
            Intent intent = new Intent("com.attmessages.tablet.action.REFRESH");
            intent.setClass(context, BackgroundSyncManagerRefresh.class);
            intent.putExtra("synmanager-action", "SYNC");
            context.startService(intent);

            ret = true;
        }

        return ret;
    }

    /**
     * On such an error it drops all network connections, clears the stored sync hint and logs in
     * again, then returns true; sync() then ends without applying the reply.
     */
    private boolean isSendReloginRequest(String[] responseContent) throws JSONException, EncoreHTTPRequestHandlerException {
        boolean ret = true;
        // Check if Respond contains
        // got "noSuchObject" in resultDetail
        if (isResultDetailGotNoSuchObject(responseContent)) { // need to relogin => return TRUE

            NetworkConnectivityManager.killAllNetworkConnections();
            Log.v(TAG, "isSendReloginRequest -> Got NoSuchObject, Send Relogin Request");// need to relogin
            ATTMessagesSettings.getInstance().saveInSettings("syncHint", null, true);
            LoginController.getInstance().login();

        } else { // Don't send relogin request return FALSE
            ret = false;
        }
        return ret;
    }

    /**
     * Retrieves the new message id that was sent as reply to a "sendMessage" request.
     *
     * @param contentResponse The raw (unparsed) response.
     * @return A string representing the id of the new message, or null if not found.
     * @throws IOException
     * @throws JSONException
     */
    public String getNewIdFromHTTPResponse(String contentResponse) throws IOException, JSONException {
        // Reads data[0].data.Id; any parse problem is logged and null returned, so the declared
        // exceptions are not thrown from here.
        String retVal = null;

        try {
            Log.i(TAG, "MetaSwitchController, Response = " + contentResponse);
            JSONObject jsonObject = new JSONObject(contentResponse);
            JSONArray receivedMessages = jsonObject.getJSONArray("data");
            JSONObject receivedMessage = receivedMessages.getJSONObject(0).optJSONObject("data");
            retVal = receivedMessage.getString("Id");
            Log.i(TAG, "getNewIdFromHTTPResponse returns: " + retVal);
        } catch (Throwable t) {
            Log.e(TAG, "error in parsing id getNewIdFromHTTPResponse");
        }
        return retVal;
    }

    /**
     * Reads ERROR[0].Code; any failure, including a body that is not JSON at all, returns null.
     */
    public String getErrorCodeFromHTTPResponse(String contentResponse) {
        String errCode = null;
        try {
            JSONObject jsonObject = new JSONObject(contentResponse);
            JSONArray err = jsonObject.getJSONArray("ERROR");
            JSONObject errString = err.getJSONObject(0);
            errCode = errString.getString("Code");
            Log.v(TAG, "error code received: " + errCode);
        } catch (Exception t) {
            errCode = null;
        }
        return errCode;
    }

    /**
     * Collects data[i].data.Id for i = 0, 1, 2 and so on until getJSONObject throws past the end,
     * which is the normal way out of the loop. Each entry also maps its first Op value to the new
     * id in the caller's table. Returns null when no entry was read; if an entry fails midway, the
     * ids read before it are returned.
     */
    public ArrayList<String> getNewIdArrayFromHTTPResponse(String contentResponse, HashMap<String, String> temporaryToReturnedBackendIdTable) throws IOException, JSONException {
        ArrayList<String> idArray = null;
        int i = 0;
        try {
            Log.i(TAG, "Response = " + contentResponse);
            JSONObject jsonObject = new JSONObject(contentResponse);
            JSONArray receivedMessages = jsonObject.getJSONArray("data");

            JSONObject receivedMessage = receivedMessages.getJSONObject(i);
            while (receivedMessage != null) {
                if (idArray == null) {
                    idArray = new ArrayList<String>();
                }
                JSONObject dataMessage = receivedMessage.optJSONObject("data");
                String retVal = dataMessage.getString("Id");
                Log.d(TAG, "message id is: " + retVal);
                idArray.add(retVal);
                temporaryToReturnedBackendIdTable.put((String) dataMessage.getJSONArray("Op").get(0), dataMessage.getString("Id"));
                i++;
                receivedMessage = receivedMessages.getJSONObject(i);
            }
        } catch (Throwable t) {
            // job is done.
        }
        return idArray;
    }

    /**
     * Reads data[0].data.Valid; a missing field throws, which sendCheckEncoreNumbers turns into
     * result 3.
     */
    private boolean getBooleanDataFromHTTPResponseForValidateNumbers(String contentResponse) throws IOException, JSONException {
        Log.i(TAG, "MetaSwitchController, Response = " + contentResponse);

        JSONObject jsonObject = new JSONObject(contentResponse);
        JSONArray receivedMessages = jsonObject.getJSONArray("data");
        JSONObject receivedMessage = receivedMessages.getJSONObject(0).optJSONObject("data");
        return receivedMessage.getBoolean("Valid");
    }

    /**
     * Copies the whole reply body into memory one byte at a time through a buffered stream; an
     * unknown content length of -1 starts the buffer at size 0, and it grows as bytes are
     * appended. A reply that is not 200 gives null.
     */
    private ByteArrayBuffer getVoiceMessageAttachment(EncoreHttpResponse messageFileResponse) throws IOException {
        ByteArrayBuffer baf = null;
        if (messageFileResponse.getStatusCode() == 200) {
            int contentLength = (int) messageFileResponse.getEntity().getContentLength();
            InputStream content = messageFileResponse.getEntity().getContent();
            BufferedInputStream bis = new BufferedInputStream(content);
            baf = new ByteArrayBuffer(Math.max(contentLength, 0));
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
        }
        return baf;
    }

    /**
     * Downloads the greeting file of the given type and saves it as Greeting.amr.
     *
     * @param type type of greeting
     */
    public boolean getGreetingFile(Context ctx, String type) throws UInboxException {
        boolean success = true;
        try {
            Log.w(TAG, "getGreetingFile");
            EncoreHttpResponse messageFileResponse = LoginController.getInstance().handleGetAsResponse(ATTMessagesSettings.getInstance().getMetaSwitchURIFromSettings() + "session", "/line/greeting.amr?type=" + type, null);

            ByteArrayBuffer baf;
            // Only a 200 reply is written, always to Greeting.amr in private files, so each
            // download replaces the previous greeting; other codes return false, and any thrown
            // error becomes UInboxException.
            if (messageFileResponse != null && messageFileResponse.getStatusCode() == 200) {
                baf = getVoiceMessageAttachment(messageFileResponse);
                String contentType = messageFileResponse.getBody();

                Log.i(TAG, "Metaswitch, content type = " + contentType);
                if (baf != null) {
                    FileOutputStream greetingFileOut = ctx.openFileOutput("Greeting.amr", Context.MODE_PRIVATE);
                    greetingFileOut.write(baf.toByteArray());
                    greetingFileOut.flush();
                    greetingFileOut.close();
                } else {
                    Log.e(TAG, "Error in loading File");
                }
            } else {
                success = false;
            }
        } catch (Throwable t) {
            Log.e(TAG, t);
            throw new UInboxException("Failed to upload Greeting: " + t.getMessage(), t);
        }
        return success;
    }


    /**
     * The context is not used; the whole comma-separated string goes to sendCheckEncoreNumbers.
     */
    public int checkEncoreNumber(Context mContext, String arr) {
        return sendCheckEncoreNumbers(arr);
    }

    /**
     * Asks the server whether the comma-separated numbers are valid subscribers, sending them
     * colon-separated. An entry starting with "Me:" is replaced by the own directory number, and a
     * number longer than ten characters keeps its last ten, so "+15551234567" becomes
     * "5551234567". One Valid flag answers for the whole list: true gives 1, false 2; no reply or
     * any error gives 3.
     */
    public int sendCheckEncoreNumbers(String strArr) {
        int result = USER_IS_UNKNOWN_ENCORE_USER;

        StringBuffer numberBuffer = new StringBuffer();

        String[] recipientsArr = strArr.split(",");
        ATTMessagesSettings settings = ATTMessagesSettings.getInstance();

        for (int i = 0; i < recipientsArr.length; i++) {
            if (i > 0) {
                numberBuffer.append(":");
            }
            String number = recipientsArr[i];
            if (number.startsWith("Me:")) {
                number = settings.getStringFromSettings("DirectoryNumber", "");
            } else if (number.length() > 10) {
                number = number.substring(number.length() - 10);
            }
            numberBuffer.append(number);
        }

        Log.i(TAG, "about to check numbers " + numberBuffer.toString());
        try {
            String contentResponse = LoginController.getInstance().handleGet(settings.getMetaSwitchURIFromSettings() + "session",
                    "/line/data.js?data=ValidateSubscriberNumbers?numbers=" + numberBuffer.toString());

            if (contentResponse == null) {
                Log.e(TAG, "Metaswitch", "bad HTTP reply -> ");
                result = USER_IS_UNKNOWN_ENCORE_USER;
            } else {
                result = getBooleanDataFromHTTPResponseForValidateNumbers(contentResponse) ? USER_IS_ENCORE_USER : USER_IS_NON_ENCORE_USER;
            }

        } catch (Throwable t) {
            Log.e(TAG, t);
            result = USER_IS_UNKNOWN_ENCORE_USER;
        }

        return result;
    }

    /**
     * Incremental sync by server state token. It posts SubscriberMessageSync with the stored state
     * and hint, and the reply carries the new State and a list of chunks. An unchanged state means
     * nothing to apply. Otherwise every chunk goes through handleReceivedMessagesChunkFromSync,
     * and only when all succeed is the new state saved, so a failed chunk makes the next sync ask
     * from the old state again. The active-sync counter is raised for the whole call and lowered
     * in finally.
     */
    public void sync(Context context) {
        Log.i(TAG, "MetaSwitchController.sync(), SYNC STARTED!");
        ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
        try {
            setSyncState(true);
            StringBuffer syncURLPostfixSB = new StringBuffer("SubscriberMessageSync");
            syncURLPostfixSB.append('?');
            StringBuffer stateAndHintSB = new StringBuffer();
            String syncHint = null;
            String syncState = settings.getStringFromSettings("syncState", null);
            // A stored state of INVALID is treated as no state, so the request carries neither
            // state nor hint.
            if ("INVALID".equalsIgnoreCase(syncState)) {
                syncState = null;
            }
            if (syncState != null) {
                // State and hint are URL-encoded as UTF-8, and the hint is only sent together with
                // a state: state s1 and hint h give SubscriberMessageSync?state=s1&hint=h.
                stateAndHintSB.append("state=").append(URLEncoder.encode(syncState, "UTF-8"));
                syncHint = settings.getStringFromSettings("syncHint", null);
                if (syncHint != null) {
                    stateAndHintSB.append("&hint=").append(URLEncoder.encode(syncHint, "UTF-8"));
                }
            }

            syncURLPostfixSB.append(stateAndHintSB.toString());
            String syncURLPostfix = syncURLPostfixSB.toString();

            boolean isGzip = settings.getBooleanFromSettings("IsGzipOn", true);
            List<Header> headers = null;

            if (isGzip) {
                Log.i(TAG, "sync -> GZIP,We Ask For GZIP for SubscriberMessageSync.");
                headers = new ArrayList<Header>();
                headers.add(new BasicHeader("Accept-Encoding", "gzip"));
            } else {
                Log.i("GZIP", "GZiP is OFF!!!!!");
            }

            // message "data" sync, supply syncURLPostfix for POST entity:
            Log.i(TAG, "Sync request with parameters = " + syncURLPostfix.toString());
            // The query is posted as the multipart field "data" instead of being placed in the
            // URL.
            MultipartEntity requestEntity = HTTPRequestHandler.buildMultiPartEntity("data", syncURLPostfix.toString());

            // send POST message data sync request
            String contentResponse[] = LoginController.getInstance().handlePost(isGzip, settings.getMetaSwitchURIFromSettings() + "session",
                    "/line/data.js?action=get", requestEntity, headers, false);

            if (contentResponse == null)
                return;

            // A hint is consumed once sent: if the stored hint still equals the sent one it is
            // cleared, otherwise only the part added after it is kept, so sent "ab" with "abcd"
            // stored now keeps "cd". This runs before the status check, so it also happens on a
            // failed reply.
            if (syncHint != null) {
                String tempsyncHint = settings.getStringFromSettings("syncHint", null);
                boolean shouldKillHint = syncHint.equals(tempsyncHint);
                tempsyncHint = shouldKillHint ? null : tempsyncHint.substring(syncHint.length());
                settings.saveInSettings("syncHint", tempsyncHint, false); // delete the hint just in case sync didn't
            }
            // get synch response
            if (!contentResponse[1].equals(String.valueOf(200))) {
                Log.e(TAG, "Sync Fail ");
                return;
            }

            // A reply reporting an unknown object starts a new login and ends this sync without
            // applying anything from it.
            boolean relogin = isSendReloginRequest(contentResponse);
            if (relogin) {
                return;
            }

            JSONObject syncResponseJObject;
            // current sent format: is with array brackets around data json object , both on response or error .
            syncResponseJObject = new JSONObject(contentResponse[0]);
            //get json Object from data fild
            JSONArray receivedSyncArray = syncResponseJObject.getJSONArray("data");
            // The reply is read as data[0].data; a missing State throws, which ends the sync in
            // the catch below without saving anything.
            JSONObject dataJObject = receivedSyncArray.getJSONObject(0).getJSONObject("data");

            String receivedSyncState = dataJObject.getString("State");
            Log.i(TAG, "MetaSwitchController.sync(), Received sync state: " + receivedSyncState);


            // An unchanged state means no changes; if a hint was sent it is cleared and a new sync
            // requested, so the hint is not left pending.
            if (syncState != null && syncState.equals(receivedSyncState)) {
                Log.i(TAG, "MetaSwitchController sync state and Received sync state are equals, no need to Sync!!! = " + syncState);
                if (syncHint != null) {
                    Log.i(TAG, "Before starting new sync - Sync state = " + syncState + " Sync hint = " + syncHint);
                    settings.saveInSettings("syncHint", null, false); // delete the hint
                    issueSyncRequest();
                }
                return;
            }

            // No Chunks array ends the sync without saving the received state, so the next call
            // sends the old state again.
            JSONArray chunksJArray = dataJObject.optJSONArray("Chunks");
            if (chunksJArray == null) {
                Log.i(TAG, "MetaSwitchController No chunks arrived sync ended");
                return;
            }

            int numberOfChunks = chunksJArray.length();
            Log.i(TAG, "MetaSwitchController.sync() ,Number of received chunks in sync: " + numberOfChunks + " chunks."); //$NON-NLS-1$

            for (int position = 0; position < numberOfChunks; position++) {
                // Sign-out between chunks stops at once, and the new state is not saved.
                if (settings.getBooleanFromSettings("IsSignOut", false)) //In case signout occur, afterwards we clear some operations on files
                {
                    return;
                }
                JSONObject currentChunk = chunksJArray.getJSONObject(position);

                handleReceivedMessagesChunkFromSync(currentChunk, context);
            }
            // Saved only after every chunk succeeded; the "lsst" setting then gets the current
            // time.
            settings.saveInSettings("syncState", receivedSyncState, false);
            MessageStore.getInstance().resetMessagesUpdatedLastSyncState();
            settings.saveInSettings("lsst", System.currentTimeMillis(), true);
        } catch (Throwable ex) {
            Log.e(TAG, ex);
        } finally {
            settings.finish();
            setSyncState(false);
        }
        Log.i(TAG, "MetaSwitchController.sync(), SYNC ENDED!"); //$NON-NLS-1$
    }

    /**
     * Cursor-paged full download: each pass fetches one block after the stored "lastcursor",
     * stores new messages through updateMessagesBlock and saves the returned cursor, ending when
     * the server returns an empty cursor. Because the cursor is saved after every page, an
     * interrupted run resumes at the next unprocessed page. Any error sets isFirstRun back to true
     * and clears syncState, while lastcursor keeps the last saved page.
     */
    public void blocksync(Context context) {
        Log.i(TAG, "MetaSwitchController.blocksync(), SYNC STARTED!"); //$NON-NLS-1$
        long startTime = System.currentTimeMillis();
        ATTMessagesSettings settings = ATTMessagesSettings.getInstance();

        try {
            setSyncState(true);
            String lastcursor;
            String receivedSyncCursor;
            while (true) {
                if (settings.getBooleanFromSettings("IsSignOut", false))   //In case signout occur, afterwards we clear some operations on files
                    return;

                lastcursor = settings.getStringFromSettings("lastcursor", "");
                Log.v(TAG, "receivedSyncCursor=" + lastcursor);
                String contentResponse = getMessagesBlockFromMetaSwitch(lastcursor);
                Log.v(TAG, "Recieved messages block from metaswitch");
                // A null reply ends the run quietly; getMessagesBlockFromMetaSwitch returns an
                // empty string instead on its own errors, and parsing that string throws into the
                // error path below.
                if (contentResponse == null) {
                    Log.v(TAG, "contentResponse returned null");
                    return;
                }
                Log.v(TAG, contentResponse);
                JSONObject syncResponseJObject = new JSONObject(contentResponse);
                JSONArray receivedSyncArray = syncResponseJObject.getJSONArray("data");
                JSONObject dataJObject = receivedSyncArray.getJSONObject(0).getJSONObject("data");

                // get the received sync state
                String receivedSyncState = dataJObject.getString("State");
                Log.i(TAG, "Received sync state: " + receivedSyncState);
                receivedSyncCursor = dataJObject.getString("Cursor");
                Log.i(TAG, "Received sync cursor: " + receivedSyncCursor);

                // in case we didn't finish to parse last sync we can check if we need to start it
                if (settings.getStringFromSettings("syncState", null) == null) {
                    Log.i(TAG, "Save the sync state: " + receivedSyncState);
                    settings.saveInSettings("syncState", receivedSyncState, true);
                }


                try {
                    JSONArray messagesJArray = dataJObject.getJSONArray("Messages");
                    int numberOfMessages = messagesJArray.length();
                    Log.i(TAG, "Number of received messages in block: " + numberOfMessages + " messages."); //$NON-NLS-1$

                    // handle current received chunk:
                    updateMessagesBlock(messagesJArray, context, !TextUtils.isEmpty(receivedSyncCursor));
                } catch (JSONException e) {
                    // A block without a Messages array throws JSONException and counts as empty;
                    // the cursor below is still saved and the loop goes on.
                    Log.i(TAG, "Blocksync No messages in this mailbox");

                }

                settings.saveInSettings("lastcursor", receivedSyncCursor, false); // Keep the cursor of the next block
                settings.finish();
                if (TextUtils.isEmpty(receivedSyncCursor)) {
                    break;
                }
            }
            // An empty stored cursor means the last page was reached; only then, and only on a
            // first run, is the newest unread message announced, and isFirstRun becomes false
            // either way.
            if (TextUtils.isEmpty(settings.getStringFromSettings("lastcursor", ""))) {
                //Finished first time sync started to send broadcast
                Log.v(TAG, "Checking last message");
                UMessage msgNotification = MessageStore.getInstance().getLastUnreadMessageNotification();
                if (msgNotification != null && settings.getBooleanFromSettings("isFirstRun", true)) {
                    Log.v(TAG, "last unread message = " + msgNotification.toString());
                    EventsHelper.sendNewMessageRecieved(msgNotification.getId(), false, false);
                }
                settings.saveInSettings("isFirstRun", false, true);
            }
            MessageStore.getInstance().resetMessagesUpdatedLastSyncState();

        } catch (Throwable ex) {
            Log.e(TAG, ex);
            settings.saveInSettings("isFirstRun", true, false);
            settings.saveInSettings("syncState", null, false);
            settings.finish();
        } finally {
            settings.finish();
            setSyncState(false);
        }
        long resTime = System.currentTimeMillis() - startTime;
        Log.i(TAG, "@@@ time blocksync time is(ms): = " + resTime + ", (sec) = " + resTime / 1000);
        Log.i(TAG, "MetaSwitchController.blocksync(), BLOCKSYNC ENDED!"); //$NON-NLS-1$
    }

    private boolean wasMessageRead(int messageFlag) {
        return (messageFlag & MESSAGE_READ_FLAG) == MESSAGE_READ_FLAG;
    }

    /**
     * Tests bit 0x08 of the summary flags, which the sync code reads as the favourite state.
     */
    private boolean isMessageFavorite(int messageFlag) {
        return (messageFlag & 8) == 8;
    }

    private boolean wasMessageDeleted(int messageFlag) {
        return (messageFlag & MESSAGE_DELETED_FLAG) == MESSAGE_DELETED_FLAG;
    }

    /**
     * Applies one sync chunk covering backend ids from Sid to Eid under one prefix. Summaries are
     * walked in the order given: the first loop treats those with an index above the newest stored
     * one as new and stops at the first that is not, and the second loop goes on from there,
     * updating read, favourite and deleted state of stored messages. Segment state changes go to
     * SyncService. Any error is rethrown as UInboxException, so sync() does not save its new
     * state.
     */
    private void handleReceivedMessagesChunkFromSync(JSONObject messagesChunk, Context context) throws UInboxException {
        MessageStore mBox = MessageStore.getInstance();
        ATTMessagesSettings mts = ATTMessagesSettings.getInstance();
        try {
            boolean segmentsExist = false;
            String startBackendID = messagesChunk.getString("Sid");
            String endBackendID = messagesChunk.getString("Eid");
            String[] splitStartBackendID = MessageUtils.splitBackendID(startBackendID);
            String[] splitEndBackendID = MessageUtils.splitBackendID(endBackendID);
            ArrayList<String> idsToSyncDelete = new ArrayList<String>();
            ArrayList<String> idsToSyncFavorite = new ArrayList<String>();
            ArrayList<String> idsToSyncUnFavorite = new ArrayList<String>();
            ArrayList<Long> allBackEndIDsToDelete = new ArrayList<Long>();
            // A chunk whose bounds cannot be split is skipped entirely, without touching any
            // stored message.
            if (splitStartBackendID == null || splitEndBackendID == null) {
                return;
            }
            String chunkBackendIDsStringPrefix = splitStartBackendID[0];

            if (!messagesChunk.isNull("Summaries")) {
                JSONArray messagesJArray = messagesChunk.getJSONArray("Summaries");
                int numberOfMessages = messagesJArray.length();
                Log.i(TAG, "MetaSwitchController.handleReceivedMessagesChunkFromSync(), Current chunk's number of messages is: " + numberOfMessages); //$NON-NLS-1$

                // Highest index stored for this prefix; summaries above it are treated as not yet
                // downloaded, which is why the first loop can stop at the first summary at or
                // below it.
                long newestBackendIDIndex = mBox.getNewestBackendIDIndex(chunkBackendIDsStringPrefix);
                ArrayList<String> newMessageIDs = new ArrayList<String>();
                int messagePosition;
                ArrayList<Long> changedThreads = new ArrayList<Long>();
                ArrayList<String> backendIdNotificationArray = new ArrayList<String>();

                for (messagePosition = 0; messagePosition < numberOfMessages; messagePosition++) {
                    if (mts.getBooleanFromSettings("IsSignOut", false)) //In case signout occur, afterwards we clear some operations on files
                        return;

                    JSONObject currentMessage = messagesJArray.getJSONObject(messagePosition);
                    String messageBackendID = currentMessage.getString("Id");
                    String[] splitMessageBackendID = MessageUtils.splitBackendID(currentMessage.getString("Id"));
                    if (splitMessageBackendID == null) {
                        continue;
                    }

                    long messageBackendIDIndex = Long.parseLong(splitMessageBackendID[1]);
                    if (messageBackendIDIndex <= newestBackendIDIndex) {
                        // no point of continue checking the rest of the messages, we are done with that chunk segment.
                        break;
                    }

                    // Fl carries the read (0x01), favourite (0x08) and deleted (0x10) bits; the
                    // null second argument below selects the new-message rule of
                    // isNotificationRequiredForMessage.
                    int messageFlag = currentMessage.getInt("Fl");
                    // in case the message needs notification
                    if (isNotificationRequiredForMessage(currentMessage, null))
                        backendIdNotificationArray.add(messageBackendID);


                    // New summaries already deleted on the server are not downloaded. The others
                    // are stored as segments when their header is valid, or queued for download by
                    // id.
                    if (wasMessageDeleted(messageFlag)) {
                        Log.d(TAG, "yaadm - sendDismissBubbleMenu");
                    } else {
                        // assuming a new message means it has no Segment

                        allBackEndIDsToDelete.remove(splitMessageBackendID[1]);
                        Segment seg = getSegment(currentMessage, splitMessageBackendID);
                        if (seg != null) {
                            segmentsExist = true;
                            MessageStore.getInstance().createSegment(seg);
                        } else {
                            newMessageIDs.add(messageBackendID);
                        }
                    }
                }

                // All new ids are fetched in one call before the older summaries are processed, so
                // the updates below can find the new messages; a failed fetch aborts the whole
                // chunk.
                boolean success = getChunkNewMessagesForSync(newMessageIDs, context, false, true);
                if (!success) {
                    throw new UInboxException("handleReceivedMessagesChunkFromSync returned false");
                }

                for (; messagePosition < numberOfMessages && !mts.getBooleanFromSettings("IsSignOut", false); messagePosition++) {
                    JSONObject currentMessage = messagesJArray.getJSONObject(messagePosition);
                    String messageBackendID = currentMessage.getString("Id");
                    String[] splitMessageBackendID = MessageUtils.splitBackendID(messageBackendID);

                    if (splitMessageBackendID == null) {
                        continue;
                    }

                    int messageFlag = currentMessage.getInt("Fl");
                    long messageBackendIDIndex = Long.parseLong(splitMessageBackendID[1]);
                    Segment segment = MessageStore.getInstance().getSegmentByBackendId(splitMessageBackendID[0], messageBackendIDIndex);

                    // Only the first segment of a split SMS passes its state on: when its deleted
                    // or favourite bit differs from the joined message, or no joined message
                    // exists, the backend ids of the other segments of that message are queued for
                    // SyncService.
                    if (segment != null && segment.getSegmentNumber() == 1) {    //Checking first segment only
                        long currentSegmentMessageId = segment.getMessageId();

                        UMessage uMessage = MessageStore.getInstance().getMessageByMessageId(currentSegmentMessageId);

                        String SegmentBackendId = currentMessage.getString("Id");

                        if (wasMessageDeleted(messageFlag) && (uMessage == null || !uMessage.isDeleted())) {
                            Log.d(TAG, "first segment deleted backend id: " + SegmentBackendId);
                            idsToSyncDelete.addAll(MessageStore.getInstance().getSegmentsByMessageId(currentSegmentMessageId));
                            idsToSyncDelete.remove(SegmentBackendId);
                        }

                        if (isMessageFavorite(messageFlag) && (uMessage == null || !uMessage.isFavourite())) {
                            Log.d(TAG, "first segment set as favorite backend id: " + SegmentBackendId);
                            idsToSyncFavorite.addAll(MessageStore.getInstance().getSegmentsByMessageId(currentSegmentMessageId));
                            idsToSyncFavorite.remove(SegmentBackendId);
                        }

                        // A first segment without the favourite bit queues its siblings for
                        // unfavouriting when the joined message is favourite or not yet built.
                        if (!isMessageFavorite(messageFlag) && (uMessage == null || uMessage.isFavourite())) {
                            Log.d(TAG, "first segment set as favorite or read backend id: " + SegmentBackendId);
                            idsToSyncUnFavorite.addAll(MessageStore.getInstance().getSegmentsByMessageId(currentSegmentMessageId));
                            idsToSyncUnFavorite.remove(SegmentBackendId);
                        }

                    }

                    if (isNotificationRequiredForMessage(currentMessage, splitMessageBackendID)) {
                        backendIdNotificationArray.add(messageBackendID);
                    }

                    // Messages deleted on the server only collect their index for
                    // deleteChunkSegmentsAfterSync; others get the server's read and favourite
                    // bits. A result of -1 means no thread changed: the message is then marked as
                    // seen this sync, or, when it is not stored at all and no segment exists,
                    // checked again for a segment header or fetched on its own.
                    if (wasMessageDeleted(messageFlag)) {
                        allBackEndIDsToDelete.add(Long.valueOf(messageBackendIDIndex));
                    } else {
                        long updatedThread = mBox.updateMessageFromSync(splitMessageBackendID[0], messageBackendIDIndex, wasMessageRead(messageFlag), isMessageFavorite(messageFlag));
                        if ((updatedThread > -1)) {
                            addThreadToSync(changedThreads, updatedThread);
                        } else {
                            UMessage msg = mBox.getMessageByBackendId(splitMessageBackendID[0], splitMessageBackendID[1]);
                            if (msg != null) {
                                mBox.setMessageUpdatedLastSync(msg.getId());
                            } else {
                                Segment segmentAfterNormalization = getSegment(splitMessageBackendID);
                                if (segmentAfterNormalization == null) {
                                    Segment seg = getSegment(currentMessage, splitMessageBackendID); //Double check that segment didn't arrive just now
                                    if (seg != null) {
                                        MessageStore.getInstance().createSegment(seg);
                                    } else { //Finally add message our list of new messages to download

                                        // Fetches a single message missing locally although its
                                        // index is not above the newest stored one, then applies
                                        // its flags like the others.
                                        ArrayList<String> newMsgId = new ArrayList<String>(); //This is used for downloading messages that delivered before sync
                                        newMsgId.add(messageBackendID);
                                        getChunkNewMessagesForSync(newMsgId, context, false, true);
                                        updatedThread = mBox.updateMessageFromSync(splitMessageBackendID[0], messageBackendIDIndex, wasMessageRead(messageFlag), isMessageFavorite(messageFlag));

                                        if ((updatedThread > -1))
                                            addThreadToSync(changedThreads, updatedThread);
                                    }
                                }
                            }
                        }
                    }
                }
                // With segments in this chunk, the segment at the chunk start is looked up; a
                // notification below is sent for segment chunks only when that segment is already
                // joined into a message.
                UMessage segmentMessage = null;
                if (segmentsExist) {
                    Segment segment = mBox.getSegmentByBackendId(splitStartBackendID[0], Long.parseLong(splitStartBackendID[1]));
                    if (segment != null && segment.getMessageId() != -1)
                        segmentMessage = mBox.getMessageByMessageId(segment.getMessageId());
                }

                mBox.bulkThreadResync(changedThreads);
                if (changedThreads.size() > 0) {
                    Log.d(TAG, "number of changed Threads: " + changedThreads.size());
                    EventsHelper.sendInboxUpdate(changedThreads);
                }

                if (segmentsExist && segmentMessage != null && backendIdNotificationArray.size() > 0) {
                    Log.d(TAG, "number of notification required threads: " + backendIdNotificationArray.size());
                    EventsHelper.sendUpdateNotification();

                }

                // Without segments any collected notification need sends one update event, however
                // many summaries asked for it.
                if ((backendIdNotificationArray.size() > 0) && (!segmentsExist)) {
                    Log.d(TAG, "number of notification required threads: " + backendIdNotificationArray.size());
                    EventsHelper.sendUpdateNotification();
                }
            }


            // Called with the chunk's prefix and its start and end indexes even when the chunk has
            // no Summaries.
            mBox.deleteChunkMessagesAfterSync(chunkBackendIDsStringPrefix, splitStartBackendID[1], splitEndBackendID[1]);

            if (idsToSyncDelete.size() > 0) {
                setSegmentsDeleteState(idsToSyncDelete);
            }
            if (idsToSyncFavorite.size() > 0) {
                setSegmentsFavoriteState(idsToSyncFavorite, true);
            }
            if (idsToSyncUnFavorite.size() > 0) {
                setSegmentsFavoriteState(idsToSyncUnFavorite, false);
            }

            // Deletion of segment rows happens last, after the SyncService requests were started
            // for their siblings.
            if (!allBackEndIDsToDelete.isEmpty()) {
                mBox.deleteChunkSegmentsAfterSync(chunkBackendIDsStringPrefix, allBackEndIDsToDelete);
            }

        } catch (Throwable throwable) {
            Log.e(TAG, "MetaSwitchController.handleReceivedMessagesChunkFromSync(), an error has occurred - ", throwable);
            throw new UInboxException("Exception in Metaswitchcontroller.updateMessagesBlock");
        }
    }

    /**
     * Adds a thread id only once; negative ids and duplicates are ignored, so the list works as an
     * ordered set of threads to resync.
     */
    private void addThreadToSync(ArrayList<Long> changedThreads, long updatedThread) {
        if ((updatedThread > -1) && (changedThreads != null) && (!changedThreads.contains(updatedThread))) {
            Long val = updatedThread;
            changedThreads.add(val);
        }
    }

    // this call get the list of new message id from cpm, and fetch the entire message one by one.
    // then handle the message per its type.
    private boolean getChunkNewMessagesForSync(ArrayList<String> chunkNewMessageIDs, Context context, boolean isFirstSync, boolean isFromSync) {
        ATTMessagesSettings attMessagesSettings = ATTMessagesSettings.getInstance();
        lastMessageId = -1;
        // in case of sign out we don't want to continue ask for messages and update them in DB.
        if (attMessagesSettings.getBooleanFromSettings("IsSignOut", false)) {
            return false;
        }
        try {
            ArrayList<Long> changedThreads = new ArrayList<Long>();
            JSONArray receivedNewMessagesJArray;
            MessageStore mBox = MessageStore.getInstance();
            int numberOfNewMessages = chunkNewMessageIDs.size();
            int newMsgPosition;

            int updateUiCount = 0;
            int updateUiCountLimit;
            // A first sync starts refreshing after every 2 stored messages; otherwise the refresh
            // comes after every 10.
            if (isFirstSync) {
                updateUiCountLimit = UI_UPDATE_COUNT_1ST_BATCH;
            } else {
                updateUiCountLimit = UI_UPDATE_COUNT_1ST_BATCH_LIMIT;
            }
            boolean isNewMessageReceived = false;
            for (newMsgPosition = 0;
                 newMsgPosition < numberOfNewMessages
                         && !ATTMessagesSettings.getInstance().getBooleanFromSettings("IsSignOut", false); ) {

                StringBuffer urlPostfix = new StringBuffer();
                urlPostfix.append('/').append("line/data.js?data=").append("SubscriberMessage?id=");
                StringBuffer messageList = new StringBuffer();

                // go over the new message list, in case that the new message list is to long fetch various chunks.
                int loopLimitation = newMsgPosition + 100;
                // Ids are joined with ':' and a trailing colon, so ids a and b give "a:b:" after
                // SubscriberMessage?id=.
                for (; newMsgPosition < loopLimitation && newMsgPosition < numberOfNewMessages; newMsgPosition++) {
                    messageList.append(chunkNewMessageIDs.get(newMsgPosition)).append(':');
                }

                Log.i(TAG, "MetaSwitchController.sync(), Number of new messages to be received for the current chunk are: " //$NON-NLS-1$
                        + (newMsgPosition < numberOfNewMessages ? newMsgPosition - (loopLimitation - 100) : newMsgPosition % 100));

                String newMessageResponse = LoginController.getInstance().handleGet(new StringBuffer(attMessagesSettings.getMetaSwitchURIFromSettings())
                        .append("session").toString(), urlPostfix.toString() + messageList.toString());
                if (newMessageResponse == null) {
                    Log.d(TAG, "New message response: an empty response from the server");
                    // if the response from the server is null, give up on getting these new messages.
                    return false;
                }
                changedThreads.clear();

                JSONObject syncResponseJObject = new JSONObject(newMessageResponse);
                JSONArray receivedData = syncResponseJObject.optJSONArray("data");
                if (receivedData == null || receivedData.length() == 0) {
                    Log.d(TAG, "New message response: data field empty or null");
                    // if the response from the server is null, give up on getting these new messages.
                    return false;
                }

                JSONObject jsonData = receivedData.getJSONObject(0);
                JSONObject receivedDataObject = jsonData.optJSONObject("data");
                // A batch holding a missing message makes the server return no data object, so
                // each id of the batch is requested alone and failed ones skipped. Splitting
                // "a:b:" on ':' gives only a and b, since String.split drops trailing empty
                // strings.
                if (receivedDataObject == null) {
                    // If one of the messages in messageList was deleted, the server returns an error.
                    //Let's parse one by one.
                    String msgids[] = messageList.toString().split(":");
                    for (String id : msgids) {
                        newMessageResponse = LoginController.getInstance().handleGet(new StringBuffer(attMessagesSettings.getMetaSwitchURIFromSettings())
                                .append("session").toString(), urlPostfix.toString() + id);
                        if (TextUtils.isEmpty(newMessageResponse)) {
                            Log.d(TAG, "New message response is empty for id " + id);
                            continue;
                        }
                        syncResponseJObject = new JSONObject(newMessageResponse);
                        receivedData = syncResponseJObject.optJSONArray("data");
                        if (receivedData == null || receivedData.length() == 0) {
                            Log.d(TAG, "New message contains no data. Id " + id);
                            continue;
                        }
                        jsonData = receivedData.getJSONObject(0);
                        receivedDataObject = jsonData.optJSONObject("data");
                        if (receivedDataObject == null) {
                            Log.d(TAG, "New message object contains no data. Id " + id);
                            continue;
                        }

                        receivedNewMessagesJArray = receivedDataObject.getJSONArray("Messages");

                        // Only the first message of each single reply is stored, and messages
                        // handled here never set isNewMessageReceived.
                        JSONObject message = receivedNewMessagesJArray.getJSONObject(0);
                        updateUiCount++;
                        updateUiCountLimit = handleSingleReceivedMessage(message, mBox,
                                context, changedThreads, updateUiCount, updateUiCountLimit, isFromSync);
                    }

                    continue;
                }
                receivedNewMessagesJArray = receivedDataObject.getJSONArray("Messages");
                int chunkReceivedNewMessagesCount = receivedNewMessagesJArray.length();
                for (int position = 0; position < chunkReceivedNewMessagesCount; position++) {
                    JSONObject message = receivedNewMessagesJArray.getJSONObject(position);
                    if (!isNewMessageReceived && message.getString("Direction").equals("IN"))
                        isNewMessageReceived = true;
                    updateUiCount++;
                    updateUiCountLimit = handleSingleReceivedMessage(message, mBox,
                            context, changedThreads, updateUiCount, updateUiCountLimit, isFromSync);

                }
            }

            // isFirstRun tells the event whether this belongs to the initial download.
            if (isNewMessageReceived) {
                boolean isInitialSync = attMessagesSettings.getBooleanFromSettings("isFirstRun", true);
                Log.v(TAG, " : isInitialSync " + isInitialSync);
                EventsHelper.sendNewMessageRecieved(lastMessageId, isFromSync, isInitialSync);
            } else if (numberOfNewMessages > 0) {
                EventsHelper.sendInboxUpdate();
            }
            retrievePendingSegments(changedThreads, context);
            if (!changedThreads.isEmpty()) {
                mBox.bulkThreadResync(changedThreads);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, throwable);
            return false;
        }
        return true;
    }

    /**
     * Stores one downloaded message by its Type (TEXT, CALL, MMS or VOICE; others are ignored) and
     * records its thread. When the running count is a multiple of the current limit, changed
     * threads are resynced and the inbox refreshed. From a start of 2 the refreshes fall at 2, 4,
     * 6, 8 and 10, then the limit becomes 5 (15, 20 up to 50), and at 50 it becomes 10 for good; a
     * start of 10 stays 10. The new limit is returned for the next call.
     */
    private int handleSingleReceivedMessage(JSONObject message, MessageStore mBox, Context context,
                                            ArrayList<Long> changedThreads, int currentUpdateUiCount,
                                            int currentUpdateUiCountLimit, boolean isFromSync) throws UInboxException {
        long newThreadId;
        if (ATTMessagesSettings.getInstance().getBooleanFromSettings("IsSignOut", false))
            return currentUpdateUiCountLimit;
        try {
            String messageType = message.getString("Type"); // "TEXT" || "CALL" || "MMS" || "VOICE"
            if (Log.IS_LOGGER_ON) {
                Log.d(TAG, "handleSingleReceivedMessage - Retreiving message: " + message.getString("Id") + " of type " + messageType);
            }
            newThreadId = -1;
            if (messageType.equals("TEXT")) {
                newThreadId = handleChunkReceivedNewSMSMessage(message, mBox, context, isFromSync);
            } else if (messageType.equals("CALL")) {
                newThreadId = handleChunkReceivedNewCallLogMessage(message, mBox, context, isFromSync);
            } else if (messageType.equals("MMS")) {
                newThreadId = handleChunkReceivedNewMMSMessage(message, mBox, context, isFromSync);
            } else if (messageType.equals("VOICE")) {
                newThreadId = handleChunkReceivedNewVoiceMessage(message, mBox, context, isFromSync);
            }
            if (newThreadId > -1)
                addThreadToSync(changedThreads, newThreadId);

            if (((currentUpdateUiCount % currentUpdateUiCountLimit == 0))) {
                if (Log.IS_LOGGER_ON) {
                    Log.d(TAG, "handleSingleReceivedMessage - refresh ui");
                }
                mBox.bulkThreadResync(changedThreads);
                changedThreads.clear();
                EventsHelper.sendInboxUpdate();
                // Once the limit is 10 it is never changed again, which is why a non-first sync
                // keeps refreshing every 10 messages.
                if (currentUpdateUiCountLimit != UI_UPDATE_COUNT_1ST_BATCH_LIMIT) {
                    if (currentUpdateUiCount >= UI_UPDATE_COUNT_2ND_BATCH_LIMIT) {
                        currentUpdateUiCountLimit = UI_UPDATE_COUNT_1ST_BATCH_LIMIT;
                    } else if (currentUpdateUiCount >= UI_UPDATE_COUNT_1ST_BATCH_LIMIT) {
                        currentUpdateUiCountLimit = UI_UPDATE_COUNT_2ND_BATCH;
                    }
                }
            }
        } catch (UInboxException e) {
            // A UInboxException, such as lack of space from MMS parts, is rethrown to stop the
            // download; every other error is only logged and the next message is handled.
            throw new UInboxException(e);
        } catch (Throwable throwable) {
            Log.e(TAG, throwable);
        }
        return currentUpdateUiCountLimit;
    }

    /**
     * Stores one received SMS. A message SpamUtils.isSpamThanksMessage accepts while the spam
     * counter is positive is hidden; when SpamUtils has another number waiting, that number is
     * sent from a hidden draft to the fixed number in the code and the accepted message is
     * deleted. A message from that fixed number in any other case lowers the counter. Returns the
     * thread id, or -1 when the store gave id -1 or anything threw.
     */
    private long handleChunkReceivedNewSMSMessage(JSONObject newSMSMessageJObject, MessageStore mBox, Context context, boolean isFromSync) {
        try {
            long newThreadId = -1;
            UMessage newUMessage = convertJSONMessageToUMessage(newSMSMessageJObject, UMessage.MESSAGE_TYPE_SMS, context);

            if (SpamUtils.isSpamThanksMessage(newUMessage)) {
                if (SpamUtils.getSpamCounter() > 0) {
                    newUMessage.setMessageStatus(UMessage.Status.HIDDEN);
                }
            }
            UMessage msg = mBox.createMessage(newUMessage, false);

            if (SpamUtils.isSpamThanksMessage(msg) && SpamUtils.getSpamCounter() > 0) {
                ContentValues val = new ContentValues();
                // The messagestatus value 403 is written to the draft row and the in-memory copy
                // set HIDDEN before sendDraft; both new message ids are recorded with SpamUtils.
                val.put("messagestatus", 403);
                SpamUtils.addSpamMessageId(msg.getId());
                String numberToReport = SpamUtils.getNextSpamNumber();
                if (!TextUtils.isEmpty(numberToReport)) {
                    Log.v(TAG, "SPAM - Got Thanks for providing ... message (set message as hidden)" + numberToReport);
                    UInboxWrapper wrapper = new UInboxWrapper(context);
                    UMessage uMessage = wrapper.addDraft("7726", numberToReport, false, false);
                    MessageStore.getInstance().updateMessage(uMessage.getId(), val);
                    uMessage.setMessageStatus(UMessage.Status.HIDDEN);
                    wrapper.sendDraft(uMessage.getId(), "7726", null, false, false, uMessage);
                    Log.v(TAG, "SPAM - send spammer number to 7726  - number = " + numberToReport);
                    Log.v(TAG, "SPAM - deleting thank you message");
                    SpamUtils.addSpamMessageId(uMessage.getId());
                    ArrayList<Long> arrLst = new ArrayList<Long>();
                    arrLst.add(msg.getId());
                    MessageStore.getInstance().deleteMessagesAsyn(arrLst, null);
                }
            } else {
                if (msg.getSender().contains("7726")) {
                    SpamUtils.decreaseSpamCounter();
                }
            }

            long messageApplicationID = msg.getId();
            if (messageApplicationID != -1) {
                // Only a message the store really created updates lastMessageId and reports its
                // thread for resync.
                lastMessageId = msg.getId();
                Log.i(TAG, "MetaSwitchController.handleChunkReceivedNewSMSMessages(), new SMS message was received from Meta-Switch." +
                        " Its application ID is: " + messageApplicationID); //$NON-NLS-1$
                newThreadId = msg.getThreadId();
            } else {
                Log.i(TAG, "MetaSwitchController.handleChunkReceivedNewSMSMessages(), message could not be created in application's database, json received is = " + newSMSMessageJObject.toString()); //$NON-NLS-1$
            }
            return newThreadId;

        } catch (Throwable throwable) {
            Log.e(TAG, "MetaSwitchController.handleChunkReceivedNewSMSMessages(), an error has occurred.", throwable);
            return -1;
        }
    }

    /**
     * Stores one received MMS; parts are downloaded only when the returned message reports no
     * attachments, so a message already holding parts is not downloaded twice. Lack of space
     * rethrows UInboxException; other errors return -1.
     */
    private long handleChunkReceivedNewMMSMessage(JSONObject newMMSMessageJObject,
                                                  MessageStore mBox,
                                                  Context context, boolean isFromSync) throws UInboxException {
        long newThreadId = -1;
        try {
            UMessage newUMessage = convertJSONMessageToUMessage(newMMSMessageJObject, UMessage.MESSAGE_TYPE_MMS, context);

            UMessage msg = mBox.createMessage(newUMessage, false);

            long messageApplicationID = msg.getId();

            if (messageApplicationID != -1 && msg.getAttachmentCount() == 0) {
                Log.i(TAG, "MetaSwitchController.handleChunkReceivedNewMMSMessages(), new MMS message was received from Meta-Switch. " +
                        "Its application ID is: " + messageApplicationID); //$NON-NLS-1$

                Log.i(TAG, "ALU support --> Setting voice type according to subject and attachment");

                getNewMMSMessageAttachments(newMMSMessageJObject, messageApplicationID, mBox, context);

                lastMessageId = msg.getId();
                newThreadId = msg.getThreadId();
            } else {
                Log.v(TAG, "In handleChunkReceivedNewMMSMessage msg=" + msg.toString());
            }
        } catch (UInboxException e) {
            throw new UInboxException(e);
        } catch (Throwable throwable) {
            Log.e(TAG, "MetaSwitchController.handleChunkReceivedNewMMSMessages(), an error has occurred - " + throwable);
            return -1;
        }
        return newThreadId;
    }

    /**
     * Decides between voice and plain MMS from the subject and part names, then downloads every
     * part by position. Each part's error type is written in finally, so the last part's outcome
     * stays: 0 on success, 3 on a failed download, 5 when the error text mentions insufficient
     * space, which also ends the loop by throwing. Plain MMS then get their text from their
     * text/plain parts.
     */
    private void getNewMMSMessageAttachments(JSONObject currentNewMessageJObject, long messageId, MessageStore mBox, Context context) throws JSONException, UInboxException {
        JSONArray mmsContentJArray = currentNewMessageJObject.getJSONObject("MMS").getJSONArray("MMSContent");

        // current sent format: is with array brackets around data json object , both on response or error .
        String backendID = currentNewMessageJObject.getString("Id");

        String subject = currentNewMessageJObject.getJSONObject("MMS").getString("Subject");

        int voiceMMSType = getVoiceMMSType(subject, mmsContentJArray);

        int numOfAttachment = mmsContentJArray.length();

        int errType = 0;
        String[] filesName = null;
        if (numOfAttachment == 1 || numOfAttachment == 2) {
            filesName = new String[numOfAttachment];
        }
        for (int position = 0; position < numOfAttachment; position++) {
            if (ATTMessagesSettings.getInstance().getBooleanFromSettings("IsSignOut", false))
                return;

            JSONObject currentAttachment = mmsContentJArray.getJSONObject(position);
            String attachmentFileName = currentAttachment.optString("Name", "unknownFileNameFromServer");
            if (filesName != null && position < filesName.length) {
                filesName[position] = attachmentFileName;
            }
            String attachmentMimeType = currentAttachment.getString("ContentType");
            // cut the mime type at the first semicolon.
            int semiColonIndex = attachmentMimeType.indexOf(";");
            if (semiColonIndex > -1) {
                attachmentMimeType = attachmentMimeType.substring(0, attachmentMimeType.indexOf(";"));
            }

            attachmentMimeType = attachmentMimeType.toLowerCase();

            try {
                JSONObject mms = currentNewMessageJObject.getJSONObject("MMS");
                String sender = mms.getString("From");
                long parsedDate = TimeDateUtils.getParsedDate(currentNewMessageJObject.optString("DateInUTC", ""));
                // The date uses the same local shift as convertJSONMessageToUMessage, so it
                // matches the modified time stored for the message.
                long newTime = parsedDate + Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
                getAttachmentFromMsw(backendID, position, voiceMMSType, messageId, sender, attachmentFileName, newTime, attachmentMimeType);
            } catch (Throwable throwable) {
                if (throwable.getLocalizedMessage().contains("downloadErrorInsufficientSpace")) {
                    errType = 5;

                    throw new UInboxException("downloadErrorInsufficientSpace");
                } else {
                    errType = 3;
                    Log.e(TAG, throwable);//Should be handled, but we still get the message.
                }
            } finally {
                mBox.updateMessageErrType(messageId, errType);
            }

        }

        if (UMessage.MESSAGE_TYPE_MMS == voiceMMSType) {
            updateTextForMms(messageId, mBox, subject);
        }
    }

    /**
     * Fetches one MMS part by message id and part position and stores it. For voice types the
     * message type is changed first and isVoiceMessagesExist set. A transcription part
     * (Voicemail.txt for voice mail, Voice_Text.txt for voice message) becomes the message text
     * instead of an attachment; any other part is stored through createAttachment. A null stream
     * or a failed create throws UInboxException, and the stream is closed in every case.
     */
    public void getAttachmentFromMsw(String backendID, int position, int voiceMMSType, long messageId, String sender, String attachmentFileName, long messageDate, String attachmentMimeType) throws EncoreHTTPRequestHandlerException, UInboxException {
        MessageStore mBox = MessageStore.getInstance();
        ATTMessagesSettings attMessagesSettings = ATTMessagesSettings.getInstance();
        StringBuffer urlPostfix = new StringBuffer();
        urlPostfix.append('/').append("line/mmscontent?").append("id=").append(backendID).append('&')
                .append("messagepart=" + position).append('&').append("markAsRead=false");

        InputStream attachmentInputStream = null;
        try {
            attachmentInputStream = LoginController.getInstance().handleBinaryGet(attMessagesSettings.getMetaSwitchURIFromSettings() + "session", urlPostfix.toString());

            if (attachmentInputStream == null) {
                Log.e(TAG, "getNewMSSMessageAttachments binary attachment stream received from MS is null");
                throw new UInboxException("getNewMSSMessageAttachments binary attachment stream received from MS is null");
            }
            //ALU support - more than one file type - change message type according to content
            if (UMessage.MESSAGE_TYPE_MMS != voiceMMSType) {
                try {
                    mBox.updateMessageType(messageId, voiceMMSType);
                    Log.i(TAG, "ALU support --> Updateing MMS type to type " + voiceMMSType);
                    ATTMessagesSettings.getInstance().saveInSettings("isVoiceMessagesExist", true, true);
                } catch (UInboxException e) {
                    Log.e(TAG, e);
                }
            }

            //ALU support - if the file type is "Voicemail.txt" / "Voice_Text.txt" it should be handled in a different way
            if (((UMessage.MESSAGE_TYPE_VOICE_MAIL == voiceMMSType) && (attachmentFileName.equals("Voicemail.txt")))
                    || ((UMessage.MESSAGE_TYPE_VOICE_MESSAGE == voiceMMSType) && (attachmentFileName.equals("Voice_Text.txt")))) {


                String transcription = convertStreamToString(attachmentInputStream);
                Log.i(TAG, "ALU support --> Updateing voice mail transcription to " + transcription);
                UMessage msg = new UMessage(voiceMMSType);
                msg.setSender(sender);
                msg.setModified(messageDate);
                UMessage message = mBox.getMessageByMessageId(messageId);

                // Messages the store reports as duplicates of a probe carrying only type, sender
                // and date: the current one gets the transcription, every other match loses its
                // backend id and is marked deleted, so one copy remains.
                UMessage[] messages = mBox.getMessagesDB().getDuplicatedMessage(msg);

                if (messages.length > 0) {
                    for (UMessage m : messages) {
                        if (m.getId() == messageId) {
                            mBox.updateMessageText(m.getId(), transcription);
                            mBox.updateFreeTextEntry(message.getThreadId(), messageId, transcription);
                        } else {
                            mBox.updateMessageBackendId(m.getId(), null, -1, false);
                            mBox.markMessageAsDeleted(m.getId(), true);
                        }
                    }
                } else {
                    mBox.updateMessageText(messageId, transcription);
                    mBox.updateFreeTextEntry(message.getThreadId(), messageId, transcription);
                }
            } else {
                Log.i(TAG, "urlPostfix=" + urlPostfix);
                Log.i(TAG, "calling createAttachment: attachmentInputStream=" + attachmentInputStream + " attachmentFileName=" + attachmentFileName);
                long attachmentApplicationID = mBox.createAttachment(attachmentInputStream, messageId, -1, attachmentMimeType,
                        901, attachmentFileName);
                // An id of zero or less from createAttachment is treated as failure and thrown,
                // which getNewMMSMessageAttachments records as error type 3.
                if (attachmentApplicationID <= 0) {
                    Log.i(TAG, "getNewMSSMessageAttachments Error in createAttachment");
                    throw new UInboxException("getNewMSSMessageAttachments Error in createAttachment");
                }

                Log.i(TAG, "getNewMSSMessageAttachments new MMS attachment was received from Meta-Switch for MMS with ID: " + messageId + ". Its application ID is: "
                        + attachmentApplicationID);
            }
        } finally {
            if (attachmentInputStream != null)
                try {
                    attachmentInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
        }
    }

    /**
     * Returns a voice type only for one or three parts whose names all come from the voice set
     * (Voicemail.amr, Voice_Text.amr, the two transcription texts, template.smil) and whose
     * subject is "Voicemail" or "FW: Voicemail". Voice_Text.amr gives voice message, otherwise
     * Voicemail.amr gives voice mail. Parts template.smil, Voice_Text.amr and Voice_Text.txt under
     * subject "FW: Voicemail" make a voice message; the same parts under subject "Hi", or any
     * two-part message, stay MMS.
     */
    private static int getVoiceMMSType(String subject, JSONArray mmsContentJArray) throws JSONException {
        int voiceMMSType = UMessage.MESSAGE_TYPE_MMS;
        //check if attachment is voice type
        boolean isVoicemail_amr, isVoiceText_amr;
        boolean isInBoundVoiceMessage;
        int numOfAttachment = mmsContentJArray.length();
        if (numOfAttachment == 1 || numOfAttachment == ALU_ATTACHMENTS_COUNT) {
            isVoicemail_amr = false;
            isVoiceText_amr = false;
            isInBoundVoiceMessage = true;
            for (int position = 0; position < numOfAttachment; position++) {
                JSONObject currentAttachment = mmsContentJArray.getJSONObject(position);
                String fileName = currentAttachment.optString("Name", "unknownFileNameFromServer");
                if (fileName.equals("Voicemail.amr")) {
                    isVoicemail_amr = true;
                } else if (fileName.equals("Voice_Text.amr")) {
                    isVoiceText_amr = true;
                } else if (!(fileName.equals("Voice_Text.txt")
                        || fileName.equals("Voicemail.txt") ||
                        fileName.equals("template.smil"))) {
                    isInBoundVoiceMessage = false;
                    break;
                }
            }
            StringBuilder forwardedSubject = new StringBuilder();
            forwardedSubject.append("FW: ");

            if (isVoicemail_amr) {
                forwardedSubject.append("Voicemail");
            } else if (isVoiceText_amr) {
                forwardedSubject.append("Voicemail");
            }
            if (isInBoundVoiceMessage) {
                if ((subject.equals("Voicemail") || subject.equals(forwardedSubject.toString())) && isVoiceText_amr) {
                    voiceMMSType = UMessage.MESSAGE_TYPE_VOICE_MESSAGE;
                } else if ((subject.equals("Voicemail") || subject.equals(forwardedSubject.toString())) && isVoicemail_amr) {
                    voiceMMSType = UMessage.MESSAGE_TYPE_VOICE_MAIL;
                }
            }
        }
        return voiceMMSType;
    }

    // convert InputStream to String
    public synchronized static String convertStreamToString(InputStream fin) {
        StringBuffer buffer = new StringBuffer();
        try {
            InputStreamReader isr = new InputStreamReader(fin, "UTF8");
            Reader in = new BufferedReader(isr);
            int ch;
            while ((ch = in.read()) > -1) {
                buffer.append((char) ch);

            }
            in.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds the MMS text from the subject, only when it contains "wrote:", followed by each
     * text/plain attachment's text with a leading space. A message with no such subject and no
     * such part keeps its empty text. The free-text entry also gets recipients and sender
     * appended. Errors become UInboxException, and the cursor is closed in every case.
     */
    private static void updateTextForMms(long messageApplicationID,
                                         MessageStore mBox, String subject) throws UInboxException {
        Cursor cAttachments = mBox.getAllAttachments(messageApplicationID);

        try {
            if ((cAttachments != null) && (cAttachments.moveToFirst())) {
                StringBuilder firstText = new StringBuilder();
                if (!TextUtils.isEmpty(subject) &&
                        (subject.contains("wrote:"))) {
                    firstText.append(subject);
                }
                do {
                    // column 4 holds the mime type, column 3 the attachment url
                    if ("text/plain".equals(cAttachments
                            .getString(4))) {
                        firstText.append(" ").append(MessageManager.getPlainTextAttachment(cAttachments
                                .getString(3)));
                    }
                } while (cAttachments.moveToNext());
                if (!TextUtils.isEmpty(firstText.toString())) {
                    UMessage message = mBox.getMessageByMessageId(messageApplicationID);
                    mBox.updateMessageText(messageApplicationID, firstText.toString());
                    if (message.hasReceipients()) {
                        firstText.append(ContactResolver.getInstance().getRecipientAndSenderForFreeTextTable(message, " "));
                    }
                    mBox.updateFreeTextEntry(message.getThreadId(), messageApplicationID, firstText.toString());

                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
            throw new UInboxException("updateTextForMms Error");
        } finally {
            if (cAttachments != null)
                cAttachments.close();
        }
    }

    /**
     * Stores one call log; a received call whose number CallLogController is waiting on is removed
     * from that wait list. Any error returns -1.
     */
    private long handleChunkReceivedNewCallLogMessage(JSONObject newCallLogMessageJObject, MessageStore mBox, Context context, boolean isFromSync) {
        try {
            long newThreadId = -1;
            UMessage newUMessage = convertJSONMessageToUMessage(newCallLogMessageJObject, UMessage.MESSAGE_TYPE_CALL_LOG, context);

            UMessage msg = mBox.createMessage(newUMessage, false);

            long messageApplicationID = msg.getId();
            if (messageApplicationID != -1) {
                Log.i(TAG, "MetaSwitchController.handleChunkReceivedNewCallLogMessages(), new Call-Log message was received from Meta-Switch. " +
                        "Its application ID is: " + messageApplicationID); //$NON-NLS-1$
                String phoneNumber = msg.getSender();
                if ((msg.getSubType() == UMessage.MESSAGE_SUBTYPE_RECEIVED) && CallLogController.doesWaitForNotification(phoneNumber)) {
                    CallLogController.removeWaitingPhoneNumber(phoneNumber);
                }
                lastMessageId = msg.getId();
                newThreadId = msg.getThreadId();
            }
            return newThreadId;

        } catch (Throwable throwable) {
            Log.e(TAG, "MetaSwitchController.handleChunkReceivedNewCallLogMessages(), an error has occurred - " + throwable);
            return -1;
        }
    }

    /**
     * Stores one voice message. A SubToSub flag turns voice mail into voice message. When
     * OriginalId names a message already stored, that message takes the new backend id and any new
     * transcription, and -1 is returned because nothing new was created. Otherwise the message is
     * created and its audio downloaded and attached, named Voice_Text.amr for SubToSub.
     */
    private long handleChunkReceivedNewVoiceMessage(JSONObject newVoiceMailMessageJObject,
                                                    MessageStore mBox,
                                                    Context context, boolean isFromSync) {
        try {
            long newThreadId = -1;
            UMessage newUMessage = convertJSONMessageToUMessage(newVoiceMailMessageJObject, UMessage.MESSAGE_TYPE_VOICE_MAIL, context);

            String backendID = newVoiceMailMessageJObject.getString("Id");
            Log.i(TAG, "handleChunkReceivedNewVoiceMessage,backendID:" + backendID);

            String originalBackendID = (newVoiceMailMessageJObject.getJSONObject("Voice")).optString("OriginalId", null);
            Log.i(TAG, "handleChunkReceivedNewVoiceMessage,originalBackendID:" + originalBackendID);

            boolean isSubToSub = newVoiceMailMessageJObject.getJSONObject("Voice").optBoolean("SubToSub", false);
            if (isSubToSub) {
                newUMessage.setMessagetType(UMessage.MESSAGE_TYPE_VOICE_MESSAGE);
            }
            if (!TextUtils.isEmpty(originalBackendID)) {
                String[] splitOriginalBackendID = MessageUtils.splitBackendID(originalBackendID);
                UMessage dbUMessage = mBox.getMessageByBackendId(splitOriginalBackendID[0], splitOriginalBackendID[1]);
                if (dbUMessage != null) {
                    String[] splitNewBackendID = MessageUtils.splitBackendID(backendID);
                    dbUMessage.setBackendId(splitNewBackendID[0], Long.parseLong(splitNewBackendID[1]));
                    if (!TextUtils.isEmpty(newUMessage.getText()))
                        dbUMessage.setText(newUMessage.getText());
                    dbUMessage.setUpdatedLastSync(true);
                    mBox.updateMessage(dbUMessage, false);
                    if (!TextUtils.isEmpty(newUMessage.getText())) {
                        mBox.updateFreeTextEntry(dbUMessage.getThreadId(), dbUMessage.getId(), newUMessage.getText());
                    }
                    return newThreadId;
                }
            }

            UMessage msg = mBox.createMessage(newUMessage, false);

            long messageApplicationID = msg.getId();
            if (messageApplicationID != -1) {

                Log.i(TAG, "MetaSwitchController.handleChunkReceivedNewVoiceMessages() new Voice-Mail message was received from Meta-Switch. Its application ID is: " + messageApplicationID); //$NON-NLS-1$

                int errType = 3;
                try {

                    //Get the attachment file location
                    String attachmentFileSystemPath = getAttachmentForMessage(context, backendID, 0, messageApplicationID);
                    if (attachmentFileSystemPath == null) {
                        Log.e(TAG, "MetaSwitchController.handleAttachmentRetrivalAndAssignment() attach location returned null");
                        return newThreadId;
                    }

                    // Name and suffix come from the downloaded path, so a path ending in ms_42.amr
                    // gives the name ms_42.amr and the suffix amr.
                    String attachmentFileName = attachmentFileSystemPath.substring(attachmentFileSystemPath.lastIndexOf('/') + 1);

                    // getting the file suffix according to attachment file name, in case of null, taking amr.
                    String fileSuffix = attachmentFileName.substring(attachmentFileName.lastIndexOf('.') + 1);
                    if (fileSuffix == null) {
                        fileSuffix = "amr";
                    }
                    String mimeTypeFromSuffix = ATTMessagesSettings.convertSuffixToMimeType(fileSuffix, null);

                    long attachmentApplicationID = mBox.findOrCreateAttachment(-1, messageApplicationID, -1, attachmentFileSystemPath, mimeTypeFromSuffix, 900,
                            (isSubToSub == true) ? "Voice_Text.amr" : attachmentFileName);
                    if (attachmentApplicationID == -1) {
                        return newThreadId;
                    }

                    Log.i(TAG, "handleChunkReceivedNewVoiceMessages - new Voice-Mail attachment was received from Meta-Switch for Voice-Mail with ID: " + messageApplicationID + ". Its application ID is: " +
                            attachmentApplicationID);
                    lastMessageId = msg.getId();
                    newThreadId = msg.getThreadId();
                    errType = 0;
                } catch (EncoreHTTPRequestHandlerException ee) {
                    Log.e(TAG, "handleChunkReceivedNewVoiceMessages - new Voice-Mail attachment was failed download: " + messageApplicationID);
                } finally {//At least set the value of the error code again
                    // Runs in finally, so the early returns above and a failed download leave
                    // error type 3 on an incoming message; only a stored attachment sets 0.
                    // Outgoing messages keep their existing value.
                    if (newUMessage.isIncomingDirection()) {
                        mBox.updateMessageErrType(messageApplicationID, errType);
                    }
                }
            }
            return newThreadId;

        } catch (Throwable throwable) {
            Log.e(throwable);
            return -1;
        }
    }

    /**
     * Downloads the message again by its backend id, then resets its sub type to received or sent
     * by direction. On failure only an inbox update is sent; no error reaches the caller.
     */
    public void retriveMessage(Context context, UMessage message) throws UInboxException {
        MessageStore mbox = MessageStore.getInstance();
        ArrayList<String> al = new ArrayList<String>();
        al.add(message.getBackendID());
        boolean success = getChunkNewMessagesForSync(al, EncoreApplication.getContext(), false, false);
        mbox.updateMessageSubType(message.getId(), message.isIncomingDirection() ? UMessage.MESSAGE_SUBTYPE_RECEIVED : UMessage.MESSAGE_SUBTYPE_SEND);
        if (!success)
            EventsHelper.sendInboxUpdate();
    }

    /**
     * Posts MWIState Off for the own directory number and returns the reply's HTTP status as a
     * number. With no reply, a non-numeric status or any error it still returns 200.
     */
    public int clearMWI() {
        int retVal = 200;
        try {
            JSONObject obj = new JSONObject();
            JSONArray devicesObj = new JSONArray();
            JSONObject deviceObj = new JSONObject();

            deviceObj.put("PhoneNumber", ATTMessagesSettings.getInstance().getStringFromSettings("DirectoryNumber", ""));
            deviceObj.put("MWIState", "Off");
            devicesObj.put(deviceObj);
            obj.put("Device", devicesObj);
            MultipartEntity requestEntity = HTTPRequestHandler.buildMultiPartEntity("SubscriberMWI", obj.toString());
            String[] responseContent = LoginController.getInstance().handlePost(ATTMessagesSettings.getInstance().getMetaSwitchURIFromSettings() + "session",
                    "/line/data.js",
                    requestEntity, null, false);

            if (null != responseContent && responseContent[1] != null) {
                retVal = Integer.valueOf(responseContent[1]);
            }
            Log.i(TAG, obj.toString());
        } catch (Throwable th) {
            Log.e(TAG, th);
        }

        return retVal;
    }

    @Override
    public void resend(Context context, UMessage message) throws UInboxException {
        sendMessage(context, message, true);
    }

    /**
     * This method fetches the blocks, and then does something with them,
     * it sends them to be updated in db, it builds the updated threads,
     * then notifies the user if needed etc.
     */
    private void updateMessagesBlock(JSONArray messagesJArray, Context context, boolean isFirstBlock) throws UInboxException{
        // Queues for download every message in the block that is not stored yet, storing split-SMS
        // parts as segments instead; isFirstBlock sets the refresh pace of the download. Errors of
        // any kind become UInboxException, so blocksync takes its error path and keeps the
        // previous cursor.
        try {
            JSONObject currentMessage;
            int numberOfMessages = messagesJArray.length();
            Log.i(TAG, "Current chunk's number of messages is: " + numberOfMessages);
            ArrayList<String> newMessageIDs = new ArrayList<String>();
            int messagePosition = 0;
            if (Log.IS_LOGGER_ON) {
                Log.i(TAG, "Block sync - number of messages: " + numberOfMessages);
                for (int index = 0; index < numberOfMessages; ++index) {
                    JSONObject currentRecord = messagesJArray.getJSONObject(index);
                    StringBuilder sb = new StringBuilder("Block sync - record(").append(index).append("): ").append(currentRecord);
                    String udh = currentRecord.optString(KEY_UDH);
                    if (!TextUtils.isEmpty(udh)) {
                        // The log shows the last header byte over the one before it; for header
                        // bytes 05 00 03 2A 02 01 that is "1/2", the segment number over the
                        // total.
                        byte[] udhValues = parseUdhField(udh);
                        int length = udhValues.length;
                        sb.append(" Segment: ").append(udhValues[(length - 1)]).append("/").append(udhValues[(length - 2)]);
                    }
                    Log.i(TAG, sb.toString());
                }
            }
            for (; messagePosition < numberOfMessages; messagePosition++) {

                //In case signout occur, afterwards we clear some operations on files
                if (ATTMessagesSettings.getInstance().getBooleanFromSettings("IsSignOut", false))
                    return;

                currentMessage = messagesJArray.getJSONObject(messagePosition);

                String messageBackendID = currentMessage.getString("Id");
                String[] splitMessageBackendID = MessageUtils.splitBackendID(currentMessage.getString("Id"));
                if (splitMessageBackendID == null) {
                    continue;
                }

                UMessage oldMessage = MessageStore.getInstance().getMessageByBackendId(splitMessageBackendID[0], splitMessageBackendID[1]);
                if (oldMessage == null) {
                    Segment seg = getSegment(currentMessage, splitMessageBackendID);
                    if (seg != null) {
                        MessageStore.getInstance().createSegment(seg);
                    } else {
                        // add to message candidate.
                        newMessageIDs.add(messageBackendID);
                    }
                }
            }

            boolean success = getChunkNewMessagesForSync(newMessageIDs, context, isFirstBlock, false);
            if (!success) {
                throw new UInboxException("getChunkNewMessagesForSync returned false - error has been occured");
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "an error has occurred in updateMessagesBlock - ", throwable);
            throw new UInboxException("Exception in Metaswitchcontroller.updateMessagesBlock");
        }
    }


    /**
     * Builds the block request: "?count=100&cursor=<cursor>" with the cursor URL-encoded, then the
     * whole query encoded once more and appended after data=SubscriberMessageBlock. A cursor "a b"
     * becomes "a+b" and the query "%3Fcount%3D100%26cursor%3Da%2Bb". Returns the reply body, or an
     * empty string on any error.
     */
    private String getMessagesBlockFromMetaSwitch(String syncCursor) {
        String response = "";

        try {
            ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
            StringBuffer syncURLPostfixSB = new StringBuffer();
            syncURLPostfixSB.append('/').append("line/data.js?data=").append("SubscriberMessageBlock");
            StringBuffer countAndcursorSB = new StringBuffer();

            boolean isGzip = settings.getBooleanFromSettings("IsGzipOn", true);
            countAndcursorSB.append("?").append("count").append("=").append(100);

            if (!TextUtils.isEmpty(syncCursor)) {
                countAndcursorSB.append("&").append("cursor")
                        .append("=").append(URLEncoder.encode(syncCursor, "UTF-8"));
            }

            String encodedPostfix = URLEncoder.encode(countAndcursorSB.toString(), "UTF-8");

            syncURLPostfixSB.append(encodedPostfix);
            String syncURLPostfix = syncURLPostfixSB.toString();

            String metaSwitchURI = settings.getMetaSwitchURIFromSettings() + "session";

            Log.v(TAG, "metaSwitchURI=" + metaSwitchURI);
            Log.v(TAG, "syncURLPostfix=" + syncURLPostfix);

            if (isGzip) {
                Log.i(TAG, "GZIP, Requset GZIP for SubscriberMessageBlock");
            } else {
                Log.i(TAG, "GZiP is OFF!!!!!");
            }
            response = LoginController.getInstance().handleGet(isGzip, settings.getMetaSwitchURIFromSettings() + "session", syncURLPostfix);

        } catch (Throwable ex) {
            Log.e(TAG, ex);
            response = "";
        }

        return response;
    }

    /**
     * Decodes the base64 header; null gives null, and malformed base64 throws
     * IllegalArgumentException from android.util.Base64.
     */
    protected byte[] parseUdhField(String udh) {
        byte[] udhValues = null;
        if (udh != null) {
            udhValues = Base64.decode(udh, Base64.DEFAULT);
        }
        return udhValues;
    }

    /**
     * Accepts a concatenated-SMS header: byte 0 is the header length and must equal the count of
     * bytes after it, byte 1 must be 0 or 8 (8-bit or 16-bit reference), and the total at index
     * length-1 must be more than 1. Bytes 05 00 03 2A 02 01 pass (length 5, six bytes, total 2);
     * the same bytes with total 1 fail.
     */
    protected boolean verifyUdhArray(byte[] udhValues) {
        if (udhValues != null && udhValues.length > 0) {
            int length = udhValues[0];
            return ((length + 1 == udhValues.length)
                    && (((udhValues[1] == 0)) || ((0x08 == udhValues[1])))
                    && (1 < udhValues[length - 1]));
        } else {
            return false;
        }
    }


    /**
     * Joins bytes 3 up to length-2 big-endian into the reference, one byte for type 0 and two for
     * type 8: 06 08 04 01 02 03 01 gives 1*256+2 = 258. A header that fails verification gives -1.
     */
    protected long getUdhSmsReferenceId(byte[] udhValues) {
        long referenceId = -1;

        if (verifyUdhArray(udhValues)) {
            referenceId = 0;
            // calc the reference id - turn the reference bytes from udhValues into a number
            final long length = udhValues[0];
            for (int index = 3; index < length - 1; index++) {
                referenceId = referenceId * 0x100 + udhValues[index];
            }
        }

        return referenceId;
    }

    /**
     * return the total number of segments.
     */
    protected long getUdhSegmentsCount(byte[] udhArray) {
        // The total sits at index length-1, so 06 08 04 01 02 03 01 gives 3; a header that fails
        // verification gives -1.
        long segmentsCount = -1;

        if (verifyUdhArray(udhArray)) {
            int length = udhArray[0];
            segmentsCount = udhArray[length - 1];
        }
        return segmentsCount;
    }

    protected long getUdhSegmentNumber(byte[] udhArray) {
        // The segment number is the last byte, index length, so the same example gives 1; a header
        // that fails verification gives -1.
        long segmentsCount = -1;

        if (verifyUdhArray(udhArray)) {
            int length = udhArray[0];
            segmentsCount = udhArray[length];
        }
        return segmentsCount;
    }

    /**
     * Joins the Op array with commas and no trailing comma, so [a, b] gives "a,b"; a missing or
     * empty array gives "".
     */
    private String buildOtherPartyString(JSONObject messageJObject) throws JSONException {
        String result = "";
        JSONArray otherPartyArray = messageJObject.optJSONArray("Op");

        if (otherPartyArray == null) {
            return result;
        }

        StringBuffer recipientsSB = new StringBuffer();
        int numberOfRecipients = otherPartyArray.length();
        int position = 0;

        for (; position < numberOfRecipients; position++) {
            String currentRecipientNumber = otherPartyArray.getString(position);
            recipientsSB.append(currentRecipientNumber).append(',');
        }

        if (position > 0) {
            recipientsSB.deleteCharAt(recipientsSB.length() - 1);
        }

        result = recipientsSB.toString();

        return result;
    }

    /**
     * Fetches up to 100 messages from newMsgPosition in one request, ids joined by ':', and
     * returns the Messages array; null on sign-out or no reply. There is no one-by-one fallback
     * here: a reply without the data object throws JSONException.
     */
    private JSONArray buildJsonMessagesFromServer(List<String> chunkNewMessageIDs, int newMsgPosition) throws EncoreHTTPRequestHandlerException, JSONException {
        JSONArray receivedNewMessagesJArray = null;

        if (ATTMessagesSettings.getInstance().getBooleanFromSettings("IsSignOut", false))
            return null;

        int numberOfNewMessages = chunkNewMessageIDs.size();
        StringBuffer urlPostfix = new StringBuffer();
        urlPostfix.append('/').append("line/data.js?data=").append("SubscriberMessage?id=");

        // go over the new message list, in case that the new message list is to long fetch various chunks.
        int loopLimitation = newMsgPosition + 100;
        for (; newMsgPosition < loopLimitation && newMsgPosition < numberOfNewMessages; newMsgPosition++) {
            urlPostfix.append(chunkNewMessageIDs.get(newMsgPosition)).append(':');
        }
        Log.i(TAG, "MetaSwitchController.sync(), Number of new messages to be received for the current chunk are: " //$NON-NLS-1$
                + (newMsgPosition < numberOfNewMessages ? newMsgPosition - (loopLimitation - 100) : newMsgPosition % 100));

        String newMessageResponse = LoginController.getInstance().handleGet(new StringBuffer(ATTMessagesSettings.getInstance().getMetaSwitchURIFromSettings())
                .append("session")
                .toString(), urlPostfix.toString());
        if (newMessageResponse != null) {

            JSONObject syncResponseJObject = new JSONObject(newMessageResponse);
            JSONArray receivedData = syncResponseJObject.getJSONArray("data");
            JSONObject jsonData = receivedData.getJSONObject(0);
            JSONObject receivedDataObject = jsonData.getJSONObject("data");
            receivedNewMessagesJArray = receivedDataObject.getJSONArray("Messages");
        }
        return receivedNewMessagesJArray;
    }


    /**
     * Builds an unsaved Segment holding backend id, reference, total and number from a valid
     * header; null when the header is missing or fails verifyUdhArray. The reference is computed
     * the same way as in getUdhSmsReferenceId.
     */
    private Segment convertJSONMessageToSegment(JSONObject segmentJObject, String[] backendIdsArr, String udh) throws JSONException {
        if ((segmentJObject == null) || (udh == null)) {
            return null;
        }

        byte[] udhValues = parseUdhField(udh);

        if ((udhValues == null) || (!verifyUdhArray(udhValues))) {
            return null;
        }
        String otherParty = buildOtherPartyString(segmentJObject);

        if (otherParty == null) {
            return null;
        }
        Log.i(TAG, "Building segment from json: " + segmentJObject);

        int length = udhValues[0];
        long smsReferenceId = 0;
        for (int index = 3; index < length - 1; index++) {
            smsReferenceId = smsReferenceId * 0x100 + udhValues[index];
        }
        Segment seg = null;
        seg = new Segment();
        seg.setBackendIDPrefix(backendIdsArr[0]);
        seg.setBackendIDIndex(Long.parseLong(backendIdsArr[1]));
        seg.setSmsReferenceId(smsReferenceId);
        seg.setTotalNumOfSegments(udhValues[length - 1]);
        seg.setSegmentNumber(udhValues[length]);


        return seg;
    }

    /**
     * Returns a Segment only for a message with a non-empty header that passes verification; null
     * tells callers to treat it as an ordinary message.
     */
    private Segment getSegment(JSONObject currentMessage, String[] backendIdsArr) throws JSONException, UInboxException {
        String udh = currentMessage.optString(KEY_UDH);
        Segment segment = null;
        if (!TextUtils.isEmpty(udh)) {
            segment = convertJSONMessageToSegment(currentMessage, backendIdsArr, udh);
            if (segment != null)
                return segment;
        }
        return null;
    }

    /**
     * Joins split SMS whose parts are all stored. For each candidate reference id and segment
     * count, the segments sharing that reference are loaded; only when their number equals the
     * count are their backend ids (prefix plus index) fetched and the full message built, so a
     * count of 3 with 2 stored parts waits for a later pass. Changed threads are resynced at the
     * end.
     */
    private void retrievePendingSegments(ArrayList<Long> changedThreads, Context context) {
        Log.i(TAG, "Retrieving segments content");
        MessageStore mBox = MessageStore.getInstance();
        Cursor segmentsCandidatesCursor = mBox.getSegmentsForMessageCreation();
        if (segmentsCandidatesCursor == null)
            return;
        try {
            if (!segmentsCandidatesCursor.moveToFirst())
                return;
            int segmentsCountColumn = segmentsCandidatesCursor.getColumnIndexOrThrow("segment_count");
            int smsReferenceColumn = segmentsCandidatesCursor.getColumnIndexOrThrow("sms_reference_id");
            do {
                long newThreadId = -1;
                long smsReferenceId = segmentsCandidatesCursor.getLong(smsReferenceColumn);
                long segmentsCount = segmentsCandidatesCursor.getLong(segmentsCountColumn);
                Cursor allSegmentsWithSmsReferenceIdCursor = mBox.getSegmentsForSmsReferenceId(smsReferenceId, segmentsCount);
                if (allSegmentsWithSmsReferenceIdCursor == null)
                    continue;
                try {
                    if (!allSegmentsWithSmsReferenceIdCursor.moveToFirst()) {
                        continue;
                    }

                    Log.d(TAG, "Comparing segments: SMSRefId - " + smsReferenceId + ", UDHV - " + segmentsCount + ", found - " + allSegmentsWithSmsReferenceIdCursor.getCount());
                    if (segmentsCount != allSegmentsWithSmsReferenceIdCursor.getCount()) {
                        continue;
                    }

                    int backendIdPrefixColumn = allSegmentsWithSmsReferenceIdCursor.getColumnIndexOrThrow("backend_id_prefix");
                    int backendIdIndexColumn = allSegmentsWithSmsReferenceIdCursor.getColumnIndexOrThrow("backend_id_index");

                    // all segments are present - collect their backend ids
                    ArrayList<String> combinedBackendIdList = new ArrayList<String>();

                    do {
                        String backendIdPrefix = allSegmentsWithSmsReferenceIdCursor.getString(backendIdPrefixColumn);
                        long backendIdIndex = allSegmentsWithSmsReferenceIdCursor.getLong(backendIdIndexColumn);

                        if (backendIdPrefix != null && 0 < backendIdIndex) {
                            String backendId = backendIdPrefix + backendIdIndex;
                            combinedBackendIdList.add(backendId);
                        }
                    } while (allSegmentsWithSmsReferenceIdCursor.moveToNext());

                    if (combinedBackendIdList.size() > 0) {
                        newThreadId = buildFullMessageFromServerSegments(combinedBackendIdList, (int) segmentsCount, context);
                    }
                    if (newThreadId != -1)
                        addThreadToSync(changedThreads, newThreadId);

                } catch (JSONException e) {
                    Log.e(TAG, "retrievePendingSegments - JSONException: " + e);
                } catch (EncoreHTTPRequestHandlerException e) {
                    Log.e(TAG, "retrievePendingSegments - EncoreHTTPRequestHandlerException: " + e);
                } catch (UInboxException e) {
                    Log.e(TAG, "retrievePendingSegments - UInboxException: " + e);
                } finally {
                    if (allSegmentsWithSmsReferenceIdCursor != null) {
                        allSegmentsWithSmsReferenceIdCursor.close();
                    }
                }
            } while (segmentsCandidatesCursor.moveToNext());
            if (changedThreads.size() != 0) {
                mBox.bulkThreadResync(changedThreads);
                changedThreads.clear();
            }
        } finally {
            if (segmentsCandidatesCursor != null) {
                segmentsCandidatesCursor.close();
            }
        }
    }

    /**
     * Creates the joined message with the combined text and segmented flag, then updates the
     * segments through firstSegment, which carries only the reference id and the new message id;
     * returns the thread id or -1.
     */
    private long addSegmentedMessageToMessages(UMessage fullMessage, Segment firstSegment, String fullMessageText) throws UInboxException {
        long newThreadId = -1;
        MessageStore mBox = MessageStore.getInstance();
        fullMessage.setText(fullMessageText);
        fullMessage.setIsSegmented(true);
        UMessage msg = mBox.createMessage(fullMessage, false);
        long messageApplicationID = msg.getId();

        if (messageApplicationID != -1) {
            Log.i(TAG, "MetaSwitchController.handleChunkReceivedNewSMSMessages(), new SMS message was received from Meta-Switch." +
                    " Its application ID is: " + messageApplicationID); //$NON-NLS-1$

            firstSegment.setMessageId(messageApplicationID);
            mBox.getSegmentsDB().updateSegmentsMessageId(firstSegment);

            newThreadId = msg.getThreadId();
        }
        return newThreadId;
    }

    /**
     * Downloads the parts, puts each text at its segment number minus one and takes the metadata
     * from segment 1. Only when segment 1 arrived and every slot is filled is the message created,
     * so parts 2 and 3 of 3 give nothing; a new-message event then follows.
     */
    private long buildFullMessageFromServerSegments(ArrayList<String> combinedBackendIdList, int segmentsCount, Context context) throws UInboxException, JSONException, EncoreHTTPRequestHandlerException {
        Log.i(TAG, "Building full text message for segments: " + combinedBackendIdList);
        long newThreadId = -1;

        JSONArray segments = buildJsonMessagesFromServer(combinedBackendIdList, 0);
        if (segments == null) {
            return newThreadId;
        }
        Log.i(TAG, "CPM-Segment- buildFullMessageFromServerSegments(response of SubscriberMessage): " + segments);
        String[] fullText = new String[segmentsCount];
        for (int index = 0; index < segmentsCount; index++) {
            fullText[index] = null;
        }

        UMessage fullMessage = null;
        Segment firstSegment = null;
        for (int index = 0; index < segments.length(); index++) {
            JSONObject jsonSegment = segments.getJSONObject(index);
            JSONObject textJObject = jsonSegment.getJSONObject("Text");
            String udh = textJObject.getString(KEY_UDH);
            byte[] udhContent = parseUdhField(udh);
            long segmentIndex = getUdhSegmentNumber(udhContent);
            fullText[(int) segmentIndex - 1] = textJObject.optString("TextPayload", "");
            Log.i(TAG, "CPM-Segment- Segment " + segmentIndex + " text: " + fullText[(int) segmentIndex - 1]);
            if (1 == segmentIndex) {
                firstSegment = new Segment();
                firstSegment.setSmsReferenceId(getUdhSmsReferenceId(udhContent));
                fullMessage = convertJSONMessageToUMessage(jsonSegment, UMessage.MESSAGE_TYPE_SMS, context);
            }
        }

        if (firstSegment == null || fullMessage == null) {
            return newThreadId;
        }

        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < segmentsCount; index++) {
            if (fullText[index] == null) {
                sb = null;
                break;
            }
            sb.append(fullText[index]);
        }

        if (sb != null) {
            newThreadId = addSegmentedMessageToMessages(fullMessage, firstSegment, sb.toString());
            boolean isInitialSync = ATTMessagesSettings.getInstance().getBooleanFromSettings("isFirstRun", true);
            EventsHelper.sendNewMessageRecieved(fullMessage.getId(), true, isInitialSync);
        }
        return newThreadId;
    }

    /**
     * Looks up a stored segment by prefix and index; a null array, or one without exactly two
     * elements, gives null.
     */
    private Segment getSegment(String[] backendID) {
        return (backendID == null || 2 != backendID.length) ? null : MessageStore.getInstance().getSegmentByBackendId(backendID[0], Long.parseLong(backendID[1]));
    }

    /**
     * Counts overlapping syncs and sends the state event only when the count leaves zero or
     * returns to it. With syncs A and B overlapping: A starts, 0 to 1, event true; B starts, 1 to
     * 2, none; A ends, 2 to 1, none; B ends, 1 to 0, event false. Each true call needs one
     * matching false call, which the sync methods make in finally.
     */
    public synchronized void setSyncState(boolean isStartingSync) {
        // notify only when the number of active syncs changes from or to zero
        boolean sendNotify;
        if (isStartingSync) {
            sendNotify = (numberOfActiveSync == 0);
            numberOfActiveSync++;
        } else {
            numberOfActiveSync--;
            sendNotify = (numberOfActiveSync == 0);
        }
        Log.v(TAG, "setSyncState -> notify = " + sendNotify + " sendSyncStateChangedNotification = " + (numberOfActiveSync != 0));

        if (sendNotify)
            EventsHelper.sendSyncStateChangedNotification(numberOfActiveSync == 0 ? false : true);
    }

    /**
     * Creates the instance if needed, so this works before any other call.
     */
    public static boolean getSyncState() {
        init();
        return mInstance.numberOfActiveSync != 0;
    }

    /**
     * Starts BackgroundSyncManagerRefresh with the SYNC action through the application context;
     * the sync runs in that service, not in this call.
     */
    private void issueSyncRequest() {
        Log.i(TAG, "Sync Reason: MetaSwitchController->issueSyncRequest");
        // fire an intent for the SYNC
        Intent intent = new Intent("com.attmessages.tablet.action.REFRESH");
        Context context = EncoreApplication.getContext();
        intent.setClass(context, BackgroundSyncManagerRefresh.class);
        intent.putExtra("synmanager-action", "SYNC");
        context.startService(intent);
    }

    /**
     * Decides from a sync summary whether notifications need updating. Call logs and outgoing
     * summaries never do. For a new message (null id) it is true when the read bit is clear. For a
     * stored one it is true only when the stored copy is unread and the server now marks it read
     * or deleted. Missing fields give true.
     */
    private boolean isNotificationRequiredForMessage(JSONObject updateMessage, String[] splitMessageBackendID) {
        int messageType;
        String messageDirection;
        int messageFlags;
        try {
            messageType = convertCpmMessgaeType(updateMessage.getString("Ty"));
            messageDirection = updateMessage.getString("Di");
            messageFlags = updateMessage.getInt("Fl");
        } catch (JSONException e) {
            Log.e(TAG, "Exception in isNotificationRequiredForMessage", e);
            return true;
        }
        if (messageType == UMessage.MESSAGE_TYPE_CALL_LOG || messageDirection.equals(OUTGOING_DIRECTION)) { // Don't update call logs or outgoing messages.
            return false;
        }
        if (splitMessageBackendID == null) {
            return (messageFlags & MESSAGE_READ_FLAG) != MESSAGE_READ_FLAG;
        }
        UMessage oldMessage = MessageStore.getInstance().getMessageByBackendId(splitMessageBackendID[0], splitMessageBackendID[1]);
        return oldMessage != null
                && oldMessage.getMessageStatus() == UMessage.Status.UNREAD
                && ((messageFlags & MESSAGE_READ_FLAG) == MESSAGE_READ_FLAG
                || (messageFlags & MESSAGE_DELETED_FLAG) == MESSAGE_DELETED_FLAG);
    }


    /**
     * Maps the one-letter summary type: V voice message, M MMS, T SMS, C call log; anything else,
     * including empty, gives -1.
     */
    private static int convertCpmMessgaeType(String updateMessageType) {
        if (TextUtils.isEmpty(updateMessageType)) {
            return -1;
        }
        if (updateMessageType.equals("V")) {
            return UMessage.MESSAGE_TYPE_VOICE_MESSAGE;
        }
        if (updateMessageType.equals("M")) {
            return UMessage.MESSAGE_TYPE_MMS;
        }
        if (updateMessageType.equals("T")) {
            return UMessage.MESSAGE_TYPE_SMS;
        }
        if (updateMessageType.equals("C")) {
            return UMessage.MESSAGE_TYPE_CALL_LOG;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------
    // Message store REST client (NMS objects, send gateway). The calls themselves are the *2
    // functions of SyncManager; these members decide what to send and store what comes back.
    // ---------------------------------------------------------------------------------------

    private static final String SEEN_FLAG = "\\Seen";
    /**
     * Read and favourite flags as the message store names them, in the IMAP system-flag form.
     */
    private static final String FLAGGED_FLAG = "\\Flagged";
    private final Gson gson = new Gson();

    /**
     * The shared instance, created on first use.
     */
    public static MetaSwitchController getInstance() {
        return init();
    }

    /**
     * Any 2xx counts as success, so 201 and 204 pass as well as 200; a null reply is a failure.
     */
    private static boolean isSuccess(ApiResponse response) {
        return response != null && response.statusCode >= 200 && response.statusCode < 300;
    }

    /**
     * A 401 from the message store means the PAT has expired or was refused: a new one is fetched
     * and stored through the login handler. True when the caller may make its call again.
     */
    static boolean renewedPatToken(ApiResponse response) {
        // Only a 401 leads to a token request, and the login handler is obtained for the current
        // activity; callers repeat their call at most once after a true result.
        if (response == null || response.statusCode != 401) {
            return false;
        }
        Logger2.warn(TAG, "PAT token refused, requesting a new one");
        return HalocLoginHandler.Companion.getInstance(EncoreApplication.getInstance().getCurrentActivity()).requestPatToken();
    }

    /**
     * Keeps the host of a redirect (a Location header) as the redirect domain and returns the
     * base URL to retry against, such as "https://host:port/". Returns null for an empty or
     * unparsable location.
     */
    public static String getRedirectDomain(String location) {
        // The host is stored under "redirectDomain" as a side effect. The returned base keeps the
        // port through the encoded authority and falls back to https when the location has no
        // scheme.
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        android.net.Uri uri = android.net.Uri.parse(location);
        if (TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        MetaswitchSettings.INSTANCE.putValue(uri.getHost(), "redirectDomain");
        String scheme = TextUtils.isEmpty(uri.getScheme()) ? "https" : uri.getScheme();
        return scheme + "://" + uri.getEncodedAuthority() + "/";
    }

    // ---- sending ----

    @Override
    public boolean sendMessage(Context context, Message2 msg, boolean isAutomaticResend) {
        // Sends with a retry count of 0; true only when sendMessageToServer2 returned a resource
        // URL or a status, which it does only on 2xx. A UiException such as a missing recipient is
        // logged and gives false.
        try {
            return sendMessageToServer2(msg, context, isAutomaticResend, 0) != null;
        } catch (UiException e) {
            Logger2.errorTagged(TAG, "sendMessage", e);
            return false;
        }
    }

    @Override
    public void resendMessage(Context context, Message2 msg) {
        // Same as sendMessage with the flag marking an automatic resend; the result is dropped.
        sendMessage(context, msg, true);
    }

    /**
     * Sends the message through the send gateway: text without attachments as SMS, anything else
     * as MMS with the stored attachment files. On success the server's resource URL is stored as
     * the message's backend id and returned (or the status code when the reply names none). A
     * redirect, 429 or server error schedules a ControllerRetryTask; every failure returns null.
     */
    public String sendMessageToServer2(Message2 message, Context context, boolean isResend, int retries) throws UiException {
        if (message == null) {
            throw new UiException("null message");
        }
        // Without an access token in the SDK preferences nothing is sent and null is returned, and
        // no retry is scheduled.
        String accessToken = context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", null);
        if (TextUtils.isEmpty(accessToken)) {
            Logger2.warn(TAG, "sendMessageToServer2: no access token, message " + message.messageId + " not sent");
            return null;
        }
        String selfNumber = AppUtils.getSelfPhoneNumber();
        String[] recipients = message.getRecipientAddresses();
        if (recipients == null || recipients.length == 0) {
            throw new UiException("no recipients for message " + message.messageId);
        }
        ApiResponse response;
        // SMS only for SMS type without attachments; an SMS type with attachments, and every other
        // type, goes as MMS. Empty recipients are skipped and each other one is turned into a tel
        // URI.
        if (message.messageType == UMessage.MESSAGE_TYPE_SMS && message.attachmentCount == 0) {
            SendSmsMessageRequest request = new SendSmsMessageRequest();
            for (String recipient : recipients) {
                if (!TextUtils.isEmpty(recipient)) {
                    request.addAddress(AppUtils.toTelUri(recipient));
                }
            }
            request.setSenderAddress(selfNumber);
            request.setMessage(message.text);
            response = SyncManager.sendSmsMessage2(request, accessToken, retries);
        } else {
            SendMmsMessageRequest request = new SendMmsMessageRequest();
            for (String recipient : recipients) {
                if (!TextUtils.isEmpty(recipient)) {
                    request.addAddress(AppUtils.toTelUri(recipient));
                }
            }
            request.setSenderAddress(selfNumber);
            // The local message id is the client correlator, and the subject replaces the text as
            // the MMS body when present.
            request.setClientCorrelator(String.valueOf(message.messageId));
            request.setMessage(TextUtils.isEmpty(message.subject) ? message.text : message.subject);
            ArrayList<String> files = MessageStore.instance.getAttachmentPaths(message.messageId, "media", false);
            response = SyncManager.sendMmsMessage2(files, request, accessToken, retries);
        }
        if (response == null) {
            return null;
        }
        Logger2.debugTagged(TAG, "sendMessageToServer2: message " + message.messageId + " -> " + response.statusCode);
        if (isSuccess(response)) {
            if (retries > 0) {
                // A retry got through: the message, reported failed before, is sent now, and the
                // connectivity sync must not send it again.
                SyncEvents.reportSendSuccess(context, new long[]{message.messageId}, "", true);
                MessageStore.instance.clearSyncStatusBits(-1, message.messageId);
            }
            String resourceUrl = null;
            if (response.body != null && response.body.isJsonObject()) {
                try {
                    ResourceReferenceResponse reference = gson.fromJson(response.body, ResourceReferenceResponse.class);
                    resourceUrl = reference.getResourceUrl();
                } catch (RuntimeException e) {
                    Logger2.debugTagged(TAG, "sendMessageToServer2: no resource reference in reply");
                }
            }
            // The backend id becomes the last path segment of the resource URL, so a URL ending in
            // /objects/abc123 gives abc123.
            if (!TextUtils.isEmpty(resourceUrl)) {
                message.resourceUrl = resourceUrl;
                MessageStore.instance.resetBackendId(message.messageId, AppUtils.getLastPathSegment(resourceUrl), false);
                // Kept so that later deletes and flag changes of the sent message reach the server.
                ContentValues values = new ContentValues();
                values.put("resource_url", resourceUrl);
                MessageStore.instance.updateMessage(message.messageId, values);
                return resourceUrl;
            }
            // Without a resource URL in the reply the status code is returned as text, such as
            // "201", still non-null so sendMessage reports success.
            return String.valueOf(response.statusCode);
        }
        int code = response.statusCode;
        // A refused access token (401) is renewed by the retry before the message goes again.
        if (code == 302 || code == 401 || code == 429 || code >= 500) {
            RetryData retryData = new RetryData(OperationType.SEND_MESSAGES, code,
                    RetryManager.parseRetryAfter(response.headers), retries);
            RetryManager.getInstance().scheduleRetry(retryData,
                    new ControllerRetryTask(this, message, context, isResend, retries));
        }
        return null;
    }

    // ---- receiving ----

    /**
     * Reads the stored object the message URL names (its last path segment is the object id),
     * stores it as a message with its payload parts and returns it. A message already stored
     * under that resource only takes the server's read state. A redirect schedules a
     * FetchObjectRetryTask against the new domain; 404 returns null; other failures throw for the
     * caller to retry.
     */
    public Message2 getSingleObjectFromServer2(Context context, String domain, String messageUrl, int retryCount)
            throws MetaswitchRetryException {
        // The object id is the last path segment of the message URL; after a renewed token the
        // fetch is repeated once.
        String objectId = AppUtils.getLastPathSegment(messageUrl);
        ApiResponse response = SyncManager.getSingleObject2(domain, retryCount, objectId);
        if (renewedPatToken(response)) {
            response = SyncManager.getSingleObject2(domain, retryCount, objectId);
        }
        if (response == null) {
            return null;
        }
        switch (response.statusCode) {
            case 200:
                JsonElement body = response.body;
                if (body == null || !body.isJsonObject()) {
                    return null;
                }
                JsonObject json = body.getAsJsonObject();
                // The object may come wrapped in an "object" field or bare, and both forms are
                // parsed the same way.
                JsonElement object = json.has("object") ? json.get("object") : json;
                ServerMessage serverMessage = gson.fromJson(object, ServerMessage.class);
                return storeServerMessage(serverMessage, context, retryCount, true);
            // A redirect schedules the fetch against the new domain and returns null now; a
            // Location without a host schedules nothing.
            case 302: {
                String newDomain = getRedirectDomain(response.headers.get("Location"));
                if (!TextUtils.isEmpty(newDomain)) {
                    RetryManager.getInstance().scheduleRetry(
                            new RetryData(OperationType.SINGLE_OBJECT, 302, -1L, retryCount),
                            new FetchObjectRetryTask(this, newDomain, messageUrl, context, retryCount));
                }
                return null;
            }
            case 404:
                return null;
            // Every other status, including a second 401 or a 5xx, throws MetaswitchRetryException
            // carrying the code and Retry-After.
            default:
                throw new MetaswitchRetryException(new RetryData(OperationType.SINGLE_OBJECT, response.statusCode,
                        RetryManager.parseRetryAfter(response.headers), retryCount));
        }
    }

    /**
     * Stores one server object. With notify, an unread new message raises the new-message event
     * and anything else an inbox update.
     */
    private Message2 storeServerMessage(ServerMessage serverMessage, Context context, int retryCount, boolean notify) {
        // The stored copy is looked up by resource URL; a message without one is always inserted
        // as new.
        Message2 message = ServerMessage.toMessage(serverMessage);
        MessageStore store = MessageStore.instance;
        Message2 existing = TextUtils.isEmpty(message.resourceUrl) ? null
                : AppUtils.getCurrentMessageByResourceUrl(message.resourceUrl);
        if (existing != null) {
            // The server's read and favourite state, unless a local change still waits to be sent.
            long threadId = store.updateMessageFromSync(existing.backendIdPrefix, existing.backendIdIndex,
                    message.messageStatus == UMessage.Status.READ, message.favourite);
            // A negative thread id means nothing changed, so no resync or event follows.
            if (threadId >= 0) {
                store.resyncThread(threadId);
                if (notify) {
                    SyncEvents.sendInboxUpdate();
                }
            }
            return existing;
        }
        // A failed insert returns null and skips the parts; failures while storing parts are
        // logged and the message is still returned.
        try {
            store.insertNewMessage(message, true, true);
        } catch (Exception e) {
            Logger2.errorTagged(TAG, "storeServerMessage: insert failed", e);
            return null;
        }
        try {
            parsePayloadParts(serverMessage, message, message.messageId, retryCount, context);
        } catch (UiException | PayloadException e) {
            Logger2.errorTagged(TAG, "storeServerMessage: payload of message " + message.messageId, e);
        }
        // Set only for newly inserted messages, before the event below is sent.
        lastMessageId = message.messageId;
        if (notify) {
            if (message.messageStatus == UMessage.Status.UNREAD) {
                SyncEvents.sendNewMessageReceived(message.messageId, false, false);
            } else {
                SyncEvents.sendInboxUpdate();
            }
        }
        return message;
    }

    /**
     * Downloads each payload part of the server object and stores it: a text/plain part becomes
     * the message text when the message has none (and a text attachment, which the bubble shows),
     * a SMIL part (layout only) is skipped, every other part becomes an attachment. A part that
     * cannot be fetched marks the message with error type 3 (not fully retrieved), which the
     * connectivity sync retries later. Then the message is marked downloaded, so its thread shows it.
     */
    public void parsePayloadParts(ServerMessage model, Message2 message, long messageId, int retryCount, Context context)
            throws UiException, PayloadException {
        // Parts without href are numbered from 1, so the third part without href uses id 3; an
        // empty or missing list returns before the message is marked downloaded.
        List<?> parts = model.getPayloads();
        if (parts == null || parts.isEmpty()) {
            return;
        }
        MessageStore store = MessageStore.instance;
        SyncManager manager = new SyncManager();
        String domain = AppUtils.getRedirectDomainUrl();
        // The server object id is the backend id prefix when set, otherwise the last segment of
        // the resource URL.
        String objectId = TextUtils.isEmpty(message.backendIdPrefix)
                ? AppUtils.getLastPathSegment(message.resourceUrl) : message.backendIdPrefix;
        boolean failed = false;
        for (int i = 0; i < parts.size(); i++) {
            // The part is read through its JSON form, whose keys are the server's.
            JsonObject part = gson.toJsonTree(parts.get(i)).getAsJsonObject();
            String contentType = part.has("contentType") ? part.get("contentType").getAsString() : "application/octet-stream";
            String href = part.has("href") ? part.get("href").getAsString() : null;
            String partId = TextUtils.isEmpty(href) ? String.valueOf(i + 1) : AppUtils.getLastPathSegment(href);
            String lowerType = contentType.toLowerCase(java.util.Locale.US);
            if (lowerType.startsWith("application/smil")) {
                continue;
            }
            InputStream in = manager.getPayloadPartsInputStream2(domain, objectId, partId, retryCount, context);
            if (in == null) {
                failed = true;
                continue;
            }
            try {
                // Only the first text/plain part fills an empty text; once it is set, later
                // text/plain parts become attachments like any other. Parts smil, text and image
                // give skipped, message text and one image attachment.
                if (lowerType.startsWith("text/plain") && TextUtils.isEmpty(message.text)) {
                    String text = convertStreamToString(in);
                    message.setText(text);
                    store.updateMessageText(messageId, text);
                    store.addTextAttachment(text, messageId);
                } else {
                    String fileName = fileNameOf(part, partId, contentType);
                    store.createAttachment(in, messageId, message.nativeId, contentType, fileName);
                }
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger2.errorTagged(TAG, e);
                }
            }
        }
        // Written once after all parts: 3 if any part stream was null, otherwise 0; an exception
        // from storing a part leaves the method before this point.
        store.setErrorType(failed ? 3 : 0, messageId);
        ContentValues complete = new ContentValues();
        complete.put("is_download_attachments_complete", 1);
        store.updateMessage(messageId, complete);
    }

    /**
     * Uses the filename parameter of contentDisposition with quotes removed, so attachment;
     * filename="a.jpg" gives a.jpg. Otherwise it builds "part" plus the id plus the extension
     * MimeTypeMap knows, such as part2.jpg for image/jpeg and id 2, or part2 for an unknown type.
     */
    private static String fileNameOf(JsonObject part, String partId, String contentType) {
        if (part.has("contentDisposition")) {
            String disposition = part.get("contentDisposition").getAsString();
            int at = disposition.indexOf("filename=");
            if (at >= 0) {
                return disposition.substring(at + 9).replace("\"", "").trim();
            }
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
        return "part" + partId + (extension == null ? "" : "." + extension);
    }

    /**
     * Downloads a message again that was stored without all its content, then restores its
     * error type and sub type from the server copy.
     */
    public void retrieveMessage(Context context, Message2 message, int retryCount)
            throws UiException, MetaswitchRetryException {
        // Any non-2xx reply throws for the caller to retry, and no token renewal is tried here.
        String objectId = TextUtils.isEmpty(message.backendIdPrefix)
                ? AppUtils.getLastPathSegment(message.resourceUrl) : message.backendIdPrefix;
        if (TextUtils.isEmpty(objectId)) {
            throw new UiException("message " + message.messageId + " has no server object");
        }
        ApiResponse response = SyncManager.getSingleObject2(AppUtils.getRedirectDomainUrl(), retryCount, objectId);
        if (response == null) {
            throw new UiException("no reply for message " + message.messageId);
        }
        if (!isSuccess(response)) {
            throw new MetaswitchRetryException(new RetryData(OperationType.SINGLE_OBJECT, response.statusCode,
                    RetryManager.parseRetryAfter(response.headers), retryCount));
        }
        JsonObject json = response.body.getAsJsonObject();
        ServerMessage serverMessage = gson.fromJson(json.has("object") ? json.get("object") : json, ServerMessage.class);
        try {
            parsePayloadParts(serverMessage, message, message.messageId, retryCount, context);
        } catch (PayloadException e) {
            throw new UiException(e.getMessage());
        }
        // Only the sub type is taken from the server copy; the error type was already written
        // inside parsePayloadParts.
        Message2 serverCopy = ServerMessage.toMessage(serverMessage);
        MessageStore.instance.updateMessageSubType2(serverCopy.getSubType(), message.messageId);
    }

    // ---- delete and flags ----

    /**
     * Deletes the batch on the server. Messages the server never stored count as deleted.
     */
    public static boolean deleteMessages(Message2[] batch, int retries) {
        // Only messages with a resource URL go into the request, and the bulk call may follow
        // BulkErrorsUtils because allowRetry is true.
        BulkDeleteRequest request = new BulkDeleteRequest();
        int count = 0;
        for (Message2 message : batch) {
            if (!TextUtils.isEmpty(message.resourceUrl)) {
                request.delete(message.resourceUrl);
                count++;
            }
        }
        return count == 0 || getInstance().bulkDeleteMessagesFromNms(request, batch, true, retries);
    }

    /**
     * Sets or clears the server's read flag of the batch.
     */
    public static boolean setReadState(Message2[] batch, boolean read) {
        // For read the request goes as built; for unread SEEN_FLAG is passed to remove. A batch
        // with no resource URLs returns true without a call.
        BulkUpdateRequest request = new BulkUpdateRequest();
        int count = 0;
        for (Message2 message : batch) {
            if (!TextUtils.isEmpty(message.resourceUrl)) {
                request.add(message.resourceUrl);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        if (!read) {
            request.remove(SEEN_FLAG);
        }
        return getInstance().updateMessagesState2(request, batch, true, 0);
    }

    /**
     * Pushes the local read state of messages whose read-state sync is pending (sync status bit
     * 2) and clears the bit of those the server took.
     */
    public static void syncReadState(Message2[] messages) {
        // Works batch by batch: read and unread messages of a batch go as two requests, and only
        // the group whose request succeeded is cleared. An empty group sends nothing, reports
        // success and clears nothing.
        for (Message2[] batch : AppUtils.splitIntoBatches(messages)) {
            ArrayList<Message2> read = new ArrayList<>();
            ArrayList<Message2> unread = new ArrayList<>();
            for (Message2 message : batch) {
                (message.messageStatus == UMessage.Status.READ ? read : unread).add(message);
            }
            clearReadSyncBit(read, setReadState(read.toArray(new Message2[0]), true));
            clearReadSyncBit(unread, setReadState(unread.toArray(new Message2[0]), false));
        }
    }

    private static void clearReadSyncBit(List<Message2> messages, boolean synced) {
        if (!synced) {
            return;
        }
        for (Message2 message : messages) {
            MessageStore.instance.clearSyncStatusBits(2, message.messageId);
        }
    }

    /**
     * Sends a bulk delete. With allowRetry, a failed reply is handled as BulkErrorsUtils decides:
     * follow a redirect, fall back to one delete per message, or retry the bulk call later.
     */
    public boolean bulkDeleteMessagesFromNms(BulkDeleteRequest request, Message2[] items, boolean allowRetry, int retries) {
        return bulkDelete(request, items, allowRetry, retries, AppUtils.getRedirectDomainUrl());
    }

    /**
     * Case 1 follows the Location once with allowRetry false, so a second redirect ends in false.
     * Case 2 deletes one by one and counts a 404 as deleted: replies 200, 404 and 500 give false
     * only because of the 500. Case 3 hands the request to BulkErrorsUtils for a later retry and
     * returns its answer.
     */
    private boolean bulkDelete(BulkDeleteRequest request, Message2[] items, boolean allowRetry, int retries, String domain) {
        ApiResponse response = SyncManager.deleteMessages2(request, domain, retries);
        if (renewedPatToken(response)) {
            response = SyncManager.deleteMessages2(request, domain, retries);
        }
        if (isSuccess(response)) {
            return true;
        }
        if (response == null || !allowRetry) {
            return false;
        }
        switch (BulkErrorsUtils.getBulkRetryAction(response)) {
            case 1: {
                String newDomain = getRedirectDomain(response.headers.get("Location"));
                return newDomain != null && bulkDelete(request, items, false, retries, newDomain);
            }
            case 2: {
                boolean allDeleted = true;
                for (Message2 message : items) {
                    if (TextUtils.isEmpty(message.resourceUrl)) {
                        continue;
                    }
                    ApiResponse single = SyncManager.deleteSingleMessage2(domain, retries,
                            AppUtils.getLastPathSegment(message.resourceUrl));
                    allDeleted &= isSuccess(single) || (single != null && single.statusCode == 404);
                }
                return allDeleted;
            }
            case 3:
                return BulkErrorsUtils.retryBulkOperation("BULK_DELETE", request, items);
            default:
                return false;
        }
    }

    /**
     * Sends a bulk flag update, handling a failed reply like bulkDeleteMessagesFromNms. The
     * one-by-one fallback sets each message's read flag to its local read state.
     */
    public boolean updateMessagesState2(BulkUpdateRequest request, Message2[] items, boolean allowRetry, int retries) {
        return bulkUpdate(request, items, allowRetry, retries, AppUtils.getRedirectDomainUrl());
    }

    /**
     * Same shape as bulkDelete, but the per-message fallback puts or removes the Seen flag by each
     * message's local status, and a 404 counts as a failure here.
     */
    private boolean bulkUpdate(BulkUpdateRequest request, Message2[] items, boolean allowRetry, int retries, String domain) {
        ApiResponse response = SyncManager.updateMessages2(request, domain, retries);
        if (renewedPatToken(response)) {
            response = SyncManager.updateMessages2(request, domain, retries);
        }
        if (isSuccess(response)) {
            return true;
        }
        if (response == null || !allowRetry) {
            return false;
        }
        switch (BulkErrorsUtils.getBulkRetryAction(response)) {
            case 1: {
                String newDomain = getRedirectDomain(response.headers.get("Location"));
                return newDomain != null && bulkUpdate(request, items, false, retries, newDomain);
            }
            case 2: {
                boolean allUpdated = true;
                for (Message2 message : items) {
                    if (TextUtils.isEmpty(message.resourceUrl)) {
                        continue;
                    }
                    String objectId = AppUtils.getLastPathSegment(message.resourceUrl);
                    ApiResponse single = message.messageStatus == UMessage.Status.READ
                            ? SyncManager.putSingleFlag2(domain, objectId, SEEN_FLAG, retries)
                            : SyncManager.deleteSingleFlag2(domain, objectId, SEEN_FLAG, retries);
                    allUpdated &= isSuccess(single);
                }
                return allUpdated;
            }
            case 3:
                return BulkErrorsUtils.retryBulkOperation("BULK_UPDATE", request, items);
            default:
                return false;
        }
    }

    // ---- full sync ----

    /**
     * Pages through the server's message list from the stored cursor ("lastcursor") and stores
     * every object. The cursor is saved after each page, so an interrupted sync goes on where it
     * stopped; "syncState" records when a sync last reached the end. A pass that went from the
     * first page to the end has seen every object the server holds, so stored messages it did not
     * see were deleted on the server and are marked deleted here too.
     */
    public void syncFromServer2(Context context) {
        // The seen set exists only when starting from an empty cursor, since only a pass from the
        // first page sees every object. A refused token is renewed once per call and the same page
        // asked again. A failed page leaves complete false, so no deletions are marked and
        // syncState is not written; the saved cursor lets the next call resume there.
        setSyncState(true);
        try {
            String domain = AppUtils.getRedirectDomainUrl();
            String cursor = MetaswitchSettings.INSTANCE.getString("lastcursor", "");
            HashSet<String> seen = TextUtils.isEmpty(cursor) ? new HashSet<String>() : null;
            boolean complete = false;
            boolean renewed = false;
            while (true) {
                SelectionCriteriaRequest request = new SelectionCriteriaRequest();
                request.setSelectionCriteria(cursor);
                ApiResponse response = SyncManager.handleSync2(0, request, domain);
                if (!renewed && renewedPatToken(response)) {
                    renewed = true;
                    continue;
                }
                if (!isSuccess(response) || response.body == null) {
                    Logger2.warn(TAG, "syncFromServer2: search failed "
                            + (response == null ? "no reply" : String.valueOf(response.statusCode)));
                    break;
                }
                // A page without an object list ends the pass as complete; objects are stored
                // without per-message events, and one inbox update follows each page.
                MessageListResponse page = gson.fromJson(response.body, MessageListResponse.class);
                MessageList list = page == null ? null : page.getObjectList();
                if (list == null) {
                    complete = true;
                    break;
                }
                if (list.getObjects() != null) {
                    for (ServerMessage serverMessage : list.getObjects()) {
                        Message2 stored = storeServerMessage(serverMessage, context, 0, false);
                        if (seen != null && stored != null) {
                            seen.add(stored.backendIdPrefix);
                        }
                    }
                }
                SyncEvents.sendInboxUpdate();
                cursor = list.getCursor();
                // The next cursor is saved before it is checked, so an empty cursor is stored at
                // the end and the next call starts again from the first page.
                MetaswitchSettings.INSTANCE.putValue(cursor == null ? "" : cursor, "lastcursor");
                if (TextUtils.isEmpty(cursor)) {
                    complete = true;
                    break;
                }
            }
            if (complete) {
                if (seen != null) {
                    markDeletedOnServer(seen);
                }
                MetaswitchSettings.INSTANCE.putValue(String.valueOf(System.currentTimeMillis()), "syncState");
            }
        } catch (Exception e) {
            Logger2.errorTagged(TAG, "syncFromServer2", e);
        } finally {
            setSyncState(false);
        }
    }

    /**
     * Marks deleted the stored messages that came from the server (they have a resource URL) and
     * whose object the last full pass did not see.
     */
    private static void markDeletedOnServer(HashSet<String> seen) throws UInboxException {
        // Scans messages with a resource URL and a messagestatus other than 402, and marks deleted
        // those whose backend id prefix the pass did not see: stored a, b and c with seen {a, c}
        // marks only b.
        MessageStore store = MessageStore.instance;
        ArrayList<Long> gone = new ArrayList<>();
        android.database.Cursor cursor = store.getDatabase().query("messages", new String[]{"_id", "backend_id_prefix"},
                "resource_url IS NOT NULL AND messagestatus <> ?", new String[]{"402"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (!seen.contains(cursor.getString(1))) {
                    gone.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        if (!gone.isEmpty()) {
            store.markMessagesAsDeleted(gone, true);
            SyncEvents.sendInboxUpdate();
        }
    }

    /**
     * Sets or clears the server's favourite flag of each message; true when the server took all.
     */
    public static boolean setFavoriteState(Message2[] batch, boolean favorite) {
        // One flag call per message, putting or deleting Flagged. After a 401 the token is renewed
        // and the call made once more, and the second answer is final. Messages without a resource
        // URL are skipped and do not affect the result.
        String domain = AppUtils.getRedirectDomainUrl();
        boolean all = true;
        for (Message2 message : batch) {
            if (TextUtils.isEmpty(message.resourceUrl)) {
                continue;
            }
            String objectId = AppUtils.getLastPathSegment(message.resourceUrl);
            ApiResponse response = null;
            for (int attempt = 0; attempt < 2; attempt++) {
                response = favorite ? SyncManager.putSingleFlag2(domain, objectId, FLAGGED_FLAG, 0)
                        : SyncManager.deleteSingleFlag2(domain, objectId, FLAGGED_FLAG, 0);
                if (attempt > 0 || !renewedPatToken(response)) {
                    break;
                }
            }
            all &= isSuccess(response);
        }
        return all;
    }
}
