/*
 * The user's preferences, as the rest of the app reads them: the ringtone ("tone") and message
 * tone ("mtone") URIs, and the "sound", "vibration" and "notification" switches, which default to
 * on. Its last entry opens UpdateProfile.
 */
package com.chat.app.Activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.chat.app.R;

public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
