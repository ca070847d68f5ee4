/*
 * Outer SMS send body nesting one OutboundSmsMessageRequest under outboundSMSMessageRequest.
 * addAddress, setMessage and setSenderAddress forward to it, and toString embeds its text. The
 * inner object is created along with this one and never replaced.
 */
package com.att.bl.requests;

import com.google.gson.annotations.SerializedName;

public final class SendSmsMessageRequest {
    public final void addAddress(String address) {
        outboundSmsMessageRequest.addAddress(address);
    }

    public final void setMessage(String message) {
        outboundSmsMessageRequest.setMessage(message);
    }

    public final void setSenderAddress(String senderAddress) {
        outboundSmsMessageRequest.setSenderAddress(senderAddress);
    }

    @SerializedName("outboundSMSMessageRequest")
    private final OutboundSmsMessageRequest outboundSmsMessageRequest = new OutboundSmsMessageRequest();

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SendSMSMessageRequest{");
        sb.append("outboundSMSMessageRequest=").append(outboundSmsMessageRequest);
        sb.append('}');
        return sb.toString();
    }
}
