/*
 * Hosts the four-tab home screen (chat, voice call, video call and contact icons) and gates it on
 * Firebase sign-in. An auth-state listener sends signed-out users to Signin with the task cleared
 * and shows an interstitial ad to signed-in users; a banner ad loads too. The options menu sets an
 * online status in UserData, opens the profile or settings, or signs out. Signing out stops the
 * calling service and client, and then the auth listener redirects to sign-in.
 */
package com.chat.app.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.chat.app.Adapters.FPAdapter;
import com.chat.app.Main;
import com.chat.app.R;
import com.chat.app.Services.CallingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Main {
    InterstitialAd interstitialAd;
    /**
     * Set by the auth listener; the status dialog reads its UID, so it assumes the listener has
     * already fired with a signed-in user.
     */
    FirebaseUser user;
    FirebaseAuth.AuthStateListener firebaseAuthState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        // The interstitial starts loading right away, in parallel with the first auth callback.
        interstitialAd.loadAd(interstitialAdRequest);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        // Fires when registered and on every sign-in or sign-out. A signed-in user sees the
        // interstitial here only if it has already loaded; otherwise the onAdLoaded handler below
        // shows it. It is removed when this screen is destroyed.
        firebaseAuthState = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                user = firebaseAuth.getCurrentUser();

                if (user == null) {
                    signIn();
                }else{
                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                }
            }
        };

        // Shows the interstitial as soon as it loads, if a user is signed in by then.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                if (user != null) {
                    interstitialAd.show();
                }
            }
        });

        firebaseAuth.addAuthStateListener(firebaseAuthState);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp);

        FragmentManager fm = getSupportFragmentManager();

        FPAdapter fpAdapter = new FPAdapter(fm);

        viewPager.setAdapter(fpAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Icons are assigned by tab index, so the adapter must supply at least four pages in this
        // order; getTabAt returns null for a missing index.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_chat);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_voice_call);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_video_call);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_contact);

        // Initialized with the application context, so the SDK is not tied to this activity's
        // lifetime.
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
        AdView adView = (AdView) findViewById(R.id.homeAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        FirebaseAuth.getInstance().removeAuthStateListener(firebaseAuthState);
        super.onDestroy();
    }

    /**
     * NEW_TASK plus CLEAR_TASK drops every existing activity, so Back from Signin cannot return to
     * this screen.
     */
    public void signIn() {
        Intent intent = new Intent(this, Signin.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    /**
     * The status comes from the label of the checked radio button; it must match one of the five
     * strings below exactly, otherwise nothing is written.
     */
    public void selectOnlineStatus() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        dialog.setTitle("Select Your Status")
                .setView(inflater.inflate(R.layout.select_status_dialog, null))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseReference statusRef = FirebaseDatabase.getInstance().getReference();

                        Map<String, Object> setStatus = new HashMap<>();

                        RadioGroup onlineStatus = (RadioGroup) ((Dialog) dialog).findViewById(R.id.online_status);
                        int statusId = onlineStatus.getCheckedRadioButtonId();
                        // getCheckedRadioButtonId returns -1 when nothing is checked, which makes
                        // this lookup null; that case is handled just below.
                        RadioButton status = (RadioButton) ((Dialog) dialog).findViewById(statusId);
                        // No option selected
                        if (status == null) {
                            return;
                        }
                        String userStatus = status.getText().toString();


                        // updateChildren changes only the status child and leaves the rest of the
                        // user's UserData record intact.
                        if (userStatus.equals("Online")) {
                            setStatus.put("status", "Online");
                            statusRef.child("UserData").child(user.getUid()).updateChildren(setStatus);
                        } else if (userStatus.equals("Offline")) {
                            setStatus.put("status", "Offline");
                            statusRef.child("UserData").child(user.getUid()).updateChildren(setStatus);
                        } else if (userStatus.equals("Away")) {
                            setStatus.put("status", "Away");
                            statusRef.child("UserData").child(user.getUid()).updateChildren(setStatus);
                        } else if (userStatus.equals("Busy")) {
                            setStatus.put("status", "Busy");
                            statusRef.child("UserData").child(user.getUid()).updateChildren(setStatus);
                        } else if (userStatus.equals("Do Not Disturb")) {
                            setStatus.put("status", "Do Not Disturb");
                            statusRef.child("UserData").child(user.getUid()).updateChildren(setStatus);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.status_menu, menu);
        // Items handled in onOptionsItemSelected come from status_menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        switch (item.getItemId()) {
            case R.id.select_status:
                selectOnlineStatus();
                returnVal = true;
                break;
            case R.id.select_account:
                Intent myProfile = new Intent(this, MyProfile.class);
                startActivity(myProfile);
                returnVal = true;
                break;
            case R.id.select_settings:
                Intent settings = new Intent(this, Settings.class);
                startActivity(settings);
                returnVal = true;
                break;

            // The calling service and client are stopped first. Signing out then makes the auth
            // listener registered in onCreate see no user and open Signin.
            case R.id.select_signout:
                Intent stopIntent = new Intent(this, CallingService.class);
                stopService(stopIntent);
                getCallingFunctions().stopClient();
                FirebaseAuth.getInstance().signOut();
                returnVal = true;
                break;
            default:
                // Unhandled items, including the toolbar's own, fall through to the default
                // handling.
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }
}
