/*
 * Robolectric tests drive the app's voice and video call screens for Ann against a second calling
 * client held for Bea. Each test starts from a reset host with both users and a running calling
 * service. The listener on Bea's client collects every call that reaches her, so a test can answer
 * it or read its end cause. Screens are reached by following the intents the app starts, and call
 * logs are checked under database paths keyed by Ann's id, then Bea's. idle() runs pending work,
 * while idleFor(1000) lets time pass so a call answered on Bea's side can reach the connected
 * state.
 */
package com.chat.app.Activities;

import static com.chat.app.AppHost.idle;
import static com.chat.app.AppHost.idleFor;
import static com.chat.app.AppHost.laidOut;
import static com.chat.app.AppHost.nextStarted;
import static com.chat.app.AppHost.onlyEntry;
import static com.chat.app.AppHost.read;
import static com.chat.app.AppHost.start;
import static com.chat.app.AppHost.startWith;
import static com.chat.app.AppHost.text;
import static com.chat.app.AppHost.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chat.app.AppHost;
import com.chat.app.R;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallEndCause;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * User ids returned by AppHost.user; paths such as "VoiceCall/<ann>/<bea>/lastCall" put Ann's
     * id first and Bea's second.
     */
    String bea, ann;
    SinchClient beaClient;
    /**
     * Filled only by the listener below, in arrival order; JUnit 4 makes a new test instance per
     * test, so each test starts with an empty list and beaIncoming.get(0) is that test's first
     * call.
     */
    final List<Call> beaIncoming = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Runs before the users are made, so the ids and calling service below belong to a fresh
        // host.
        AppHost.reset();
        bea = AppHost.user("Bea", "bea@example.com");
        ann = AppHost.user("Ann", "ann@example.com");
        AppHost.startCallingService();
        beaClient = AppHost.remoteClient(bea);
        // The listener only records calls and never answers them, so each test chooses when Bea
        // picks up, hangs up or leaves the call ringing.
        beaClient.getCallClient().addCallClientListener(new CallClientListener() {
            @Override
            public void onIncomingCall(CallClient callClient, Call incomingCall) {
                beaIncoming.add(incomingCall);
            }
        });
    }

    /**
     * Takes the next intent the app started and fails unless it targets type. It then starts type
     * with that same intent, so extras such as "userUID" and "callID" reach the new screen.
     */
    private static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    @Test
    public void outgoingVoiceCallRingsConnectsTogglesAndEnds() {
        // Microphone granted first; callWithoutMicrophonePermissionAsksForIt covers the screen
        // started without it, where no call reaches Bea.
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        UserProfile profile = startWith(UserProfile.class, "userUID", bea);
        shadowOf(profile).clickMenuItem(R.id.voice_call);
        idle();
        // Dialling writes both a lastCall summary starting "Dialled " and a history entry keyed
        // "dialledCall".
        assertTrue(((String) read("VoiceCall/" + ann + "/" + bea + "/lastCall")).startsWith("Dialled "));
        assertTrue(onlyEntry("VoiceCallHistory/" + ann + "/" + bea).containsKey("dialledCall"));

        VoiceCall voiceCall = follow(VoiceCall.class);
        assertEquals("Bea", text(voiceCall, R.id.video_receiver_name));
        // Exactly one call reached Bea and it offers no video, so the voice menu item places an
        // audio-only call.
        assertEquals(1, beaIncoming.size());
        assertFalse(beaIncoming.get(0).getDetails().isVideoOffered());
        // Until Bea answers, the status label holds the ringing string; the same view later shows
        // the connected string.
        assertEquals(voiceCall.getString(R.string.call_ringing), text(voiceCall, R.id.video_ringing));

        beaIncoming.get(0).answer();
        // Lets a second of simulated time pass so the answer made on Bea's side can reach Ann's
        // screen.
        idleFor(1000);
        assertEquals(voiceCall.getString(R.string.call_connected), text(voiceCall, R.id.video_ringing));
        // Mic and speaker flags flip on each click: one click each gives true and true, and a
        // second mic click sets micClicked back to false.
        voiceCall.findViewById(R.id.video_mic).performClick();
        voiceCall.findViewById(R.id.video_speaker).performClick();
        assertTrue(voiceCall.micClicked && voiceCall.speakerClicked);
        voiceCall.findViewById(R.id.video_mic).performClick();
        assertFalse(voiceCall.micClicked);

        // Ending from Ann's side ends Bea's copy of the call with HUNG_UP and finishes the screen.
        voiceCall.findViewById(R.id.video_end_call).performClick();
        idle();
        assertEquals(CallEndCause.HUNG_UP, beaIncoming.get(0).getDetails().getEndCause());
        assertTrue(voiceCall.isFinishing());
    }

    @Test
    public void videoCallsShowBothViewsOnceConnectedEachTime() {
        // Video needs both the microphone and the camera.
        AppHost.grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        VideoHistory history = startWith(VideoHistory.class, "userUID", bea);
        shadowOf(history).clickMenuItem(R.id.video_call);
        idle();
        // Video calls log under VideoCallHistory, apart from the voice history.
        assertTrue(onlyEntry("VideoCallHistory/" + ann + "/" + bea).containsKey("dialledCall"));

        VideoCall videoCall = follow(VideoCall.class);
        // The video menu item offers video to Bea, unlike the voice item in the test above.
        assertTrue(beaIncoming.get(0).getDetails().isVideoOffered());
        beaIncoming.get(0).answer();
        idleFor(1000);
        // Once connected, my_view and userView each hold exactly one child and the receiver
        // picture is hidden; zero or two children would fail.
        assertEquals(1, ((ViewGroup) videoCall.findViewById(R.id.my_view)).getChildCount());
        assertEquals(1, ((ViewGroup) videoCall.findViewById(R.id.userView)).getChildCount());
        assertEquals(View.GONE, videoCall.findViewById(R.id.video_receiver_pic).getVisibility());
        // video_off sets videoOffClicked and hides Bea's remote view. One speaker click on this
        // screen leaves speakerClicked false, the opposite of the voice screen, where one click
        // sets it true.
        videoCall.findViewById(R.id.video_off).performClick();
        videoCall.findViewById(R.id.video_speaker).performClick();
        assertTrue(videoCall.videoOffClicked);
        assertEquals(View.INVISIBLE, beaClient.getVideoController().getRemoteView().getVisibility());
        assertFalse(videoCall.speakerClicked);

        videoCall.findViewById(R.id.video_end_call).performClick();
        idle();
        assertEquals(CallEndCause.HUNG_UP, beaIncoming.get(0).getDetails().getEndCause());

        // Second round: Bea now calls Ann, and the test answers through the incoming screen, which
        // starts a fresh VideoCall.
        Call second = beaClient.getCallClient().callUserVideo(ann);
        idle();
        follow(IncomingVideoCall.class).pickUpCall(null);
        VideoCall again = follow(VideoCall.class);
        idleFor(1000);
        // The views are attached again for the second call, still one child each.
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.my_view)).getChildCount());
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.userView)).getChildCount());
        again.findViewById(R.id.video_end_call).performClick();
        idle();
        // The end button hangs up the second call too, checked on the Call object Bea placed.
        assertEquals(CallEndCause.HUNG_UP, second.getDetails().getEndCause());
    }

    @Test
    public void incomingVoiceCallRingsAndAnswersOnTheSameCall() {
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        Call call = beaClient.getCallClient().callUser(ann);
        idle();
        IncomingVoiceCall incoming = follow(IncomingVoiceCall.class);
        assertEquals("Bea", text(incoming, R.id.caller_name));
        // While ringing, the ringtone plays and the device vibrator is running.
        assertTrue(incoming.ringtone.isPlaying());
        assertTrue(shadowOf((Vibrator) incoming.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        incoming.pickUpCall(null);
        VoiceCall voiceCall = follow(VoiceCall.class);
        // The callID extra equals the id of Bea's call. This is how the test shows that answering
        // joins the existing call instead of placing a new one.
        assertEquals(call.getCallId(), voiceCall.getIntent().getStringExtra("callID"));
        idleFor(1000);
        assertEquals(voiceCall.getString(R.string.call_connected), text(voiceCall, R.id.video_ringing));
        // The answered call is logged as "Received" in both the summary and the history.
        assertTrue(((String) read("VoiceCall/" + ann + "/" + bea + "/lastCall")).startsWith("Received "));
        assertTrue(onlyEntry("VoiceCallHistory/" + ann + "/" + bea).containsKey("receivedCall"));

        // A hang-up from the caller finishes both the call screen and the incoming screen.
        call.hangup();
        idle();
        assertTrue(voiceCall.isFinishing() && incoming.isFinishing());
    }

    @Test
    public void incomingVideoCallRejectedEndsTheCallerAsDenied() {
        AppHost.grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Call call = beaClient.getCallClient().callUserVideo(ann);
        idle();
        IncomingVideoCall incoming = follow(IncomingVideoCall.class);
        // Rejecting ends Bea's call as DENIED and still logs a received call, but posts no
        // notification.
        incoming.rejectCall(null);
        idle();
        assertEquals(CallEndCause.DENIED, call.getDetails().getEndCause());
        assertTrue(((String) read("VideoCall/" + ann + "/" + bea + "/lastCall")).startsWith("Received "));
        assertTrue(onlyEntry("VideoCallHistory/" + ann + "/" + bea).containsKey("receivedCall"));
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void callCancelledByTheCallerIsMissedAndNotified() {
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        Call call = beaClient.getCallClient().callUser(ann);
        idle();
        IncomingVoiceCall incoming = follow(IncomingVoiceCall.class);
        // Bea hangs up before Ann answers.
        call.hangup();
        idle();

        assertTrue(incoming.isFinishing());
        // An unanswered call cancelled by the caller is logged as "Missed", and the first
        // notification names the caller.
        assertTrue(((String) read("VoiceCall/" + ann + "/" + bea + "/lastCall")).startsWith("Missed "));
        assertTrue(onlyEntry("VoiceCallHistory/" + ann + "/" + bea).containsKey("missedCall"));
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missed = shadowOf(notifications).getNotification(0);
        assertEquals("You have missed call from Bea", shadowOf(missed).getContentText().toString());

        // After the screen is left, a later rename of Bea does not reach it: the caller name keeps
        // the old value.
        AppHost.leave(incoming);
        write("UserData/" + bea + "/name", "Bee");
        assertEquals("Bea", text(incoming, R.id.caller_name));
    }

    @Test
    public void answerRefusedForAPermissionCanBeRetriedOrRejected() {
        AppHost.grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Call voice = beaClient.getCallClient().callUser(ann);
        idle();
        IncomingVoiceCall incoming = follow(IncomingVoiceCall.class);
        // The microphone is denied after the incoming screen is shown, so pickUpCall asks for it.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        incoming.pickUpCall(null);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(incoming).getLastRequestedPermission().requestedPermissions[0]);
        // With the permission granted again, a second pickUpCall opens VoiceCall on Bea's call.
        AppHost.grant(Manifest.permission.RECORD_AUDIO);
        incoming.pickUpCall(null);
        assertEquals(voice.getCallId(), follow(VoiceCall.class).getIntent().getStringExtra("callID"));
        voice.hangup();
        idle();

        Call video = beaClient.getCallClient().callUserVideo(ann);
        idle();
        IncomingVideoCall incomingVideo = follow(IncomingVideoCall.class);
        // Camera denied for the video call; after the refused answer, a reject still ends the call
        // as DENIED.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CAMERA);
        incomingVideo.pickUpCall(null);
        incomingVideo.rejectCall(null);
        idle();
        assertEquals(CallEndCause.DENIED, video.getDetails().getEndCause());
    }

    @Test
    public void callWithoutMicrophonePermissionAsksForIt() {
        // No permission is granted in this test.
        UserProfile profile = startWith(UserProfile.class, "userUID", bea);
        shadowOf(profile).clickMenuItem(R.id.voice_call);
        idle();
        VoiceCall voiceCall = follow(VoiceCall.class);
        // VoiceCall asks for the microphone, and Bea's client gets no call.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(voiceCall).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(beaIncoming.isEmpty());
    }

    @Test
    public void historiesShowDialledMissedAndReceivedRows() {
        // entries[i] is both the map key and the start of the row text, so row i of each list must
        // show entries[i] + " Mar 5".
        String[] entries = {"dialledCall", "missedCall", "receivedCall"};
        for (String kind : new String[]{"VoiceCallHistory", "VideoCallHistory"}) {
            for (int i = 0; i < 3; i++) {
                // Writes keys "-0", "-1" and "-2" under each history. For example, "-1" holds
                // {"missedCall": "missedCall Mar 5"}, which must show in the missedCall or
                // videoMissedCall view of row 1.
                write(kind + "/" + ann + "/" + bea + "/-" + i, Collections.singletonMap(entries[i], entries[i] + " Mar 5"));
            }
        }
        // Index 0 is the voice history screen and index 1 the video one; lists and rowIds follow
        // the same order.
        AppCompatActivity[] screens = {startWith(History.class, "userUID", bea), startWith(VideoHistory.class, "userUID", bea)};
        int[] lists = {R.id.historyRecyclerview, R.id.videoHistoryRecyclerview};
        int[][] rowIds = {{R.id.dialledCall, R.id.missedCall, R.id.receivedCall},
                {R.id.videoDialledCall, R.id.videoMissedCall, R.id.videoReceivedCall}};
        for (int s = 0; s < 2; s++) {
            assertEquals("Bea", screens[s].getSupportActionBar().getTitle());
            // laidOut makes the list lay out its rows before text(list, row, id) reads them.
            RecyclerView list = laidOut((RecyclerView) screens[s].findViewById(lists[s]));
            assertEquals(3, list.getAdapter().getItemCount());
            for (int row = 0; row < 3; row++) {
                assertEquals(entries[row] + " Mar 5", text(list, row, rowIds[s][row]));
            }
        }

        // screens left behind hear no more changes
        AppHost.leave(screens[0]);
        AppHost.leave(screens[1]);
        // A rename and a fourth entry "-3" are written after both screens are left; the title
        // stays "Bea" and each list keeps three rows.
        write("UserData/" + bea + "/name", "Bee");
        for (String kind : new String[]{"VoiceCallHistory", "VideoCallHistory"}) {
            write(kind + "/" + ann + "/" + bea + "/-3", Collections.singletonMap("missedCall", "missedCall Mar 6"));
        }
        for (int s = 0; s < 2; s++) {
            assertEquals("Bea", screens[s].getSupportActionBar().getTitle());
            assertEquals(3, ((RecyclerView) screens[s].findViewById(lists[s])).getAdapter().getItemCount());
        }
    }
}
