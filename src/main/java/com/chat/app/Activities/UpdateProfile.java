/*
 * Lets the signed-in user change selected fields of their stored profile. Each filled-in field,
 * checked gender, chosen date or picked photo is added to one map, which is sent to UserData/<uid>
 * with updateChildren, so fields left blank keep their stored values. The gallery pick (request
 * code 1) turns the chosen image into a low-quality Base64 JPEG string. The date dialog fragment
 * writes into the static DOB button, whose text then counts as a new date of birth.
 */
package com.chat.app.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.chat.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UpdateProfile extends AppCompatActivity {

    RadioGroup genders;
    RadioButton male,female;
    Button uploadImage;
    EditText country,about,name;
    /**
     * imageString keeps the placeholder "image" until a photo is picked; while it does, the
     * profile photo is left unchanged.
     */
    String imageString = "image",uid;
    /**
     * Static so the static UpdateDateofBirth fragment can write the picked date into this
     * activity's button.
     */
    static Button DOB;
    Map<String,Object> update;

    /**
     * These initializers run when the activity object is constructed, before onCreate, so a user
     * must already be signed in for uid to be read.
     */
    DatabaseReference updateRef = FirebaseDatabase.getInstance().getReference();
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseUser user = auth.getCurrentUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        /*Storing reference of editable text box*/
        genders = (RadioGroup)findViewById(R.id.edit_genders);
        male = (RadioButton)findViewById(R.id.edit_male);
        female = (RadioButton)findViewById(R.id.edit_female);
        DOB = (Button)findViewById(R.id.edit_dob_button);
        uploadImage = (Button)findViewById(R.id.edit_image_button);
        name = (EditText)findViewById(R.id.edit_name);
        country = (EditText)findViewById(R.id.edit_country);
        about = (EditText)findViewById(R.id.edit_about);

        uid = user.getUid();


    }

    public void updateMyProfile(View view){

        // A new map each time, so nothing from an earlier click carries over.
        update = new HashMap<>();
        String dobText = DOB.getText().toString();
        String nameText = name.getText().toString();
        String countryText = country.getText().toString();
        String aboutText = about.getText().toString();

        if(male.isChecked()){
            String genderText = male.getText().toString();
            update.put("gender",genderText);
            // Each branch adds its key and then sends the whole map gathered so far. Fields from
            // earlier branches are written again with the same values, so the end state is the
            // union of all chosen fields.
            updateRef.child("UserData").child(uid).updateChildren(update);
        }

        if(female.isChecked()){
            String genderText = female.getText().toString();
            update.put("gender",genderText);
            updateRef.child("UserData").child(uid).updateChildren(update);

        }

        // The button's text counts as a new date only once it differs from "select date", compared
        // ignoring case, which happens after onDateSet has rewritten it.
        if(!dobText.equalsIgnoreCase("select date")){
            update.put("dob",dobText);
            updateRef.child("UserData").child(uid).updateChildren(update);
        }

        // A photo is written only after onActivityResult has replaced the placeholder.
        if(!imageString.equalsIgnoreCase("image")){
            update.put("profile",imageString);
            updateRef.child("UserData").child(uid).updateChildren(update);
        }

        // Name, country and about are sent as typed, without trimming; an empty box leaves the
        // stored value alone.
        if(!nameText.isEmpty()){
            update.put("name",nameText);
            updateRef.child("UserData").child(uid).updateChildren(update);
        }

        if(!countryText.isEmpty()){
            update.put("country",countryText);
            updateRef.child("UserData").child(uid).updateChildren(update);
        }

        if(!aboutText.isEmpty()){
            update.put("about",aboutText);
            updateRef.child("UserData").child(uid).updateChildren(update);
        }

        // The database writes are asynchronous, and this success message appears without waiting
        // for them to complete.
        finish();
        Toast.makeText(UpdateProfile.this,"Profile updated successfully", Toast.LENGTH_LONG).show();
    }

    public void updateProfileImage(View view){

            // Request code 1 is matched in onActivityResult below.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or other request code leaves imageString unchanged.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null){
            Uri image = data.getData();

            //Reduce the size of the image, read through the content resolver: the picked image
            //may have no file path, or one that this app may not read
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(image));
            } catch (FileNotFoundException e) {
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 20 matches the sign-up encoding, so photos from both screens are stored
            // at the same size and format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            bitmap.recycle();
            imageString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);


        }
    }

    //setting the date of birth
    static int setYear;
    static int setMonth;
    static int setDay;
    static final String DATE_OF_BIRTH = "datePicker";
    public void updateDOB(View view){

        DialogFragment newFragment = new UpdateDateofBirth();
        newFragment.show(getSupportFragmentManager(),DATE_OF_BIRTH);
    }
    /**
     * Static nested fragment; it reaches the activity's button only through the static DOB field.
     */
    public static class UpdateDateofBirth extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar calender = Calendar.getInstance();

            int day = calender.get(Calendar.DAY_OF_MONTH);
            int month = calender.get(Calendar.MONTH);
            int year= calender.get(Calendar.YEAR);

            // The dialog opens on today's date rather than the stored date of birth.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            setYear = year;
            setMonth = month;
            setDay = day;

            // Months are zero-based, so 5 March 2000 is shown as "5-3-2000", the same format as
            // sign-up.
            DOB.setText(setDay+"-"+(setMonth+1)+"-"+setYear);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;
        switch(item.getItemId()){
            // The toolbar's up arrow just closes this screen without saving.
            case android.R.id.home:
                finish();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }

        return value;
    }
}
