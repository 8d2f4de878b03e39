/*
 * The voice calls tab: one row per call partner from VoiceCall/<me>, ordered by callTime so that
 * the newest is added on top. Each row is the partner's UserData with the summary's lastCall; a
 * new call with the same partner moves the row to the top.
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

import com.chat.app.Adapters.VoiceCallAdapter;
import com.chat.app.ModelClasses.VoiceCallModel;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class VoiceCalls extends Fragment {

    VoiceCallAdapter voiceCallAdapter;
    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        voiceCallAdapter = new VoiceCallAdapter(getActivity(), new ArrayList<VoiceCallModel>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(voiceCallAdapter);

        FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            boolean listening;

            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null && !listening) {
                    listening = true;
                    showVoiceCalls(user.getUid());
                }
            }
        });
        return view;
    }

    public void showVoiceCalls(String myUid) {
        reference.child("VoiceCall").child(myUid).orderByChild("callTime").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot summary, String s) {
                String userUID = summary.child("userUID").getValue().toString();
                reference.child("UserData").child(userUID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        VoiceCallModel voiceCallModel = dataSnapshot.getValue(VoiceCallModel.class);
                        voiceCallModel.setLastCall(summary.child("lastCall").getValue().toString());
                        voiceCallAdapter.addToFirst(voiceCallModel);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot summary, String s) {
                voiceCallAdapter.changeRowPosition(summary.child("userUID").getValue().toString(),
                        summary.child("lastCall").getValue().toString());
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
