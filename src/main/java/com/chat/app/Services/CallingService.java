/*
 * Runs a background service that waits for a Firebase Auth sign-in, then builds and starts a
 * single Sinch client for that user, listening for calls and messages. onStartCommand registers an
 * auth listener that passes the signed-in UID to start. start builds the client only while none
 * exists, sends incoming calls to a video or voice incoming-call activity, and stores incoming
 * messages in the Firebase database before notifying the user. Bound components reach the client
 * through the CallingFunctions binder, which places calls, sends messages and can start or stop
 * the client. stop and onDestroy remove the client and the two auth listeners.
 */
package com.chat.app.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.chat.app.Activities.IncomingVideoCall;
import com.chat.app.Activities.IncomingVoiceCall;
import com.chat.app.Activities.MainActivity;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallDetails;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;
import com.sinch.android.rtc.messaging.WritableMessage;
import com.sinch.android.rtc.video.VideoController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallingService extends Service{
   /**
    * Null whenever no Sinch session exists; start checks it to avoid building a second client, and
    * stop sets it back to null.
    */
   private SinchClient client;
    /**
     * A single binder instance is created with the service and returned from every onBind.
     */
    private CallingFunctions callingFunctions = new CallingFunctions();
    /**
     * Set by a bound caller through setStartListener and told when the client starts or fails; it
     * may stay null.
     */
    private StartFailedListener mListener;
    /**
     * myID is filled by the auth listener registered in start and serves as the recipient and
     * database path for incoming messages.
     */
    String myID,callerID,callerName,callerProfile;
    FirebaseAuth.AuthStateListener authStateListener, startListener;
    /**
     * This is the same singleton as the local variable in onStartCommand, so onDestroy can remove
     * the listener added there.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // Each start command replaces the previous command's listener; onDestroy removes the last.
        if (startListener != null) {
            firebaseAuth.removeAuthStateListener(startListener);
        }
        startListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null){
                    start(firebaseUser.getUid());
                }
            }
        };
        firebaseAuth.addAuthStateListener(startListener);
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null intent on restart changes nothing here.
        return START_STICKY;
    }

    /**
     * Does nothing while a client exists, so repeated auth callbacks, or startClient with another
     * ID, keep the first user's client until stop runs.
     */
    private void start(String userID) {
        if (client == null) {

            //this client object is how we can actually interact with sinch from this app
            //VERY IMPORTANT: You need to supply the correct application key & secret
          client = Sinch.getSinchClientBuilder().context(getApplicationContext())
                    .userId(userID).applicationKey("YOUR_SINCH_APPLICATION_KEY")
                    .applicationSecret("YOUR_SINCH_APPLICATION_SECRET")
                    .environmentHost("clientapi.sinch.com").build();

            // These options are set before client.start is called further down; background active
            // connection keeps the client listening while the app is not in front.
            client.setSupportCalling(true);
            client.setSupportMessaging(true);
            client.startListeningOnActiveConnection();
            client.setSupportActiveConnectionInBackground(true);

            // Relays start success or failure to mListener and Sinch log lines to the Android log.
            client.addSinchClientListener(new MySinchClientListener());

            client.getMessageClient().addMessageClientListener(new MessageClientListener() {
                @Override
                public void onIncomingMessage(MessageClient messageClient, Message message) {
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
                    Map<String,Object> map = new HashMap<>();
                    DateFormat dateFormat = new SimpleDateFormat("h:mm a");

                    // The bodies image, audio and video act as attachment markers: they only
                    // update the summary entry with a label, and nothing is pushed to
                    // Conversation.
                    if (message.getTextBody().equals("image")){
                        addMessageUserData("Image Attachment",message.getSenderId());
                        showNotification();
                    }else if(message.getTextBody().equals("audio")){
                        addMessageUserData("Audio Attachment",message.getSenderId());
                        showNotification();
                    }else if(message.getTextBody().equals("video")){
                        addMessageUserData("Video Attachment",message.getSenderId());
                        showNotification();
                    }else {
                        // Any other body is pushed as a chat entry under
                        // Conversation/myID/senderId, stamped with the device clock in h:mm a
                        // form, for example 3:07 PM, and then summarised.
                        map.put("message",message.getTextBody());
                        map.put("recipient",myID);
                        map.put("sender",message.getSenderId());
                        map.put("time",dateFormat.format(Calendar.getInstance().getTime()));
                        databaseReference.child("Conversation").child(myID).child(message.getSenderId()).push().setValue(map);
                        addMessageUserData(message.getTextBody(),message.getSenderId());
                        showNotification();
                    }
                }

                @Override
                public void onMessageSent(MessageClient messageClient, Message message, String s) {

                }

                @Override
                public void onMessageFailed(MessageClient messageClient, Message message, MessageFailureInfo messageFailureInfo) {

                }

                @Override
                public void onMessageDelivered(MessageClient messageClient, MessageDeliveryInfo messageDeliveryInfo) {

                }

                @Override
                public void onShouldSendPushData(MessageClient messageClient, Message message, List<PushPair> list) {

                }
            });



            client.getCallClient().setRespectNativeCalls(true);
            client.getCallClient().addCallClientListener(new CallClientListener() {
                @Override
                public void onIncomingCall(CallClient callClient, final Call incomingCall) {
                    CallDetails callDetails = incomingCall.getDetails();
                    // Calls that offer video open IncomingVideoCall and all others open
                    // IncomingVoiceCall, both with the call ID and caller ID as extras;
                    // FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to
                    // launch into.
                    if(callDetails.isVideoOffered()){
                        Intent intent  = new Intent(CallingService.this, IncomingVideoCall.class);
                        intent.putExtra("callID",incomingCall.getCallId());
                        intent.putExtra("callerID",incomingCall.getRemoteUserId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else if (!callDetails.isVideoOffered()){
                        Intent intent  = new Intent(CallingService.this, IncomingVoiceCall.class);
                        intent.putExtra("callID",incomingCall.getCallId());
                        intent.putExtra("callerID",incomingCall.getRemoteUserId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            client.start();
            // This listener keeps myID current for the message handlers while the client runs;
            // stop() removes it.
            authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                    if (firebaseUser != null){
                        myID = firebaseUser.getUid();
                    }
                }
            };
            // Firebase calls a newly added auth listener once with the current state, so myID is
            // set soon after the client starts.
            firebaseAuth.addAuthStateListener(authStateListener);
        }
    }
    /**
     * Overwrites the latest-message summary at Message/myID/user, so each sender keeps exactly one
     * entry. The generated push key is stored only as messageTime and never used as a child;
     * Firebase push keys sort by creation time.
     */
    public void addMessageUserData(String lastMessage,String user){
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");
        String key = databaseReference.child("Message").push().getKey();
        Map<String,Object> map = new HashMap<>();
        map.put("messageTime",key);
        map.put("newMessage","new");
        map.put("userUID",user);
        map.put("lastMessage",lastMessage);
        // Uses the device's default locale and time zone, giving abbreviated month, day, hour and
        // minute.
        map.put("time",dateFormat.format(Calendar.getInstance().getTime()));
        databaseReference.child("Message").child(myID).child(user).setValue(map);
    }
    /**
     * Posts a notification only when the notification preference is true or absent; the message
     * tone further down plays in either case.
     */
    public void showNotification(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean getNotificationValue = sharedPreferences.getBoolean("notification",true);
        if (getNotificationValue) {
            Intent intent = new Intent(this,MainActivity.class);
            // Casting the millisecond clock to int gives a request code that differs from one call
            // to the next.
            PendingIntent pIntent = PendingIntent.getActivity(this,(int)System.currentTimeMillis(),intent,0);
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("You have a new message")
                    .setSmallIcon(R.drawable.ic_app_icon)
                    .setContentIntent(pIntent)
                    .getNotification();

            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            // Auto-cancel clears the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The id 0 is reused, so each new message replaces the previous notification rather
            // than stacking.
            notificationManager.notify(0,notification);
        }
        // mtone defaults to the device's default notification sound when unset.
        String getMessageToneValue = sharedPreferences.getString("mtone",RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        Uri messageToneUri = Uri.parse(getMessageToneValue);
        Ringtone messageTone = RingtoneManager.getRingtone(this,messageToneUri);
        messageTone.play();
    }
    /**
     * Terminates and drops the client so a later start builds a fresh one, and removes the myID
     * listener; a second call finds client null and does nothing.
     */
    private void stop() {
        if (client != null) {
            client.terminate();
            client = null;
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the onStartCommand listener first, so no auth change can call start while the
        // service is torn down.
        if (startListener != null) {
            firebaseAuth.removeAuthStateListener(startListener);
        }
        stop();
        super.onDestroy();
    }

    /**
     * True only when a client exists and Sinch reports it started; after a failure, stop has
     * already set it to null.
     */
    private boolean isStarted() {
        return (client != null && client.isStarted());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return callingFunctions;
    }

    private class MySinchClientListener implements SinchClientListener {

        @Override
        public void onClientFailed(SinchClient client, SinchError error) {
            if (mListener != null) {
                mListener.onStartFailed(error);
            }
            // Dropping the failed client lets the next start or startClient build a new one.
            stop();
        }

        @Override
        public void onClientStarted(SinchClient client) {
            if (mListener != null) {
                mListener.onStarted();
            }
        }

        @Override
        public void onClientStopped(SinchClient client) {
        }

        @Override
        public void onLogMessage(int level, String area, String message) {
            // The levels are Android Log constants; any other value is dropped.
            switch (level) {
                case Log.DEBUG:
                    Log.d(area, message);
                    break;
                case Log.ERROR:
                    Log.e(area, message);
                    break;
                case Log.INFO:
                    Log.i(area, message);
                    break;
                case Log.VERBOSE:
                    Log.v(area, message);
                    break;
                case Log.WARN:
                    Log.w(area, message);
                    break;
            }
        }

        @Override
        public void onRegistrationCredentialsRequired(SinchClient client, ClientRegistration clientRegistration) {
        }
    }
    public interface StartFailedListener {

        void onStartFailed(SinchError error);

        void onStarted();
    }

    /**
     * Returned from onBind and works on whatever client the service currently holds, so the two
     * call methods return null while none exists.
     */
    public class CallingFunctions extends Binder{
        public Call makeVoiceCall(String users){
            if (client == null) {
                return null;
            }else {
                return client.getCallClient().callUser(users);
            }
        }
        public Call makeVideoCall(String users){
            if (client == null) {
                return null;
            }else {
                return client.getCallClient().callUserVideo(users);
            }
        }
        public void sendMessage(String user,String message){
            WritableMessage writableMessage = new WritableMessage(user,message);
            client.getMessageClient().send(writableMessage);
        }
        public boolean isStarted(){
            return CallingService.this.isStarted();
        }
        public void startClient(String userID){
            start(userID);
        }
        public void stopClient(){
            stop();
        }
        public AudioController audioController(){
            return client.getAudioController();
        }

        public VideoController videoController(){
            return client.getVideoController();
        }
        /**
         * The listener is kept until replaced; passing null stops the callbacks.
         */
        public void setStartListener(StartFailedListener listener){
            mListener = listener;
        }

        /**
         * Looks up a call by the ID that onIncomingCall passes to the incoming-call activities.
         */
        public Call getCall(String callId) {
            return client.getCallClient().getCall(callId);
        }

    }
}
