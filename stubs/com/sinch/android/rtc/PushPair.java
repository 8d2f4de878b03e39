/*
 * Stand-in for the Sinch calling and messaging service's push data; the in-process switchboard sends no push (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc;

public interface PushPair {
}
