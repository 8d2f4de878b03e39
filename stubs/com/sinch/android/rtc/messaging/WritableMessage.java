/*
 * Stand-in for the Sinch calling and messaging service's outgoing message (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.messaging;

public class WritableMessage {
    private final String recipientId;
    private final String textBody;

    public WritableMessage(String recipientId, String textBody) {
        this.recipientId = recipientId;
        this.textBody = textBody;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getTextBody() {
        return textBody;
    }
}
