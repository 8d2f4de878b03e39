/*
 * Stand-in for the Sinch calling and messaging service's message (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.messaging;

public interface Message {
    String getTextBody();

    String getSenderId();
}
