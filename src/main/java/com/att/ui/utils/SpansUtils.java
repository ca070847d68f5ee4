package com.att.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.encore.smil.parser.ParsedSmilData;
import com.att.encore.smil.parser.SmilElement;
import com.att.logger.Log;
import com.att.ui.data.Attachment;
import com.att.ui.media.FramedImageSpan;
import com.att.ui.media.IMediaSpan;
import com.att.ui.media.InsertAudioSpan;
import com.att.ui.media.InsertVCalSpan;
import com.att.ui.media.InsertVCardSpan;
import com.att.ui.media.InsertVideoSpan;
import com.att.ui.media.MediaSpan;
import com.att.ui.model.MessageManager;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A helper class for copy/paste processing - spans
 * 
 */
public class SpansUtils {
	private static final String TAG = "SpansUtils";
	// Minimal length of a VCal string: prefix, line break and suffix
	public static final int VCAL_MIN_LENGTH;
	
	public static final CharSequence TAG_IMAGE;
	public static final CharSequence TAG_AUDIO;
	public static final CharSequence TAG_VIDEO;
	public static final CharSequence TAG_LOCATION;
	public static final CharSequence TAG_VCALENDAR;
	public static final CharSequence TAG_VCARD;
	public static final CharSequence TAG_VOICEMAIL;
	public static final String READ_ERR = "Read Error: ";
	
	private static final String LOCAL_MIME_IMAGE = "img";
	private static final String LOCAL_MIME_TEXT = "text";
	private static final String LOCAL_MIME_AUDIO = "audio";
	private static final String LOCAL_MIME_VIDEO = "video";
	private static final String LOCAL_MIME_SMIL = "smil";
	
	private static HashMap<Character, String> spanCharToAttachmentTypeMap;
	
	static {
		// Each tag is one character standing in the text for one attachment; spans set on that
		// character do the drawing, and all checks compare against charAt(0).
		TAG_IMAGE =  "\uFFFD";
		TAG_AUDIO = "\uFFFC";
		TAG_VIDEO = "\uFFFB";
		TAG_LOCATION = "\uFFFA";
		TAG_VCALENDAR = "\uEFFE";
		TAG_VCARD = "\uEFFF";
		TAG_VOICEMAIL = "\uEFF9";

		spanCharToAttachmentTypeMap = new HashMap<Character, String>();
		// Runs at class load and reads application resources, so this class must not be loaded
		// before EncoreApplication can return a context.
		Resources res = EncoreApplication.getContext().getResources();
		spanCharToAttachmentTypeMap.put(TAG_IMAGE.charAt(0), res.getString(R.string.attachment_image));
		spanCharToAttachmentTypeMap.put(TAG_AUDIO.charAt(0), res.getString(R.string.attachment_audio));
		spanCharToAttachmentTypeMap.put(TAG_VIDEO.charAt(0), res.getString(R.string.attachment_video));
		spanCharToAttachmentTypeMap.put(TAG_VCALENDAR.charAt(0), res.getString(R.string.attachment_calendar));
		spanCharToAttachmentTypeMap.put(TAG_VCARD.charAt(0), res.getString(R.string.attachment_contact_card));

		// 15 + 1 + 13 = 29 characters.
		VCAL_MIN_LENGTH = "BEGIN:VCALENDAR".length() + 1 + "END:VCALENDAR".length();
	}		
	
	/**
	 * Caches File objects by media path through weak references; once a File has been collected,
	 * the next lookup builds and stores a new one.
	 */
	private static HashMap<String, WeakReference<File>> attachmentsMap = new HashMap<String, WeakReference<File>>();
	
	
	/**
	 * Computes the length of a string without the media span characters
	 * and the line breaks next to them.
	 * 
	 * @return Computed plain text string length 
	 */

	public static int getPlainTextLength(String s) {
		// Only image, audio, video and location tags are subtracted, each with an adjacent line
		// break on either side; vCal, vCard and voicemail tags still count. Example: "a\n" + image
		// tag + "\nb" has length 5 and gives 5 - 1 - 1 - 1 = 2.
		int ret = s.length();
		int len = s.length();
		for (int i = 0; i < len; ++i) {
			char ch = s.charAt(i);
			if (ch == TAG_AUDIO.charAt(0)
					|| ch == TAG_IMAGE.charAt(0) 
					|| ch == TAG_LOCATION.charAt(0) 
					|| ch == TAG_VIDEO.charAt(0)) {
				--ret;
				if (i + 1 < len && s.charAt(i + 1) == '\n')
					--ret;
				char prev = i - 2 >= 0 ? s.charAt(i - 2) : '\n';
				if (i - 1 >= 0 && s.charAt(i - 1) == '\n' && prev != TAG_AUDIO.charAt(0) && prev != TAG_IMAGE.charAt(0)
						&& prev != TAG_LOCATION.charAt(0) && prev != TAG_VIDEO.charAt(0))
					--ret;
			}
		}
		return ret;
	}

	/**
	 * @param context
	 * @param messageId
	 * @param atts  -array of attachments.
	 * @param isCollapsedView
	 * @param textMaxWidth
	 * @param callback callback for the span load to update container when span is loaded
	 * @return {@link SpannableStringBuilder} representing all attachments including text
	 */
	public static SpannableStringBuilder parseAttachments(final Context context, final long messageId, 
			final Attachment[] atts, final boolean isCollapsedView, int textMaxWidth, 
			Paint paint, MediaSpan.SpanLoadedCallback callback) {
		
		// The three collections stay parallel: one index in arrAttachments and mimeTypes describes
		// one attachment, and hashAttachments maps its file name to that index.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		HashMap<String, Integer> hashAttachments = new HashMap<String, Integer>();
		ArrayList<Object> arrAttachments = new ArrayList<Object>();
		ArrayList<String> mimeTypes = new ArrayList<String>();

		if (atts != null) {
			ParsedSmilData parsedSmilData = null;
			
			for (Attachment attachment : atts) {
				String mimeType = attachment.mimeType;
				
				File currentAttachment = null;
				WeakReference<File> weakFile = attachmentsMap.get(attachment.mediaId);
				if (weakFile != null) {
					currentAttachment = weakFile.get();
				}
				if (currentAttachment == null) {
					currentAttachment = new File(attachment.mediaId);
					attachmentsMap.put(attachment.mediaId, new WeakReference<File>(currentAttachment));
				}
				
				if (currentAttachment.exists()) {
                    if (mimeType.startsWith("image/")) {
                        
                        mimeTypes.add(LOCAL_MIME_IMAGE);
                        MediaClickableSpan modif = new MediaClickableSpan(context, attachment.mediaId, attachment.mimeType, messageId);
                        modif.setFileName(attachment.fileName);
                        arrAttachments.add(modif);
                        hashAttachments.put(attachment.fileName, arrAttachments.size() - 1);
                    }
                    else {

                        // vCal and vCard are checked before the generic "text/" branch so their
                        // text mime types become clickable spans, not plain text. They keep their
                        // own mime type instead of a local one, which the attachment-order path
                        // needs to reach appendVCal and appendVCard.
                        if ((Utils.isVCal(mimeType, attachment.fileName) ||
								Utils.isVCard(mimeType, attachment.fileName))) {

                            mimeTypes.add(mimeType);//text/x-vcal || text/vcal
                            MediaClickableSpan modif = new MediaClickableSpan(context, attachment.mediaId, attachment.mimeType, messageId);
                            modif.setFileName(attachment.fileName);
                            arrAttachments.add(modif);
                            hashAttachments.put(attachment.fileName, arrAttachments.size()-1);
                        } else if (mimeType.startsWith("text/")) {
                            mimeTypes.add(LOCAL_MIME_TEXT);
                            CharSequence arrAtt;
                            // The split-list screen gets the 18px smileys; other screens get the
                            // default size.
                            if(ConversationSplitListScreen.class.isInstance(context)){
                                arrAtt = SmileyParser.getInstance(context).addSmiley18PxSpans(context, MessageManager.getPlainTextAttachment(attachment.mediaId));
                            }else{
                                arrAtt = SmileyParser.getInstance(context).addSmileySpans(context, MessageManager.getPlainTextAttachment(attachment.mediaId));
                            }

                            arrAttachments.add(arrAtt);
                            hashAttachments.put(attachment.fileName, arrAttachments.size() - 1);
                        } else if (mimeType.startsWith("audio/") ||
                				(Utils.isVCal(mimeType, attachment.fileName))) {
                            mimeTypes.add(LOCAL_MIME_AUDIO);
                            MediaClickableSpan modif = new MediaClickableSpan(context, attachment.mediaId, attachment.mimeType, messageId);
                            modif.setFileName(attachment.fileName);
                            arrAttachments.add(modif);
                            hashAttachments.put(attachment.fileName, arrAttachments.size() - 1);
                        } else if (mimeType.startsWith("video/")) {
                            mimeTypes.add(LOCAL_MIME_VIDEO);
                            MediaClickableSpan modif = new MediaClickableSpan(context, attachment.mediaId, attachment.mimeType, messageId);
                            modif.setFileName(attachment.fileName);
                            arrAttachments.add(modif);
                            hashAttachments.put(attachment.fileName, arrAttachments.size() - 1);
                        } else {
                            Log.w(TAG, "Unsupported MIME type when parsing attachments: " + mimeType);
                        }
					}
					
				} else {
					// Reset the list, and display a message

					mimeTypes.clear();
					// One missing file discards everything parsed so far, so the message shows
					// only the "media not found" text; the break skips the remaining attachments.
					arrAttachments.clear();
					hashAttachments.clear();

					mimeTypes.add(LOCAL_MIME_TEXT);
					arrAttachments.add(context.getString(com.att.encore.R.string.mediaNotFound));
					hashAttachments.put(attachment.fileName, arrAttachments.size() - 1);

					break;
				}
			}

			builder = buildSpannableStringForSmilData(context, parsedSmilData, hashAttachments, arrAttachments, mimeTypes, messageId, textMaxWidth, paint, callback);
		}
		return builder;
	}

	/**
	 * Builds a SpannableStringBuilder based on the parsed Smil Data.
	 * 
	 * @param smilData - the result of the parsing of the smil file attachment.
	 * @param hashAtts - Map [filename, {@link Integer}] storing, for each filename, its index in <tt>arrAtts</tt>.
	 * @param arrAtts - <tt>Array[  {@link Object}  ]</tt> containing each attachment.<br> 
	 * {@link MediaClickableSpan} in case of a media file.<br>
	 * {@link java.lang.CharSequence} in case of simple text.
	 * @param mimeTypes - Array of the mimeTypes of each attachment
	 * @param messageId - The messageId of the new SpannableStringBuilder
	 * @param textMaxWidth
	 * @param callback callback for the span load to update container when span is loaded
	 * @return {@link SpannableStringBuilder} representing all attachments included in the smilData
	 */
	private static SpannableStringBuilder buildSpannableStringForSmilData (Context context, ParsedSmilData smilData, HashMap<String, Integer> hashAtts, ArrayList<Object> arrAtts,
			ArrayList<String> mimeTypes, long messageId, int textMaxWidth, Paint paint, MediaSpan.SpanLoadedCallback callback) {

		SpannableStringBuilder builder = new SpannableStringBuilder();

		int numOfElems = smilData == null ? 0 : smilData.getSize();

		// The smil order is used only when every collection has exactly one entry per smil
		// element; otherwise, including when smilData is null, attachments keep the order they
		// arrived in.
		if ((smilData != null) && (numOfElems == hashAtts.size()) && (numOfElems == arrAtts.size()) && (numOfElems == mimeTypes.size())) {
			// The smil data matches the attachments: append them in the smil order
			String umessageUri = "content://com.att.uinbox.messages/" + messageId;
			
			for (int i = 0; i < numOfElems; i++) {
                try {
                    if (i != 0) {
                        builder.append(Utils.NEW_LINE);
                    }
                
                    SmilElement currentSE = smilData.get(i);
                    String _filename = currentSE.fileName;
                    // check if the fileName exists in the hash map
                    Integer idx = hashAtts.get(_filename);
                    // if not, for example if one image is a gif and it doesn't have an extension
                    // So the filename wouldn't have been the same in the smil
                    // For the moment we suppose that all filenames can be treated this way
                    // which means we lose the good names (from attachments) of the files to retrieve their indexes
                    // we should return the filename to the smil parser
                    if (idx == null) {
                        // Smil names may carry a prefix the attachment names lack. First
                        // everything up to the first ':' is dropped, then, if still unmatched,
                        // everything up to the first '$'. Example: "cid:x$pic.gif" tries
                        // "cid:x$pic.gif", then "x$pic.gif", then "pic.gif".
                        int index = _filename.indexOf(":");
                        if (index > -1) {
                            _filename = _filename.substring(index + 1, _filename.length());
                            idx = hashAtts.get(_filename);

                            if (idx == null) {
                                index = _filename.indexOf("$");
                                if (index > -1) {
                                    _filename = _filename.substring(index + 1, _filename.length());
                                    idx = hashAtts.get(_filename);
                                }
                            }
                        }
                    }

                    // If no name matched, idx is still null and unboxing it throws
                    // NullPointerException, which the catch below turns into a rebuild in
                    // attachment order.
                    Object element = arrAtts.get(idx);
                    String mimType = mimeTypes.get(idx);
                    // Text attachments keep this default; only media spans derive a type from
                    // their file suffix.
                    String realMimeType = "application/smil"; // by default

                    // Media attachments get their mime type from the file suffix
                    if (element instanceof MediaClickableSpan) {
                        MediaClickableSpan s = (MediaClickableSpan) element;
                        realMimeType = getRealMimeType(s.fileName, s.mimeType);
                        Log.v(TAG, "buildSpannableStringForSmilData - mime type parsed: " + realMimeType);
                    }

                    if (mimType.equals(LOCAL_MIME_IMAGE)) {
                        appendImage(context, builder, element, _filename, true, paint, realMimeType, callback);
                        ((MediaClickableSpan) element).updateSmilParameters(umessageUri, LOCAL_MIME_SMIL);
                    } else if (mimType.equals(LOCAL_MIME_TEXT)) {
                        appendText(builder, element);
                    } else if (mimType.equals(LOCAL_MIME_AUDIO)) {
                        appendAudio(context, builder, element, _filename, textMaxWidth, realMimeType); //InsertAudioSpan does not need collapsed view.
                        ((MediaClickableSpan) element).updateSmilParameters(umessageUri, LOCAL_MIME_SMIL);
                    } else if (mimType.equals(LOCAL_MIME_VIDEO)) {
                        appendVideo(context, builder, element, _filename, true, paint, realMimeType);
                        ((MediaClickableSpan) element).updateSmilParameters(umessageUri, LOCAL_MIME_SMIL);
                    }
				}catch (NullPointerException e){
					// Fall back to appending the attachments in their own order
					builder=SpansUtils.buildSpannableStringForSmilData(context, null, hashAtts, arrAtts, mimeTypes, messageId, textMaxWidth, paint, null);
					// The rebuilt string replaces everything this loop had appended so far.
					return builder;
				}
			}
		} else {
			// No matching smil data: the attachments are appended in their own order.

			int numOfAtts = arrAtts.size();
			for (int i = 0; i < numOfAtts; i++) {

				if(i != 0){
					builder.append(Utils.NEW_LINE);
				}

				Object item = arrAtts.get(i);

				String mime = mimeTypes.get(i);
				String realMimeType = "application/smil"; // by default
				if (item instanceof MediaClickableSpan) {
					MediaClickableSpan s = (MediaClickableSpan) item;
					realMimeType = getRealMimeType(s.fileName, s.mimeType);
					Log.v(TAG, "buildSpannableStringForSmilData - mime type parsed: " + realMimeType);
				}
				//This code is switching the type via string value - painfull but this is the current implementation!
				if (mime.equals(LOCAL_MIME_IMAGE)) {
					appendImage(context, builder, item, null, true, paint, realMimeType, callback);
				} else if (mime.equals(LOCAL_MIME_TEXT)) {
					appendText(builder, item);
				} else if (mime.equals(LOCAL_MIME_AUDIO)) {
					appendAudio(context, builder, item, null, textMaxWidth, realMimeType);
				} else if (mime.equals(LOCAL_MIME_VIDEO)) {
					appendVideo(context, builder, item, null, true, paint, realMimeType);
				} else if (Utils.isVCal(mime, ((MediaClickableSpan) item).fileName)) {
					appendVCal(context, builder, item, null, paint, textMaxWidth, mime);
				} else if (Utils.isVCard(mime, ((MediaClickableSpan) item).fileName)) {
					appendVCard(context, builder, item, null, paint, textMaxWidth, mime);
				}
			}
		}

		return builder;
	}

	/**
	 * Extracts, from the mimeType and the fileName of the attachment, the <tt>mimeType</tt> required to open the attachment.<br>
	 * 	
	 * @param fileName - the file name of the attachment
	 * @param mimeType
	 * @return real mime type required to open the type of attachment found in the db
	 */
	private static String getRealMimeType(String fileName, String mimeType) {
		if (fileName != null) {
			// With no dot, lastIndexOf gives -1 and the whole name is used as the suffix. Example:
			// "photo.jpg" passes "jpg". A null result from the conversion falls back to
			// "application/smil".
			int pos = fileName.lastIndexOf(".");
			String realMimeType = ATTMessagesSettings.convertSuffixToMimeType(fileName.substring(pos + 1), mimeType);
			if (realMimeType != null)
				return realMimeType;
		}
		return "application/smil";
	}

	private static void appendText(SpannableStringBuilder builder, Object item) {
		CharSequence cs = (CharSequence) item;
		// Empty text adds nothing, though the caller has already appended the new line that
		// precedes it.
		if (!TextUtils.isEmpty(cs))
			builder.append((CharSequence) item);
	}

	/**
	 * Puts an image span inside the built <tt>SpannableStringBuilder</tt>.
	 * 
	 * @param item - Corresponding to the <tt>Object</tt> raised with the attachment. 
	 * @param context
	 * @param builder - The <tt>SpannableStringBuilder</tt> we are building to represent the MMS' body.
	 * @param _filename - The <tt>String</tt> representing the filename corresponding to the Object representing the image in the smil file.
	 * @param isCollapsedView - Whether the view is collapsed or not
	 * @param paint 
	 * @param fileMimeType - The real mime type of the image
	 * @param callback callback for the span load to update container when span is loaded
	 */
    private static void appendImage(Context context, SpannableStringBuilder builder, Object item,
            String _filename, boolean isCollapsedView, Paint paint, String fileMimeType, MediaSpan.SpanLoadedCallback callback) {
        int start = builder.length();
        // Append a placeholder character that carries the spans.
        builder.append(TAG_IMAGE);
        int end = builder.length();
        MediaClickableSpan span = (MediaClickableSpan) item;
        // The clickable span and the drawing span cover the same one-character placeholder;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of both.
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Prefer the smil file name over the attachment's own file name
        String fname = TextUtils.isEmpty(_filename) ? span.getFileName() : _filename;
        // The context is cast to Activity, so callers must pass an Activity here and in the other
        // append methods.
        FramedImageSpan imageSpan = new FramedImageSpan((Activity)context, span.getMediaUri(), fname, paint, fileMimeType);
        imageSpan.setOnSpanLoadedCallback(callback);
        builder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

	/**
	 * Puts an audio span inside the built <tt>SpannableStringBuilder</tt>.
	 * 
	 * @param item - Corresponding to the <tt>Object</tt> raised with the attachment. 
	 * @param context
	 * @param builder - The {@link SpannableStringBuilder} we are building to represent the MMS' body.
	 * @param _filename - The {@link String} representing the filename corresponding to the Object representing the audio in the smil file.
	 * @param textMaxWidth 
	 * @param mime - real mime type required to open the type of attachment found in the db (ex : audio/3gpp)
	 */
	private static void appendAudio(Context context, SpannableStringBuilder builder, Object item, String _filename, int textMaxWidth, String mime) {
		int start = builder.length();
		// Append a placeholder character that carries the spans.
		builder.append(TAG_AUDIO);
		int end = builder.length();
		MediaClickableSpan span = (MediaClickableSpan) item;
		builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Prefer the smil file name over the attachment's own file name
		String fname = TextUtils.isEmpty(_filename) ? span.getFileName() : _filename;
		InsertAudioSpan s = new InsertAudioSpan((Activity) context, span.getMediaUri(), fname, textMaxWidth, mime);
		builder.setSpan(s, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Puts a video span inside the built <tt>SpannableStringBuilder</tt>.
	 * 
	 * @param item - Corresponding to the <tt>Object</tt> raised with the attachment. 
	 * @param context
	 * @param builder - The {@link SpannableStringBuilder} we are building to represent the MMS' body.
	 * @param _filename - The {@link String} representing the filename corresponding to the Object representing the video in the smil file.
	 * @param paint - The paint used for the text in the view which includes the span
	 * @param mime - real mime type required to open the type of attachment found in the db (ex : video/3gpp)
	 */
	private static void appendVideo(Context context, SpannableStringBuilder builder, Object item, String _filename, boolean isCollapsedView, Paint paint, String mime) {
		int start = builder.length();
		// Append a placeholder character that carries the spans.
		builder.append(TAG_VIDEO);
		int end = builder.length();
		MediaClickableSpan span = (MediaClickableSpan) item;
		builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Prefer the smil file name over the attachment's own file name
		String fname = TextUtils.isEmpty(_filename) ? span.getFileName() : _filename;
		InsertVideoSpan s = new InsertVideoSpan((Activity) context, span.getMediaUri(), fname, paint, mime);
		builder.setSpan(s, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Puts a vCal span inside the built <tt>SpannableStringBuilder</tt>.
	 * 
	 * @param item - Corresponding to the <tt>Object</tt> raised with the attachment. 
	 * @param context
	 * @param builder - The {@link SpannableStringBuilder} we are building to represent the MMS' body.
	 * @param _filename - The {@link String} representing the filename corresponding to the Object representing the vcal in the smil file.
	 * @param paint - The paint used for the text in the view which includes the span
	 * @param mime - real mime type required to open the type of attachment found in the db (ex : text/x-vcal)
	 */
	private static void appendVCal (Context context, SpannableStringBuilder builder, Object item, String _filename, Paint paint, int textMaxWidth, String mime) {
		int start = builder.length();
		// Append a placeholder character that carries the spans.
		builder.append(TAG_VCALENDAR);
		int end = builder.length();
		MediaClickableSpan span = (MediaClickableSpan) item;
		builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Prefer the smil file name over the attachment's own file name
		String fname = TextUtils.isEmpty(_filename) ? span.getFileName() : _filename;
		InsertVCalSpan s = new InsertVCalSpan((Activity) context, span.getMediaUri(), fname, paint, textMaxWidth, mime);
		builder.setSpan(s, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Puts a vCard span inside the built <tt>SpannableStringBuilder</tt>.
	 * 
	 * @param item - Corresponding to the <tt>Object</tt> raised with the attachment. 
	 * @param context
	 * @param builder - The {@link SpannableStringBuilder} we are building to represent the MMS' body.
	 * @param _filename - The {@link String} representing the filename corresponding to the Object representing the vcard in the smil file.
	 * @param paint - The paint used for the text in the view which includes the span
	 * @param mime - real mime type required to open the type of attachment found in the db (ex : text/x-vcard)
	 */
	private static void appendVCard(Context context, SpannableStringBuilder builder, Object item, String _filename, Paint paint, int textMaxWidth, String mime) {
		int start = builder.length();
		// Append a placeholder character that carries the spans.
		builder.append(TAG_VCARD);
		int end = builder.length();
		MediaClickableSpan span = (MediaClickableSpan) item;
		builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Prefer the smil file name over the attachment's own file name
		String fname = TextUtils.isEmpty(_filename) ? span.getFileName() : _filename;
		InsertVCardSpan s = new InsertVCardSpan((Activity) context, span.getMediaUri(), fname, paint, textMaxWidth, mime);
		builder.setSpan(s, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

    /**
     * vCal, vCard and voicemail tags are not media spans here; the first two are covered by
     * isVcalVcardSpan.
     */
    public static boolean isMediaSpan(char c) {
        return ((c == TAG_IMAGE.charAt(0)) || (c == TAG_AUDIO.charAt(0)) || (c == TAG_VIDEO.charAt(0)) || (c == TAG_LOCATION
                .charAt(0)));
    }

    public static boolean isVcalVcardSpan(char c) {
        return ((c == TAG_VCARD.charAt(0)) || (c == TAG_VCALENDAR.charAt(0)));
    }

    /**
     * Returns null for characters with no entry, including the location and voicemail tags.
     */
    public static String getAttachmentType(char c) {
        return spanCharToAttachmentTypeMap.get(c);
    }

    // Span holding the media uri, mime type and file name of an attachment
    private static class MediaClickableSpan implements IMediaSpan {
        private Uri mediaUri;
        private String mimeType;
        private String fileName;

        public MediaClickableSpan(Context context, String mediaPath, String mimeType, long originalMessageId) {
            // Paths starting with "content:" are parsed as content URIs; anything else is treated
            // as a local file path.
            if (mediaPath.startsWith("content:")) {
                this.mediaUri = Uri.parse(mediaPath);
            }
            else {
                this.mediaUri = Uri.fromFile(new File(mediaPath));
            }

            this.mimeType = mimeType;
            // Stays null until setFileName runs; getRealMimeType falls back to "application/smil"
            // for a null name.
            this.fileName = null;

        }

        public void updateSmilParameters(String fileUrl, String fileName) {
            this.mediaUri = Uri.parse(fileUrl);
        }

        public void setFileName(String name) {
            this.fileName = name;
        }

        @Override
        public String getFileName() {
            return this.fileName;
        }

        @Override
        public Uri getMediaUri() {
            return this.mediaUri;
        }
    }
}
