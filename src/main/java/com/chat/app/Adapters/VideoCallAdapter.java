/*
 * Shows the user's video-call contacts in a RecyclerView, with each row showing a profile picture
 * decoded from a Base64 string, a name and the last-call text. The adapter keeps the list it was
 * given and changes it in place. addToFirst and changeRowPosition put an entry at index 0, so the
 * latest call sits on top, and then redraw the whole list. A tap opens the VideoHistory screen for
 * that row's user. A long press waits for the current auth state, and if a user is signed in it
 * asks whether to remove the row, then deletes it from the database and from the list.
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

import com.chat.app.Activities.VideoHistory;
import com.chat.app.ModelClasses.VideoCallModel;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class VideoCallAdapter extends RecyclerView.Adapter<VideoCallAdapter.VideoCallVH> {

    /**
     * The constructor stores the caller's list object itself, so every insert, move and removal
     * made here is also seen by the caller.
     */
    List<VideoCallModel> videoCall;
    Context context;
    String userName;

    public VideoCallAdapter(Context context, List<VideoCallModel> videoCall) {
        this.context = context;
        this.videoCall = videoCall;
    }

    @Override
    public VideoCallVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_call,parent,false);
        // The adapter's context, not the parent's, goes to the holder, which uses it to start
        // activities and to build the remove dialog.
        return new VideoCallVH(context,view);
    }

    @Override
    public void onBindViewHolder(VideoCallVH holder, int position) {

        VideoCallModel video = videoCall.get(position);
        // Base64.decode throws IllegalArgumentException on malformed input. If the bytes are not a
        // decodable image, decodeByteArray returns null and setImageBitmap(null) leaves the
        // picture empty.
        byte[] imageAsBytes = Base64.decode(video.getProfile(), Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        holder.profilePic.setImageBitmap(bmp);
        holder.name.setText(video.getName());
        holder.lastCall.setText(video.getLastCall());
    }

    @Override
    public int getItemCount() {
        return videoCall.size();
    }

    public void addToFirst(VideoCallModel videoCallModel)
    {
        // Inserting at index 0 shifts every existing row down by one, so the whole list is redrawn
        // instead of a single row.
        videoCall.add(0,videoCallModel);
        notifyDataSetChanged();
    }

    /**
     * Finds the first entry whose user UID equals userUID, stores the new last-call text on it and
     * moves it to the top. For example, rows [A, B, C] with C's UID become [C, A, B]. If nothing
     * matches, the list stays as it was but is still redrawn.
     */
    public void changeRowPosition(String userUID, String lastCall)
    {
        for (VideoCallModel videoCallModel : videoCall)
        {
            if (videoCallModel.getUserUID().equals(userUID))
            {
                int pos = videoCall.indexOf(videoCallModel);
                videoCallModel.setLastCall(lastCall);
                videoCallModel = videoCall.get(pos);
                // Removing and re-adding changes the list that the for-each loop is iterating
                // over. The break right after stops the loop before its iterator can notice the
                // change.
                videoCall.remove(pos);
                videoCall.add(0,videoCallModel);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public class VideoCallVH extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        /**
         * Root reference of the Firebase database; the Remove action builds the path to delete
         * from here.
         */
        DatabaseReference deleteRef = FirebaseDatabase.getInstance().getReference();
        Context context;
        ImageView profilePic;
        TextView name;
        TextView status;
        TextView lastCall;

        public VideoCallVH(Context context, View itemView) {
            super(itemView);
            this.profilePic = itemView.findViewById(R.id.myprofilepic);
            this.name = itemView.findViewById(R.id.name);
            this.status = itemView.findViewById(R.id.status);
            this.lastCall = itemView.findViewById(R.id.lastCall);
            this.context = context;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's index as currently drawn, and the same index is
            // also passed on as the "position" extra.
            int position = getLayoutPosition();
            VideoCallModel videoCallModel = videoCall.get(position);
            Intent videoCallHistory = new Intent(context, VideoHistory.class);
            videoCallHistory.putExtra("userUID",videoCallModel.getUserUID());
            videoCallHistory.putExtra("position",position);
            context.startActivity(videoCallHistory);
        }

        @Override
        public boolean onLongClick(View v) {
            final FirebaseAuth auth = FirebaseAuth.getInstance();
            // A new listener is added on every long press. Firebase calls it once when it is
            // attached, and it then removes itself, so it shows one dialog at most.
            FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth)
                {
                    firebaseAuth.removeAuthStateListener(this);
                    final FirebaseUser user = firebaseAuth.getCurrentUser();

                    if(user!=null)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Do you want to remove?")
                                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position is read when Remove is tapped, not when the
                                        // long press began, so it refers to whatever row this
                                        // holder shows at that moment.
                                        int position = getLayoutPosition();
                                        VideoCallModel videoCallModel = videoCall.get(position);
                                        // Deletes VideoCall/<signed-in user's UID>/<row user's
                                        // UID>. removeValue runs asynchronously, and the row is
                                        // taken out of the list and the toast is shown without
                                        // waiting for it to finish.
                                        deleteRef.child("VideoCall")
                                                .child(user.getUid())
                                                .child(videoCallModel.getUserUID())
                                                .removeValue();
                                        videoCall.remove(position);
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
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            };
            auth.addAuthStateListener(authStateListener);
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    }
}
