/*
 * Lists chat threads, one row for each other user, with a Base64-encoded profile picture, name,
 * last message, time and a new-message badge. addToMessageFirst puts a row first, and
 * changeRowPosition moves an existing thread to the top with its new last message. Tapping a row
 * marks its Message node as old in the Realtime Database and opens the Conversation activity for
 * that user. A long press, once a signed-in user is confirmed, removes that whole node and the
 * row. Every change to the list is followed by a full notifyDataSetChanged refresh.
 */
package com.chat.app.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.app.Activities.Conversation;
import com.chat.app.ModelClasses.MessageModel;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageVH>{

    Context context;
    /**
     * The caller's list, kept by reference; the reordering and removals done here change it for
     * the caller too.
     */
    List<MessageModel> message;

    public MessageAdapter(Context context, List<MessageModel> message){
        this.context = context;
        this.message = message;
    }

    @Override
    public MessageVH onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.message, parent, false);

        return new MessageVH(context, view);
    }

    @Override
    public void onBindViewHolder(MessageVH holder, int position) {

        MessageModel messageModel = message.get(position);

        // profile picture is stored as a Base64 string
        byte[] decodedString = Base64.decode(messageModel.getProfile(), Base64.DEFAULT);

        // decodeByteArray returns null when the bytes do not form a decodable image.
        Bitmap bmp = BitmapFactory.decodeByteArray(decodedString,0, decodedString.length);

        holder.profilePic.setImageBitmap(bmp);

        holder.name.setText(messageModel.getName());
        holder.lastMessage.setText(messageModel.getLastMessage());
        holder.messageTime.setText(messageModel.getMessageTime());

        // Only the strings new and old, in any letter case, change the badge; any other value
        // leaves the text and background from the holder's previous bind.
        if(messageModel.getNewMessage().equalsIgnoreCase("new"))
        {
            holder.newMessage.setText(messageModel.getNewMessage());
            holder.newMessage.setBackgroundResource(R.drawable.button_in_up);
        }
        else if(messageModel.getNewMessage().equalsIgnoreCase("old"))
        {
            holder.newMessage.setText("");
            // A resource id of 0 removes the background drawable.
            holder.newMessage.setBackgroundResource(0);
        }

    }

    @Override
    public int getItemCount() {
        return message.size();
    }

    public void addToMessageFirst(MessageModel messageModel)
    {
        // Inserting at index 0 shifts every existing row down by one, and the full refresh rebinds
        // them all.
        message.add(0, messageModel);
        notifyDataSetChanged();
    }

    // updates the matching row and moves it to the top of the list
    public void changeRowPosition(String userUID, String lastMessage, String newMessage)
    {
        // Only the first row whose UID matches is moved. For [A, B, C] with C's UID, the list
        // becomes [C, A, B]; if nothing matches, the list is unchanged but still refreshed.
        for(MessageModel msgModel : message)
        {
            if((msgModel.getUserUID()).equals(userUID))
            {
                int pos = message.indexOf(msgModel);
                msgModel.setLastMessage(lastMessage);
                msgModel.setNewMessage(newMessage);

                message.remove(pos);
                message.add(0, msgModel);
                // The break is required: removing from the list while the for-each loop goes on
                // would make its iterator throw ConcurrentModificationException.
                break;
            }
        }
        notifyDataSetChanged();
    }

    public class MessageVH extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        Context context;
        DatabaseReference deleteRef;

        ImageView profilePic;
        TextView name, lastMessage, newMessage, messageTime;

        /**
         * The context comes from the adapter and is used for both the Conversation intent and the
         * remove dialog.
         */
        public MessageVH(Context context, View itemView) {
            super(itemView);

            deleteRef = FirebaseDatabase.getInstance().getReference();

            this.context = context;

            profilePic =  itemView.findViewById(R.id.myprofilepic);
            name =  itemView.findViewById(R.id.name);
            lastMessage = itemView.findViewById(R.id.last_message);
            newMessage =  itemView.findViewById(R.id.new_message);
            messageTime =  itemView.findViewById(R.id.time_a);

            itemView.setOnClickListener(this);

            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {

            Map<String, Object> map = new HashMap<>();
            DatabaseReference updateNewMessage = FirebaseDatabase.getInstance().getReference();

            int pos = getLayoutPosition();
            MessageModel messageModel = message.get(pos);

            // updateChildren writes only the newMessage key and leaves the other fields of
            // Message/<myUid>/<userUID> as they are.
            map.put("newMessage", "old");

            updateNewMessage.child("Message")
                    .child(messageModel.getMyUid())
                    .child(messageModel.getUserUID()).updateChildren(map);

            Intent i = new Intent(context, Conversation.class);
            // The Conversation activity gets the other user's uid in the userUID extra.
            i.putExtra("userUID", messageModel.getUserUID());
            context.startActivity(i);
        }

        @Override
        public boolean onLongClick(final View v) {

            final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            // As in the conversation holders, the dialog appears only if the auth listener finds a
            // signed-in user, and the listener detaches after its first call.
            FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    firebaseAuth.removeAuthStateListener(this);
                    final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

                    if(firebaseUser != null)
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Do you want to remove?")
                                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        int pos = getLayoutPosition();
                                        MessageModel messageModel = message.get(pos);

                                        // Removes the whole thread entry Message/<signed-in
                                        // uid>/<userUID>, not a single message.
                                        deleteRef.child("Message").child(firebaseUser.getUid()).child(messageModel.getUserUID()).removeValue();

                                        message.remove(pos);
                                        notifyDataSetChanged();

                                        Toast.makeText(context, "Removed Successfully", Toast.LENGTH_LONG).show();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                }
            };
            firebaseAuth.addAuthStateListener(authStateListener);

            // Returning true consumes the long press, so the row's click handler does not also
            // open the conversation on release.
            return true;
        }
    }
}
