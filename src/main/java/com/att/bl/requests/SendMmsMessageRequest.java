/*
 * Outer MMS send body that nests one OutboundMmsMessageRequest under outboundMMSMessageRequest.
 * Each setter forwards its argument unchanged to that inner object, and toString wraps the inner
 * object's own text.
 */
package com.att.bl.requests;

import com.google.gson.annotations.SerializedName;

public final class SendMmsMessageRequest {
    public final void addAddress(String address) {
        outboundMmsMessageRequest.addAddress(address);
    }

    public final void setClientCorrelator(String clientCorrelator) {
        outboundMmsMessageRequest.setClientCorrelator(clientCorrelator);
    }

    public final void setSenderAddress(String senderAddress) {
        outboundMmsMessageRequest.setSenderAddress(senderAddress);
    }

    /**
     * The text becomes the inner message's subject, since OutboundMmsMessageRequest.setMessage
     * stores its argument as the subject.
     */
    public final void setMessage(String message) {
        outboundMmsMessageRequest.setMessage(message);
    }

    @SerializedName("outboundMMSMessageRequest")
    private final OutboundMmsMessageRequest outboundMmsMessageRequest = new OutboundMmsMessageRequest();

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SendMMSMessageRequest{");
        sb.append("outboundMMSMessageRequest=").append(outboundMmsMessageRequest);
        sb.append('}');
        return sb.toString();
    }
}
