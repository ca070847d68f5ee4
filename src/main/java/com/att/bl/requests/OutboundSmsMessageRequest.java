/*
 * Inner SMS send body. Addresses build up in a list, the sender address is a plain field, and
 * setMessage wraps the text in an SmsMessage2 under outboundSMSTextMessage. senderName has no
 * setter and stays null; toString prints all fields.
 */
package com.att.bl.requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class OutboundSmsMessageRequest {
    /**
     * Duplicates are kept, and nothing removes an address once added.
     */
    public final void addAddress(String address) {
        addresses.add(address);
    }

    public final void setMessage(String message) {
        this.message = new SmsMessage2(message);
    }

    public final void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    @SerializedName("address")
    private final List<String> addresses = new ArrayList<>();
    @SerializedName("senderAddress")
    private String senderAddress;
    @SerializedName("senderName")
    private String senderName;
    @SerializedName("outboundSMSTextMessage")
    private SmsMessage2 message;

    public static final class SmsMessage2 {
        public SmsMessage2(String message) {
            this.message = message;
        }

        @SerializedName("message")
        private final String message;
    }

    @Override
    public final String toString() {
        // Example: after addAddress with a and then b and no other setters, the output starts
        // OutboundSMSMessageRequest{address=[a, b], senderAddress='null'.
        StringBuilder sb = new StringBuilder("OutboundSMSMessageRequest{");
        sb.append("address=").append(addresses);
        sb.append(", senderAddress='").append(senderAddress).append('\'');
        sb.append(", senderName='").append(senderName).append('\'');
        sb.append(", outboundSMSTextMessage=").append(message);
        sb.append('}');
        return sb.toString();
    }
}
