/*
 * Shows one chat thread in a RecyclerView and picks one of eight row layouts for each message from
 * the model's who code: text, image, audio and video, each in a sent and a received form.
 * getItemViewType turns the code into a view type, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills the row or attaches play handlers that pass the media
 * link to another app through a chooser. Every holder reads from the adapter's single conversation
 * list, which is the caller's own list kept by reference. addToConversation and the long-press
 * deletes therefore change that list directly. Deleting a text message removes its node under
 * Conversation in the Firebase Realtime Database and then drops the row locally.
 */
package com.chat.app.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.app.ModelClasses.ConversationModel;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConversationAdapter extends  RecyclerView.Adapter{

    /**
     * The caller's list, held by reference and not copied; holders index into it by layout
     * position, so it must stay in step with what the RecyclerView shows.
     */
    List<ConversationModel> conversation;
    /**
     * Used to start the viewer activities from the bind-time play handlers and from
     * ReceiveImageVH; SendImageVH keeps its own copy, passed in through its constructor.
     */
    Context context;

    public ConversationAdapter(List<ConversationModel> conversation, Context context)
    {
        this.conversation = conversation;
        this.context = context;
    }

    // "who" 1..7 maps to its own view type, anything else is treated as a received video
    @Override
    public int getItemViewType(int position) {
        // Values 1 to 7 pass through as their own view type, and any other value, such as 0,
        // 9 or a negative number, becomes 8 (received video). This is why
        // onCreateViewHolder never reaches its default branch from this method.
        return (conversation.get(position).getWho() == 1 ? 1 : (conversation.get(position).getWho() == 2 ? 2 : (conversation.get(position).getWho() == 3 ? 3 : (conversation.get(position).getWho() == 4 ? 4 :(conversation.get(position).getWho() == 5 ? 5 : (conversation.get(position).getWho() == 6) ?  6 : (conversation.get(position).getWho() == 7) ?  7 : 8)))));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolderConversation;

        // Inflating with the parent's context and attachToRoot false lets RecyclerView attach the
        // row itself, while the parent's layout params still apply.
        LayoutInflater layoutInflaterConversation = LayoutInflater.from(parent.getContext());

        // Each case pairs one layout with the holder class that onBindViewHolder casts to for the
        // same number, so the two switches must be edited together.
        switch (viewType){

            case 1:
                View v1 = layoutInflaterConversation.inflate(R.layout.send_message, parent, false);
                viewHolderConversation = new SendMessageVH(v1);
                break;

            case 2:
               View v2 = layoutInflaterConversation.inflate(R.layout.receive_message, parent, false);
               viewHolderConversation = new RecipientMessageVH(v2);
               break;

            case 3:
              View v3 = layoutInflaterConversation.inflate(R.layout.send_image, parent, false);
              // Only this holder takes the adapter's context in its constructor, for its own click
              // handler.
              viewHolderConversation = new SendImageVH(context, v3);
              break;

            case 4:
               View v4 = layoutInflaterConversation.inflate(R.layout.receive_image, parent, false);
               viewHolderConversation = new ReceiveImageVH(v4);
               break;

            case 5:
                View v5 = layoutInflaterConversation.inflate(R.layout.send_audio, parent, false);
                viewHolderConversation = new SendAudioVH(v5);
                break;

            case 6:
                View v6 = layoutInflaterConversation.inflate(R.layout.receive_audio, parent, false);
                viewHolderConversation = new ReceiveAudioVH(v6);
                break;

            case 7:
                View v7 = layoutInflaterConversation.inflate(R.layout.send_video, parent, false);
                viewHolderConversation = new SendVideoVH(v7);
                break;

            case 8:
                View v8 = layoutInflaterConversation.inflate(R.layout.receive_video, parent, false);
                viewHolderConversation = new ReceiveVideoVH(v8);
                break;

                default:
                View v = layoutInflaterConversation.inflate(R.layout.send_message, parent, false);

                viewHolderConversation = new SendMessageVH(v);
                break;
        }

        return viewHolderConversation;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A holder's view type is the one getItemViewType returned when the holder was created, so
        // each cast below matches the class built in onCreateViewHolder for that number.
        switch(holder.getItemViewType()){

            case 1:
                SendMessageVH sendMessageVH = (SendMessageVH) holder;
                // Text rows only set the message and time here; their long-press delete is wired
                // once in the holder constructor.
                final ConversationModel conversationModel = conversation.get(position);
                sendMessageVH.sendMessageText.setText(conversationModel.getMessage());
                sendMessageVH.sendMessageTime.setText(conversationModel.getTime());
                break;

            case 2:
              RecipientMessageVH recipientMessageVH = (RecipientMessageVH) holder;
              final ConversationModel conversationModel1 = conversation.get(position);
              recipientMessageVH.receiveMessageText.setText(conversationModel1.getMessage());
              recipientMessageVH.receiveMessageTime.setText(conversationModel1.getTime());
              break;

            case 3:

                SendImageVH sendImageVH = (SendImageVH) holder;
                final ConversationModel conversationModel2 = conversation.get(position);

                // Picasso loads the image link asynchronously into the view; the tap that opens it
                // is handled by SendImageVH itself.
                Picasso.with(context).load(conversationModel2.getImage()).into(sendImageVH.sendImage);

              break;

            case 4:

                ReceiveImageVH receiveImageVH = (ReceiveImageVH) holder;
                final ConversationModel conversationModel3 = conversation.get(position);

                Picasso.with(context).load(conversationModel3.getImage()).into(receiveImageVH.receiveImage);

                break;

            case 5:
                SendAudioVH sendAudioVH = (SendAudioVH) holder;
                final ConversationModel conversationModel4 = conversation.get(position);

                // The listener is set again on every bind and replaces the one from the row's
                // previous use, so a recycled holder plays the audio of the message now at this
                // position and not the old one.
                sendAudioVH.sendAudioPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is read at tap time from the model captured when this row was
                        // bound.
                        String audio = conversationModel4.getAudio();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(audio), "audio/*");

                        context.startActivity(Intent.createChooser(intent, "Select App"));

                    }
                });

                break;

            case 6:
                ReceiveAudioVH receiveAudioVH = (ReceiveAudioVH) holder ;
                final ConversationModel conversationModel5 = conversation.get(position);

                // Same as the sent-audio case, but for received audio rows of type 6.
                receiveAudioVH.receiveAudioPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String audio = conversationModel5.getAudio();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(audio), "audio/*");

                        context.startActivity(Intent.createChooser(intent, "Select App"));

                    }
                });

                break;

            case 7:
                SendVideoVH sendVideoVH = (SendVideoVH) holder ;
                final ConversationModel conversationModel6 = conversation.get(position);

                sendVideoVH.sendVideoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String video = conversationModel6.getVideo();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(video), "video/*");

                        context.startActivity(Intent.createChooser(intent, "Select App"));
                    }
                });

                break;

            case 8:
                ReceiveVideoVH receiveVideoVH = (ReceiveVideoVH) holder ;
                final ConversationModel conversationModel7 = conversation.get(position);

                receiveVideoVH.receiveVideoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String video = conversationModel7.getVideo();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(video), "video/*");

                        context.startActivity(Intent.createChooser(intent, "Select App"));
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        return conversation.size();
    }

    /**
     * Appends at the end and notifies only that slot. With 3 messages, the new one lands at index
     * 3, getItemCount() - 1 is 3, and only that row is bound.
     */
    public void addToConversation(ConversationModel conversationModel)
    {
        conversation.add(conversationModel);
        notifyItemInserted(getItemCount() - 1);
    }

/**
 * Sent text row; a long press offers to delete the message from the database and from this list.
 */
public class SendMessageVH extends RecyclerView.ViewHolder implements View.OnLongClickListener {

private TextView sendMessageText, sendMessageTime;
    /**
     * Root reference of the Realtime Database; the delete path is built from it when the user
     * confirms.
     */
    DatabaseReference deleteMessageRef;

    public SendMessageVH(View itemView) {
        super(itemView);
        deleteMessageRef = FirebaseDatabase.getInstance().getReference();

        sendMessageText = itemView.findViewById(R.id.send_message_text);
        sendMessageTime = itemView.findViewById(R.id.time_send);

        // The long-press listener is set once, so it acts on whatever message sits at the row's
        // position when the row is pressed.
        itemView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(final View v) {

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // The dialog is shown from an auth listener, not shown directly. addAuthStateListener
        // calls it once right away with the current state, so nothing appears when no user is
        // signed in; the listener then removes itself.
        FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
             firebaseAuth.removeAuthStateListener(this);
             final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

             if(firebaseUser != null) {

                 AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                 builder.setTitle("Do you want to delete?")
                         .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {

                                 // The position is read when Delete is tapped, not at the long
                                 // press, so the message removed is the one at this row's place at
                                 // that moment.
                                 int pos = getLayoutPosition();
                                 ConversationModel conversationModel = conversation.get(pos);

                                 String deletekey = conversationModel.getKeys();
                                 String recipient = conversationModel.getRecipient();

                                 // Deletes Conversation/<signed-in uid>/<recipient>/<message key>,
                                 // the entry stored under the current user's own uid.
                                 deleteMessageRef.child("Conversation").child(firebaseUser.getUid()).child(recipient).child(deletekey).removeValue();

                                 Toast.makeText(v.getContext(), "Message Deleted", Toast.LENGTH_SHORT).show();

                                 conversation.remove(pos);
                                 // A full refresh rebinds every row, so rows after the removed one
                                 // pick up their shifted positions.
                                 notifyDataSetChanged();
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

        // Returning false leaves the long press unconsumed; the dialog still comes from the auth
        // listener.
        return false;
    }
  }

    /**
     * Received text row. It mirrors SendMessageVH, but takes the second path key from the
     * message's sender and removes the row before showing the toast.
     */
    public class RecipientMessageVH extends RecyclerView.ViewHolder implements View.OnLongClickListener {

         private TextView receiveMessageText, receiveMessageTime;
         DatabaseReference deleteMessageRef;


         public RecipientMessageVH(View itemView) {
             super(itemView);
            deleteMessageRef = FirebaseDatabase.getInstance().getReference();

            receiveMessageText = itemView.findViewById(R.id.receive_message_text);
            receiveMessageTime = itemView.findViewById(R.id.time_receive);

            itemView.setOnLongClickListener(this);
         }

        @Override
        public boolean onLongClick(final View v) {

            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    firebaseAuth.removeAuthStateListener(this);
                    final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

                    if(firebaseUser != null) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setTitle("Do you want to delete?")
                                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        int pos = getLayoutPosition();
                                        ConversationModel conversationModel = conversation.get(pos);

                                        String deletekey = conversationModel.getKeys();
                                        // Unlike the sent-message holder, the second key here is
                                        // getSender, so the path is Conversation/<signed-in
                                        // uid>/<sender>/<message key>.
                                        String recipient = conversationModel.getSender();

                                        deleteMessageRef.child("Conversation").child(firebaseUser.getUid()).child(recipient).child(deletekey).removeValue();
                                        conversation.remove(pos);
                                        notifyDataSetChanged();

                                        Toast.makeText(v.getContext(), "Message Deleted", Toast.LENGTH_SHORT).show();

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

            return false;
        }
    }

    /**
     * Sent image row; tapping it opens the image link in an app the user picks.
     */
    public class SendImageVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set from the adapter's context, which onCreateViewHolder passes in.
         */
        Context context;
        ImageView sendImage;

        public SendImageVH(Context context, View itemView) {
            super(itemView);
            this.context = context;

            sendImage = itemView.findViewById(R.id.send_image_view);

           itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The holder keeps no reference to its model, so the message is looked up by layout
            // position at click time.
            int pos = getLayoutPosition();
            ConversationModel conversationModel = conversation.get(pos);

            String send_image = conversationModel.getImage();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(send_image),"image/*");

            context.startActivity(Intent.createChooser(intent,"Select App to Open Image"));

        }
    }

    /**
     * Received image row; unlike SendImageVH, it calls startActivity on the enclosing adapter's
     * context field.
     */
    public class ReceiveImageVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView receiveImage;

        public ReceiveImageVH(View itemView) {
            super(itemView);

            receiveImage = itemView.findViewById(R.id.receive_image_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int pos = getLayoutPosition();
            ConversationModel conversationModel = conversation.get(pos);

            String receive_image = conversationModel.getImage();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(receive_image),"image/*");

            context.startActivity(Intent.createChooser(intent,"Select App to Open Image"));
        }
    }

    /**
     * Audio and video holders only find their play button; the click handler is attached in
     * onBindViewHolder on every bind.
     */
    public class SendAudioVH extends RecyclerView.ViewHolder {

        ImageButton sendAudioPlay;

        public SendAudioVH(View itemView)
        {
            super(itemView);

            sendAudioPlay = itemView.findViewById(R.id.send_audio_play_btn);
        }
    }

    public class ReceiveAudioVH extends RecyclerView.ViewHolder {

        ImageButton receiveAudioPlay;

        public ReceiveAudioVH(View itemView)
        {
            super(itemView);

            receiveAudioPlay = itemView.findViewById(R.id.receive_audio_play_btn);
        }
    }

    public class SendVideoVH extends RecyclerView.ViewHolder {

        ImageButton sendVideoPlay;

        public SendVideoVH(View itemView) {
            super(itemView);

            sendVideoPlay = itemView.findViewById(R.id.send_video_play_btn);

        }
    }

    public class ReceiveVideoVH extends RecyclerView.ViewHolder {

        ImageButton receiveVideoPlay;

        public ReceiveVideoVH(View itemView) {
            super(itemView);

            receiveVideoPlay = itemView.findViewById(R.id.receive_video_play_btn);
        }
    }
}
