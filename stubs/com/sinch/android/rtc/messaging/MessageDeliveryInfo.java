/*
 * Stand-in for the Sinch calling and messaging service's delivery report; the in-process switchboard sends none (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.messaging;

public interface MessageDeliveryInfo {
}
