/*
 * Runs a one-to-one voice call screen. It reads the other party's name, base64 picture, UID and an
 * optional incoming call ID from the launching intent. Once the calling service connects,
 * onServiceConnected either attaches to the call with that ID or places a new voice call to the
 * UID. Listeners on the call update the status text and, after the call connects, wire the mute
 * and speaker toggles to the audio controller. Hanging up goes through cancelCall, and two helpers
 * add or delete call-log entries under a "VoiceCall" node in the Firebase Realtime Database.
 */
package com.chat.app.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sinch.android.rtc.AudioController;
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

public class VoiceCall extends Main {

    TextView outGoing, receiverName, callStatus;
    ImageButton endCall, mic, speaker;
    ImageView receiverPic;
    /**
     * callID comes from the intent and is null when the extra is absent. myCallID is filled only
     * when this screen places the call itself, so cancelCall can find that call later.
     */
    String userProfile, userName, myProfile, userUID, myName, myUID, myEmail, myCountry, myGender, myAbout, myDob, callID, myCallID;
    int callType;
    /**
     * Both references point at the database root; the helper methods build the "VoiceCall" paths
     * under them.
     */
    DatabaseReference removeData = FirebaseDatabase.getInstance().getReference();
    DatabaseReference addData = FirebaseDatabase.getInstance().getReference();
    /**
     * The same map is reused by every addUserData call. Its two keys are overwritten each time, so
     * no stale values carry over between pushes.
     */
    Map<String, Object> data = new HashMap<>();
    FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * These values are read when the activity is constructed, so a signed-in Firebase user must
     * exist before this screen is created.
     */
    FirebaseUser user = auth.getCurrentUser();
    String myID = user.getUid();
    /**
     * These record the mute and speaker toggle state. Both listener sets read and flip them, and
     * each tap alternates between the two branches.
     */
    boolean micClicked = false;
    boolean speakerClicked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);

        outGoing = (TextView) findViewById(R.id.outgoing);
        receiverName = (TextView) findViewById(R.id.video_receiver_name);
        callStatus = (TextView) findViewById(R.id.video_ringing);
        receiverPic = (ImageView) findViewById(R.id.video_receiver_pic);
        endCall = (ImageButton) findViewById(R.id.video_end_call);
        mic = (ImageButton) findViewById(R.id.video_mic);
        speaker = (ImageButton) findViewById(R.id.video_speaker);

        Intent getUsersData = getIntent();
        callType = getUsersData.getIntExtra("callType", 0);
        userName = getUsersData.getStringExtra("name");
        userProfile = getUsersData.getStringExtra("profile");
        userUID = getUsersData.getStringExtra("userUID");
        // A null callID marks this screen as the caller. Both onServiceConnected and cancelCall
        // branch on it.
        callID = getUsersData.getStringExtra("callID");

        // The profile extra must be present, because Base64.decode needs a non-null string. If the
        // bytes are not a decodable image, decodeByteArray returns null and the picture view is
        // left empty.
        byte[] image = Base64.decode(userProfile, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
        receiverPic.setImageBitmap(bmp);
        receiverName.setText(userName);

        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCall();
            }
        });
    }

    @Override
    protected void onServiceConnected() {
        // When no call matches callID, this screen places its own call instead of attaching to an
        // existing one.
        Call voiceCalling = getCallingFunctions().getCall(callID);

        if (voiceCalling == null) {
            try {
                // makeVoiceCall throws MissingPermissionException when a runtime permission is
                // lacking. The new call's ID is stored so that cancelCall can hang it up.
                voiceCalling = getCallingFunctions().makeVoiceCall(userUID);
                myCallID = voiceCalling.getCallId();
                voiceCalling.addCallListener(new CallListener() {
                    @Override
                    public void onCallProgressing(Call call) {
                        callStatus.setText(R.string.call_ringing);
                    }

                    @Override
                    public void onCallEstablished(Call call) {
                        callStatus.setText(R.string.call_connected);
                        // Volume keys control the voice-call stream only while connected.
                        // onCallEnded resets them to the default stream.
                        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        // The mic and speaker buttons get listeners only after the call connects,
                        // so taps before that have no effect.
                        mic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AudioController audioController = getCallingFunctions().audioController();
                                // If the audio controller is null, neither branch runs and the
                                // flag and background stay as they were. For example, the first
                                // tap mutes, highlights the button and sets micClicked to true;
                                // the second tap unmutes and clears the background.
                                if (!micClicked && audioController != null) {
                                    audioController.mute();
                                    mic.setBackgroundResource(R.drawable.button_mic_speaker);
                                    micClicked = true;
                                } else if (micClicked && audioController != null) {
                                    audioController.unmute();
                                    // A resource ID of 0 removes the background, which undoes the
                                    // highlight.
                                    mic.setBackgroundResource(0);
                                    micClicked = false;
                                }
                            }
                        });
                        speaker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AudioController audioController = getCallingFunctions().audioController();
                                if (!speakerClicked && audioController != null) {
                                    audioController.enableSpeaker();
                                    speaker.setBackgroundResource(R.drawable.button_mic_speaker);
                                    speakerClicked = true;
                                } else if (speakerClicked && audioController != null) {
                                    audioController.disableSpeaker();
                                    speaker.setBackgroundResource(0);
                                    speakerClicked = false;
                                }
                            }
                        });
                    }

                    @Override
                    public void onCallEnded(Call call) {
                        callStatus.setText(R.string.call_ended);
                        CallEndCause cause = call.getDetails().getEndCause();
                        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                        Toast.makeText(VoiceCall.this, cause.toString(), Toast.LENGTH_LONG).show();
                        // In this outgoing branch an ended call goes through cancelCall. That
                        // method looks the call up by myCallID, hangs it up if it is still found,
                        // and closes the screen.
                        cancelCall();
                    }

                    @Override
                    public void onShouldSendPushNotification(Call call, List<PushPair> list) {

                    }

                });
            } catch (MissingPermissionException e) {
                // The request uses code 0 and asks only for the one permission named by the
                // exception. The result reaches onRequestPermissionsResult, which only shows a
                // message; the call is not placed again there.
                ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
            }
        } else if (voiceCalling != null) {
            // This listener matches the outgoing one, except that onCallEnded closes the screen
            // directly instead of going through cancelCall.
            voiceCalling.addCallListener(new CallListener() {
                @Override
                public void onCallProgressing(Call call) {
                    callStatus.setText(R.string.call_ringing);
                }

                @Override
                public void onCallEstablished(Call call) {
                    callStatus.setText(R.string.call_connected);
                    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                    mic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AudioController audioController = getCallingFunctions().audioController();
                            if (!micClicked && audioController != null) {
                                audioController.mute();
                                mic.setBackgroundResource(R.drawable.button_mic_speaker);
                                micClicked = true;
                            } else if (micClicked && audioController != null) {
                                audioController.unmute();
                                mic.setBackgroundResource(0);
                                micClicked = false;
                            }
                        }
                    });
                    speaker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AudioController audioController = getCallingFunctions().audioController();
                            if (!speakerClicked && audioController != null) {
                                audioController.enableSpeaker();
                                speaker.setBackgroundResource(R.drawable.button_mic_speaker);
                                speakerClicked = true;
                            } else if (speakerClicked && audioController != null) {
                                audioController.disableSpeaker();
                                speaker.setBackgroundResource(0);
                                speakerClicked = false;
                            }
                        }
                    });
                }

                @Override
                public void onCallEnded(Call call) {
                    callStatus.setText(R.string.call_ended);
                    setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                    CallEndCause cause = call.getDetails().getEndCause();
                    Toast.makeText(VoiceCall.this, cause.toString(), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onShouldSendPushNotification(Call call, List<PushPair> list) {

                }

            });
        }
    }

    /**
     * Picks the call to hang up: the one this screen placed (myCallID) when no incoming ID was
     * given, otherwise the incoming call. The screen closes either way, even when no call is
     * found.
     */
    public void cancelCall() {
        if (callID == null) {
            Call cancel = getCallingFunctions().getCall(myCallID);
            if (cancel != null) {
                cancel.hangup();
            }
            finish();
        } else if (callID != null) {
            Call call = getCallingFunctions().getCall(callID);
            if (call != null) {
                call.hangup();
            }
            finish();
        }
    }

    /**
     * Watches the other party's log at VoiceCall/<userUID> and deletes every entry whose userUID
     * field equals the signed-in user's ID. onChildAdded fires once for each existing child and
     * then for each later addition. The listener stays attached, so matching entries added later
     * are deleted too.
     */
    public void removeMyData() {
        removeData.child("VoiceCall").child(userUID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Every entry must have a userUID child, because getValue() is null when the child
                // is missing and toString() would then throw.
                String getMyUID = dataSnapshot.child("userUID").getValue().toString();
                if (myID.equals(getMyUID)) {
                    String key = dataSnapshot.getKey();
                    removeData.child("VoiceCall").child(userUID).child(key).removeValue();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Appends an entry to the signed-in user's own log at VoiceCall/<myID>. push() creates a
     * unique, time-ordered key, so repeated calls add entries instead of replacing one. The entry
     * stores the callee's UID and a "Dialled" label with the current time.
     */
    public void addUserData() {
        // The pattern gives an abbreviated month, the day without padding, and 12-hour time with
        // an AM/PM marker, in the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, h:mm a");
        data.put("userUID", userUID);
        data.put("lastCall", "Dialled " + format.format(Calendar.getInstance().getTime()));
        addData.child("VoiceCall").child(myID).push().setValue(data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty if the request was interrupted. Only index 0 is checked
        // because the request asked for a single permission.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "Permission Granted. Make Free Calls Now", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Please Grant Permission To Make Free Calls.", Toast.LENGTH_LONG).show();
        }
    }

}
