/*
 * Stand-in for the Sinch calling and messaging service's audio device control (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc;

public interface AudioController {
    void mute();

    void unmute();

    void enableSpeaker();

    void disableSpeaker();
}
