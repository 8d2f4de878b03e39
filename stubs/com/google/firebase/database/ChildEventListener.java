/*
 * Stand-in for the Firebase Realtime Database's child listener (see FirebaseDatabase in this
 * folder). onChildMoved is never called: a changed child is reported through onChildChanged.
 */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
