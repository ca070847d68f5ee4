/*
 * Gson model of one message object from the server, plus toMessage, which converts it into a local
 * Message2. Conversion starts from defaults (unread, not favourite, attachment count from
 * payloads), then applies the flags, then walks the attribute pairs in order, and finally fills an
 * empty sender or recipient list with the user's own number. Direction and CallDisposition
 * attributes may arrive in either order: they meet through the message's subtype and its stored
 * call disposition, and mapSubType turns the pair into a final call subtype. messageTypeOf maps
 * server context names to numeric message types.
 */
package com.att.messages.models;

import android.text.TextUtils;

import com.att.logger.Logger2;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.UMessage;
import com.att.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Purpose: EncoreObject
 */

public final class ServerMessage
{
    public static final int NONE = 0;

    @SerializedName("parentFolder")
    private String parentFolder;

    @SerializedName("attributes")
    private MessageAttributes attributes;

    @SerializedName("flags")
    private MessageFlags flags;

    @SerializedName("path")
    private String path;

    @SerializedName("resourceURL")
    private String resourceURL;

    @SerializedName("lastModSeq")
    private long lastModSeq;

    @SerializedName("correlationId")
    private String correlationId;

    /**
     * Attachment parts; null when the JSON has no payloadPart, which toMessage counts as zero
     * attachments.
     */
    @SerializedName("payloadPart")
    private ArrayList<AttachmentInfo> payloads;

    public MessageAttributes getAttributes()
    {
        return attributes;
    }

    public ArrayList<AttachmentInfo> getPayloads()
    {
        return payloads;
    }

    //
    //
    // Parse ServerMessage into Message
    //
    //

    public static Message2 toMessage(ServerMessage serverObject)
    {
        // serverObject and its path, flags and attributes are dereferenced without null checks, so
        // each must be present.
        Message2 message = new Message2();

        // The prefix is the text after the last '/', e.g. "/a/b/42" gives "42". A path with no '/'
        // gives lastIndexOf -1, so the whole path is kept.
        message.setBackendIdPrefix(serverObject.path.substring(
                (serverObject.path.lastIndexOf("/") + 1)));
        message.setAttachmentCount((null == serverObject.payloads) ? 0 : serverObject.payloads.size());
        message.setResourceUrl(serverObject.resourceURL);
        // These defaults are set before parsing so that a \Seen or \Flagged flag can override
        // them.
        message.setMessageStatus(UMessage.Status.UNREAD);
        message.setFavourite(false);

        parseFlags(message, serverObject.flags);
        // Attributes run after flags, and both run before fixSenderAndRecipients, so it only fills
        // what the attributes left empty.
        parseAttributes(message, serverObject.attributes);

        fixSenderAndRecipients(message);
        message.setMigrated(true);

        return message;
    }

    /**
     * \Seen marks the message read and \Flagged makes it a favourite; any other flag is logged and
     * ignored, so flag order has no effect.
     */
    private static void parseFlags(Message2 message, MessageFlags flags)
    {
        for (String flag : flags.getFlagList())
        {
            switch (flag)
            {
                case "\\Seen":
                    {
                        message.setMessageStatus(UMessage.Status.READ);
                        break;
                    }

                case "\\Flagged":
                    {
                        message.setFavourite(true);
                        break;
                    }

                default:
                    {
                        Logger2.debugTagged("n", "Unknown flag");
                    }
            }
        }
    }

    private static void parseAttributes(Message2 message, MessageAttributes attributes)
    {
        // Pairs are handled in the order the server sent them. A later pair of the same name
        // overwrites an earlier one, except recipients, which accumulate.
        for (NameValuePair pair : attributes.getAttributes())
        {
            Logger2.debug("parseAttributes() " + pair.getName() + " = " + pair.getFirstValue());

            switch (pair.getName())
            {
                case "From":
                    {
                        message.setSender(pair.getFirstValue());
                        Logger2.debug("parseAttributes() Sender = " + message.getSender());
                        break;
                    }
                case "To":
                case "Cc":
                case "Bcc":
                    {
                        // New recipients are appended to the ones already collected
                        String existing = message.getRecipients();
                        List<String> values = pair.getValues();
                        String recipients = "";
                        // Joins this pair's values with commas and appends them after any
                        // recipients already gathered, e.g. To [a, b] then Cc [c] gives "a,b,c".
                        for (int index = 0, last = values.size(); index < last; index++)
                        {
                            recipients += values.get(index);
                            if (index != (last - 1))
                            {
                                recipients += ",";
                            }
                        }
                        if (!TextUtils.isEmpty(existing))
                        {
                            recipients = existing + "," + recipients;
                        }
                        message.setRecipients(recipients);
                        Logger2.debug("parseAttributes() Recipients = " + message.getRecipients());
                        break;
                    }
                case "Date":
                    {
                        String value = pair.getFirstValue();
                        Date date = null;

                        try
                        {
                            // Only timestamps shaped yyyy-MM-ddTHH:mm:ssZ are accepted, read as
                            // UTC; the epoch milliseconds become the modified time.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            date = formatter.parse(value);
                        }
                        catch (ParseException exception)
                        {
                            // Unparsable dates leave the modified time unchanged
                        }
                        if (null != date)
                        {
                            message.setModified(date.getTime());
                            Logger2.debug("parseAttributes() Modified = " + message.getModified());
                        }
                        break;
                    }
                case "Direction":
                    {
                        // With no stored disposition, the subtype becomes send for "OUT" and
                        // received for any other value; a later CallDisposition pair maps against
                        // this subtype.
                        if (TextUtils.isEmpty(message.getCallDisPosition()))
                        {
                            message.setSubType(pair.getFirstValue().equals("OUT")
                                ? UMessage.MESSAGE_SUBTYPE_SEND
                                : UMessage.MESSAGE_SUBTYPE_RECEIVED);
                        }
                        else
                        {
                            // A CallDisposition seen earlier was stored by mapSubType while the
                            // subtype was still 0, and is mapped now that the direction is known.
                            // For example, a stored "BUSY" with "OUT" gives
                            // MESSAGE_SUBTYPE_CALL_UNCOMPLETED.
                            message.setSubType(mapSubType(message,
                                    message.getCallDisPosition(),
                                    (pair.getFirstValue().equals("OUT")
                                            ? UMessage.MESSAGE_SUBTYPE_SEND
                                            : UMessage.MESSAGE_SUBTYPE_RECEIVED)));
                        }
                        Logger2.debug("parseAttributes() SubType = " + message.getSubType());
                        break;
                    }
                case "Subject":
                    {
                        // Only a "Voicemail" subject is used, to set the message type; the subject itself is not stored.
                        if (pair.getFirstValue().equals("Voicemail"))
                            {
                                // Voice mail message type.
                                message.setMessageType(messageTypeOf("Voicemail"));
                                Logger2.debug("parseAttributes() MessageType = " + message.getMessageType());
                            }
                        break;
                    }
                case "CallDisposition":
                    {
                        // The current subtype serves as the direction. If Direction already ran,
                        // it is send or received and the disposition maps at once; if it is still
                        // 0, mapSubType stores the disposition and returns 0.
                        message.setSubType(mapSubType(message, pair.getFirstValue(), message.getSubType()));
                        Logger2.debug("parseAttributes() SubType = " + message.getSubType());
                        break;
                    }
                case "CallDuration":
                    {
                        // Long.parseLong throws NumberFormatException on a non-numeric value, and
                        // nothing here catches it, so the exception leaves toMessage.
                        message.setCallDuration(Long.parseLong(pair.getFirstValue()));
                        Logger2.debug("parseAttributes() CallDuration = " + message.getCallDuration());
                        break;
                    }
                case "TextContent":
                    {
                        message.setText(pair.getFirstValue());
                        Logger2.debug("parseAttributes() Text = " + message.getText());
                        break;
                    }
                case "Message-Context":
                    {
                        // An unknown context name yields -1. Since a Voicemail subject also sets
                        // the type, whichever of the two pairs comes last decides it.
                        message.setMessageType(messageTypeOf(pair.getFirstValue()));
                        Logger2.debug("parseAttributes() MessageType = " + message.getMessageType());
                        break;
                    }
                default:
                    {
                        Logger2.debug("parseAttributes()  default");
                        break;
                    }
            }
        }
    }

    // A missing sender or missing recipients are replaced by the user's own address.
    private static void fixSenderAndRecipients(Message2 message)
    {
        String sender = message.getSender();
        String recipients = message.getRecipients();
        // Each empty field is replaced on its own, so a message with neither sender nor recipients
        // gets the user's number in both.
        if (TextUtils.isEmpty(sender))
        {
            Logger2.debugTagged("n", "fixSenderAndRecipients: empty sender, changing to me.");
            message.setSender(AppUtils.getSelfPhoneNumber());
        }
        if (TextUtils.isEmpty(recipients))
        {
            Logger2.debugTagged("n", "fixSenderAndRecipients: empty recipients, changing to me.");
            message.setRecipients(AppUtils.getSelfPhoneNumber());
        }
    }

    /**
     * Exact, case-sensitive match on the server's context name; any other string returns -1, and a
     * null input throws from the string switch.
     */
    public static int messageTypeOf(String input)
    {
        switch (input)
        {
        case "pager-message":
            return 101;
        case "Voicemail":
            return 100;
        case "multimedia-message":
            return 102;
        case "call-list-message":
            return 104;
        case "imdn-message":
            return 116;

        case "chat-message":
            return 117;

        case "standalone-message":
            return 118;

        case "file-message":
            return 119;

        default:
            return -1;
        }
    }

    @Override
    public String toString()
    {
        return "EncoreObject{"
            + "parentFolder='" + parentFolder + '\''
            + ", attributes=" + attributes
            + ", flags=" + flags
            + ", path='" + path + '\''
            + ", resourceURL='" + resourceURL + '\''
            + ", lastModificationSequence=" + lastModSeq
            + ", correlationId='" + correlationId + '\''
            + ", payloads=" + payloads
            + '}';
    }



    /**
     * Combines a call disposition with a direction (the send or received subtype) into a call
     * subtype. On direction 0 it returns 0 after storing the disposition, which the Direction
     * branch of parseAttributes later reads back.
     */
    public static int mapSubType(Message2 message, String input, int direction)
    {
        // Without a direction yet, the disposition is kept until the direction arrives.
        if (direction == 0)
        {
            message.setCallDisPosition(input);
            return 0;
        }

        // For a known direction, received maps first and send second. ANSWERED and HUNG_UP give
        // received or call-completed, BUSY and REJECTED give call-missed or call-uncompleted, and
        // LEFT_MESSAGE gives call-missed or call-completed. Any other disposition, or a direction
        // that is neither send nor received, returns -1.
        switch (input)
        {

        case "ANSWERED":
        case "HUNG_UP":
            {
                switch (direction)
                {

                case UMessage.MESSAGE_SUBTYPE_RECEIVED:
                    {
                        return UMessage.MESSAGE_SUBTYPE_RECEIVED;
                    }

                case UMessage.MESSAGE_SUBTYPE_SEND:
                    {
                        return UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED;
                    }

                default:
                    {
                        return -1;
                    }
                }
            }


        case "BUSY":
        case "REJECTED":
            {
                switch (direction)
                {

                case UMessage.MESSAGE_SUBTYPE_RECEIVED:
                    {
                        return UMessage.MESSAGE_SUBTYPE_CALL_MISSED;
                    }

                case UMessage.MESSAGE_SUBTYPE_SEND:
                    {
                        return UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED;
                    }

                default:
                    {
                        return -1;
                    }
                }
            }

        case "LEFT_MESSAGE":
            {
                switch (direction)
                {

                case UMessage.MESSAGE_SUBTYPE_RECEIVED:
                    {
                        return UMessage.MESSAGE_SUBTYPE_CALL_MISSED;
                    }

                case UMessage.MESSAGE_SUBTYPE_SEND:
                    {
                        return UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED;
                    }

                default:
                    {
                        return -1;
                    }
                }
            }

        default:
            {
                return -1;
            }
        }
    }
}
