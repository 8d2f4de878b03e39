/*
 * The contacts tab: one row per contact uid under Contacts/<me>, each shown from the contact's
 * UserData. A contact is added by email: CheckContact maps the email, with "." written as "-", to
 * the user's uid, which is then stored under Contacts/<me>.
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
import android.widget.EditText;
import android.widget.Toast;

import com.chat.app.Adapters.ContactsAdapter;
import com.chat.app.ModelClasses.ContactsModel;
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

/**
 * Fragment for the contacts tab, with its own list and an email field for adding a contact.
 */
public class Contacts extends Fragment {

    ContactsAdapter contactsAdapter;
    EditText contactEmail;
    String myUid;
    DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        contactEmail = (EditText) view.findViewById(R.id.contact_email);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        contactsAdapter = new ContactsAdapter(getActivity(), new ArrayList<ContactsModel>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(contactsAdapter);

        view.findViewById(R.id.add_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContact();
            }
        });

        // The contacts are read only once a user is signed in. The listener also fires right after
        // it is added. It removes itself on the first signed-in callback, so showContacts runs
        // once for each view this fragment creates.
        FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    firebaseAuth.removeAuthStateListener(this);
                    myUid = user.getUid();
                    showContacts();
                }
            }
        });
        return view;
    }

    /**
     * Each child under Contacts/<me> holds a uid, and that value is used for a one-time read of
     * the user's UserData. Rows appear in the order those reads finish, which can differ from the
     * child order.
     */
    public void showContacts() {
        reference.child("Contacts").child(myUid).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                reference.child("UserData").child(dataSnapshot.getValue().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The UserData node is mapped straight to ContactsModel. Its name, status,
                        // profile and userUID fields are the ones ContactsAdapter shows and passes
                        // on.
                        contactsAdapter.addContact(dataSnapshot.getValue(ContactsModel.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            // Changed and removed children are not handled, so a contact's row stays as first
            // shown until the view is built again.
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

    /**
     * Looks up the typed email in CheckContact and, when it is found, writes the uid under the
     * signed-in user's contacts.
     */
    public void addContact() {
        String email = contactEmail.getText().toString().trim();
        // myUid stays null until the auth listener has fired, so adding is refused until then,
        // with the same message as for an empty field.
        if (email.isEmpty() || myUid == null) {
            Toast.makeText(getActivity(), "Enter the email of a contact", Toast.LENGTH_LONG).show();
            return;
        }
        reference.child("CheckContact").child(email.replace(".", "-")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String uid = dataSnapshot.getValue().toString();
                    // With the uid as both key and value, adding the same contact twice rewrites
                    // the same child. No second child appears, so showContacts adds no second row.
                    reference.child("Contacts").child(myUid).child(uid).setValue(uid);
                    // The field is cleared only on a hit; an unknown email keeps the typed text so
                    // it can be corrected.
                    contactEmail.setText("");
                } else {
                    Toast.makeText(getActivity(), "No user has this email", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
