/*
 * Stand-in for the Sinch calling and messaging service (not reachable here): an in-process
 * switchboard. Every started client is reachable by its user id; calls ring the callee's client,
 * are established about a second after an answer (as over a network) and end on both sides;
 * messages reach the recipient's client, waiting until it starts. Audio and video devices are
 * stand-ins that keep their state, and each video call's views are new plain views; a paused
 * video leaves the other side's remote view blank.
 */
package com.sinch.android.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallDetails;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.WritableMessage;
import com.sinch.android.rtc.video.VideoCallListener;
import com.sinch.android.rtc.video.VideoController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Sinch {

    /** How long a started client takes to connect, and an answered call to be established. */
    static final long CONNECT_MILLIS = 1000;

    private static Sinch instance;

    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, List<TextMessage>> waiting = new HashMap<>();

    private static synchronized Sinch switchboard() {
        if (instance == null) {
            instance = new Sinch();
        }
        return instance;
    }

    public static Builder getSinchClientBuilder() {
        return new Builder();
    }

    private static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static class Builder {
        private Context context;
        private String userId;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * The key, secret and host are ignored and no credentials are checked, whereas Sinch uses
         * them to authenticate the client with its service.
         */
        public Builder applicationKey(String applicationKey) {
            return this;
        }

        public Builder applicationSecret(String applicationSecret) {
            return this;
        }

        public Builder environmentHost(String environmentHost) {
            return this;
        }

        public SinchClient build() {
            return new Client(context, userId);
        }
    }

    private static class Client implements SinchClient, CallClient, MessageClient, AudioController, VideoController {
        private final Context context;
        private final String userId;
        private final List<SinchClientListener> clientListeners = new ArrayList<>();
        private final List<CallClientListener> callClientListeners = new ArrayList<>();
        private final List<MessageClientListener> messageListeners = new ArrayList<>();
        private final Map<String, OneCall> calls = new HashMap<>();
        private boolean started;
        private boolean connected;
        private boolean muted;
        private boolean speaker;
        private View localView;
        private View remoteView;

        Client(Context context, String userId) {
            this.context = context;
            this.userId = userId;
        }

        /**
         * This setter and the others down to setRespectNativeCalls do nothing, so calling and
         * messaging always work, unlike Sinch, where these settings choose the client's features
         * and connection handling.
         */
        @Override
        public void setSupportCalling(boolean supportCalling) {
        }

        @Override
        public void setSupportMessaging(boolean supportMessaging) {
        }

        @Override
        public void startListeningOnActiveConnection() {
        }

        @Override
        public void setSupportActiveConnectionInBackground(boolean supportActiveConnectionInBackground) {
        }

        @Override
        public void setRespectNativeCalls(boolean respectNativeCalls) {
        }

        @Override
        public void addSinchClientListener(SinchClientListener listener) {
            clientListeners.add(listener);
        }

        @Override
        public void addCallClientListener(CallClientListener listener) {
            callClientListeners.add(listener);
        }

        @Override
        public void addMessageClientListener(MessageClientListener listener) {
            messageListeners.add(listener);
        }

        /**
         * The client is reachable for calls at once; like a real one it connects to the service
         * for a moment before it reports itself started and hears the messages that waited for it.
         */
        @Override
        public void start() {
            // Starting never fails here, so listeners never hear of a failure, unlike Sinch, where
            // a client can fail to start.
            started = true;
            switchboard().clients.put(userId, this);
            post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    for (SinchClientListener listener : new ArrayList<>(clientListeners)) {
                        listener.onClientStarted(Client.this);
                    }
                    List<TextMessage> messages = switchboard().waiting.remove(userId);
                    if (messages != null) {
                        for (TextMessage message : messages) {
                            receive(message);
                        }
                    }
                }
            }, CONNECT_MILLIS);
        }

        @Override
        public void terminate() {
            started = false;
            connected = false;
            switchboard().clients.remove(userId);
        }

        @Override
        public boolean isStarted() {
            return started;
        }

        @Override
        public CallClient getCallClient() {
            return this;
        }

        @Override
        public MessageClient getMessageClient() {
            return this;
        }

        @Override
        public AudioController getAudioController() {
            return this;
        }

        @Override
        public VideoController getVideoController() {
            return this;
        }

        @Override
        public Call callUser(String remoteUserId) {
            return place(remoteUserId, false);
        }

        @Override
        public Call callUserVideo(String remoteUserId) {
            return place(remoteUserId, true);
        }

        @Override
        public Call getCall(String callId) {
            return calls.get(callId);
        }

        private Call place(String remoteUserId, boolean video) {
            requirePermissions(video);
            String callId = UUID.randomUUID().toString();
            final OneCall mine = new OneCall(this, callId, remoteUserId, video, true);
            final Client callee = switchboard().clients.get(remoteUserId);
            if (callee == null) {
                mine.end(CallEndCause.FAILURE);
                return mine;
            }
            final OneCall theirs = new OneCall(callee, callId, userId, video, false);
            mine.peer = theirs;
            theirs.peer = mine;
            post(new Runnable() {
                @Override
                public void run() {
                    for (CallClientListener listener : new ArrayList<>(callee.callClientListeners)) {
                        listener.onIncomingCall(callee, theirs);
                    }
                    for (CallListener listener : mine.listeners()) {
                        listener.onCallProgressing(mine);
                    }
                }
            }, 0);
            return mine;
        }

        void requirePermissions(boolean video) {
            String[] needed = video
                    ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                    : new String[]{Manifest.permission.RECORD_AUDIO};
            for (String permission : needed) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    throw new MissingPermissionException(permission);
                }
            }
        }

        @Override
        public void send(WritableMessage writableMessage) {
            final TextMessage message = new TextMessage(userId, writableMessage.getTextBody());
            final String recipientId = writableMessage.getRecipientId();
            Client recipient = switchboard().clients.get(recipientId);
            if (recipient != null && recipient.connected) {
                recipient.receive(message);
            } else {
                List<TextMessage> queue = switchboard().waiting.get(recipientId);
                if (queue == null) {
                    queue = new ArrayList<>();
                    switchboard().waiting.put(recipientId, queue);
                }
                queue.add(message);
            }
            // Only onMessageSent is reported; Sinch also tells listeners when a message is
            // delivered or fails, which this stub never does.
            post(new Runnable() {
                @Override
                public void run() {
                    for (MessageClientListener listener : new ArrayList<>(messageListeners)) {
                        listener.onMessageSent(Client.this, message, recipientId);
                    }
                }
            }, 0);
        }

        private void receive(final TextMessage message) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (MessageClientListener listener : new ArrayList<>(messageListeners)) {
                        listener.onIncomingMessage(Client.this, message);
                    }
                }
            }, 0);
        }

        /**
         * These four only set a flag that nothing here reads; the Sinch controller mutes the
         * microphone and routes audio to the speaker.
         */
        @Override
        public void mute() {
            muted = true;
        }

        @Override
        public void unmute() {
            muted = false;
        }

        @Override
        public void enableSpeaker() {
            speaker = true;
        }

        @Override
        public void disableSpeaker() {
            speaker = false;
        }

        /**
         * Both views are blank plain Views with no camera or call video drawn in them, unlike
         * Sinch, whose views render the local preview and the remote stream.
         */
        @Override
        public View getLocalView() {
            if (localView == null) {
                localView = new View(context);
            }
            return localView;
        }

        @Override
        public View getRemoteView() {
            if (remoteView == null) {
                remoteView = new View(context);
            }
            return remoteView;
        }
    }

    /** One side of a call: each of the two clients holds its own, under the same call id. */
    private static class OneCall implements Call, CallDetails {
        private final Client owner;
        private final String callId;
        private final String remoteUserId;
        private final boolean video;
        private final boolean outgoing;
        private final List<CallListener> callListeners = new ArrayList<>();
        private OneCall peer;
        private boolean established;
        private CallEndCause endCause = CallEndCause.NONE;

        OneCall(Client owner, String callId, String remoteUserId, boolean video, boolean outgoing) {
            this.owner = owner;
            this.callId = callId;
            this.remoteUserId = remoteUserId;
            this.video = video;
            this.outgoing = outgoing;
            owner.calls.put(callId, this);
        }

        @Override
        public String getCallId() {
            return callId;
        }

        @Override
        public String getRemoteUserId() {
            return remoteUserId;
        }

        @Override
        public CallDetails getDetails() {
            return this;
        }

        @Override
        public boolean isVideoOffered() {
            return video;
        }

        @Override
        public CallEndCause getEndCause() {
            return endCause;
        }

        @Override
        public void addCallListener(CallListener listener) {
            callListeners.add(listener);
        }

        List<CallListener> listeners() {
            return new ArrayList<>(callListeners);
        }

        private boolean ended() {
            return endCause != CallEndCause.NONE;
        }

        @Override
        public void answer() {
            owner.requirePermissions(video);
            post(new Runnable() {
                @Override
                public void run() {
                    if (ended() || established) {
                        return;
                    }
                    for (OneCall side : new OneCall[]{peer, OneCall.this}) {
                        side.established = true;
                        if (video) {
                            // each video call gets its own camera preview and remote view
                            side.owner.localView = null;
                            side.owner.remoteView = null;
                        }
                        for (CallListener listener : side.listeners()) {
                            listener.onCallEstablished(side);
                            if (video && listener instanceof VideoCallListener) {
                                ((VideoCallListener) listener).onVideoTrackAdded(side);
                            }
                        }
                    }
                }
            }, CONNECT_MILLIS);
        }

        @Override
        public void hangup() {
            if (ended()) {
                return;
            }
            CallEndCause cause = established ? CallEndCause.HUNG_UP
                    : outgoing ? CallEndCause.CANCELED : CallEndCause.DENIED;
            end(cause);
            if (peer != null) {
                peer.end(cause);
            }
        }

        /** The other side's remote view shows this side's camera picture, or nothing while it is paused. */
        @Override
        public void pauseVideo() {
            peer.owner.getRemoteView().setVisibility(View.INVISIBLE);
        }

        @Override
        public void resumeVideo() {
            peer.owner.getRemoteView().setVisibility(View.VISIBLE);
        }

        void end(CallEndCause cause) {
            endCause = cause;
            owner.calls.remove(callId);
            post(new Runnable() {
                @Override
                public void run() {
                    for (CallListener listener : listeners()) {
                        listener.onCallEnded(OneCall.this);
                    }
                }
            }, 0);
        }
    }

    private static class TextMessage implements Message {
        private final String senderId;
        private final String textBody;

        TextMessage(String senderId, String textBody) {
            this.senderId = senderId;
            this.textBody = textBody;
        }

        @Override
        public String getTextBody() {
            return textBody;
        }

        @Override
        public String getSenderId() {
            return senderId;
        }
    }
}
