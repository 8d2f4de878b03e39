/*
 * Stand-in for the Sinch calling and messaging service's call client (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.calling;

public interface CallClient {
    void setRespectNativeCalls(boolean respectNativeCalls);

    void addCallClientListener(CallClientListener listener);

    Call callUser(String userId);

    Call callUserVideo(String userId);

    Call getCall(String callId);
}
