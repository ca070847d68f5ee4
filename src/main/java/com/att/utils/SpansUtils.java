/*
 * Turns a message's attachment list into one SpannableStringBuilder for display.
 * buildSmilSpannable first sorts attachments into parallel lists of kind names and resources, then
 * makes a second pass that emits them in order, separated by newlines. Each media attachment
 * becomes one placeholder character covered by an AttachmentInfo span and a kind-specific display
 * span, while text parts are appended as smiley-converted text. attachmentLabels maps those
 * placeholder characters to label strings. getVisibleTextLength counts a string's length without
 * placeholders and the newlines that pad them.
 */
package com.att.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.att.android.tablet.attmessages.R;
import com.att.messages.models.MessageCursorMapper;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.data.Attachment;
import com.att.ui.media.AudioAttachmentSpan;
import com.att.ui.media.ImageAttachmentSpan;
import com.att.ui.media.VcalAttachmentSpan;
import com.att.ui.media.VcardAttachmentSpan;
import com.att.ui.media.VideoAttachmentSpan;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.uinbox.metaswitch.MetaswitchSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class SpansUtils {

    /**
     * Keys are the placeholder characters buildSmilSpannable emits for audio, video, image,
     * calendar and contact-card attachments.
     */
    public static HashMap<Character, String> attachmentLabels = new HashMap<>();
    /**
     * Weakly held File objects keyed by media path. A collected entry stays in the map until the
     * next lookup of that path replaces it.
     */
    public static HashMap<String, WeakReference<File>> fileCache;

    static {
        // Runs on first use of the class, so EncoreApplication.appContext must already be set by
        // then.
        Resources res = EncoreApplication.appContext.getResources();
        attachmentLabels.put('\uFFFC', res.getString(R.string.attachment_audio));
        attachmentLabels.put('\uFFFB', res.getString(R.string.attachment_video));
        attachmentLabels.put('\ufffd', res.getString(R.string.attachment_image));
        attachmentLabels.put('\ueffe', res.getString(R.string.attachment_calendar));
        attachmentLabels.put('\uefff', res.getString(R.string.attachment_contact_card));

        fileCache = new HashMap<>();
    }

    public static int getVisibleTextLength(String str) {
        int maxIdx = str.length();
        int actualLength = maxIdx;
        char audioChar = '\uFFFC';
        char imgChar = '\uFFFD';
        char otherSpanChar = '\uFFFA';
        char videoChar = '\uFFFB';
        for (int i = 0; i < maxIdx; i++) {
            char ch = str.charAt(i);
            if (ch == audioChar || ch == imgChar ||
                ch == otherSpanChar || ch == videoChar) {
                actualLength--; //skip span character
                //skip newline character if it is got prefixed with span character
                if(i+1 < maxIdx && str.charAt(i+1) == '\n')
                    actualLength--;
                //skip newline character if it is got suffixed with span character
                char prev = i-2 >= 0 ? str.charAt(i-2) : '\n';
                if(i-1 >= 0 && str.charAt(i-1) == '\n' && prev != audioChar && prev != imgChar &&
                        prev != otherSpanChar && prev != videoChar)
                    actualLength--;
            }
        }
        return actualLength;
    }
    /**
     * A null attachment list returns an empty builder. type.get(i) names the kind of
     * resources.get(i), so both lists must grow together; an unsupported attachment adds to
     * neither. durationMap maps each file name to its resource index.
     */
    public static SpannableStringBuilder buildSmilSpannable(Context ctx, long timeStamp, Attachment[] attachmentList, int availableWidth,Paint paint) {
        // Building the Spannables for the attachments
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        HashMap<String,Integer> durationMap = new HashMap<String,Integer>();
        ArrayList<Object> resources = new ArrayList<Object>();
        ArrayList<String> type = new ArrayList<String>();

        if(attachmentList == null)
            return spannable;

        for (Attachment part : attachmentList) {
            String fileType = part.mimeType;

            File file = null;
            // If the weak reference has been cleared, get() returns null, and a new File is
            // created and cached below.
            WeakReference<File> cachedFile = fileCache.get(part.mediaId);
            if (cachedFile != null) {
                file = cachedFile.get();
            }
            if (file == null) {
                file = new File(part.mediaId);
                fileCache.put(part.mediaId, new WeakReference<File>(file));
            }
            // A missing file discards everything collected so far and stops the loop. The result
            // is then only the media-not-found text, even when earlier attachments existed.
            if (!file.exists()) {
                type.clear();
                resources.clear();
                durationMap.clear();
                type.add("text");
                resources.add(ctx.getString(R.string.mediaNotFound));
                durationMap.put(part.fileName, resources.size() - 1);
                break;
            }
            // Branch order decides the kind: image first, then calendar or vCard, then text, audio
            // and video. The first branch that matches wins.
            if (fileType.startsWith("image/")) {
                type.add("img");
                resources.add(new AttachmentInfo(ctx, part.mediaId, part.mimeType));
                ((AttachmentInfo)resources.get(resources.size()-1)).fileName = part.fileName;
                durationMap.put(part.fileName, resources.size() - 1);
            } else if (AppUtils.isCalendarFile(fileType, part.fileName) || AppUtils.isVCardFile(fileType, part.fileName)) {
                // The raw MIME type is stored as the kind name here, so the second pass recognises
                // it through the AppUtils checks rather than a fixed name.
                type.add(fileType);
                resources.add(new AttachmentInfo(ctx, part.mediaId, part.mimeType));
                ((AttachmentInfo)resources.get(resources.size()-1)).fileName = part.fileName;
                durationMap.put(part.fileName, resources.size() - 1);

            } else if (fileType.startsWith("text/")) {
                type.add("text");
                // Inside ConversationSplitListScreen, text goes through replaceSmileys with the
                // secondary map; elsewhere it uses the primary map. Both cap replacements at 1000.
                CharSequence text = ctx instanceof ConversationSplitListScreen ?
                        SmileyUtils.getInstance(ctx)
                                .replaceSmileys(ctx, MessageCursorMapper.readMessageText(part.mediaId)) :
                        SmileyUtils.getInstance(ctx)
                                .buildSmileySpannable(ctx, MessageCursorMapper.readMessageText(part.mediaId), 0,
                                        SmileyUtils.getInstance(ctx).getIconMap(3));
                resources.add(text);
                durationMap.put(part.fileName, resources.size() - 1);
            } else if (fileType.startsWith("audio/") || AppUtils.isCalendarFile(fileType, part.fileName)) {
                type.add("audio");
                resources.add(new AttachmentInfo(ctx, part.mediaId, part.mimeType));
                ((AttachmentInfo)resources.get(resources.size()-1)).fileName = part.fileName;
                durationMap.put(part.fileName, resources.size() - 1);
            } else if (fileType.startsWith("video/")) {
                type.add("video");
                resources.add(new AttachmentInfo(ctx, part.mediaId, part.mimeType));
                ((AttachmentInfo)resources.get(resources.size()-1)).fileName = part.fileName;
                durationMap.put(part.fileName, resources.size() - 1);
            } else {
                Logger2.warn("SpansUtils", "Unsupported MIME type when parsing attachments: " + fileType);
            }
        }

        // Second pass: the emit order is the order in which attachments were classified.
        spannable = new SpannableStringBuilder();
        int resourceCount = resources.size();
        for (int i = 0; i < resourceCount; i++) {

            // The separator goes before every resource except the first, so an empty text part
            // still adds its newline.
            if (i != 0)
                spannable.append(AppUtils.NEWLINE);
            Object obj = resources.get(i);
            // For an AttachmentInfo with a file name, the MIME type comes from the text after the
            // last '.', so "photo.jpg" gives "jpg". A name without a dot is used whole, because
            // lastIndexOf returns -1 and the substring then starts at 0. A null conversion falls
            // back to this default.
            String mime = "application/smil";
            if (obj instanceof AttachmentInfo) {
                String fileName = ((AttachmentInfo) obj).fileName;
                String fileType = ((AttachmentInfo) obj).mimeType;
                if (fileName != null) {
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    mime = MetaswitchSettings.convertSuffixToMimeType(ext, fileType);
                    if (mime == null) mime = "application/smil";
                }
                Logger2.verbose("SpansUtils", "buildSpannableStringForSmilData - mime type parsed: " + mime);
            }

            String typeName = type.get(i);

            // Checking the Type of Spannable Object
            if (typeName.equals("img")) {
                // The single placeholder character occupies [pos, pos+1). Both spans cover just
                // that range, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
                // outside them.
                int pos = spannable.length();
                spannable.append("\ufffd");
                int spanLength = spannable.length();

                AttachmentInfo resourceInfo = (AttachmentInfo) obj;
                spannable.setSpan(resourceInfo, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String fileName = null;
                if(TextUtils.isEmpty(fileName)) {
                    fileName = resourceInfo.fileName;
                }
                ImageAttachmentSpan imgSpn = new ImageAttachmentSpan(ctx, resourceInfo.uri, fileName, paint, mime);
                spannable.setSpan(imgSpn, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (typeName.equals("text")) {
                // Text parts get no placeholder or AttachmentInfo span; an empty part appends
                // nothing.
                CharSequence text = (CharSequence) obj;
                if (!TextUtils.isEmpty(text))
                    spannable.append(text);
            } else if (typeName.equals("audio")) {
                int pos = spannable.length();
                spannable.append("\ufffc");
                int spanLength = spannable.length();

                AttachmentInfo resourceInfo = (AttachmentInfo) obj;
                spannable.setSpan(resourceInfo, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String fileName = null;
                if (TextUtils.isEmpty(fileName))
                    fileName = resourceInfo.fileName;
                AudioAttachmentSpan audSpn = new AudioAttachmentSpan(ctx, resourceInfo.uri, fileName, availableWidth, mime);

                spannable.setSpan(audSpn, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (typeName.equals("video")) {
                int pos = spannable.length();
                spannable.append("\ufffb");
                int spanLength = spannable.length();

                AttachmentInfo resourceInfo = (AttachmentInfo) obj;
                spannable.setSpan(resourceInfo, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String fileName = null;
                if (TextUtils.isEmpty(fileName))
                    fileName = resourceInfo.fileName;
                // The video, calendar and vCard spans cast ctx to Activity, so ctx must be an
                // Activity whenever those kinds appear. The image and audio spans accept any
                // Context.
                VideoAttachmentSpan vidSpn = new VideoAttachmentSpan((Activity) ctx, resourceInfo.uri, fileName, paint, mime);

                spannable.setSpan(vidSpn, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (AppUtils.isCalendarFile(typeName, ((AttachmentInfo) obj).fileName)) {
                int pos = spannable.length();
                spannable.append("\ueffe");
                int spanLength = spannable.length();

                AttachmentInfo resourceInfo = (AttachmentInfo) obj;
                spannable.setSpan(resourceInfo, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String fileName = null;
                if (TextUtils.isEmpty(fileName))
                    fileName = resourceInfo.fileName;
                VcalAttachmentSpan vcalSpan = new VcalAttachmentSpan((Activity) ctx, resourceInfo.uri, fileName, availableWidth, typeName);

                spannable.setSpan(vcalSpan, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (AppUtils.isVCardFile(typeName, ((AttachmentInfo) obj).fileName)) {
                int pos = spannable.length();
                spannable.append("\uefff");
                int spanLength = spannable.length();

                AttachmentInfo resourceInfo = (AttachmentInfo) obj;
                spannable.setSpan(resourceInfo, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String fileName = null;
                if (TextUtils.isEmpty(fileName))
                    fileName = resourceInfo.fileName;
                VcardAttachmentSpan vcardSpan = new VcardAttachmentSpan((Activity) ctx, resourceInfo.uri, fileName, availableWidth, typeName);

                spannable.setSpan(vcardSpan, pos, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             }
        }

        // Spannable is now built
        return spannable;
    }

    /**
     * Holds the Uri that the attachment spans open. Strings starting with "content:" are parsed
     * directly. Anything else is treated as a file path and converted through FileProvider with
     * this app's authority; getUriForFile throws IllegalArgumentException if the file lies outside
     * the provider's configured paths.
     */
    public static final class AttachmentInfo {
        public String fileName;
        public Uri uri;
        public String mimeType;

        public AttachmentInfo(final Context context, final String data, final String type) {
            if(data.startsWith("content:")) {
                uri = Uri.parse(data);
            } else {
                final File file = new File(data);
                uri = FileProvider.getUriForFile(context,
                        "com.att.android.tablet.attmessages.fileprovider", file);
            }
            this.mimeType = type;
            // Callers set fileName after construction, as buildSmilSpannable does right after each
            // new AttachmentInfo.
            fileName = null;
        }

    }
}
