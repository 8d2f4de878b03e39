/*
 * Stand-in for the Sinch calling and messaging service's client error; the in-process switchboard never fails a client (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc;

public interface SinchError {
}
