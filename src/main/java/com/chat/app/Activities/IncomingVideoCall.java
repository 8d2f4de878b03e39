/*
 * Screen shown for an incoming video call. It takes the call ID and caller ID from the intent,
 * shows the caller's name and picture from the database, and rings and vibrates according to the
 * user's preferences. Once the calling service is connected, it attaches a listener so that an
 * unanswered end records a missed call and posts a notification. Answering or rejecting stops the
 * ringtone and writes a received-call summary and history entry before the call is answered or
 * hung up. Summaries go to VideoCall/<me>/<caller> and the per-call entries go to
 * VideoCallHistory.
 */
package com.chat.app.Activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.app.Main;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.video.VideoCallListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomingVideoCall extends Main {


    TextView callerName;
    TextView callType;
    TextView incoming;
    ImageButton receiveCall,endCall;
    ImageView callerPic;
    String getCallID;
    String getCallerID;
    String getCallerName;
    String getCallerProfile;
    /**
     * Byte and bitmap forms of the caller's Base64 profile picture.
     */
    byte[] image;
    Bitmap bmp;
    Map<String, Object> receivedCall;
    Map<String, Object> missedCall;
    Map<String, Object> userData;
    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
    DatabaseReference receivedCallRef = FirebaseDatabase.getInstance().getReference();
    DatabaseReference missedCallRef = FirebaseDatabase.getInstance().getReference();
    DatabaseReference addUserDataRef = FirebaseDatabase.getInstance().getReference();
    /**
     * Evaluated at construction, so a user must already be signed in when this screen is created.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    String myID = firebaseUser.getUid();

    Uri uri;
    /**
     * Built from the "tone" preference. stopSound later sets it to null, and code that runs
     * afterwards has to check for that.
     */
    Ringtone ringtone;
    String tone;
    SharedPreferences sharedPreferences;
    boolean playingRingtone=false;
    boolean getSoundValue = true;
    ValueEventListener callerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_video_call);

        Intent getCallerData = getIntent();
        getCallID = getCallerData.getStringExtra("callID");
        getCallerID = getCallerData.getStringExtra("callerID");

        callerName = (TextView) findViewById(R.id.caller_name);
        callType = (TextView) findViewById(R.id.call_type);
        incoming = (TextView) findViewById(R.id.incoming);
        receiveCall = (ImageButton) findViewById(R.id.rec_call);
        endCall = (ImageButton) findViewById(R.id.video_end_call);
        callerPic = (ImageView) findViewById(R.id.caller_pic);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Missing preferences fall back to the device's default ringtone and to sound enabled.
        tone = sharedPreferences.getString("tone",RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
        getSoundValue = sharedPreferences.getBoolean("sound",true);

        uri = Uri.parse(tone);
        ringtone = RingtoneManager.getRingtone(this,uri);

        // The snapshot must contain name and profile. The profile is Base64 text decoded with
        // flags 0 into a bitmap. getCallerName and getCallerProfile stay null until this first
        // fires, so a notification or answer before then passes null. It is removed when the
        // screen is destroyed.
        callerListener = reference.child("UserData").child(getCallerID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                callerName.setText(dataSnapshot.child("name").getValue().toString());
                image = Base64.decode(dataSnapshot.child("profile").getValue().toString(),Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(image,0,image.length);
                callerPic.setImageBitmap(bmp);

                getCallerName = dataSnapshot.child("name").getValue().toString();
                getCallerProfile = dataSnapshot.child("profile").getValue().toString();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Vibration and ringing start as soon as the screen is created, before any call listener
        // is attached.
        playVibration();
        playSound();
    }

    @Override
    protected void onDestroy() {
        reference.child("UserData").child(getCallerID).removeEventListener(callerListener);
        super.onDestroy();
    }

    @Override
    protected void onServiceConnected() {
        VideoCallListener videoCallListener = new VideoCallListener() {
            @Override
            public void onCallEnded(Call call) {

                // The ringtone is null after stopSound, so this guard matters once the user has
                // answered or rejected.
                if(ringtone!=null){
                    ringtone.stop();
                }

                CallEndCause cause = call.getDetails().getEndCause();
                // End causes are compared by name. Only CANCELED, TIMEOUT, NO_ANSWER and FAILURE
                // count as missed and write records plus a notification. The toast and finish
                // happen for every cause.
                if(cause.toString().equals("CANCELED") || cause.toString().equals("TIMEOUT") || cause.toString().equals("NO_ANSWER") || cause.toString().equals("FAILURE")){
                    addUserDataOnMissedCall();
                    addMissedCall();
                    showNotification(getCallerName);
                }


                Toast.makeText(IncomingVideoCall.this, cause.toString(), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onCallEstablished(Call call) {

            }

            @Override
            public void onCallProgressing(Call call) {

            }

            @Override
            public void onShouldSendPushNotification(Call call, List<PushPair> list) {
            }

            @Override
            public void onVideoTrackAdded(Call call) {

            }

        };
        Call call = getCallingFunctions().getCall(getCallID);
        if (call != null) {
            call.addCallListener(videoCallListener);

        }else if (call == null) {
            finish();
        }
    }


    /**
     * Bound from the layout as a click handler, hence the View parameter. The received summary and
     * entry are written before answering, even if answer() then fails for lack of a permission.
     */
    public void pickUpCall(View view) {

        addUserDataOnReceivedCall();
        stopSound();
        addReceivedCall();

        Call call = getCallingFunctions().getCall(getCallID);
        if (call != null) {
            try{
                // answer() throws MissingPermissionException when a needed permission is not
                // granted. The request below lets the user grant it and tap again, as the toast in
                // onRequestPermissionsResult asks. VideoCall gets the call ID so it can attach to
                // the same call.
                call.answer();
                Intent playVideoCall = new Intent(this, VideoCall.class);
                playVideoCall.putExtra("name",getCallerName);
                playVideoCall.putExtra("profile",getCallerProfile);
                playVideoCall.putExtra("userUID",getCallerID);
                playVideoCall.putExtra("callID",getCallID);
                startActivity(playVideoCall);
            }catch (MissingPermissionException e) {
                ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
            }

        }else if (call == null) {
            finish();
        }


    }

    /**
     * Writes the same received records as pickUpCall, stops ringing, hangs up if the call still
     * exists, and always closes the screen.
     */
    public void rejectCall(View view) {

        addUserDataOnReceivedCall();
        stopSound();
        addReceivedCall();

        Call call = getCallingFunctions().getCall(getCallID);
        if (call != null) {
            call.hangup();
        }
        finish();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because one permission is requested at a time.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(IncomingVideoCall.this, "Permission Granted. Answer Call Now", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(IncomingVideoCall.this, "Please Grant Permission To Answer The Call.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Overwrites the single VideoCall summary for this caller. The generated push key only
     * supplies a unique, time-ordered callTime value, and nothing is written at its location.
     */
    public void addUserDataOnReceivedCall() {

        DateFormat df = new SimpleDateFormat("MMM d, h:mm a");
        String pushKey = addUserDataRef.child("VoiceCall").push().getKey();

        userData = new HashMap<>();
        userData.put("callTime", pushKey);
        userData.put("userUID", getCallerID);
        userData.put("lastCall", "Received " + df.format(Calendar.getInstance().getTime()));


        addUserDataRef.child("VideoCall").child(myID).child(getCallerID).setValue(userData);
    }

    /**
     * Same summary shape marked Missed, written from onCallEnded for unanswered ends.
     */
    public void addUserDataOnMissedCall() {

        DateFormat df = new SimpleDateFormat("MMM d, h:mm a");
        String pushKey = addUserDataRef.child("VoiceCall").push().getKey();

        userData = new HashMap<>();
        userData.put("callTime", pushKey);
        userData.put("userUID", getCallerID);
        userData.put("lastCall", "Missed " + df.format(Calendar.getInstance().getTime()));


        addUserDataRef.child("VideoCall").child(myID).child(getCallerID).setValue(userData);
    }


    /**
     * Appends one entry to the log with this caller; push() keeps the earlier entries.
     */
    public void addReceivedCall() {

        DateFormat df = new SimpleDateFormat("MMM d, h:mm a");

        receivedCall = new HashMap<>();
        receivedCall.put("receivedCall", "Received " + df.format(Calendar.getInstance().getTime()));
        receivedCallRef.child("VideoCallHistory").child(myID).child(getCallerID).push().setValue(receivedCall);
    }

    public void addMissedCall() {

        DateFormat df = new SimpleDateFormat("MMM d, h:mm a");

        missedCall = new HashMap<>();
        missedCall.put("missedCall", "Missed " + df.format(Calendar.getInstance().getTime()));
        missedCallRef.child("VideoCallHistory").child(myID).child(getCallerID).push().setValue(missedCall);
    }


    public void showNotification(String name){

        boolean getNotificationValue = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("notification",true);
        if(getNotificationValue){
            Intent intent = new Intent(this, MainActivity.class);
            // The current time, truncated to int, serves as the request code so each PendingIntent
            // is distinct.
            PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);  // Build notification
            Notification noti = new Notification.Builder(this).setContentTitle(getString(R.string.app_name))
                    .setContentText("You have missed call from " + name).setSmallIcon(R.drawable.ic_app_icon)
                    .setContentIntent(pIntent).getNotification();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Auto-cancel removes the notification when it is tapped. The fixed ID 0 means a new
            // missed call replaces the previous notification instead of adding another.
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, noti);
        }
    }

    public void playSound(){
        if(getSoundValue){
            ringtone.play();
        }
    }

    /**
     * After this the ringtone is null, which is why onCallEnded checks it before stopping.
     */
    public void stopSound(){
        if(ringtone!=null){
            ringtone.stop();
        }
        ringtone = null;
    }

    public void playVibration(){
        // A missing vibration preference defaults to on, and a single vibration of 800 ms is
        // played.
        boolean getVibrationValue = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("vibration",true);
        if(getVibrationValue){
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(800);
        }
    }

}
