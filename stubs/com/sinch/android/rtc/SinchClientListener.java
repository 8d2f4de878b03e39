/*
 * Stand-in for the Sinch calling and messaging service's client listener (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc;

public interface SinchClientListener {
    void onClientStarted(SinchClient client);

    void onClientStopped(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);

    void onRegistrationCredentialsRequired(SinchClient client, ClientRegistration clientRegistration);

    void onLogMessage(int level, String area, String message);
}
