/*
 * Shows an incoming Sinch voice call. It rings and vibrates according to the user's preferences,
 * loads the caller's name and picture from UserData/<callerID>, and waits for the user to answer
 * or reject. The call ID and caller ID arrive as intent extras in onCreate. The call object itself
 * is looked up through getCallingFunctions() in onServiceConnected, where a listener notices when
 * the call ends without being answered. Answering or rejecting writes a "Received" record. An
 * unanswered end writes a "Missed" record and posts a notification. Both kinds go to a per-caller
 * summary node and to a per-caller history list.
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
import com.sinch.android.rtc.calling.CallListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomingVoiceCall extends Main {
    TextView incoming, callerName, callType;
    ImageButton endCall, receiveCall;
    ImageView callerPic;
    /**
     * Caller name and Base64 profile are filled by the UserData listener and later passed to
     * VoiceCall and to the missed-call notification; they stay null until the first snapshot
     * arrives.
     */
    String getCallID, getCallerName, getCallerID, getCallerProfile;
    Ringtone ringtone;
    Uri uri;
    String tone;
    byte[] image;
    Bitmap bmp;
    SharedPreferences sharedPreferences;
    boolean playingRingtone = false;
    /**
     * Copy of the "sound" preference read in onCreate; playSound checks it before ringing.
     */
    boolean getSoundValue = true;
    /**
     * All four references point at the database root; each writer builds its own child path from
     * there.
     */
    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
    DatabaseReference receivedCallRef = FirebaseDatabase.getInstance().getReference();
    DatabaseReference missedCallRef = FirebaseDatabase.getInstance().getReference();
    DatabaseReference addUserDataRef = FirebaseDatabase.getInstance().getReference();
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    /**
     * Read once when the activity is constructed, so a signed-in user is required; this ID keys
     * both the VoiceCall and VoiceCallHistory writes.
     */
    String myID = firebaseUser.getUid();
    Map<String, Object> receivedCall;
    Map<String, Object> missedCall;
    Map<String, Object> userData;
    ValueEventListener callerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_voice_call);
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
        // The "tone" preference holds a ringtone URI string; when it is unset, the device's default
        // ringtone URI is used instead and handed to RingtoneManager.
        tone = sharedPreferences.getString("tone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
        getSoundValue = sharedPreferences.getBoolean("sound", true);
        uri = Uri.parse(tone);
        ringtone = RingtoneManager.getRingtone(this, uri);
        // A persistent listener rather than a single read, so later changes to the caller's record
        // re-render the name and picture. The profile child is a Base64 string of image bytes,
        // decoded here into a Bitmap. It is removed when the screen is destroyed.
        callerListener = reference.child("UserData").child(getCallerID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                callerName.setText(dataSnapshot.child("name").getValue().toString());
                image = Base64.decode(dataSnapshot.child("profile").getValue().toString(), Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                callerPic.setImageBitmap(bmp);
                getCallerName = dataSnapshot.child("name").getValue().toString();
                getCallerProfile = dataSnapshot.child("profile").getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Ringing starts immediately, before the call object is known, and only stopSound silences
        // it.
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
        // If the call ID no longer maps to a live call, for example because the caller already
        // hung up, the screen closes at once.
        Call call = getCallingFunctions().getCall(getCallID);
        if (call != null) {
            call.addCallListener(new CallListener() {
                @Override
                public void onCallProgressing(Call call) {

                }

                @Override
                public void onCallEstablished(Call call) {

                }

                @Override
                public void onCallEnded(Call call) {

                    // stopSound nulls ringtone, so this guard skips a second stop when the user
                    // has already answered or rejected.
                    if (ringtone != null) {
                        stopSound();
                    }
                    CallEndCause cause = call.getDetails().getEndCause();
                    // Only these four end causes count as missed, compared by the enum's string
                    // name. Any other cause, such as a hang-up after answering, just shows the
                    // toast and closes the screen.
                    if (cause.toString().equals("CANCELED") || cause.toString().equals("TIMEOUT") || cause.toString().equals("NO_ANSWER") || cause.toString().equals("FAILURE")) {
                        addUserDataOnMissedCall();
                        addMissedCall();
                        // getCallerName is still null here if the caller's UserData never loaded.
                        showNotification(getCallerName);
                    }
                    Toast.makeText(IncomingVoiceCall.this, cause.toString(), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onShouldSendPushNotification(Call call, List<PushPair> list) {

                }
            });
        } else if (call == null) {
            finish();
        }
    }


    /**
     * Button handler. The call is recorded as received and ringing is silenced before answering,
     * so both happen even if answer throws. On success VoiceCall starts with the caller's data;
     * this activity stays open until onCallEnded finishes it.
     */
    public void pickUpCall(View view) {
        addUserDataOnReceivedCall();
        stopSound();
        addReceivedCall();
        Call call = getCallingFunctions().getCall(getCallID);
        if (call != null) {
            try {
                call.answer();
                Intent intent = new Intent(this, VoiceCall.class);
                intent.putExtra("name", getCallerName);
                intent.putExtra("profile", getCallerProfile);
                intent.putExtra("userUID", getCallerID);
                intent.putExtra("callID", getCallID);
                startActivity(intent);
            } catch (MissingPermissionException e) {

                // Answering needs a runtime permission: request it with code 0 and stay on this
                // screen so the user can press answer again after granting.
                ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
            }

        } else if (call == null) {
            finish();
        }
    }


    /**
     * Writes the same received records as pickUpCall, then hangs up; finish runs whether or not
     * the call still exists.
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
        // Only the first result is checked, matching the single permission requested in
        // pickUpCall; the call is not answered automatically.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission Granted. Answer Call Now", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Please Grant Permission To Answer The Call.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Overwrites VoiceCall/<myID>/<callerID> with the latest call summary, so only one entry per
     * caller exists. callTime is a fresh push key generated on the client without writing
     * anything; such keys sort chronologically.
     */
    public void addUserDataOnReceivedCall() {
        // The pattern gives an abbreviated month, the day and a 12-hour time with an AM/PM marker,
        // with no year, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a");
        String callTime = addUserDataRef.child("VoiceCall").push().getKey();
        userData = new HashMap<>();
        userData.put("callTime", callTime);
        userData.put("userUID", getCallerID);
        userData.put("lastCall", "Received " + sdf.format(Calendar.getInstance().getTime()));
        addUserDataRef.child("VoiceCall").child(myID).child(getCallerID).setValue(userData);
    }

    /**
     * Same as addUserDataOnReceivedCall but labelled Missed; it replaces any earlier summary for
     * this caller.
     */
    public void addUserDataOnMissedCall() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a");
        String callTime = addUserDataRef.child("VoiceCall").push().getKey();
        userData = new HashMap<>();
        userData.put("callTime", callTime);
        userData.put("userUID", getCallerID);
        userData.put("lastCall", "Missed " + sdf.format(Calendar.getInstance().getTime()));
        addUserDataRef.child("VoiceCall").child(myID).child(getCallerID).setValue(userData);
    }


    /**
     * Appends a new entry under VoiceCallHistory/<myID>/<callerID> through push, so history grows
     * by one record per call instead of being overwritten.
     */
    public void addReceivedCall() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a");
        receivedCall = new HashMap<>();
        receivedCall.put("receivedCall", "Received " + sdf.format(Calendar.getInstance().getTime()));
        receivedCallRef.child("VoiceCallHistory").child(myID).child(getCallerID).push().setValue(receivedCall);
    }

    /**
     * Missed counterpart of addReceivedCall; the two kinds of history entry differ by their key
     * name, missedCall versus receivedCall.
     */
    public void addMissedCall() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a");
        missedCall = new HashMap<>();
        missedCall.put("missedCall", "Missed " + sdf.format(Calendar.getInstance().getTime()));
        missedCallRef.child("VoiceCallHistory").child(myID).child(getCallerID).push().setValue(missedCall);
    }

    /**
     * Posted only when the "notification" preference is on, which is the default; tapping the
     * notification opens MainActivity.
     */
    public void showNotification(String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean getNotificationValue = sharedPreferences.getBoolean("notification", true);
        if (getNotificationValue == true) {
            Intent intent = new Intent(this, MainActivity.class);

            // The current time truncated to int serves as the request code, so each missed call
            // gets its own PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

            Notification n = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("You have missed call from " + name)
                    .setSmallIcon(R.drawable.ic_app_icon)
                    .setContentIntent(pIntent).getNotification();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Auto-cancel removes the notification once it is tapped.
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            // Fixed ID 0, so a newer missed-call notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(0, n);
        }
    }

    public void playSound() {
        if (getSoundValue == true) {
            ringtone.play();
        }
    }

    /**
     * Nulling the field after stopping is what the null check in onCallEnded relies on.
     */
    public void stopSound() {
        if (ringtone != null) {
            ringtone.stop();
        }
        ringtone = null;
    }

    public void playVibration() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean getVibrationValue = sharedPreferences.getBoolean("vibration", true);
        if (getVibrationValue == true) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // A single 800 ms pulse, not a repeating pattern, so vibration ends long before the
            // ringing does.
            vibrator.vibrate(800);
        }
    }

}
