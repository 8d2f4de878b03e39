/*
 * Stand-in for the Sinch calling and messaging service's call details (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.calling;

public interface CallDetails {
    boolean isVideoOffered();

    CallEndCause getEndCause();
}
