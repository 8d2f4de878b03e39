/*
 * Stand-in for the Sinch calling and messaging service's video call listener (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc.video;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

public interface VideoCallListener extends CallListener {
    void onVideoTrackAdded(Call call);
}
