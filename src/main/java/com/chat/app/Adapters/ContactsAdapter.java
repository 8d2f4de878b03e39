/*
 * Rows arrive one at a time through addContact, which appends to the list the adapter was given
 * and notifies the RecyclerView of that single new position. Binding decodes each contact's Base64
 * profile string into a bitmap and fills the name and status. The view holder's tap handler reads
 * the same list at the row's current layout position, so the list, the item count and the rows on
 * screen must stay in step.
 */
package com.chat.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.app.Activities.UserProfile;
import com.chat.app.ModelClasses.ContactsModel;
import com.chat.app.R;

import java.util.List;

/**
 * Lists the signed-in user's contacts with picture, name and status; a tap opens the contact's
 * profile.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsVH> {

    /**
     * Used to start UserProfile when a row is tapped; Contacts passes its activity here.
     */
    Context context;
    /**
     * Held by reference, so addContact changes the caller's list too.
     */
    List<ContactsModel> contacts;

    public ContactsAdapter(Context context, List<ContactsModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public ContactsVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts, parent, false);
        return new ContactsVH(view);
    }

    @Override
    public void onBindViewHolder(ContactsVH holder, int position) {
        ContactsModel contact = contacts.get(position);
        // The profile picture is stored as a Base64 JPEG string.
        byte[] imageAsBytes = Base64.decode(contact.getProfile(), Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not an image, and setImageBitmap(null)
        // then leaves the picture empty.
        Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        holder.profilePic.setImageBitmap(bmp);
        holder.name.setText(contact.getName());
        holder.status.setText(contact.getStatus());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void addContact(ContactsModel contactsModel) {
        contacts.add(contactsModel);
        // Only the new last index is announced; for a list that had 3 items, the new contact is
        // inserted at index 3 and the earlier rows are not rebound.
        notifyItemInserted(contacts.size() - 1);
    }

    public class ContactsVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView profilePic;
        TextView name, status;

        public ContactsVH(View itemView) {
            super(itemView);
            profilePic = itemView.findViewById(R.id.myprofilepic);
            name = itemView.findViewById(R.id.name);
            status = itemView.findViewById(R.id.status);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, UserProfile.class);
            // getLayoutPosition gives the tapped row's place in the list as shown, so the
            // "userUID" extra belongs to the contact in that row.
            intent.putExtra("userUID", contacts.get(getLayoutPosition()).getUserUID());
            context.startActivity(intent);
        }
    }
}
