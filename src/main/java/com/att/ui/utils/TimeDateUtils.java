/*
 * Turns millisecond timestamps and Date values into display strings with Android's DateFormat in
 * the device's default time zone, and parses or writes a plain ISO 8601 form.
 * getFriendlyDate(long, boolean) picks a label by comparing the date against four midnight
 * thresholds that resetThresholds rebuilds from the current clock on every call. The
 * three-argument getFriendlyDate puts a static per-conversation cache in front of it, which
 * resetCache and cleanupDateTimeLookupCahce empty. That cache is one static HashMap shared by
 * every caller.
 */
package com.att.ui.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.att.logger.Log;
import com.att.uinbox.db.UMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TimeDateUtils {


    /**
     * The pattern has no time zone or milliseconds, so getParsedDate and dateToString work in the
     * default time zone and drop sub-second parts.
     */
    private static final String ISO_8601_DATE = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Cache entry holding the friendly string computed for one conversation, tagged with the
     * message it was computed for so that a different message id invalidates it.
     */
    private static class MessageFriendlyDate {
        long messageId;
        String date;

        public MessageFriendlyDate(long messageId, String date) {
            super();
            this.messageId = messageId;
            this.date = date;
        }
    }

    //Storage for recipients and their date/time that was already calculated
    private static HashMap<Long, MessageFriendlyDate> recipientsDateTimeLookup = new HashMap<Long, TimeDateUtils.MessageFriendlyDate>();

    public static String getMessageTimestamp(UMessage msg, UMessage msgPrev) {
        String ret = "";

        Date thisMsg = msg.getModified();
        String tmp = (String) DateFormat.format("EEEE, MMMM d, yyyy h:mm", thisMsg.getTime());
        ret = tmp + ((String) DateFormat.format(" aa", thisMsg.getTime())).toUpperCase();

        return ret;
    }

    /**
     * Formats a date or a time according to the local conventions.
     * The result is the time, "Yesterday", the day of week, a friendly date (MMM dd) or MM/dd/yyyy
     *
     * @param date
     * @param appendTime : true - the time is appended to the date (Nov 29, 9:58 AM)
     * @return
     */
    public static String getFriendlyDate(long date, boolean appendTime) {

        boolean appendHrs = appendTime;

        String timeStamp;
        String time = null;
        GregorianCalendar gregCal = new GregorianCalendar();

        GregorianCalendar thresholdToday = new GregorianCalendar();
        GregorianCalendar thresholdYesterday = new GregorianCalendar();
        GregorianCalendar thresholdLastWeek = new GregorianCalendar();
        GregorianCalendar thresholdYear = new GregorianCalendar();


        // Thresholds must be built before gregCal is set to the date, because resetThresholds
        // first sets gregCal to the current time and reads today's fields from it.
        resetThresholds(gregCal, thresholdToday, thresholdYesterday, thresholdLastWeek, thresholdYear);

        gregCal.setTimeInMillis(date);
        if (appendHrs == true) {
            time = (String) DateFormat.format("h:mm a", date);
            time = time.toUpperCase();
        }

        // Branches run from the newest threshold to the oldest and the first match wins; dates
        // later than now also land here and show only the time.
        if (gregCal.after(thresholdToday) == true) {
            timeStamp = (String) DateFormat.format("h:mm a", date);
            timeStamp = timeStamp.toUpperCase();
            // The time is already the whole label, so it is not appended a second time.
            appendHrs = false;
        } else if (gregCal.after(thresholdYesterday) == true) {
            timeStamp = "Yesterday";

        } else if (gregCal.after(thresholdLastWeek) == true) {
            // Within the seven days before today's midnight the weekday name is shown, followed by
            // ", h:mm AM" when appendTime is true.
            timeStamp = (String) DateFormat.format("EEEE", gregCal);
        } else if (gregCal.after(thresholdYear) == true) {
            // Earlier in the current year: abbreviated month and zero-padded day.
            timeStamp = (String) DateFormat.format("MMM dd", gregCal);
        } else {
            // Before this year: numeric date, with the time joined by a space instead of the comma
            // used by the branches above.
            timeStamp = (String) DateFormat.format("MM/dd/yyyy", gregCal);
            if (time != null)
                timeStamp += " " + time;
            appendHrs = false;
        }

        if (appendHrs == true && time != null)
            timeStamp += ", " + time;
        return timeStamp;
    }

    /**
     * Same 12-hour format as getCallLogTime but from raw milliseconds; the separately formatted
     * AM/PM marker is upper-cased and appended after a space.
     */
    public static String getMessageTime(long date) {
        String ret = "";
        ret = (String) DateFormat.format("h:mm", date);
        String tmp = (String) DateFormat.format(" aa", date);
        ret += tmp.toUpperCase();
        return ret;
    }

    /**
     * First check cache to see if we already calculated time. If not calculate using getFriendlyDate and store lookup
     */
    public static String getFriendlyDate(long date, long convId, long messageId) {
        // A hit needs the stored entry for convId to carry the same messageId; cached labels are
        // not refreshed as the clock moves, so an "h:mm AM" label stays after midnight until the
        // entry is removed or a new message id is looked up.
        String dateTime = lookupRecipientsDateTime(convId, messageId);

        if (dateTime == null) {
            // Cached labels never carry an appended time.
            dateTime = getFriendlyDate(date, false);
            storeRecipientsDateTime(convId, dateTime, messageId);
        }
        return dateTime;
    }

    public static void resetCache() {
        recipientsDateTimeLookup.clear();
    }


    private static String lookupRecipientsDateTime(long convId, long messageId) {
        String date = null;
        // One entry per conversation: a lookup with a different messageId drops the old entry and
        // returns null, so the caller recomputes and stores the new one.
        MessageFriendlyDate mfd = recipientsDateTimeLookup.get(convId);

        if (mfd != null && mfd.messageId == messageId) {
            date = mfd.date;
        } else {
            if (mfd != null) {
                //Remove from the list previously calculated date (the message is different)
                recipientsDateTimeLookup.remove(convId);
            }
        }

        return date;
    }

    private static void storeRecipientsDateTime(long convId, String dateTime, long messageId) {
        recipientsDateTimeLookup.put(convId, new MessageFriendlyDate(messageId, dateTime));
    }

    /**
     * Drops cached labels for the given conversations; a null list throws NullPointerException
     * from the for-each loop.
     */
    public static void cleanupDateTimeLookupCahce(ArrayList<Long> updatedConvIds) {
        for (Long convId : updatedConvIds) {
            recipientsDateTimeLookup.remove(convId);
        }
    }

    /**
     * Parses an ISO 8601 date string into milliseconds
     *
     * @return
     */
    public static long getParsedDate(String formatedDate) {
        Date dateParsed = null;
        long currentTime;

        SimpleDateFormat formatter = new SimpleDateFormat(ISO_8601_DATE);

        try {
            // parse(String) starts at the beginning and ignores trailing text after the seconds,
            // such as a fraction or zone suffix.
            dateParsed = formatter.parse(formatedDate);
            currentTime = dateParsed.getTime();
        } catch (ParseException e) {
            Log.e("Metaswitch", e.getMessage());
            // An unparseable string yields 0, the epoch, after the parse message is logged.
            currentTime = new Date(0).getTime();
        }

        return currentTime;
    }

    public static String dateToString(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat(ISO_8601_DATE);
        return formatter.format(new Date(date));
    }

    public static String getCallLogGroupTime(String timestamps) {
        // Input is a comma-separated list of millisecond values; each piece must parse as a long,
        // so an empty string, which split turns into one empty piece, throws
        // NumberFormatException.
        String[] times = timestamps.split(",");
        String ret;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < times.length; i++) {
            long timeMillis = Long.parseLong(times[i]);
            sb.append((String) DateFormat.format("h:mm", timeMillis));
            sb.append(((String) DateFormat.format(" aa", timeMillis)).toUpperCase());
            sb.append("\n");
        }

        ret = sb.toString();
        // Each time gets its own line and the final newline is cut, so "1000,2000" gives two lines
        // joined by one newline.
        if (!TextUtils.isEmpty(ret)) {
            ret = ret.substring(0, ret.length() - 1);
        }

        return ret;
    }

    public static String getCallLogTime(Date date) {
        String ret = "";

        long time = date.getTime();
        String tmp = (String) DateFormat.format("h:mm", time);
        ret = tmp + ((String) DateFormat.format(" aa", time)).toUpperCase();

        return ret;
    }

    /**
     * Check if two dates occur on the same day (ignore the time)
     *
     * @param dateA
     * @param dateB
     */
    public static boolean isSameDay(long dateA, long dateB) {
        GregorianCalendar gregCalA = new GregorianCalendar();
        GregorianCalendar gregCalB = new GregorianCalendar();
        gregCalA.setTimeInMillis(dateA);
        gregCalB.setTimeInMillis(dateB);

        // Compares day-of-year and year in the default time zone, so instants hours apart on the
        // same calendar day match, while the same day-of-year in different years does not.
        int dayOfYearA = gregCalA.get(GregorianCalendar.DAY_OF_YEAR);
        int dayOfYearB = gregCalB.get(GregorianCalendar.DAY_OF_YEAR);

        if (dayOfYearA == dayOfYearB && gregCalA.get(GregorianCalendar.YEAR) == gregCalB.get(GregorianCalendar.YEAR)) {
            return true;
        } else {
            return false;
        }

    }

    public static int getNowAsDayOfYear() {
        GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.setTimeInMillis(System.currentTimeMillis());
        // Ranges from 1 to 366 and ignores the year.
        return gregCal.get(GregorianCalendar.DAY_OF_YEAR);
    }

    private static void resetThresholds(GregorianCalendar gregCal,
                                        GregorianCalendar thresholdToday,
                                        GregorianCalendar thresholdYesterday,
                                        GregorianCalendar thresholdLastWeek,
                                        GregorianCalendar thresholdYear) {
        // gregCal serves only as a snapshot of now here; getFriendlyDate overwrites it afterwards.
        gregCal.setTimeInMillis(System.currentTimeMillis());

        thresholdToday.set(gregCal.get(Calendar.YEAR), gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        thresholdYesterday.set(gregCal.get(Calendar.YEAR), gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // add() rolls over month and year, so on the first day of a month yesterday's threshold
        // becomes the last day of the previous month, and the seven-day step crosses months the
        // same way.
        thresholdYesterday.add(Calendar.DAY_OF_MONTH, -1);
        thresholdLastWeek.set(gregCal.get(Calendar.YEAR), gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        thresholdLastWeek.add(Calendar.DAY_OF_MONTH, -7);
        // Calendar months start at 0, so this is midnight on the first day of the current year.
        thresholdYear.set(gregCal.get(Calendar.YEAR), 0, 1, 0, 0, 0);
    }


}
