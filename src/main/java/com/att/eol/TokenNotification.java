/*
 * Turns the two raw strings messageType and messageInterval into typed answers, while the title,
 * message, FAQ and button fields are plain get/set values. TokenType and MessageInterval pair each
 * constant with its text. Type text is matched without regard to case, and an interval made only
 * of digits means FixedPeriod with that many hours. isEol, isAfterEol, the interval getters and
 * isMandatoryParametersMissing recompute from the raw strings on each call, so a setter takes
 * effect at once.
 */
package com.att.eol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The end-of-life notice that arrives with the message-store token ("Notification"/"message") and
 * is kept as JSON in the "tokenNotification" setting. messageType names the TokenType; messageInterval
 * is a MessageInterval value, or a number of hours for a fixed period between showings.
 */
public class TokenNotification {

    public enum TokenType {
        EOL("EOL"),
        AfterEOL("AfterEOL");

        private final String value;

        TokenType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Lists the texts in declaration order: EOL, then AfterEOL.
         */
        public static List<String> getStringList() {
            List<String> list = new ArrayList<>();
            for (TokenType type : values()) {
                list.add(type.value);
            }
            return list;
        }

        /**
         * Compares case-insensitively, so "eol" gives EOL; null or unknown text matches nothing
         * and gives null.
         */
        static TokenType fromValue(String value) {
            for (TokenType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * FixedPeriod is never picked by its own name: getMessageIntervalType reaches it only from a
     * digit string.
     */
    public enum MessageInterval {
        OneTimeOnly("OneTimeOnly"),
        FixedPeriod("FixedPeriod"),
        EverytimeAppStarts("EverytimeAppStarts"),
        EverytimeAppInForeground("EverytimeAppInForeground");

        private final String value;

        MessageInterval(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static List<String> getStringList() {
            List<String> list = new ArrayList<>();
            for (MessageInterval interval : values()) {
                list.add(interval.value);
            }
            return list;
        }
    }

    private String messageType;
    /**
     * Raw interval text: either a MessageInterval name or a digit string of hours.
     */
    private String messageInterval;
    private String title;
    private String message;
    private String faqUrlName;
    private String faqUrl;
    private String button1Name;
    private String button1Url;
    private String button2Name;
    private String button2Url;

    public TokenType getTokenType() {
        return TokenType.fromValue(messageType);
    }

    /**
     * True for both EOL and AfterEOL, since any recognised type counts.
     */
    public boolean isEol() {
        return getTokenType() != null;
    }

    public boolean isAfterEol() {
        return getTokenType() == TokenType.AfterEOL;
    }

    /**
     * A number of hours gives FixedPeriod; otherwise the interval named by the value, or null.
     */
    public MessageInterval getMessageIntervalType() {
        if (TextUtils.isEmpty(messageInterval)) {
            return null;
        }
        // Digits only, with no sign or spaces: "24" gives FixedPeriod, while "-24" or " 24" falls
        // through, matches no name and gives null.
        if (TextUtils.isDigitsOnly(messageInterval)) {
            return MessageInterval.FixedPeriod;
        }
        for (MessageInterval interval : MessageInterval.values()) {
            // FixedPeriod is skipped, so the text "FixedPeriod" itself yields null rather than a
            // period with no hours.
            if (interval != MessageInterval.FixedPeriod && interval.value.equalsIgnoreCase(messageInterval)) {
                return interval;
            }
        }
        return null;
    }

    /**
     * Hours between showings in FixedPeriod mode; 0 in the other modes.
     */
    public long getMessageIntervalTime() {
        // Example: "48" gives 48 hours, while "OneTimeOnly" gives 0.
        if (getMessageIntervalType() != MessageInterval.FixedPeriod) {
            return 0;
        }
        try {
            // A digit string too long for a long, such as twenty nines, throws here and is
            // reported as 0.
            return Long.parseLong(messageInterval);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Type, interval, title and message must all be present; the FAQ and button fields are
     * optional and are not checked.
     */
    public boolean isMandatoryParametersMissing() {
        return getTokenType() == null || getMessageIntervalType() == null
                || TextUtils.isEmpty(title) || TextUtils.isEmpty(message);
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageInterval(String messageInterval) {
        this.messageInterval = messageInterval;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFaqUrlName() {
        return faqUrlName;
    }

    public void setFaqUrlName(String faqUrlName) {
        this.faqUrlName = faqUrlName;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    public String getButton1Name() {
        return button1Name;
    }

    public void setButton1Name(String button1Name) {
        this.button1Name = button1Name;
    }

    public String getButton1Url() {
        return button1Url;
    }

    public void setButton1Url(String button1Url) {
        this.button1Url = button1Url;
    }

    public String getButton2Name() {
        return button2Name;
    }

    public void setButton2Name(String button2Name) {
        this.button2Name = button2Name;
    }

    public String getButton2Url() {
        return button2Url;
    }

    public void setButton2Url(String button2Url) {
        this.button2Url = button2Url;
    }
}
