/*
 * Shows another user's stored profile and starts a voice call, video call or conversation with
 * that user. The UID arrives as the "userUID" intent extra; a value listener on UserData/<uid>
 * fills the views and caches the name, photo string and UID that the call and chat intents carry.
 * Before a call, two records are written under the caller's UID: a per-contact summary at
 * VoiceCall or VideoCall, replaced on every call, and an entry appended under VoiceCallHistory or
 * VideoCallHistory. The toolbar menu is the only entry point to these actions.
 */
package com.chat.app.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.app.Main;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserProfile extends Main {

    ImageView pic;
    TextView name,gender,country,about,dob,email,status,emailHeading,genderHeading,countryHeading,aboutHeading,dobHeading;

    Map<String,Object> map,dialledCall;

    //Firebase references/authentications
    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
    ChildEventListener childEventListener;
    ValueEventListener userDataListener;

    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    /**
     * Resolved at construction time, so opening this screen requires a signed-in user.
     */
    String myID = firebaseUser.getUid();

    /**
     * All three references point at the database root; each method adds its own child path.
     */
    DatabaseReference dialledCallRef = FirebaseDatabase.getInstance().getReference(),
            userDataRef = FirebaseDatabase.getInstance().getReference(),
            removeDataRef = FirebaseDatabase.getInstance().getReference();
    String userUID;

    Toolbar toolbar;

    String sName,sProfile,sUserUid;

    /**
     * Passed to VoiceCall as the "callType" extra and never changed here.
     */
    int callType = 1;

    Bitmap bmp;
    byte[] image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

         /*Receiving the id of the user to show*/
        Intent getProfile = getIntent();
        // Every read and call record below is keyed by this UID.
        userUID = getProfile.getStringExtra("userUID");

        /*getting reference of my views*/
        pic = (ImageView) findViewById(R.id.myprofilepic);
        name = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
        gender = (TextView)findViewById(R.id.gender);
        country = (TextView)findViewById(R.id.country);
        about = (TextView)findViewById(R.id.about);
        dob = (TextView)findViewById(R.id.dob);
        status = (TextView)findViewById(R.id.status);

        dobHeading = (TextView)findViewById(R.id.dob_heading);
        emailHeading = (TextView)findViewById(R.id.email_heading);
        genderHeading = (TextView)findViewById(R.id.gender_heading);
        countryHeading = (TextView)findViewById(R.id.country_heading);
        aboutHeading = (TextView)findViewById(R.id.about_heading);

        /*retrieving data from firebase; the listener is removed when the screen is destroyed*/
        userDataListener = userDataRef.child("UserData").child(userUID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The listener fires once with the current data and again on every later change,
                // so the views refresh live. The photo string is reversed from the sign-up
                // encoding: Base64 back to JPEG bytes, then decoded to a bitmap.
                image = Base64.decode(dataSnapshot.child("profile").getValue().toString(),Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(image,0,image.length);
                pic.setImageBitmap(bmp);

                name.setText(dataSnapshot.child("name").getValue().toString());
                email.setText(dataSnapshot.child("userEmail").getValue().toString());
                gender.setText(dataSnapshot.child("gender").getValue().toString());
                country.setText(dataSnapshot.child("country").getValue().toString());
                about.setText(dataSnapshot.child("about").getValue().toString());
                dob.setText(dataSnapshot.child("dob").getValue().toString());
                status.setText(dataSnapshot.child("status").getValue().toString());

                // These copies are set only inside this callback, so until the first snapshot
                // arrives they are null and the call and chat intents carry null extras.
                sName = dataSnapshot.child("name").getValue().toString();
                sProfile = dataSnapshot.child("profile").getValue().toString();
                sUserUid = dataSnapshot.child("userUID").getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        getSupportActionBar().setTitle("User Profile");
    }

    @Override
    protected void onDestroy() {
        userDataRef.child("UserData").child(userUID).removeEventListener(userDataListener);
        super.onDestroy();
    }

    public void addDialledCall(){
        // With this pattern a call on 5 March at 14:07 is recorded as "Dialled Mar 5, 2:07 PM", in
        // the device's default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");

        dialledCall = new HashMap<>();
        dialledCall.put("dialledCall","Dialled "+dateFormat.format(Calendar.getInstance().getTime()));

        // push() appends a new child under a generated key, so every dialled call is kept as a
        // separate history entry.
        dialledCallRef.child("VoiceCallHistory").child(myID).child(userUID).push().setValue(dialledCall);

    }
    public void addUserData(){
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");

        // Only generates a unique push key and writes nothing at that location; Firebase push keys
        // sort in creation order, so the stored key orders calls by time.
        String callTime = reference.child("VoiceCall").push().getKey();

        map = new HashMap<>();
        map.put("callTime",callTime);
        map.put("userUID",userUID);
        map.put("lastCall","Dialled "+dateFormat.format(Calendar.getInstance().getTime()));
        // setValue replaces the summary at VoiceCall/<me>/<them>, so it holds only the most recent
        // call to this user.
        reference.child("VoiceCall").child(myID).child(userUID).setValue(map);


    }


    public void addVideoDialledCall(){
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");

        dialledCall = new HashMap<>();
        dialledCall.put("dialledCall","Dialled "+dateFormat.format(Calendar.getInstance().getTime()));

        // Same append-only history as addDialledCall, stored under VideoCallHistory.
        dialledCallRef.child("VideoCallHistory").child(myID).child(userUID).push().setValue(dialledCall);

    }
    public void addVideoUserData(){
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a");

        // Same push-key ordering as addUserData, used for the VideoCall summary.
        String callTime = reference.child("VideoCall").push().getKey();

        map = new HashMap<>();
        map.put("callTime",callTime);
        map.put("userUID",userUID);
        map.put("lastCall","Dialled "+dateFormat.format(Calendar.getInstance().getTime()));
        reference.child("VideoCall").child(myID).child(userUID).setValue(map);


    }

    /**
     * Both records are queued before VoiceCall starts; the writes are asynchronous and are not
     * awaited.
     */
    public void makeVoiceCall(){

        addUserData();
        addDialledCall();

        Intent intent = new Intent(UserProfile.this,VoiceCall.class);
        intent.putExtra("name",sName);
        intent.putExtra("profile",sProfile);
        intent.putExtra("userUID",sUserUid);
        intent.putExtra("callType",callType);
        startActivity(intent);

    }

    public void makeVideoCall(){

        // The two writes here run in the opposite order from makeVoiceCall; they touch separate
        // paths, so the order does not change the result.
        addVideoDialledCall();
        addVideoUserData();

        Intent intent = new Intent(UserProfile.this,VideoCall.class);
        intent.putExtra("profile",sProfile);
        intent.putExtra("name",sName);
        intent.putExtra("userUID",sUserUid);
        startActivity(intent);
    }
    public void goToConversation(){
        Intent intent = new Intent(UserProfile.this,Conversation.class);
        intent.putExtra("userUID",sUserUid);
        startActivity(intent);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_profile_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Defaults to true so the four items handled here report the event as consumed; only
        // unknown items go to the superclass.
        boolean value = true;

        switch(item.getItemId()){

            case android.R.id.home:
                finish();
                break;

            case R.id.voice_call:
                makeVoiceCall();
                break;

            case R.id.video_call:
                makeVideoCall();
                break;

            case R.id.message:
                goToConversation();
                break;

            default:
                value = super.onOptionsItemSelected(item);
        }

        return value;
    }

}
