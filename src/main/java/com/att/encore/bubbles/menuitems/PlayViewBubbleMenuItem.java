/*
 * Opens a message attachment when its bubble menu entry is picked, and labels that entry Play for
 * audio or video and View for anything else. Calendar files are read and decoded on an AsyncTask,
 * whose result becomes an event-edit intent. vCard files are parsed on the spot into a
 * contact-insert intent. Any other type goes to a generic view intent, and on flagged devices
 * audio and video are first copied under the attachment's own name. Each path marks the
 * conversation screen as opened from an attachment press just before it starts an activity.
 */
package com.att.encore.bubbles.menuitems;

import a_vcal.android.pim.ICalendar;

import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.ContactStruct.ContactMethod;
import a_vcard.android.syncml.pim.vcard.ContactStruct.OrganizationData;
import a_vcard.android.syncml.pim.vcard.ContactStruct.PhoneData;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.text.TextUtils;
import android.text.format.Time;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.logger.Log;
import com.att.ui.data.ATTMessagesConstants;
import com.att.ui.data.Attachment;
import com.att.ui.media.MediaSpan;
import com.att.ui.model.MessageManager;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.uinbox.db.UMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * Holds the context and attachment given at construction, and reads them only when the item is
 * named or executed.
 */
public class PlayViewBubbleMenuItem extends ABubbleMenuItem {
    Context mContext;
    Attachment mAttachment;
    String AUDIO_TAG ="audio";
    String VIDEO_TAG = "video";
    static final String TAG = "PlayViewBubbleMenuItem";
    public PlayViewBubbleMenuItem(Context cont, Attachment attachment){
        mContext = cont;
        mAttachment = attachment;
    }
    /**
     * Builds a bare Attachment from the span's file name, URI string and MIME type, so both
     * constructors leave execute with the same three fields.
     */
    public PlayViewBubbleMenuItem(Context cont, MediaSpan ms){
        mContext = cont;
        mAttachment = new Attachment();
        mAttachment.fileName = ms.getFileName();
        mAttachment.mediaId = ms.getUriString();
        mAttachment.mimeType = ms.getMimeType();
    }
    @Override
    public String getMenuItemName() {
        // This is a substring test, so "video/mp4" or "audio/amr" gives Play while "image/jpeg"
        // gives View. A null MIME type would throw here.
        if(mAttachment.mimeType.contains(AUDIO_TAG) || mAttachment.mimeType.contains(VIDEO_TAG)){
            return  EncoreApplication.getContext().getResources().getString(R.string.play);
        }
        else
            return  EncoreApplication.getContext().getResources().getString(R.string.view);
    }

    @Override
    public void execute(UMessage message) {
        String mimeType = mAttachment.mimeType;
        String fileName = mAttachment.fileName;
        Uri mediaUri = mAttachment.getAttachmentUri();

        // Calendar and vCard types are matched by exact string, including both spellings of the
        // vCard type, and they return before any view intent is built.
        if (mimeType.equals("text/calendar") || mimeType.equals("text/x-vcalendar")) {
            onVCalClick(mContext, new MessageManager(mContext), mediaUri.getPath());
            return;
        } else if (mimeType.equals("text/x-vcard") || mimeType.equals("text/x-vCard")) {
            handleVCardClick(mContext, new MessageManager(mContext), mediaUri.getPath());
            return;
        }

        Intent i = null;
        // Any exception while building the intent, including one from the temp copy, leaves i
        // null, so nothing is launched.
        try {
            i = new Intent(Intent.ACTION_VIEW);
            if (ATTMessagesConstants.IS_SAMSUNG_P5
                    && (mimeType.startsWith(VIDEO_TAG) || mimeType.startsWith(AUDIO_TAG))) {
                // Hand the player a copy of the media named after the attachment
                mediaUri = createTempFile(mediaUri, fileName);
            }
            i.setDataAndType(mediaUri, mimeType);
            // The activity is started from the application context rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required. The other flags keep the viewer out of recents
            // and pass results through.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } catch (Exception e) {
            i = null;
        }
        if (null != i) {
            try {
                // The flag is set before startActivity so the conversation screen can tell that
                // the coming return was caused by an attachment press.
                ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
                EncoreApplication.getContext().startActivity(i);
            } catch (Exception e) {
                Log.e(TAG,"Error with Bubble on click",e);
            }

        }
    }

    private void onVCalClick(Context context, MessageManager conversation, String filePath) {
        String prefix = "BEGIN:VCALENDAR";
        // Files shorter than 15 + 1 + 13 = 29 characters cannot hold both calendar markers, so the
        // background task treats them as empty.
        int minLen = prefix.length() + 1 + "END:VCALENDAR".length();
        ObjForReplaceTitleQuotedPrintableText asyncParams=new ObjForReplaceTitleQuotedPrintableText(context,filePath,prefix,minLen);
        new ReplaceTitleQuotedPrintableTextAsync().execute(asyncParams);
    }

    /**
     * The pattern matches a colon followed by an "=XX" escape and runs to the end of that line,
     * because "." does not cross a newline. Each match is decoded and spliced back in. The rest of
     * the text passes through unchanged.
     */
    private String replaceTitleQuotedPrintableText(String data){
        String exp=":(=\\w{2}).+";
        Pattern p = Pattern.compile(exp);
        Matcher m = p.matcher(data);

        boolean result = m.find();

        String beforeReplace;
        String afterReplace;
        afterReplace=data;

        // Each pass replaces one match and then scans the result with a fresh matcher from the end
        // of the replaced text, so later values are found after earlier ones are decoded.
        while(result) {
            beforeReplace=m.group();
            String decoded = replaceQuotedPrintableText(beforeReplace);
            afterReplace=afterReplace.substring(0, m.start()) + decoded + afterReplace.substring(m.end());
            // The next search starts after the decoded text, so the decoded output is never
            // rescanned.
            int next = m.start() + decoded.length();
            m = p.matcher(afterReplace);
            result = m.find(next);
            Log.v(TAG,"data after replace hexa decimaly title to human readable string  = " +afterReplace);

        }
        return afterReplace;
    }

    /**
     * Strips every colon in the matched text, decodes the remainder as quoted-printable UTF-8, and
     * puts back a single leading colon. If decoding throws, the input is returned unchanged.
     */
    public  String replaceQuotedPrintableText(String convertIt) {
        QuotedPrintableCodec qpcodec = new QuotedPrintableCodec();
        try {
            String toReturn = qpcodec.decode(convertIt.replace(":",""), "UTF8");
            convertIt=":"+toReturn;

        } catch (Exception e) {
            Log.e(TAG,e);
        }
        return convertIt;
    }


    /**
     * The input is an optional zone, then ";", then comma-separated times. For example, "TZ;D1,D2"
     * is read in zone "TZ" and gives a two-element array. Without a ";" every time is read as UTC.
     * Each entry becomes milliseconds.
     */
    private static long[] parseRecurrenceDates(String recurrence) {
        String timezone = Time.TIMEZONE_UTC;
        int tzidx = recurrence.indexOf(";");
        if (tzidx != -1) {
            timezone = recurrence.substring(0, tzidx);
            recurrence = recurrence.substring(tzidx + 1);         
        }
        Time time = new Time(timezone);
        String[] dates = recurrence.split(",");
        int n = dates.length;
        long[] result = new long[n];
        for (int i=0; i<n; i++) {
            time.parse(dates[i]);
            result[i] = time.toMillis(false);
            // Time.parse can change the zone, for example to UTC for a value ending in Z, so the
            // zone is reset before the next entry.
            time.timezone = timezone;
        }
        return result;
    }

    private void handleVCardClick(Context context, MessageManager conversation, String filePath) {
        StringBuilder cardData = new StringBuilder();
        String prefix = "BEGIN:VCARD";
        // The length floor is 29 characters, the same as the calendar path, while the prefix
        // checked is BEGIN:VCARD.
        int minLen = "BEGIN:VCALENDAR".length() + 1 + "END:VCALENDAR".length();
        // The file is read on the calling thread, unlike the calendar path.
        cardData.append(MessageManager.getPlainTextAttachment(filePath));
        if (cardData.toString().startsWith("Read Error: ") || cardData.length() < minLen
                || !cardData.toString().startsWith(prefix)) {
            // If we couldn't find any usable text in the attached file, treat it as empty.
            cardData.setLength(0);
        }
        // An empty card is only logged here, and getVCardContact then returns null, so no intent
        // is sent.
        if (TextUtils.isEmpty(cardData)) {
            Log.w(TAG, "Attached file either does not exist or does not contain any text");
        }

        try {
            ContactStruct contact = getVCardContact(cardData.toString());
            if (contact == null) {
                Log.e(TAG, "No valid VCard contact data found");
            } else {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(Insert.NAME, contact.name);
                intent.putExtra(Insert.PHONETIC_NAME, contact.phoneticName);

                boolean setSecondaryPhone = false;
                List<PhoneData> phones = contact.phoneList;
                if (phones != null) {
                    // A primary phone fills the main slot. The first non-primary fills the
                    // secondary slot, and every later non-primary overwrites the tertiary slot, so
                    // the last one wins. Several primaries also overwrite each other.
                    for (int ix = 0, len = phones.size(); ix < len; ix++) {
                        PhoneData out = phones.get(ix);
                        if (out != null) {
                            if (out.isPrimary) {
                                intent.putExtra(Insert.PHONE, out.data);
                                intent.putExtra(Insert.PHONE_TYPE, out.type);
                                intent.putExtra(Insert.PHONE_ISPRIMARY, out.isPrimary);
                            } else {
                                if (!setSecondaryPhone) {
                                    setSecondaryPhone = true;
                                    intent.putExtra(Insert.SECONDARY_PHONE, out.data);
                                    intent.putExtra(Insert.SECONDARY_PHONE_TYPE, out.type);
                                } else {
                                    intent.putExtra(Insert.TERTIARY_PHONE, out.data);
                                    intent.putExtra(Insert.TERTIARY_PHONE_TYPE, out.type);
                                }
                            }
                        }
                    }
                }

                List<ContactMethod> emails = contact.contactmethodList;
                if (emails != null) {
                    boolean setSecondaryEmail = false;
                    for (int ix = 0, len = emails.size(); ix < len; ix++) {
                        ContactMethod out = emails.get(ix);
                        if (out != null) {
                            // kind 1: e-mail
                            if (1 == out.kind) {
                                if (out.isPrimary) {
                                    intent.putExtra(Insert.EMAIL, out.data);
                                    intent.putExtra(Insert.EMAIL_TYPE, out.type);
                                    intent.putExtra(Insert.EMAIL_ISPRIMARY, out.isPrimary);
                                } else {
                                    if (!setSecondaryEmail) {
                                        setSecondaryEmail = true;
                                        intent.putExtra(Insert.SECONDARY_EMAIL, out.data);
                                        intent.putExtra(Insert.SECONDARY_EMAIL_TYPE, out.type);
                                    } else {
                                        intent.putExtra(Insert.TERTIARY_EMAIL, out.data);
                                        intent.putExtra(Insert.TERTIARY_EMAIL_TYPE, out.type);
                                    }
                                }
                            // kind 2: postal address
                            } else if (2 == out.kind) {
                                intent.putExtra(Insert.POSTAL, out.data);
                                intent.putExtra(Insert.POSTAL_TYPE, out.type);
                            }
                        }
                    }
                }

                List<OrganizationData> orgs = contact.organizationList;
                if (orgs != null) {
                    int len = orgs.size();
                    // Each organization overwrites the job title and company extras, so only the
                    // last non-null one reaches the contact editor.
                    for (int ix = 0; ix < len; ix++) {
                        OrganizationData out = orgs.get(ix);
                        if (out != null) {
                            intent.putExtra(Insert.JOB_TITLE, out.positionName);
                            intent.putExtra(Insert.COMPANY, out.companyName);
                        }
                    }
                }

                List<String> notes = contact.notes;
                if (notes != null) {
                    int len = notes.size();
                    // The notes extra is overwritten each time, so only the last non-null note is
                    // kept.
                    for (int ix = 0; ix < len; ix++) {
                        String out = notes.get(ix);
                        if (out != null) {
                            intent.putExtra(Insert.NOTES, out);
                        }
                    }
                }
                ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("Could not parse vCard text", e);
        }
    }

    /**
     * Returns null for empty input. When the text holds several cards, each replaces the previous
     * result, so the last one is returned. A parse exception is logged and returns whatever had
     * been built before it.
     */
    private static ContactStruct getVCardContact(String data) {
        ContactStruct result = null;
        if (TextUtils.isEmpty(data)) {
            return result;
        }

        VCardParser parser = new VCardParser();
        VDataBuilder builder = new VDataBuilder();

        try {
            parser.parse(data, "UTF-8", builder);
            List<VNode> pimContacts = builder.vNodeList;
            for (VNode contact : pimContacts) {
                result = ContactStruct.constructContactFromVNode(contact, 0);
            }
        } catch (Exception e) {
            Log.e(TAG,"couldn't parse the data of this message into calendar event", e);
        }

        return result;
    }



    /**
     * Copies the media into a "tmp/" folder beside it under the given name. For example,
     * "/a/b/abc" with last segment "abc" copies to "/a/b/tmp/<fileName>". Any failure is logged
     * and returns null.
     */
    private Uri createTempFile(Uri uri, String fileName) throws IOException {
        Uri result = null;
        String inPath = uri.getPath();
        String srcFileName = uri.getLastPathSegment();
        String dstPath = uri.getPath().replace(srcFileName, "") + "tmp/";
        String newFilePath = dstPath + fileName;
        InputStream in = null;
        OutputStream out = null;
        try {
            File tempFolder = new File(dstPath);
            if (!tempFolder.exists()) {
                // mkdir creates only the last folder, so the parent directory of the source must
                // already exist.
                if (!tempFolder.mkdir()) {
                    throw (new IOException("Create temp directory failed"));
                }
            }

            File fileToCheck = new File(newFilePath);
            String folderPath = tempFolder.getCanonicalPath() + File.separator;
            // The resolved target must stay inside the tmp folder. A name containing "../" that
            // leads outside it raises an IOException, which the outer catch turns into a null
            // result.
            if (!fileToCheck.getCanonicalPath().startsWith(folderPath)) {
                throw (new IOException("Invalid attachment file name"));
            }
            // An existing copy with the same name is replaced with this media.
            if (!fileToCheck.exists() || fileToCheck.delete()) {
                in = new FileInputStream(inPath);
                out = new FileOutputStream(newFilePath);

                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte blocks until read reports end of stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }


            }

            result = Uri.fromFile(new File(newFilePath));

        } catch (Exception e) {
            Log.e(TAG, "createTempFile", e);

        } finally {
            // Both streams are closed separately so that a failure closing one still lets the
            // other close.
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
            if (null != out) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.e(TAG, e);
                }

            }
        }
        return result;
    }
    /*Replace hexa decimaly title to human readable string*/
    class ReplaceTitleQuotedPrintableTextAsync extends
            AsyncTask<ObjForReplaceTitleQuotedPrintableText, Void, String> {
        ObjForReplaceTitleQuotedPrintableText objectForAsync;

        @Override
        protected String doInBackground(
                ObjForReplaceTitleQuotedPrintableText... params) {
            // The parameter holder is stored in a field because onPostExecute needs its context,
            // prefix and minLen, and it runs after this method.
            objectForAsync = params[0];
            return replaceTitleQuotedPrintableText(MessageManager
                    .getPlainTextAttachment(objectForAsync.uri));
        }

        @Override
        protected void onPostExecute(String data) {
            StringBuilder cardData = new StringBuilder(data);
            // Text with a read-error marker, text shorter than minLen, or text without the
            // calendar prefix is cleared before parsing.
            if (cardData.toString().startsWith("Read Error: ")
                    || cardData.length() < objectForAsync.minLen
                    || !cardData.toString().startsWith(objectForAsync.prefix)) {
                // If we couldn't find any usable text in the attached file, treat it as empty.
                cardData.setLength(0);

            }


            try {
                ICalendar.Component componentCal = ICalendar.parseCalendar(cardData.toString());
                List<ICalendar.Component> components = componentCal.getComponents();
                // Only the first component of the calendar is used. With no components, the method
                // logs and returns before starting any activity.
                ICalendar.Component event = (null == components || components.isEmpty()) ? null
                        : components.get(0);

                if (null == event) {
                    Log.e(TAG, "No valid VCalendar data found");
                    return;
                } else {

                    String beginTime = null;
                    String endTime = null;
                    String summary = null;
                    String location = null;
                    String discription = null;
                    Set<String> propName = event.getPropertyNames();
                     Iterator<String> it = propName.iterator();
                     // For each of the five wanted properties, only its first value is kept, and
                     // other property names are skipped.
                     while (it.hasNext()) {
                                 String propertyName = it.next();
                                 List<ICalendar.Property> prop = event.getProperties(propertyName);

                                 if ("DTSTART".equals(propertyName)) {
                                     beginTime = prop.get(0).getValue();
                                 } else if ("DTEND".equals(propertyName)) {
                                     endTime = prop.get(0).getValue();
                                 } else if ("DESCRIPTION".equals(propertyName)) {
                                     discription = prop.get(0).getValue();
                                 } else if ("SUMMARY".equals(propertyName)) {
                                     summary = prop.get(0).getValue();
                                 } else if ("LOCATION".equals(propertyName)) {
                                     location = prop.get(0).getValue();
                                 }

                     }
                    // Each time goes through parseRecurrenceDates on its own, so r[0] is the start
                    // in milliseconds. Values without their own zone are read as UTC.
                    long[] r = parseRecurrenceDates(beginTime);

                    Intent oIntent = new Intent(Intent.ACTION_EDIT);
                    oIntent.setType("vnd.android.cursor.item/event");
                    // These extra keys are the ones the calendar event editor reads for the title,
                    // description, location and times.
                    oIntent.putExtra("title", summary);
                    oIntent.putExtra("description", discription);
                    oIntent.putExtra("eventLocation", location);
                    oIntent.putExtra("beginTime", r[0]);
                    // The end time is sent only when DTEND was present, and it is converted the
                    // same way as the start.
                    if (null != endTime) {
                        oIntent.putExtra("endTime", parseRecurrenceDates(endTime)[0]);
                    }
                    ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
                    objectForAsync.context.startActivity(oIntent);

                }
            } catch (ICalendar.FormatException e) {
                Log.e("couldn't parse the data of this message into calendar event", e);

            }

            super.onPostExecute(data);

        }


    }

    /**
     * Carries the context, the attachment file path (stored as uri), the expected prefix and the
     * minimum length from onVCalClick into the async task.
     */
    public class ObjForReplaceTitleQuotedPrintableText {
        Context context;
        String uri;
        String prefix;
        int minLen;

        public ObjForReplaceTitleQuotedPrintableText(Context context,
                                                     String uri, String prefix, int minLen) {
            super();
            this.context = context;
            this.uri = uri;
            this.prefix = prefix;
            this.minLen = minLen;
        }

    }
}
