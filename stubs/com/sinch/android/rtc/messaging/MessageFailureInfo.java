/*
 * Stand-in for the Sinch calling and messaging service's failure report; the in-process switchboard loses no message (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.messaging;

public interface MessageFailureInfo {
}
