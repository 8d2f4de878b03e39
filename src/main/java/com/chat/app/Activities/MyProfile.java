/*
 * Shows the signed-in user's own profile, read-only. Once the auth listener reports a user, a
 * persistent listener on UserData/<uid> fills the picture and the text fields and refreshes them
 * whenever the record changes. The toolbar's Up button simply closes the screen.
 */
package com.chat.app.Activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.app.Main;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MyProfile extends Main {
    TextView name, email, about, gender, country, dob, status;
    ImageView pic;
    Bitmap bmp;
    byte[] image;
    DatabaseReference myDataRef = FirebaseDatabase.getInstance().getReference();
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = auth.getCurrentUser();
    /**
     * Taken when the activity is constructed, so a signed-in user is expected at creation.
     */
    String userUID = firebaseUser.getUid();
    String userEmail = firebaseUser.getEmail();
    FirebaseAuth.AuthStateListener authStateListener;
    ValueEventListener profileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pic = (ImageView) findViewById(R.id.myprofilepic);
        name = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
        gender = (TextView) findViewById(R.id.gender);
        country = (TextView) findViewById(R.id.country);
        about = (TextView) findViewById(R.id.about);
        dob = (TextView) findViewById(R.id.dob);
        status = (TextView) findViewById(R.id.status);

        // Data is loaded for the listener's user, not from the fields above, and only while
        // someone is signed in; in a signed-out state the views stay blank. Both listeners are
        // removed when the screen is destroyed.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    profileListener = myDataRef.child("UserData").child(user.getUid()).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // profile is a Base64 string of encoded image bytes; decoding it gives
                            // the Bitmap shown in the ImageView.
                            image = Base64.decode(dataSnapshot.child("profile").getValue().toString(), Base64.DEFAULT);

                            bmp = BitmapFactory.decodeByteArray(image, 0, image.length);

                            pic.setImageBitmap(bmp);

                            // Each child is read with getValue().toString(), so every one of these
                            // fields must exist in the user's record.
                            name.setText(dataSnapshot.child("name").getValue().toString());
                            email.setText(dataSnapshot.child("userEmail").getValue().toString());
                            gender.setText(dataSnapshot.child("gender").getValue().toString());
                            country.setText(dataSnapshot.child("country").getValue().toString());
                            about.setText(dataSnapshot.child("about").getValue().toString());
                            dob.setText(dataSnapshot.child("dob").getValue().toString());
                            status.setText(dataSnapshot.child("status").getValue().toString());
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
        };
        auth.addAuthStateListener(authStateListener);
    }

    @Override
    protected void onDestroy() {
        auth.removeAuthStateListener(authStateListener);
        if (profileListener != null) {
            myDataRef.child("UserData").child(userUID).removeEventListener(profileListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes this screen instead of navigating to a
            // parent activity.
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
}
