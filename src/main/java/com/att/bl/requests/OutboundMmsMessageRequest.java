/*
 * Inner MMS send body. Recipient addresses build up in a list, while the sender address, client
 * correlator and subject-only message are plain fields mapped to the keys in their annotations.
 * senderName has no setter, so it stays null, and toString prints every field.
 */
package com.att.bl.requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class OutboundMmsMessageRequest {
    /**
     * Duplicates are kept; the final list is never exposed, so addresses are only ever added.
     */
    public final void addAddress(String address) {
        addresses.add(address);
    }

    public final void setClientCorrelator(String clientCorrelator) {
        this.clientCorrelator = clientCorrelator;
    }

    public final void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    /**
     * Each call builds a new MmsMessage holding only the subject, replacing any earlier one.
     */
    public final void setMessage(String subject) {
        message = new MmsMessage(subject);
    }

    @SerializedName("address")
    private final List<String> addresses = new ArrayList<>();
    @SerializedName("senderAddress")
    private String senderAddress;
    @SerializedName("senderName")
    private String senderName;
    @SerializedName("clientCorrelator")
    private String clientCorrelator;
    @SerializedName("outboundMMSMessage")
    private MmsMessage message;

    public static final class MmsMessage {
        public MmsMessage(String subject) {
            this.subject = subject;
        }

        @SerializedName("subject")
        private final String subject;
    }

    @Override
    public final String toString() {
        // Null fields print as null, and the message prints through MmsMessage's inherited
        // toString, since that class defines none.
        StringBuilder sb = new StringBuilder("OutboundMMSMessageRequest{");
        sb.append("address=").append(addresses);
        sb.append(", senderAddress='").append(senderAddress).append('\'');
        sb.append(", senderName='").append(senderName).append('\'');
        sb.append(", clientCorrelator='").append(clientCorrelator).append('\'');
        sb.append(", outboundMMSMessage=").append(message);
        sb.append('}');
        return sb.toString();
    }
}
