/*
 * Tracks reports of unwanted messages through three persisted settings entries: a comma-separated
 * list of message ids, a semicolon-separated queue of numbers, and a counter. addSpamNumber
 * increments the counter and appends a number to the tail of the queue. getNextSpamNumber removes
 * and returns the head of the queue, and decreaseSpamCounter lowers the counter, stopping at zero.
 * Each addSpamMessageId call trims the id list afterwards. Two predicates recognise replies by
 * finding fixed text in a message body.
 */
package com.att.ui.utils;

import android.text.TextUtils;

import com.att.logger.Log;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

/**
 * SpamUtils is helper class for spam messages
 */
public class SpamUtils {
    private static final String TAG = "SpamUtils";
    public static final String SPAM_SERVICE_NUMBER = "7726";
    /**
     * Matched with a case-sensitive contains, so a reply that has extra text around this sentence
     * still counts as a thanks message.
     */
    public static final String SPAM_SERVICE_THANK_YOU_MESSAGE_CONTENT = "Thanks for providing us with the content of an unwanted message";
    public static final String SPAM_SERVICE_APPRICATE_MESSAGE = "we appreciate your assistance";
    private static final String SPAM_MESSAGES_IDS = "spamMessagesIds";
    private static final String SPAM_NUMBERS = "spamNumbers";
    private static final String SPAM_COUNTER = "spamCounter";

    /**
     * Appends without checking for duplicates, so adding the same id twice stores it twice; for
     * example "5,9" plus 12 becomes "5,9,12".
     */
    public static void addSpamMessageId(long id){
        String allNumbers = ATTMessagesSettings.getInstance().getStringFromSettings(SPAM_MESSAGES_IDS, null);
        if (TextUtils.isEmpty(allNumbers)){
            ATTMessagesSettings.getInstance().saveInSettings(SPAM_MESSAGES_IDS, Long.toString(id), true);
        }else{
            ATTMessagesSettings.getInstance().saveInSettings(SPAM_MESSAGES_IDS, allNumbers + "," + Long.toString(id), true);
        }

        //remove old ID's
        removeSpamMessageId();
    }
    /**
     * Returns "0" rather than an empty string when nothing is stored, so callers always get a
     * non-empty comma list.
     */
    public static String getAllSpamMessagesIDs(){
        String allNumbers = ATTMessagesSettings.getInstance().getStringFromSettings(SPAM_MESSAGES_IDS, null);
        if (TextUtils.isEmpty(allNumbers)){
            Log.v(TAG, "No spam messages ids");
            allNumbers = "0";
        }else{
            // Only doubled commas are collapsed, and each edge loses just one comma; for example
            // ",5,,9," becomes ",5,9," and then "5,9".
            allNumbers = allNumbers.replace(",,", ",");
            if (allNumbers.startsWith(",")){
                allNumbers = allNumbers.substring(1, allNumbers.length());
            }
            if (allNumbers.endsWith(",")){
                allNumbers = allNumbers.substring(0, allNumbers.length() - 1);
            }
        }

        return allNumbers;
    }

    public static boolean isSpamMessageIdExists(long id){
        String allNumbers = ATTMessagesSettings.getInstance().getStringFromSettings(SPAM_MESSAGES_IDS, null);
        // Wrapping both sides in commas makes the match whole-entry: id 5 against "15,25" searches
        // ",15,25," for ",5," and finds nothing.
        return TextUtils.isEmpty(allNumbers) ? false : ("," + allNumbers + ",").contains("," + Long.toString(id) + ",");
    }

    private static void removeSpamMessageId(){
        String allNumbers = ATTMessagesSettings.getInstance().getStringFromSettings(SPAM_MESSAGES_IDS, null);
        if (!TextUtils.isEmpty(allNumbers)){
            // Removes at most the single oldest entry per call. Each add appends one entry, so a
            // list that held 50 or fewer entries is held at 50: adding a 51st entry drops the
            // first.
            if (allNumbers.split(",").length > 50){
                allNumbers = allNumbers.substring(allNumbers.indexOf(",") + 1);//remove first one
                ATTMessagesSettings.getInstance().saveInSettings(SPAM_MESSAGES_IDS, allNumbers, true);
            }
        }
    }

    public static void addSpamNumber(String number){
        // The counter rises on every call, even when the same number is already queued.
        increaseSpamCounter();
        String numbers = ATTMessagesSettings.getInstance().getStringFromSettings(SPAM_NUMBERS, null);
        if (TextUtils.isEmpty(numbers)){
            ATTMessagesSettings.getInstance().saveInSettings(SPAM_NUMBERS, number, true);
        }else{
            ATTMessagesSettings.getInstance().saveInSettings(SPAM_NUMBERS, numbers + ";" + number, true);
        }
    }

    /**
     *
     * @return number or null if empty
     */
    public static String getNextSpamNumber(){
        String numbers = ATTMessagesSettings.getInstance().getStringFromSettings(SPAM_NUMBERS, null);
        String result = null;
        if (!TextUtils.isEmpty(numbers)){
            Log.v(TAG, "spam - invoke next spam number " + numbers);
            // For example, "a;b;c" returns "a" and saves "b;c". A single entry "a" saves "", so
            // the next call finds the setting empty and returns null.
            String[] arr = numbers.split(";");
            StringBuilder saveBack = new StringBuilder();
            for(int i = 1; i < arr.length; i++){
                saveBack.append(arr[i]);
                if (i != arr.length - 1){
                    saveBack.append(";");
                }
            }
            Log.v(TAG, "spam - numbers waiting for response from spam service " + saveBack.toString());
            ATTMessagesSettings.getInstance().saveInSettings(SPAM_NUMBERS, saveBack.toString(), true);
            result = arr[0];
        }
        return result;
    }

    /**
     * decrease spam counter by one
     */
    public static void decreaseSpamCounter(){
        // The counter is only written when it is positive, so this never stores a negative value.
        long counter = ATTMessagesSettings.getInstance().getLongFromSettings(SPAM_COUNTER);
        if (counter > 0){
            counter--;
            Log.v(TAG, "spam - decrease counter = " + counter);
            ATTMessagesSettings.getInstance().saveInSettings(SPAM_COUNTER, counter, true);
        }
    }

    private static void increaseSpamCounter(){
        // A missing counter reads as 0, so the first report stores 1.
        long counter = ATTMessagesSettings.getInstance().getLongFromSettings(SPAM_COUNTER, 0);
        counter++;
        Log.v(TAG, "spam - counter increased to = " + counter);
        ATTMessagesSettings.getInstance().saveInSettings(SPAM_COUNTER, counter, false);
    }

    /**
     * @return current spam counter
     */
    public static long getSpamCounter(){
        long counter = ATTMessagesSettings.getInstance().getLongFromSettings(SPAM_COUNTER, 0);
        Log.v(TAG, "spam - counter = " + counter);
        return counter;
    }


    /**
     * @param message message
     * @return true if message is spam service thanks message
     */
    public static boolean isSpamThanksMessage(UMessage message){
        // Returns false for a null message or empty text instead of throwing an exception.
        return (message != null && !TextUtils.isEmpty(message.getText()) &&
                message.getText().contains(SPAM_SERVICE_THANK_YOU_MESSAGE_CONTENT));
    }

    /**
     * @param message a message
     * @return true if message is spam service appriciate message
     */
    public static boolean isSpamAppriciateMessage(UMessage message){
        return (message != null && !TextUtils.isEmpty(message.getText()) &&
                message.getText().contains(SPAM_SERVICE_APPRICATE_MESSAGE));
    }
}
