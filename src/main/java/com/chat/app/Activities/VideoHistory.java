/*
 * Shows the video call log between the signed-in user and one other user, whose UID comes from the
 * launching Intent. It also offers menu actions to call, message, or view that user. A Firebase
 * value listener keeps the other user's name, picture and status current for the action bar and
 * for the call intents. A child listener streams history entries into the adapter, tagging each
 * one by kind. Before starting a call activity, the call helpers append a history entry and
 * overwrite a last-call summary in the database.
 */
package com.chat.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.chat.app.Adapters.VideoHistoryAdapter;
import com.chat.app.ModelClasses.VideoHistoryModel;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoHistory extends AppCompatActivity {

    FirebaseAuth auth;
    String userUID;
    /*Reference*/
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    String myID =  firebaseUser.getUid();
    /**
     * All four references point at the database root; each method builds its own child path from
     * them.
     */
    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
    DatabaseReference dialledCallRef = FirebaseDatabase.getInstance().getReference();
    DatabaseReference updateLastCallRef =  FirebaseDatabase.getInstance().getReference();
    DatabaseReference removeDataRef =  FirebaseDatabase.getInstance().getReference();


    RecyclerView videoRecyclerView;
    List<VideoHistoryModel> videoHistory;
    VideoHistoryAdapter videoHistoryAdapter;

    String sUserPic;
    String sUserName;
    Map<String, Object> dialledCall;
    Map<String, Object> map;
    Map<String, Object> updateCall;
    ValueEventListener userDataListener;
    ChildEventListener historyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Video Call");

        // Required: every database path and every outgoing intent here is built from this UID.
        userUID = getIntent().getStringExtra("userUID");

        videoRecyclerView = (RecyclerView)findViewById(R.id.videoHistoryRecyclerview);
        videoHistory = new ArrayList<>();
        videoHistoryAdapter = new VideoHistoryAdapter(videoHistory);

        videoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        videoRecyclerView.setHasFixedSize(true);
        videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
        videoRecyclerView.setAdapter(videoHistoryAdapter);

        // Persistent listener: the name and picture fields stay null until it first fires, so a
        // call started before then carries null extras. Both listeners here are removed when the
        // screen is destroyed.
        userDataListener = FirebaseDatabase.getInstance().getReference().child("UserData").child(userUID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                sUserPic = dataSnapshot.child("profile").getValue().toString();
                sUserName = dataSnapshot.child("name").getValue().toString();

                // Replaces the placeholder title set above with the user's name and puts their
                // status in the subtitle.
                getSupportActionBar().setTitle(dataSnapshot.child("name").getValue().toString());
                getSupportActionBar().setSubtitle(dataSnapshot.child("status").getValue().toString());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        showVideoHistory();
    }

    @Override
    protected void onDestroy() {
        reference.child("UserData").child(userUID).removeEventListener(userDataListener);
        reference.child("VideoCallHistory").child(myID).child(userUID).removeEventListener(historyListener);
        super.onDestroy();
    }

    public void showVideoHistory(){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        // The path is VideoCallHistory, then the signed-in user's UID, then the other user's UID,
        // matching where addVideoDialledCall writes.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("VideoCallHistory").child(user.getUid()).child(userUID);
        historyListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // onChildAdded fires once for each existing entry and then for each new push, so
                // the list fills in and keeps growing while the activity lives.
                if(dataSnapshot.exists()){
                    VideoHistoryModel videoHistoryModel = dataSnapshot.getValue(VideoHistoryModel.class);

                    /* Mark the entry as dialled, missed or received */
                    if(videoHistoryModel.getDialledCall() != null){
                        videoHistoryModel.setType(1);
                    }
                    else if(videoHistoryModel.getMissedCall() != null){
                        videoHistoryModel.setType(2);
                    }
                    else if(videoHistoryModel.getReceivedCall() != null){
                        videoHistoryModel.setType(3);
                    }

                    videoHistoryAdapter.addToVideoHistory(videoHistoryModel);
                    // Keeps the newest entry in view, since pushes arrive in key order and are
                    // appended at the end.
                    videoRecyclerView.scrollToPosition(videoHistoryAdapter.getItemCount() - 1);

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

    public void addDialledCall(){
        // Pattern gives an abbreviated month, the day, and 12-hour time with AM/PM, using the
        // device's default locale.
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");

        dialledCall = new HashMap<>();
        dialledCall.put("dialledCall", "Dialled " + dateFormat.format(Calendar.getInstance().getTime()));

        // Writes under VoiceCallHistory; push() creates a new child, so each call adds an entry
        // rather than replacing one.
        dialledCallRef.child("VoiceCallHistory").child(myID).child(userUID).push().setValue(dialledCall);
    }

    public void addUserData(){
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");

        // Only the generated push key is used, as a time-ordered ID; nothing is written at that
        // pushed location.
        String callTime = reference.child("VoiceCall").push().getKey();
        map = new HashMap<>();
        map.put("callTime",callTime);
        map.put("userUID",userUID);
        map.put("lastCall", "Dialled " + dateFormat.format(Calendar.getInstance().getTime()) );


        // setValue replaces the whole node for this pair of users, so only the most recent call
        // summary is kept.
        reference.child("VoiceCall").child(myID).child(userUID).setValue(map);
    }

    /*                          Video Calls                         */
    public void addVideoDialledCall(){
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");

        dialledCall = new HashMap<>();
        dialledCall.put("dialledCall", "Dialled " + dateFormat.format(Calendar.getInstance().getTime()));

        // Same as addDialledCall but under VideoCallHistory, the path showVideoHistory listens to;
        // the new entry appears in this list.
        dialledCallRef.child("VideoCallHistory").child(myID).child(userUID).push().setValue(dialledCall);
    }

    /**
     * Video counterpart of addUserData; it overwrites VideoCall for this user pair with the newest
     * call time and label.
     */
    public void addVideoUserData(){
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");

        String callTime = reference.child("VideoCall").push().getKey();
        map = new HashMap<>();
        map.put("callTime",callTime);
        map.put("userUID",userUID);
        map.put("lastCall", "Dialled " + dateFormat.format(Calendar.getInstance().getTime()) );


        reference.child("VideoCall").child(myID).child(userUID).setValue(map);
    }

    /**
     * The history writes are independent of the call screen and are issued before it starts,
     * without waiting for them to complete.
     */
    public void makeVoiceCall(){

        addUserData();
        addDialledCall();

        Intent intent = new Intent(this, VoiceCall.class);
        intent.putExtra("name", sUserName);
        intent.putExtra("profile", sUserPic);
        intent.putExtra("userUID", userUID);
        startActivity(intent);
    }

    public void makeVideoCall(){

        addVideoDialledCall();
        addVideoUserData();

        // No "callID" extra is added, so VideoCall finds no existing call and places a new
        // outgoing one to userUID.
        Intent intent = new Intent(this, VideoCall.class);
        intent.putExtra("name", sUserName);
        intent.putExtra("profile", sUserPic);
        intent.putExtra("userUID", userUID);
        startActivity(intent);
    }

    public void goToConversation(){
        Intent intent = new Intent(this, Conversation.class);
        intent.putExtra("userUID", userUID);
        startActivity(intent);
    }

    public void viewProfile(){
        Intent intent = new Intent(this, UserProfile.class);
        intent.putExtra("userUID", userUID);
        startActivity(intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_history_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result;
        // Java matches cases by value, so the default placed before the message case does not stop
        // message from being handled.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                result = true;
                break;

            case R.id.voice_call:
                makeVoiceCall();
                result = true;
                break;

            case R.id.video_call:
                makeVideoCall();
                result = true;
                break;

            case R.id.view_profile:
                viewProfile();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

            case R.id.message:
                goToConversation();
                result = true;
                break;
        }
        return result;
    }
}
