/*
 * Turns database cursor rows into Message2 objects, builds the freetext filter used by message
 * search, and loads message body text from either a content URI or a file path. fromCursor looks
 * up every column index again on each call and stores them in the public index fields, so those
 * fields describe the cursor most recently mapped. readMessageText sends "content:" strings to a
 * content resolver query, and otherwise opens the string as a file path and hands the stream to
 * readTextFile, which caps how much text is kept.
 */
package com.att.messages.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.UMessage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

/**
 * Reads message rows from a cursor into Message objects, and offers helpers for message text and search queries.
 */
public class MessageCursorMapper
{
    private static final LinkedHashMap<Long, String> CACHE = new LinkedHashMap<>(0, 0.75F, true);
    private static final String CLASS_NAME = "MessageManager";

    /**
     * Column positions found by fromCursor; each stays -1 until the first call and afterwards
     * holds -1 for any column the last cursor lacked.
     */
    public int idIndex = -1;
    public int threadIdIndex = -1;
    public int nativeIdIndex = -1;
    public int backendIdPrefixIndex = -1;
    public int backendIdIndexIndex = -1;
    public int errorTypeIndex = -1;
    public int senderIndex = -1;
    public int senderNameIndex = -1;
    public int recipientsIndex = -1;
    public int messageTypeIndex = -1;
    public int subTypeIndex = -1;
    public int subjectIndex = -1;
    public int favouriteIndex = -1;
    public int statusIndex = -1;
    public int textIndex = -1;
    public int replyToAllIndex = -1;
    public int thumbnailIndex = -1;
    public int modifiedIndex = -1;
    public int attachmentCountIndex = -1;
    public int spamIndex = -1;
    public int downloadCompleteIndex = -1;
    public int aggregationIdIndex = -1;
    public int aggregationCounterIndex = -1;
    
    /**
     * Stays null when the mapper is built with a null context.
     */
    public ContentResolver contentResolver = null;


    /**
     * Keeps the content resolver of the given context, if any.
     */
    public MessageCursorMapper(Context context)
    {
        if (null != context)
            contentResolver = context.getContentResolver();
    }

    /**
     * Returns a SQL filter on the freetext column. Input with a space gives a quoted prefix phrase
     * match, digit-only input gives two substring LIKE patterns so a number is also found with a
     * leading +1, and anything else gives a prefix match. For example "hi there" gives freetext
     * MATCH '"hi there*"', and "123" gives ((freetext LIKE '%123%') OR (freetext LIKE '%+1123%')).
     */
    public static String buildSearchQuery(String original)
    {

        // Null, empty or too short input.
        if (TextUtils.isEmpty(original) || original.length() < 2)
        {
            return "freetext MATCH ''";
        }

        if (original.length() >= 64)
        {
            // The input is cut to 64 characters before escaping, so doubled quotes can make the
            // escaped text longer than 64.
            original = original.substring(0, 64);
        }
        // Escape ' and "
        String escaped = original.replace("'", "''").replace("\"", "\\\"");
        // Building query
        StringBuilder sb = new StringBuilder();
        if (original.contains(" "))
        {
            sb.append("freetext MATCH '\"" + escaped + "*\"'");
        }
        else if (TextUtils.isDigitsOnly(escaped))
        {
            sb.append("((freetext LIKE '%" + escaped + "%')");
            sb.append(" OR ");
            sb.append("(freetext LIKE '%+1" + escaped + "%'))");
        }
        else
        {
            sb.append("freetext MATCH '" + escaped + "*'");
        }
        return sb.toString();
    }

    /**
     * Reads the stream as UTF-8 lines and ends each line with a newline. Once the collected text
     * reaches 2000 characters, the partial text is dropped and the invalid_file_message string
     * resource is returned instead. Any exception while reading yields an empty string. Closing
     * the reader also closes fis.
     */
    public static String readTextFile(FileInputStream fis)
    {
        BufferedReader br = null;
        String sResponse = "";
        try
        {
            br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
                sb.append("\n");
                // Example: lines of 20 characters add 21 each with the newline, so the 96th line
                // brings the total to 2016 and triggers the replacement.
                if (sb.toString().length() >= 2000)
                {
                    sb.setLength(0);
                    sb.append(EncoreApplication.appContext.getString(R.string.invalid_file_message));
                    br.close();
                    return sb.toString();
                }
            }
            br.close();
            sResponse = sb.toString();
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            try
            {
                if (br != null)
                    br.close();
            }
            catch (Exception ignored)
            {
            }
        }
        return sResponse;
    }

    /**
     * contentOrPath must not be null, since startsWith is called on it directly.
     */
    public static String readMessageText(String contentOrPath)
    {
        if (contentOrPath.startsWith("content:"))
        {
            Uri uri = (Uri.parse(contentOrPath));
            Cursor cursor = EncoreApplication.appContext.getContentResolver().query(uri, new String[]{"text"}, null, null, null);
            try
            {
                // A null cursor and an empty result both give an empty string; the finally block
                // closes the cursor in either case.
                if (cursor != null && cursor.moveToFirst())
                    return cursor.getString(0);
                else
                    return "";
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        else
        {
            String text;
            try
            {
                // Read failures inside readTextFile are swallowed there and come back as an empty
                // string; only opening or closing the file reaches the catch below, which logs the
                // error and returns a "Read Error: " text naming the path.
                final FileInputStream fis = new FileInputStream(contentOrPath);
                text = readTextFile(fis);
                fis.close();
            }
            catch (IOException exception)
            {
                Logger2.errorTagged(CLASS_NAME, exception);
                text = "Read Error: " + contentOrPath;
            }
            return text;
        }
    }

    /**
     * Builds a Message object from the current row of the cursor.
     *
     * @param cursor - Cursor the Cursor object having the data
     */

    public Message2 fromCursor(Cursor cursor)
    {
        // Indices are resolved on every call, so one mapper can serve cursors with different
        // column sets, at the cost of 23 lookups per row.
        idIndex = cursor.getColumnIndex("_id");
        threadIdIndex = cursor.getColumnIndex("thread_id");
        nativeIdIndex = cursor.getColumnIndex("native_id");
        backendIdPrefixIndex = cursor.getColumnIndex("backend_id_prefix");
        backendIdIndexIndex = cursor.getColumnIndex("backend_id_index");
        errorTypeIndex = cursor.getColumnIndex("errortype");
        senderIndex = cursor.getColumnIndex("sender");
        senderNameIndex = cursor.getColumnIndex("sendername");
        recipientsIndex = cursor.getColumnIndex("recipients");
        messageTypeIndex = cursor.getColumnIndex("messagetype");
        subTypeIndex = cursor.getColumnIndex("subtype");
        subjectIndex = cursor.getColumnIndex("subject");
        favouriteIndex = cursor.getColumnIndex("favourite");
        statusIndex = cursor.getColumnIndex("messagestatus");
        textIndex = cursor.getColumnIndex("text");
        replyToAllIndex = cursor.getColumnIndex("replyToAll");
        thumbnailIndex = cursor.getColumnIndex("thumbnail");
        modifiedIndex = cursor.getColumnIndex("modified");
        attachmentCountIndex = cursor.getColumnIndex("attchmentcount");
        spamIndex = cursor.getColumnIndex("is_spam");
        downloadCompleteIndex = cursor.getColumnIndex("is_download_attachments_complete");
        aggregationIdIndex = cursor.getColumnIndex("aggregation_id");
        aggregationCounterIndex = cursor.getColumnIndex("aggregation_counter");

        Message2 message = new Message2();

        // Columns other than is_spam and is_download_attachments_complete are read without
        // checking for -1, so the cursor has to contain them; the aggregation columns are needed
        // only for call log rows.
        message.setMessageId(cursor.getInt(idIndex));
        message.setConversationId(cursor.getInt(threadIdIndex));
        message.setNativeId(cursor.getInt(nativeIdIndex));
        message.setBackendId(cursor.getString(backendIdPrefixIndex), cursor.getInt(backendIdIndexIndex));
        message.setErrorType(cursor.getInt(errorTypeIndex));
        message.setSender(cursor.getString(senderIndex));
        message.setSenderName(cursor.getString(senderNameIndex));
        message.setRecipients(cursor.getString(recipientsIndex));
        message.setMessageType(cursor.getInt(messageTypeIndex));
        message.setSubType(cursor.getInt(subTypeIndex));
        message.setSubject(cursor.getString(subjectIndex));
        // Favourite is true for any nonzero value, while replyToAll, spam and download-complete
        // need exactly 1. A stored 2 makes a message a favourite but not reply-to-all.
        message.setFavourite(0 != cursor.getInt(favouriteIndex));
        message.setMessageStatus(cursor.getInt(statusIndex));
        message.setText(cursor.getString(textIndex));
        message.setReplyToAll(1 == cursor.getInt(replyToAllIndex));
        message.setThumbnail(cursor.getString(thumbnailIndex));
        message.setModified(cursor.getLong(modifiedIndex));
        if (spamIndex != -1)
        {
            message.setIsSpam(1 == cursor.getInt(spamIndex));
        }
        message.setAttachmentCount(cursor.getInt(attachmentCountIndex));

        if (downloadCompleteIndex  != -1)
        {
            message.setIsDownloadAttachmentsComplete(1 == cursor.getInt(downloadCompleteIndex));
        }

        // Aggregation id and counter are read only for call log entries; other message types keep
        // whatever Message2 holds by default.
        if (message.getMessageType() == UMessage.MESSAGE_TYPE_CALL_LOG)
        {
            message.setAggregationId(cursor.getLong(aggregationIdIndex));
            message.setAggregationCounter(cursor.getInt(aggregationCounterIndex));
        }

        return message;
    }
}
