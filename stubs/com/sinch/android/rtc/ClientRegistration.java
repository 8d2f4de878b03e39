/*
 * Stand-in for the Sinch calling and messaging service's registration callback; the in-process switchboard never asks for it (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc;

public interface ClientRegistration {
}
