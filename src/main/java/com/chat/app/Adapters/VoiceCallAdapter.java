/*
 * Lists the contacts the user has had voice calls with, showing each row's Base64-encoded profile
 * picture, the contact's name and the last-call text. The list passed to the constructor is kept
 * and edited in place. New or updated calls go to index 0, followed by a full redraw, so the most
 * recent contact stays first. Tapping a row starts the History activity with that contact's UID.
 * Long-pressing a row waits for the auth state, and when a user is signed in it offers to remove
 * the entry under the VoiceCall node and from the list.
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

import com.chat.app.Activities.History;
import com.chat.app.ModelClasses.VoiceCallModel;
import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class VoiceCallAdapter extends RecyclerView.Adapter<VoiceCallAdapter.VoiceCallVH> {

    /**
     * The list object is the caller's own, not a copy, so the caller sees every change made by
     * this adapter.
     */
    List<VoiceCallModel> voiceCall;
    Context context;
    String userName;

    public VoiceCallAdapter(Context context, List<VoiceCallModel> voiceCall) {
        this.context = context;
        this.voiceCall = voiceCall;
    }

    @Override
    public VoiceCallVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_call,parent,false);
        // The holder gets the adapter's context, which it later uses for startActivity and for the
        // AlertDialog.
        return new VoiceCallVH(context,view);
    }

    @Override
    public void onBindViewHolder(VoiceCallVH holder, int position) {

        VoiceCallModel voice = voiceCall.get(position);
        // Malformed Base64 makes decode throw IllegalArgumentException. Bytes that are not an
        // image make decodeByteArray return null, which clears the ImageView.
        byte[] imageAsBytes = Base64.decode(voice.getProfile(), Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        holder.profilePic.setImageBitmap(bmp);
        holder.name.setText(voice.getName());
        holder.lastCall.setText(voice.getLastCall());
    }

    @Override
    public int getItemCount() {
        return voiceCall.size();
    }

    public void addToFirst(VoiceCallModel voiceCallModel)
    {
        // Every existing row moves down one place, which is why the whole data set is reported as
        // changed.
        voiceCall.add(0,voiceCallModel);
        notifyDataSetChanged();
    }

    /**
     * Updates the last-call text of the first entry with a matching UID and moves it to the front.
     * For example, [A, B, C] with B's UID becomes [B, A, C]. With no match, nothing moves but the
     * list is still redrawn.
     */
    public void changeRowPosition(String userUID, String lastCall)
    {
        for (VoiceCallModel voiceCallModel : voiceCall)
        {
            if (voiceCallModel.getUserUID().equals(userUID))
            {
                int pos = voiceCall.indexOf(voiceCallModel);
                voiceCallModel.setLastCall(lastCall);
                voiceCallModel = voiceCall.get(pos);
                // The list is modified while the for-each loop is iterating over it. The immediate
                // break keeps the iterator from advancing and detecting the change.
                voiceCall.remove(pos);
                voiceCall.add(0,voiceCallModel);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public class VoiceCallVH extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        /**
         * Root database reference used by the Remove action to reach the entry to delete.
         */
        DatabaseReference deleteRef = FirebaseDatabase.getInstance().getReference();
        Context context;
        ImageView profilePic;
        TextView name;
        TextView status;
        TextView lastCall;

        public VoiceCallVH(Context context, View itemView) {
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
            // The current layout position both selects the model and is sent as the "position"
            // extra.
            int position = getLayoutPosition();
            VoiceCallModel voiceCallModel = voiceCall.get(position);
            Intent voiceCallHistory = new Intent(context, History.class);
            voiceCallHistory.putExtra("userUID",voiceCallModel.getUserUID());
            voiceCallHistory.putExtra("position",position);
            context.startActivity(voiceCallHistory);
        }

        @Override
        public boolean onLongClick(View v) {
            final FirebaseAuth auth = FirebaseAuth.getInstance();
            // A new listener is added on each long press. Firebase calls it on attach, and it
            // then removes itself, so it shows one dialog at most.
            FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    firebaseAuth.removeAuthStateListener(this);
                    final FirebaseUser user = firebaseAuth.getCurrentUser();

                    if(user!=null)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Do you want to remove?")
                                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Read at the time Remove is pressed, so it reflects the
                                        // row this holder shows then, not when the dialog opened.
                                        int position = getLayoutPosition();
                                        VoiceCallModel voiceCallModel = voiceCall.get(position);
                                        // Removes VoiceCall/<signed-in UID>/<contact UID>
                                        // asynchronously. The local row is dropped and "Removed
                                        // Successfully" is shown right away, without waiting for
                                        // the database result.
                                        deleteRef.child("VoiceCall")
                                                .child(user.getUid())
                                                .child(voiceCallModel.getUserUID())
                                                .removeValue();
                                        voiceCall.remove(position);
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
            // Returning true consumes the long press.
            return true;
        }
    }
}
