/*
 * The chats tab: one row per conversation partner from Message/<me>, ordered by messageTime so
 * that the newest is added on top. Each row joins the summary with the partner's UserData; a
 * changed summary moves its row to the top.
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

import com.chat.app.Adapters.MessageAdapter;
import com.chat.app.ModelClasses.MessageModel;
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

public class Chats extends Fragment {

    MessageAdapter messageAdapter;
    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        messageAdapter = new MessageAdapter(getActivity(), new ArrayList<MessageModel>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(messageAdapter);

        // The rows are read only while someone is signed in, once per screen.
        FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            boolean listening;

            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null && !listening) {
                    listening = true;
                    showMessages(user.getUid());
                }
            }
        });
        return view;
    }

    public void showMessages(final String myUid) {
        reference.child("Message").child(myUid).orderByChild("messageTime").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot summary, String s) {
                String userUID = summary.child("userUID").getValue().toString();
                reference.child("UserData").child(userUID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        MessageModel messageModel = dataSnapshot.getValue(MessageModel.class);
                        messageModel.setLastMessage(summary.child("lastMessage").getValue().toString());
                        messageModel.setNewMessage(summary.child("newMessage").getValue().toString());
                        messageModel.setMessageTime(summary.child("time").getValue().toString());
                        messageModel.setMyUid(myUid);
                        messageAdapter.addToMessageFirst(messageModel);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot summary, String s) {
                messageAdapter.changeRowPosition(summary.child("userUID").getValue().toString(),
                        summary.child("lastMessage").getValue().toString(),
                        summary.child("newMessage").getValue().toString());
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
