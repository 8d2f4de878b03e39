/*
 * Stand-in for the Sinch calling and messaging service's incoming call listener (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.calling;

public interface CallClientListener {
    void onIncomingCall(CallClient callClient, Call incomingCall);
}
