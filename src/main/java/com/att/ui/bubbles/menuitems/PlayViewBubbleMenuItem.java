/*
 * Handles the play/view entry in an attachment bubble's menu and picks an action from the
 * attachment's MIME type. Calendar attachments are read and decoded on a background AsyncTask,
 * then parsed on the main thread into a calendar-event edit intent. vCard attachments are read,
 * parsed by parseVCard and turned into a contact-insert intent. Any other type is opened with a
 * generic ACTION_VIEW on the attachment URI. The static helpers decodeQuotedPrintable and
 * parseTimeMillis serve the calendar path, and each of the three launch paths first calls
 * ConversationSplitListScreen.setOpenedFromAttachmentPress(true).
 */
package com.att.ui.bubbles.menuitems;

import a_vcal.android.pim.ICalendar;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.Time;

import com.att.android.tablet.attmessages.R;
import com.att.messages.models.MessageCursorMapper;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.data.Attachment;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.uinbox.db.Message2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.net.QuotedPrintableCodec;

public final class PlayViewBubbleMenuItem extends MenuItem2 {
	/**
	 * Substrings looked for in the MIME type by getLabel, so "video/mp4" gets the play label and
	 * "image/jpeg" gets the view label.
	 */
	public String audioKeyword = "audio";
	public String videoKeyword = "video";
	public Context context;
	/**
	 * execute and getLabel dereference this, so an item built with the context-only constructor
	 * needs it set before either is called.
	 */
	public Attachment attachment;

	public PlayViewBubbleMenuItem(final Context context) {
		this.context = context;
	}

	public PlayViewBubbleMenuItem(final Context context, final Attachment attachment) {
		this.context = context;
		this.attachment = attachment;
	}

	@Override
	public void execute(final Message2 message) {
		Intent intent = null;
		final String mimeType = attachment.mimeType;
		final Uri fileUri = attachment.getAttachmentUri();
		// The calendar and vCard branches clear this, so only other MIME types reach the
		// ACTION_VIEW launch below.
		boolean useFileIntent = true;

		if (mimeType.equals("text/calendar") || mimeType.equals("text/x-vcalendar")) {
			// The media id travels as VCalendarSource.data, and the task reads the text off the
			// main thread before parsing.
			new ShowCalendarEventTask().execute(new VCalendarSource(context, attachment.mediaId));
			useFileIntent = false;
		} else if (mimeType.equals("text/x-vcard") || mimeType.equals("text/x-vCard")) {
			useFileIntent = false;
			// reading vCard file and add contact
			final StringBuilder sb = new StringBuilder();
			sb.append(MessageCursorMapper.readMessageText(attachment.mediaId));
			// Text that starts with the read-error prefix, is shorter than 29 characters, or
			// doesn't start with BEGIN:VCARD is emptied, so parseVCard returns null and the branch
			// logs and returns.
			if (sb.toString().startsWith("Read Error: ") || sb.length() < 29 || !sb.toString().startsWith("BEGIN:VCARD")) {
				sb.setLength(0);
			}
			// Only a warning; the flow continues and the null-result check below ends it.
			if (TextUtils.isEmpty(sb)) {
				Logger2.warn("PlayViewBubbleMenuItem", "Attached file either does not exist or does not contain any text");
			}
			try {
				final ContactStruct parsedVCard = parseVCard(sb.toString());
				if (parsedVCard == null) {
					Logger2.errorTagged("PlayViewBubbleMenuItem", "No valid VCard contact data found");
					return;
				}
				// ACTION_INSERT on the contacts URI opens the contact editor with the Insert
				// extras below prefilled.
				final Intent openIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				openIntent.putExtra(ContactsContract.Intents.Insert.NAME, parsedVCard.name);
				openIntent.putExtra(ContactsContract.Intents.Insert.PHONETIC_NAME, parsedVCard.phoneticName);
				boolean hasSecondaryPhone = false;
				// put phone numbers
				List<ContactStruct.PhoneData> tels = parsedVCard.phoneList;
				if (tels != null) {
					int max = tels.size();
					// Primary phones fill PHONE, the first non-primary fills SECONDARY_PHONE, and
					// each later one overwrites TERTIARY_PHONE. For example, [P primary, A, B, C]
					// gives PHONE=P, SECONDARY=A, TERTIARY=C.
					for (int i = 0; i < max; i++) {
						ContactStruct.PhoneData phone = tels.get(i);
						if (phone != null) {
							if( phone.isPrimary) {
								openIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone.data);
								openIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, phone.type);
								openIntent.putExtra(ContactsContract.Intents.Insert.PHONE_ISPRIMARY, phone.isPrimary);
							} else { //(not PRI)
								if ( !hasSecondaryPhone ) {
									openIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone.data);
									openIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, phone.type);
									hasSecondaryPhone = true;
								} else {
									openIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phone.data);
									openIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, phone.type);
								}
							} // end. (not PRI)
						} // end. (phone != null)
					} // end for()
				} // end. (tels != null)
				boolean hasSecondaryEmail = false;
				// put email address(es)
				List<ContactStruct.ContactMethod> emails = parsedVCard.contactmethodList;
				if (emails != null) {
					int max = emails.size();
					for (int i = 0; i < max; i++) {
						ContactStruct.ContactMethod email = emails.get(i);
						if (email != null) {
							// Entries of KIND_EMAIL fill the e-mail slots using the same
							// primary/secondary/tertiary rule as phones. KIND_POSTAL fills the
							// single postal slot, and any other kind is dropped.
							if (ContactStruct.KIND_EMAIL == email.kind) {
								if( email.isPrimary ) {
									openIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email.data);
									openIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, email.type);
									openIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_ISPRIMARY, email.isPrimary);
								} else { //(not PRI)
									if ( !hasSecondaryEmail ) {
										openIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, email.data);
										openIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, email.type);
										hasSecondaryEmail = true;
									} else {
										// there is only a single tertiary email address
										openIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, email.data);
										openIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, email.type);
									}
								} // end. (not PRI)
							} else if (ContactStruct.KIND_POSTAL == email.kind) {
								openIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, email.data);
								openIntent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, email.type);
							}
						}
					}
				}
				// put organization data
				List<ContactStruct.OrganizationData> orgs = parsedVCard.organizationList;
				if (orgs != null) {
					// Each entry writes the same two keys, so the last non-null organization is
					// the one the editor receives.
					for (ContactStruct.OrganizationData org : orgs) {
						if (org != null) {
							openIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, org.positionName);
							openIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, org.companyName);
						}
					}
				}
				// put notes
				List<String> notes = parsedVCard.notes;
				if (notes != null) {
					// All notes share one key, so only the last non-null note survives.
					for (String note : notes) {
						if (note != null) {
							openIntent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
						}
					}
				}
				ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
				context.startActivity(openIntent);
			} catch (Exception e) {
				// Failures while building the intent or starting the activity are only logged, and
				// the fallback view intent is not tried because useFileIntent is already false.
				Logger2.errorTagged("Could not parse vCard text", e);
			}
		}

		if (useFileIntent) {
			try {
				intent = new Intent(Intent.ACTION_VIEW);
				// The read grant lets the receiving app open the attachment URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(fileUri, mimeType);
				// Needed because the activity is started from the application context, not from an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} catch (Exception e) {
				intent = null;
			}
			if (intent != null) {
				try {
					ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
					EncoreApplication.appContext.startActivity(intent);
				} catch (Exception e) {
					Logger2.errorTagged("PlayViewBubbleMenuItem", "Error with Bubble on click", e);
				}
			}
		}
	}

	@Override
	public String getLabel() {
		// Uses a substring check, so any MIME type containing "audio" or "video" gets the play
		// label.
		if (attachment.mimeType.contains(audioKeyword) || attachment.mimeType.contains(videoKeyword)) {
			return EncoreApplication.appContext.getResources().getString(R.string.play);
		} else {
			return EncoreApplication.appContext.getResources().getString(R.string.view);
		}
	}

	/**
	 * Parses vCard text into a ContactStruct, or returns null for empty text. A parse failure is
	 * logged and returns whatever was built before the exception, which is null if no node was
	 * reached.
	 */
	public static ContactStruct parseVCard(final String vCardMessage) {
		if (TextUtils.isEmpty(vCardMessage)) {
			return null;
		}
		final VCardParser vCardParser;
		final VDataBuilder vCardHandler;
		ContactStruct vCard = null;
		vCardParser = new VCardParser();
		vCardHandler = new VDataBuilder();
		try {
			vCardParser.parse(vCardMessage, "UTF-8", vCardHandler);
			final List<VNode> pimContacts = vCardHandler.vNodeList;
			// Each node replaces the previous result, so for text holding several cards only the
			// last contact is returned.
			for (VNode contact : pimContacts) {
				vCard = ContactStruct.constructContactFromVNode(contact, 0);
			}
		} catch (final Exception e) {
			Logger2.errorTagged("PlayViewBubbleMenuItem", "couldn't parse the data of this message into calendar event", e);
		}

		return vCard;
	}
	
	/**
	 * Carries the calendar task's input: data is the media id to read, and beginMarker and
	 * minLength are the checks buildSb applies to the text read.
	 */
	public final class VCalendarSource {
		public Context context;
		public String data;
		public String beginMarker;
		public int minLength;

		public VCalendarSource(final Context context, final String attachementAsString) {
			this.context = context;
			this.data = attachementAsString;
			this.beginMarker = "BEGIN:VCALENDAR";
			this.minLength = 29;
		}
	}

	/**
	 * Finds each colon-prefixed run that starts with an =XX escape and runs to the end of its
	 * line, decodes it as UTF-8 quoted-printable, and splices the result back into the string. A
	 * run that fails to decode is logged and left unchanged.
	 */
	public static String decodeQuotedPrintable(final PlayViewBubbleMenuItem playViewBubbleMenuItem, String data) {
        // Pattern for hexadecimal numbers which begin with '=' (any other text
        // is skipped)
        Pattern pattern = Pattern.compile(":(=\\w{2}).+");
        Matcher matcher = pattern.matcher(data);
        int from = 0;
        while (matcher.find(from)) {
            String line = matcher.group();
            // Process the entire text
            final QuotedPrintableCodec codec = new QuotedPrintableCodec();
            String replacement = line;
            try {
                // Every colon in the match is dropped before decoding, and a single colon is put
                // back in front of the decoded value.
                replacement = ":" + codec.decode(line.replace(":", ""), "UTF8");
            } catch (final Exception e) {
                Logger2.errorTagged("PlayViewBubbleMenuItem", e);
            }
            // The match is replaced in a new string, so the matcher is rebuilt and matching
            // resumes after the replaced text.
            from = matcher.start() + replacement.length();
            data = data.substring(0, matcher.start()) + replacement + data.substring(matcher.end());
            matcher = pattern.matcher(data);
            Logger2.verbose(
                "PlayViewBubbleMenuItem",
                "data after replace hexa decimaly title to human readable string  = "
                    + data);
        }
        return data;
	}

	/**
	 * Takes "zone;time[,time...]" and returns one millisecond value per comma-separated time.
	 * Without a ';' the zone is UTC, so "Europe/Paris;A,B" parses A and B in that zone and returns
	 * two values.
	 */
	public static long[] parseTimeMillis(final String time) {
		String timezone = "UTC";
		int start = time.indexOf(";");
		String s = time;
		if (start != -1){
			timezone = time.substring(0, start);
			s = time.substring(start + 1);
		}
		final Time t = new Time(timezone);
		final String[] timeStrings = s.split(",");
		long[] times = new long[timeStrings.length];
		for (int i = 0; i < times.length; i++) {
			t.parse(timeStrings[i]);
			times[i] = t.toMillis(false);
			// android.text.format.Time.parse switches the zone to UTC for a time ending in 'Z', so
			// the zone is reset before the next element.
			t.timezone = timezone;
		}
		return times;
	}

	/**
	 * Reads and decodes the calendar text in doInBackground, then parses it and launches the event
	 * editor in onPostExecute. It must be started with exactly one source, which is kept in a
	 * field for the main-thread step.
	 */
	public final class ShowCalendarEventTask extends AsyncTask<VCalendarSource, Integer, String> {
		public VCalendarSource source;
		@Override
		public String doInBackground(final VCalendarSource... sources) {
			source = sources[0];
			final String data = MessageCursorMapper.readMessageText(source.data);
			return decodeQuotedPrintable(PlayViewBubbleMenuItem.this, data);
		}

		/**
		 * Applies the same prefix, length and marker checks as the vCard path, returning an empty
		 * builder for text that fails any of them.
		 */
		private StringBuilder buildSb(final String data){
			final StringBuilder sb = new StringBuilder(data);
			if((true==data.startsWith("Read Error: "))||(sb.length() < source.minLength)||(!data.startsWith(source.beginMarker))){ 
				sb.setLength(0); 
			}
			return sb;
		}

		@Override
		public void onPostExecute(final String data) {
			try {
				final StringBuilder sb = buildSb(data);
				final List<ICalendar.Component> vcalendar = ICalendar.parseCalendar(sb.toString()).getComponents();
				// Only the first component is used, and an empty list ends the task with a log.
				final ICalendar.Component event = vcalendar.isEmpty() ? null : vcalendar.get(0);
				if (event == null) {
					Logger2.errorTagged("PlayViewBubbleMenuItem", "No valid VCalendar data found");
					return;
				}
				String start = null;
				String end = null;
				String summary = null;
				String description = null;
				String location = null;
				// For each property name only the first value is taken, and names other than these
				// five are ignored.
				for (final String name : event.getPropertyNames()) {
					final List<ICalendar.Property> properties = event.getProperties(name);
					if ("DTSTART".equals(name)) {
						start = properties.get(0).getValue();
					} else if ("DTEND".equals(name)) {
						end = properties.get(0).getValue();
					} else if ("DESCRIPTION".equals(name)) {
						description = properties.get(0).getValue();
					} else if ("SUMMARY".equals(name)) {
						summary = properties.get(0).getValue();
					} else if ("LOCATION".equals(name)) {
						location = properties.get(0).getValue();
					}
				}
				// A start time is required, while summary, description, location and end may stay
				// null.
				if (start == null) {
					Logger2.errorTagged("PlayViewBubbleMenuItem", "No valid VCalendar start time found");
					return;
				}
				// When an end is present, start and end are joined as "start,end" so that index 0
				// is the begin time and index 1 is the end time.
				long[] parseTimeMillis = parseTimeMillis(end == null ? start : new StringBuilder(start).append(",").append(end).toString());
				final Intent intent = new Intent(Intent.ACTION_EDIT);
				// This MIME type with ACTION_EDIT targets the calendar app's event editor, which
				// reads the title, description, location and time extras below.
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("title", summary);
				intent.putExtra("description", description);
				intent.putExtra("eventLocation", location);
				intent.putExtra("beginTime", parseTimeMillis[0]);
				// The array has a second entry only when an end time was joined in, so index 1 is
				// read only in that case.
				if (end != null) {
					intent.putExtra("endTime", parseTimeMillis[1]);
				}
				ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
				source.context.startActivity(intent);
			} catch (ICalendar.FormatException e) {
				Logger2.errorTagged("couldn't parse the data of this message into calendar event", e);
			}
			super.onPostExecute(data);
		}
	}
}
