/*
 * Collects the rest of a new user's profile and registers the account. The previous screen passes
 * in name, email and password; the user adds gender, date of birth, country, about text and a
 * photo. createUser checks that every field is filled, creates the Firebase Auth account, writes
 * the profile under UserData and an email-to-UID entry under CheckContact, starts CallingService
 * and opens MainActivity. The photo flow runs through a storage-permission request (code 0) into a
 * gallery pick (code 1), whose result is stored as a Base64 JPEG string. The date dialog writes
 * its result into the static DOB button shared with this activity.
 */
package com.chat.app.Activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.chat.app.Main;
import com.chat.app.R;
import com.chat.app.Services.CallingService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Signup extends Main {

    EditText user_country,user_about;
    Button image, done;
    RadioGroup genders;
    RadioButton gender;
    /**
     * Holds the placeholder "image" until a photo has been picked and encoded; createUser refuses
     * to proceed while it still equals that placeholder.
     */
    String imageString = "image";
    ProgressDialog loading;
    /**
     * Filled from intent extras in onCreate and trimmed in place by createUser, so the Auth call
     * and the stored profile see the same trimmed values.
     */
    String fullName,email,password;

    FirebaseAuth auth;
    FirebaseAuth.AuthStateListener authStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);


        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Sign Up");

        user_country = (EditText)findViewById(R.id.country);
        user_about = (EditText)findViewById(R.id.about);
        done = (Button)findViewById(R.id.done);
        image = (Button)findViewById(R.id.image_button);
        // DOB is static so the static SelectDateofBirth fragment can write the chosen date into
        // this activity's button; a later onCreate reassigns it.
        DOB = (Button)findViewById(R.id.dob_button);
        genders = (RadioGroup)findViewById(R.id.genders);


         /*Getting data passed with the intent*/
        Intent signUpData = getIntent();
        fullName = signUpData.getStringExtra("FullName");
        email = signUpData.getStringExtra("Email");
        password = signUpData.getStringExtra("Password");

         /*///Authentication///*/
        auth = FirebaseAuth.getInstance();

        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

            }
        };
    }

    public void createUser(View view){

        // With no radio button checked this is -1, no view matches it, gender ends up null, and
        // userGender becomes "" so the empty-field check rejects it.
        int genderID = genders.getCheckedRadioButtonId();
        gender = (RadioButton)findViewById(genderID);

        final String userGender = gender == null ? "" : gender.getText().toString();
        final String userDOB = DOB.getText().toString();
        final String userCountry = user_country.getText().toString();
        final String userAbout = user_about.getText().toString();

        /*Removing spaces from the beginning/end of the entered text fields*/
        fullName =  fullName.trim();
        email = email.trim();
        password = password.trim();
        final String userName = fullName;
        final String userEmail = email;
        final String userPassword = password;

        final String finalUserGender = userGender;
        final String finalUserDOB = userDOB;
        final String finalUserCountry = userCountry.trim();
        final String finalUserAbout = userAbout.trim();


        //Checking for empty fields
        if(userName.isEmpty() || userEmail.isEmpty() || userPassword.isEmpty() || finalUserGender.isEmpty() || finalUserDOB.isEmpty() || finalUserCountry.isEmpty() || finalUserAbout.isEmpty() || imageString.equalsIgnoreCase("image")){

            // Rejection runs when any of the seven text values is empty after trimming, or when no
            // photo has been picked yet.
            errorMessage(getString(R.string.signup_error));
        }
        else{
            // Shown before the asynchronous Auth call and hidden in both branches of its
            // completion callback.
            showLoading();

            /*Replacing "." with "-" as Firebase database keys cannot contain "."*/
            final String cEmail = userEmail.replace(".","-");

            /*Authenticating user email and password*/
            auth.createUserWithEmailAndPassword(email,password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // The listener was registered with this activity, so Firebase delivers it on
                    // the main thread and drops it if the activity stops first. An email already
                    // in use or a rejected password both end in the else branch.
                    if(task.isSuccessful()){
                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

                        // After a successful create, the new account is the signed-in user, so its
                        // UID keys every record written below.
                        FirebaseUser user = auth.getCurrentUser();

                            Map<String, Object> userData = new HashMap<>();

                            userData.put("name",userName);
                            userData.put("userEmail",userEmail);
                            userData.put("profile",imageString);
                            userData.put("gender",finalUserGender);
                            userData.put("dob",finalUserDOB);
                            userData.put("country",finalUserCountry);
                            userData.put("about",finalUserAbout);
                            userData.put("userUID",user.getUid());
                            userData.put("status","Online");
                            // setValue replaces the whole UserData/<uid> node with these nine
                            // fields, including the Base64 photo and an initial status of
                            // "Online".
                            ref.child("UserData").child(user.getUid()).setValue(userData);//Adding user data to database

                            Map<String,Object> checkContect = new HashMap<>();
                            checkContect.put(cEmail,user.getUid());
                            // updateChildren merges this single key into CheckContact and leaves
                            // other users' entries in place.
                            ref.child("CheckContact").updateChildren(checkContect); //Adding user credentials into check contact

                            ref.child("Contacts").child(user.getUid());

                        // The service is started only after the database writes are queued, on the
                        // success path.
                        Intent service = new Intent(Signup.this, CallingService.class);
                        startService(service);                       //Service is started

                        hideLoading();
                        //start MainActivity
                        Intent intent = new Intent(Signup.this,MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
                        // MainActivity does not return to the sign-up screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                    else{
                        // The loading dialog must be hidden here too, or it would stay on screen
                        // over the error dialog.
                        hideLoading();
                        errorMessage("Try Another Email");
                    }
                }
            });

        }

    }

    public void uploadProfileImage(View view){
        // Request code 0 is matched in onRequestPermissionsResult, which opens the same picker
        // once permission is granted.
        if(ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
        }
        else{
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the gallery pick started here or after the permission grant; a
        // cancelled pick leaves imageString unchanged.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null){
            Uri image = data.getData();
            String[] path = {MediaStore.Images.Media.DATA};

            // Asks the media provider for the DATA column, the file path of the picked image, and
            // logs it.
            Cursor cursor = getContentResolver().query(image,path,null,null,null);
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(path[0]);
            String getImage = cursor.getString(index);
            Log.d("Image Path",String.valueOf(getImage));
            cursor.close();

            //Reduce the size of the image, read through the content resolver: the picked image
            //may have no file path, or one that this app may not read
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(image));
            } catch (FileNotFoundException e) {
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 20 keeps the string small, because the whole photo is stored inline in
            // the database profile record.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            // Safe to recycle here because the compressed bytes are already held in baos.
            bitmap.recycle();

            // Base64.DEFAULT inserts line breaks into the output; UserProfile decodes it with the
            // same flag.
            imageString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            // Changing the button label is the only on-screen sign that a photo was chosen.
            this.image.setText("Done");

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode){
            case 0:
                // Exactly one permission was requested, so a single granted result is required
                // before the picker opens.
                if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent,1);
                }
                else{
                    Toast.makeText(this,"Grant Permission to Upload Image", Toast.LENGTH_LONG).show();
                }
        }
    }

    //setting the date of birth
    static int setYear;
    /**
     * These statics hold the last picked date components; SelectDateofBirth sets them and they
     * persist across instances.
     */
    static int setMonth;
    static int setDay;
    static Button DOB;
    static final String DATE_OF_BIRTH = "datePicker";
    public void selectDOB(View view){
        DialogFragment newFragment = new SelectDateofBirth();
        newFragment.show(getSupportFragmentManager(),DATE_OF_BIRTH);
    }
    /**
     * Static nested fragment, so it holds no reference to the activity and reaches the button only
     * through the static DOB field.
     */
    public static class SelectDateofBirth extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar calender = Calendar.getInstance();

            int day = calender.get(Calendar.DAY_OF_MONTH);
            int month = calender.get(Calendar.MONTH);
            int year= calender.get(Calendar.YEAR);

            // The dialog opens on today's date, and this fragment receives the chosen date through
            // onDateSet.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            setYear = year;
            setMonth = month;
            setDay = day;

            // Calendar months are zero-based, so 5 March 2000 arrives as month 2 and is shown as
            // "5-3-2000".
            DOB.setText(setDay+"-"+(setMonth+1)+"-"+setYear);

        }
    }

    /**
     * The OK button has no listener and only dismisses the dialog.
     */
    public void errorMessage(String errorMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(errorMessage).setTitle("Error").setPositiveButton(android.R.string.ok,null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog is created and shown only while none is set; calls while it is set do nothing,
     * and hideLoading dismisses and clears it.
     */
    public void showLoading(){
        if(loading == null){
            loading = new ProgressDialog(this);
            loading.setMessage("Signing you up....");
            loading.setIndeterminate(true);
            loading.show();
        }

    }
    public void hideLoading(){
        if(loading.isShowing() && loading != null){
            loading.dismiss();
            loading = null;
        }

    }
}
