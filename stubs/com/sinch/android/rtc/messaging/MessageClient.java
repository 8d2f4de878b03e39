/*
 * Stand-in for the Sinch calling and messaging service's message client (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.messaging;

public interface MessageClient {
    void addMessageClientListener(MessageClientListener listener);

    void send(WritableMessage message);
}
