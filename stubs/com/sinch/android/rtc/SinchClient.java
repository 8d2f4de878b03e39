/*
 * Stand-in for the Sinch calling and messaging service's client (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.video.VideoController;

/**
 * Declares method signatures only, so every behaviour comes from whatever class implements this
 * interface.
 */
public interface SinchClient {
    void setSupportCalling(boolean supportCalling);

    void setSupportMessaging(boolean supportMessaging);

    void startListeningOnActiveConnection();

    void setSupportActiveConnectionInBackground(boolean supportActiveConnectionInBackground);

    void addSinchClientListener(SinchClientListener listener);

    void start();

    void terminate();

    boolean isStarted();

    CallClient getCallClient();

    MessageClient getMessageClient();

    AudioController getAudioController();

    VideoController getVideoController();
}
