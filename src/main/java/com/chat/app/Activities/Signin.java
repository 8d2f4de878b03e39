/*
 * The first screen of a signed-out user. Email and password sign in through Firebase Auth, then
 * the calling service starts and MainActivity opens with the task cleared; a wrong password or an
 * empty field shows a message and stays here. Sign up passes the full name, email and password on
 * to Signup, which collects the rest of the profile.
 */
package com.chat.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.chat.app.R;
import com.chat.app.Services.CallingService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class Signin extends AppCompatActivity {

    EditText fullName, email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        fullName = (EditText) findViewById(R.id.full_name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
    }

    public void signIn(View view) {
        String userEmail = email.getText().toString().trim();
        String userPassword = password.getText().toString().trim();

        if (userEmail.isEmpty() || userPassword.isEmpty()) {
            Toast.makeText(this, "Enter your email and password", Toast.LENGTH_LONG).show();
            return;
        }

        FirebaseAuth.getInstance().signInWithEmailAndPassword(userEmail, userPassword).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    startService(new Intent(Signin.this, CallingService.class));

                    Intent intent = new Intent(Signin.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(Signin.this, "Wrong email or password", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void signUp(View view) {
        Intent intent = new Intent(this, Signup.class);
        intent.putExtra("FullName", fullName.getText().toString());
        intent.putExtra("Email", email.getText().toString());
        intent.putExtra("Password", password.getText().toString());
        startActivity(intent);
    }
}
