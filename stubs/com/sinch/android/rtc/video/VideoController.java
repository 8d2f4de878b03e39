/*
 * Stand-in for the Sinch calling and messaging service's video device control (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.video;

import android.view.View;

public interface VideoController {
    View getLocalView();

    View getRemoteView();
}
