/*
 * Stand-in for the Sinch calling and messaging service's call end cause (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NONE, HUNG_UP, CANCELED, DENIED, TIMEOUT, NO_ANSWER, FAILURE
}
