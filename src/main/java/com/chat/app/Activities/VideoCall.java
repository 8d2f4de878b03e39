/*
 * Runs one video call screen on the Sinch calling API: it shows the other user's picture and name
 * from the launching Intent, then either places a new outgoing video call or attaches to an
 * existing call. Setup is deferred to onServiceConnected because getCallingFunctions() from Main
 * is needed to look up or create the call. Both paths attach an identical VideoCallListener. That
 * listener adds the video views when a track arrives, wires the mic, speaker and camera buttons
 * once the call connects, and closes the screen when the call ends. The three boolean flags hold
 * each button's toggle state across taps.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.app.Main;
import com.chat.app.R;
import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.video.VideoCallListener;
import com.sinch.android.rtc.video.VideoController;

import java.util.List;

public class VideoCall extends Main {

    ImageButton  endCall;
    ImageView receiverPic;
    TextView receiverName;
    TextView callStatus;
    ImageButton mic;
    ImageButton speaker;
    ImageButton videoOff;

    String myCallID;
    /**
     * Tracks mute state for the mic button; false matches the unmuted audio at call start.
     */
    boolean micClicked = false;
    /**
     * Tracks the camera button: true while this side's video is paused.
     */
    boolean videoOffClicked = false;
    /**
     * Starts true because onCallEstablished enables the speaker, so the first speaker tap turns it
     * off.
     */
    boolean speakerClicked = true;

    //getIntents
    String userProfile;
    String userName;
    String userUID;
    String callID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);

        endCall = (ImageButton)findViewById(R.id.video_end_call);
        receiverPic = (ImageView)findViewById(R.id.video_receiver_pic);
        receiverName = (TextView)findViewById(R.id.video_receiver_name);
        callStatus = (TextView)findViewById(R.id.video_ringing);

        //Controlling Buttons
        mic =(ImageButton)findViewById(R.id.video_mic);
        speaker =(ImageButton)findViewById(R.id.video_speaker);
        videoOff =(ImageButton)findViewById(R.id.video_off);

        //GetIntents
        Intent getUsersData = getIntent();
        userProfile = getUsersData.getStringExtra("profile");
        userName = getUsersData.getStringExtra("name");
        userUID = getUsersData.getStringExtra("userUID");
        callID = getUsersData.getStringExtra("callID");


        // The "profile" extra is expected to be Base64-encoded image bytes; if they do not form a
        // decodable image, decodeByteArray returns null and the ImageView is left empty.
        byte[] image = Base64.decode(userProfile, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
        receiverPic.setImageBitmap(bmp);
        receiverName.setText(userName);

        // Hanging up is allowed before the call connects, so this listener is set here rather than
        // in onCallEstablished.
        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCall();
            }
        });
    }

    @Override
    protected void onServiceConnected() {
        // An existing call with this ID means the screen was opened for a call already known to
        // the client; otherwise a new call is placed to userUID.
        final Call videoCalling = getCallingFunctions().getCall(callID);
        if (videoCalling == null) {
            try {
                Call call = getCallingFunctions().makeVideoCall(userUID);
                // Kept so cancelCall can find this outgoing call later, since callID is null on
                // this path.
                myCallID = call.getCallId();
                call.addCallListener(new VideoCallListener() {
                    @Override
                    public void onVideoTrackAdded(Call call) {
                        // Local preview goes into my_view and the remote stream into userView;
                        // nothing is added if the client has no video controller.
                        VideoController videoController = getCallingFunctions().videoController();
                        if (videoController != null) {
                            RelativeLayout myView = (RelativeLayout) findViewById(R.id.my_view);
                            myView.addView(videoController.getLocalView());

                            LinearLayout userView = (LinearLayout) findViewById(R.id.userView);
                            userView.addView(videoController.getRemoteView());
                        }

                        // Set only after a video track exists, so taps before then do nothing.
                        // Example: first tap sees false, pauses this side's video and shows the
                        // clicked background; the second tap resumes it and restores the normal
                        // background.
                        videoOff.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                VideoController videoController = getCallingFunctions().videoController();

                                if(!videoOffClicked && videoController != null) {
                                    call.pauseVideo();
                                    videoOff.setBackgroundResource(R.drawable.button_video_clicked);
                                    videoOffClicked = true;
                                }

                                else if(videoOffClicked && videoController != null) {
                                    call.resumeVideo();
                                    videoOff.setBackgroundResource(R.drawable.button_videof_mic_speaker);
                                    videoOffClicked = false;
                                }
                            }
                        });
                    }
                    @Override
                    public void onCallProgressing(Call call) {
                    }

                    @Override
                    public void onCallEstablished(Call call) {
                        // Hides the caller card once media flows, and blanks the labels with a
                        // space so their layout space is kept.
                        receiverPic.setVisibility(View.GONE);
                        receiverName.setText(" ");
                        callStatus.setText(" ");


                        // Makes the hardware volume keys adjust the call audio while the call is
                        // up.
                        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

                        final AudioController audioController = getCallingFunctions().audioController();
                        // Forces speaker output at connect time, in line with speakerClicked
                        // starting as true.
                        audioController.enableSpeaker();

                        // Each tap re-fetches the audio controller and skips the change when it is
                        // null, so the flag only flips when mute or unmute was actually sent.
                        mic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AudioController audioController = getCallingFunctions().audioController();

                                if (!micClicked && audioController != null) {
                                    audioController.mute();
                                    mic.setBackgroundResource(R.drawable.button_video_clicked);
                                    micClicked = true;
                                } else if (micClicked && audioController != null) {
                                    audioController.unmute();
                                    mic.setBackgroundResource(R.drawable.button_videof_mic_speaker);
                                    micClicked = false;
                                }
                            }
                        });

                        speaker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AudioController audioController = getCallingFunctions().audioController();

                                // Inverse of the mic pattern: the flag starts true, so the first
                                // tap disables the speaker and shows the normal background.
                                if (speakerClicked && audioController != null) {
                                    audioController.disableSpeaker();
                                    speaker.setBackgroundResource(R.drawable.button_videof_mic_speaker);
                                    speakerClicked  = false;
                                }

                                else if (!speakerClicked && audioController != null) {
                                    audioController.enableSpeaker();
                                    speaker.setBackgroundResource(R.drawable.button_video_clicked);
                                    speakerClicked  = true;
                                }
                            }
                        });
                    }

                    @Override
                    public void onCallEnded(Call call) {
                        callStatus.setText(R.string.call_ended);
                        // Gives the volume keys back their default stream before the screen
                        // closes.
                        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                        CallEndCause cause = call.getDetails().getEndCause();
                        // Shows the end cause's toString() to the user, then finish() closes the
                        // screen for any cause.
                        Toast.makeText(VideoCall.this, cause.toString(), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onShouldSendPushNotification(Call call, List<PushPair> list) {
                    }
                });
            } catch (MissingPermissionException e) {
                // The call is not placed on this path; the request uses code 0, and the result
                // only produces a toast in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
            }
        } else if(videoCalling != null) {
            // Same listener logic as the outgoing path, attached to the call that was found; this
            // path never sets myCallID.
            videoCalling.addCallListener(new VideoCallListener() {
                @Override
                public void onVideoTrackAdded(Call call) {
                    VideoController videoController = getCallingFunctions().videoController();
                    if (videoController != null) {
                        RelativeLayout myView = (RelativeLayout) findViewById(R.id.my_view);
                        myView.addView(videoController.getLocalView());

                        LinearLayout userView = (LinearLayout) findViewById(R.id.userView);
                        userView.addView(videoController.getRemoteView());
                    }

                    videoOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            VideoController videoController = getCallingFunctions().videoController();

                            if(!videoOffClicked && videoController != null) {
                                call.pauseVideo();
                                videoOff.setBackgroundResource(R.drawable.button_video_clicked);
                                videoOffClicked = true;
                            }

                            else if(videoOffClicked && videoController != null) {
                                call.resumeVideo();
                                videoOff.setBackgroundResource(R.drawable.button_videof_mic_speaker);
                                videoOffClicked = false;
                            }
                        }
                    });
                }
                @Override
                public void onCallProgressing(Call call) {
                }

                @Override
                public void onCallEstablished(Call call) {
                    receiverPic.setVisibility(View.GONE);
                    receiverName.setText(" ");
                    callStatus.setText(" ");

                    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

                    final AudioController audioController = getCallingFunctions().audioController();
                    audioController.enableSpeaker();

                    mic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AudioController audioController = getCallingFunctions().audioController();

                            if (!micClicked && audioController != null) {
                                audioController.mute();
                                mic.setBackgroundResource(R.drawable.button_video_clicked);
                                micClicked = true;
                            } else if (micClicked && audioController != null) {
                                audioController.unmute();
                                mic.setBackgroundResource(R.drawable.button_videof_mic_speaker);
                                micClicked = false;
                            }
                        }
                    });

                    speaker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AudioController audioController = getCallingFunctions().audioController();

                            if (speakerClicked && audioController != null) {
                                audioController.disableSpeaker();
                                speaker.setBackgroundResource(R.drawable.button_videof_mic_speaker);
                                speakerClicked  = false;
                            }

                            else if (!speakerClicked && audioController != null) {
                                audioController.enableSpeaker();
                                speaker.setBackgroundResource(R.drawable.button_video_clicked);
                                speakerClicked  = true;
                            }
                        }
                    });
                }

                @Override
                public void onCallEnded(Call call) {
                    callStatus.setText(R.string.call_ended);
                    setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                    CallEndCause cause = call.getDetails().getEndCause();
                    Toast.makeText(VideoCall.this, cause.toString(), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onShouldSendPushNotification(Call call, List<PushPair> list) {
                }
            });
        }
    }

    /**
     * Hangs up whichever call this screen owns: myCallID when it placed the call, callID when it
     * was given one. It finishes in every case, even when no call is found, for example when
     * onServiceConnected has not created a call yet.
     */
    public void cancelCall(){
        if(callID == null) {
            final Call cancel = getCallingFunctions().getCall(myCallID);
            if (cancel != null) {
                cancel.hangup();
            }
            finish();
        }
        else if(callID != null){
            final Call call = getCallingFunctions().getCall(callID);
            if (call != null) {
                call.hangup();
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, matching the single permission requested above.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission Granted. Make Free Calls Now", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Please Grant Permission To Make Free Calls.", Toast.LENGTH_LONG).show();
        }
    }
}
