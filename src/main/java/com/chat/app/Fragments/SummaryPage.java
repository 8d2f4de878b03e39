/*
 * A home tab that lists one row per partner from a summary node of the signed-in user, such as
 * Message/<me>, ordered by the summary's time key so that the newest row is added on top. Each row
 * joins the summary with the partner's UserData; a changed summary moves its row to the top. The
 * rows are read only while someone is signed in, once per screen.
 */
package com.chat.app.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public abstract class SummaryPage extends Fragment {

    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

    /** The summary node under which the signed-in user's partners are listed, and its time key. */
    abstract String summaries();

    abstract String timeKey();

    abstract RecyclerView.Adapter createAdapter();

    /** Adds the row of one partner on top of the list. */
    abstract void addRow(DataSnapshot userData, DataSnapshot summary, String myUid);

    /** Moves the partner's row to the top with its changed summary. */
    abstract void moveRow(String userUID, DataSnapshot summary);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(createAdapter());

        FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    firebaseAuth.removeAuthStateListener(this);
                    showRows(user.getUid());
                }
            }
        });
        return view;
    }

    public void showRows(final String myUid) {
        reference.child(summaries()).child(myUid).orderByChild(timeKey()).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot summary, String s) {
                String userUID = summary.child("userUID").getValue().toString();
                reference.child("UserData").child(userUID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        addRow(dataSnapshot, summary, myUid);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot summary, String s) {
                moveRow(summary.child("userUID").getValue().toString(), summary);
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
}
