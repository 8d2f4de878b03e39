/*
 * Shows the voice call history between the signed-in user and one contact, and lets the user
 * message, call or view that contact from the options menu. The contact's UID arrives in the
 * launching intent. onCreate sets up the list and subscribes to the contact's profile, which fills
 * the action bar and supplies the name and picture later handed to the call screens. showHistory
 * streams stored history entries into the adapter. Starting a call first writes a per-contact
 * summary record and a history entry to the database, then opens the call screen.
 */
package com.chat.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.chat.app.Adapters.HistoryAdapter;
import com.chat.app.Main;
import com.chat.app.ModelClasses.HistoryModel;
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

public class History extends Main {

    HistoryAdapter historyAdapter;
    List<HistoryModel> history;
    RecyclerView recyclerView;
    String userUID,sUserPic,sUserName;
    int pos;

    Map<String,Object> dialledCall,map,updateCall;
    ValueEventListener userDataListener;
    ChildEventListener historyListener;
    /**
     * These three are resolved when the activity object is constructed, so a user must already be
     * signed in at that point.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    String myID = firebaseUser.getUid();

    /**
     * All four references point at the database root; each call site builds its own child path
     * from it.
     */
    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
    DatabaseReference dialledCallRef = FirebaseDatabase.getInstance().getReference();
    DatabaseReference updateLastCallRef = FirebaseDatabase.getInstance().getReference();
    DatabaseReference removeDataRef = FirebaseDatabase.getInstance().getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Voice Call");

        Intent getUsersData = getIntent();
        userUID = getUsersData.getStringExtra("userUID");
        pos = getUsersData.getIntExtra("position",0);


        recyclerView = (RecyclerView)findViewById(R.id.historyRecyclerview);
        history = new ArrayList<>();
        historyAdapter = new HistoryAdapter(history);


        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(historyAdapter);

        // Keeps listening to the contact's profile, so every change refreshes the title, the
        // subtitle, and the name and picture passed to call screens. The name, profile and status
        // children must exist, because toString() is called directly on their values. Both
        // listeners here are removed when the screen is destroyed.
        userDataListener = FirebaseDatabase.getInstance().getReference().child("UserData").child(userUID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Until the first snapshot arrives these stay null, so a call started from the
                // menu that early passes null name and profile extras.
                sUserPic = dataSnapshot.child("profile").getValue().toString();
                sUserName = dataSnapshot.child("name").getValue().toString();

                getSupportActionBar().setTitle(dataSnapshot.child("name").getValue().toString());
                getSupportActionBar().setSubtitle(dataSnapshot.child("status").getValue().toString());

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        showHistory();
    }

    @Override
    protected void onDestroy() {
        reference.child("UserData").child(userUID).removeEventListener(userDataListener);
        reference.child("VoiceCallHistory").child(myID).child(userUID).removeEventListener(historyListener);
        super.onDestroy();
    }

    /**
     * Subscribes to VoiceCallHistory/<me>/<contact>. A child listener reports each existing entry
     * once through onChildAdded and then each new one, so the list is built in key order and grows
     * live. Changes, removals and moves are not reflected in the list.
     */
    public void showHistory(){

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference()
                .child("VoiceCallHistory").child(user.getUid()).child(userUID);
        historyListener = databaseReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if(dataSnapshot.exists()){
                    HistoryModel his = dataSnapshot.getValue(HistoryModel.class);

                    // Every writer of this history puts exactly one of these fields in an entry,
                    // and that field picks the row type: dialledCall is 1, missedCall 2,
                    // receivedCall 3. An entry with none of them keeps whatever type HistoryModel
                    // starts with.
                    if(his.getDialledCall()!=null){
                        his.setType(1);
                    }else if(his.getMissedCall()!=null){
                        his.setType(2);
                    }else if(his.getReceivedCall()!=null){
                        his.setType(3);
                    }
                    historyAdapter.addToHistory(his);
                    // Scrolls to the row just appended, so the newest entry stays in view.
                    recyclerView.scrollToPosition(historyAdapter.getItemCount() - 1);
                }
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) { }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) { }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * The summary and the history entry are written before VoiceCall opens, so they are recorded
     * even if the call never connects.
     */
    public void makeVoiceCall() {

        addUserData();
        addDialledCall();

        Intent voiceCall = new Intent(this, VoiceCall.class);
        voiceCall.putExtra("name",sUserName);
        voiceCall.putExtra("profile",sUserPic);
        voiceCall.putExtra("userUID",userUID);
        startActivity(voiceCall);

    }

    public void makeVideoCall(){

        addVideoDialledCall();
        addVideoUserData();


        Intent videoCall = new Intent(this, VideoCall.class);
        videoCall.putExtra("name",sUserName);
        videoCall.putExtra("profile",sUserPic);
        videoCall.putExtra("userUID",userUID);
        startActivity(videoCall);
    }

    public void addDialledCall() {

        // Produces the text "Dialled" followed by the abbreviated month, the day and a 12-hour
        // time with AM/PM. The year is not included.
        DateFormat df = new SimpleDateFormat("MMM d, h:mm a");

        dialledCall = new HashMap<>();
        dialledCall.put("dialledCall", "Dialled " + df.format(Calendar.getInstance().getTime()));
        // push() appends under a fresh time-ordered key, so every dialled call is kept as its own
        // entry instead of replacing the previous one.
        dialledCallRef.child("VoiceCallHistory").child(myID).child(userUID).push().setValue(dialledCall);
    }

    public void addUserData() {

        DateFormat df = new SimpleDateFormat("MMM d, h:mm a");
        // Only the generated key is used and nothing is written at this push location. Push keys
        // sort in creation order, so storing one as callTime lets summaries be ordered by recency.
        String pushKey = reference.child("VoiceCall").push().getKey();

        map = new HashMap<>();
        map.put("callTime", pushKey);
        map.put("userUID", userUID);
        map.put("lastCall", "Dialled " + df.format(Calendar.getInstance().getTime()));


        // setValue on this fixed path replaces the previous summary for the contact, so only the
        // latest call is kept here, unlike the history list.
        reference.child("VoiceCall").child(myID).child(userUID).setValue(map);

    }

    public void addVideoDialledCall() {
        DateFormat df = new SimpleDateFormat("MMM d, h:mm a");

        dialledCall = new HashMap<>();
        dialledCall.put("dialledCall", "Dialled " + df.format(Calendar.getInstance().getTime()));
        dialledCallRef.child("VideoCallHistory").child(myID).child(userUID).push().setValue(dialledCall);
    }

    /**
     * Same summary as addUserData, but stored under VideoCall.
     */
    public void addVideoUserData() {

        DateFormat df = new SimpleDateFormat("MMM d, h:mm a");
        String pushKey = reference.child("VideoCall").push().getKey();

        map = new HashMap<>();
        map.put("callTime", pushKey);
        map.put("userUID", userUID);
        map.put("lastCall", "Dialled " + df.format(Calendar.getInstance().getTime()));


        reference.child("VideoCall").child(myID).child(userUID).setValue(map);

    }


    public void goToConversation() {
        Intent convo = new Intent(this, Conversation.class);
        convo.putExtra("userUID", userUID);
        startActivity(convo);
    }

    public void viewProfile() {
        Intent intent = new Intent(this, UserProfile.class);
        intent.putExtra("userUID", userUID);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true so the event is consumed. Home finishes the activity to go
        // back.
        switch (item.getItemId()) {

            case R.id.message:
                goToConversation();
                return true;

            case R.id.voice_call:
                makeVoiceCall();
                return true;

            case R.id.video_call:
                makeVideoCall();
                return true;

            case R.id.view_profile:
                viewProfile();
                return super.onOptionsItemSelected(item);

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
