/*
 * The thread between the signed-in user and the user given as the "userUID" extra, read from
 * Conversation/<me>/<userUID> and growing as entries arrive. A sent text is written to the
 * sender's own thread and Message summary and then sent through the calling service, whose
 * counterpart on the receiving side writes the receiver's copy. An image, audio or video picked
 * with the system picker is stored by URI in both threads, and its marker word is sent so that the
 * receiver's summary shows the attachment.
 */
package com.chat.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chat.app.Adapters.ConversationAdapter;
import com.chat.app.Main;
import com.chat.app.ModelClasses.ConversationModel;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Conversation extends Main {

    /**
     * The attachment kinds, in the order of their request codes 1 to 3; each is also the key of
     * the thread entry and the marker word that is sent.
     */
    static final String[] ATTACHMENTS = {"image", "audio", "video"};

    RecyclerView recyclerView;
    ConversationAdapter conversationAdapter;
    EditText messageText;
    String userUID;
    String myID = FirebaseAuth.getInstance().getCurrentUser().getUid();
    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userUID = getIntent().getStringExtra("userUID");
        messageText = (EditText) findViewById(R.id.message_text);
        recyclerView = (RecyclerView) findViewById(R.id.conversation);
        conversationAdapter = new ConversationAdapter(new ArrayList<ConversationModel>(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(conversationAdapter);

        reference.child("UserData").child(userUID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                getSupportActionBar().setTitle(dataSnapshot.child("name").getValue().toString());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        reference.child("Conversation").child(myID).child(userUID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                ConversationModel conversationModel = dataSnapshot.getValue(ConversationModel.class);
                conversationModel.setKeys(dataSnapshot.getKey());
                // Text is 1, image 3, audio 5, video 7 when sent; the received row is one more.
                int who = conversationModel.getImage() != null ? 3
                        : conversationModel.getAudio() != null ? 5
                        : conversationModel.getVideo() != null ? 7 : 1;
                conversationModel.setWho(myID.equals(conversationModel.getSender()) ? who : who + 1);
                conversationAdapter.addToConversation(conversationModel);
                recyclerView.scrollToPosition(conversationAdapter.getItemCount() - 1);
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

    public void sendMessage(View view) {
        String text = messageText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        addToThread(myID, userUID, "message", text);
        addMessageSummary(text);
        getCallingFunctions().sendMessage(userUID, text);
        messageText.setText("");
    }

    public void attachImage(View view) {
        pick("image/*", 1);
    }

    public void attachAudio(View view) {
        pick("audio/*", 2);
    }

    public void attachVideo(View view) {
        pick("video/*", 3);
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode >= 1 && requestCode <= 3 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String attachment = ATTACHMENTS[requestCode - 1];
            String uri = data.getData().toString();
            addToThread(myID, userUID, attachment, uri);
            addToThread(userUID, myID, attachment, uri);
            addMessageSummary(Character.toUpperCase(attachment.charAt(0)) + attachment.substring(1) + " Attachment");
            getCallingFunctions().sendMessage(userUID, attachment);
        }
    }

    /**
     * Appends one entry to owner's thread with other; both threads hold the sender and recipient
     * of the entry.
     */
    private void addToThread(String owner, String other, String key, String value) {
        Map<String, Object> entry = new HashMap<>();
        entry.put(key, value);
        entry.put("sender", myID);
        entry.put("recipient", userUID);
        entry.put("time", new SimpleDateFormat("h:mm a").format(Calendar.getInstance().getTime()));
        reference.child("Conversation").child(owner).child(other).push().setValue(entry);
    }

    /**
     * The sender's own summary; a message one writes oneself is not unread, so it is "old".
     */
    private void addMessageSummary(String lastMessage) {
        Map<String, Object> map = new HashMap<>();
        map.put("messageTime", reference.child("Message").push().getKey());
        map.put("newMessage", "old");
        map.put("userUID", userUID);
        map.put("lastMessage", lastMessage);
        map.put("time", new SimpleDateFormat("MMM d, h:mm a").format(Calendar.getInstance().getTime()));
        reference.child("Message").child(myID).child(userUID).setValue(map);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
