/*
 * Stand-in for the Sinch calling and messaging service's call (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.calling;

public interface Call {
    String getCallId();

    String getRemoteUserId();

    CallDetails getDetails();

    void addCallListener(CallListener listener);

    void answer();

    void hangup();

    void pauseVideo();

    void resumeVideo();
}
