/*
 * Stand-in for the Firebase Realtime Database's value listener (see FirebaseDatabase in this
 * folder).
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
