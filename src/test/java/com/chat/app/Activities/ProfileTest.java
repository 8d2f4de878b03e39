/*
 * Robolectric tests for the status, profile, settings and profile-update screens, with Ann as the
 * app's user and Bea as the other user. Status and profile values are read back from UserData/<id>
 * in the host's database, and screens are started from the intents the app launches. Screens that
 * were left are checked to keep their old text after later writes.
 */
package com.chat.app.Activities;

import static com.chat.app.AppHost.idle;
import static com.chat.app.AppHost.nextStarted;
import static com.chat.app.AppHost.read;
import static com.chat.app.AppHost.start;
import static com.chat.app.AppHost.startWith;
import static com.chat.app.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chat.app.AppHost;
import com.chat.app.R;
import com.sinch.android.rtc.SinchClient;

import java.io.IOException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    String bea, ann;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppHost.reset();
        bea = AppHost.user("Bea", "bea@example.com");
        ann = AppHost.user("Ann", "ann@example.com");
        AppHost.startCallingService();
    }

    /**
     * Opens the status dialog from the menu, clicks every radio child whose text equals label,
     * then confirms. A null label matches no child because equals(null) is false, so only the
     * confirm button is pressed.
     */
    private static void chooseStatus(MainActivity main, String label) {
        shadowOf(main).clickMenuItem(R.id.select_status);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup options = dialog.findViewById(R.id.online_status);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(label)) {
                options.getChildAt(i).performClick();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void chosenStatusShowsOnBothProfilesAndNoChoiceWritesNothing() {
        MainActivity main = start(MainActivity.class, new Intent());
        // With no option clicked, confirming leaves the status reading "Online".
        chooseStatus(main, null);
        assertEquals("Online", read("UserData/" + ann + "/status"));
        chooseStatus(main, "Do Not Disturb");
        assertEquals("Do Not Disturb", read("UserData/" + ann + "/status"));

        // The account menu item starts MyProfile, which shows Ann's name, email and the status
        // just chosen.
        shadowOf(main).clickMenuItem(R.id.select_account);
        Intent next = nextStarted();
        assertEquals(MyProfile.class.getName(), next.getComponent().getClassName());
        MyProfile mine = start(MyProfile.class, next);
        assertEquals("Ann", text(mine, R.id.name));
        assertEquals("ann@example.com", text(mine, R.id.email));
        assertEquals("Do Not Disturb", text(mine, R.id.status));

        // screens left behind hear no more changes
        AppHost.leave(mine);
        // After Bea signs in, the left MyProfile still shows Ann's name.
        AppHost.signIn("bea@example.com");
        assertEquals("Ann", text(mine, R.id.name));
        // Bea opens Ann's profile, which shows Ann's stored status and country.
        UserProfile theirs = startWith(UserProfile.class, "userUID", ann);
        assertEquals("Do Not Disturb", text(theirs, R.id.status));
        assertEquals("Norway", text(theirs, R.id.country));

        AppHost.leave(theirs);
        // A status change made after both screens are left reaches neither.
        AppHost.write("UserData/" + ann + "/status", "Away");
        assertEquals("Do Not Disturb", text(mine, R.id.status));
        assertEquals("Do Not Disturb", text(theirs, R.id.status));
    }

    @Test
    public void userProfileMenuStartsCallsAndChatWithThatUser() {
        UserProfile profile = startWith(UserProfile.class, "userUID", bea);
        assertEquals("Bea", text(profile, R.id.name));
        Class<?>[] screens = {VoiceCall.class, VideoCall.class, Conversation.class};
        int[] items = {R.id.voice_call, R.id.video_call, R.id.message};
        // Each menu item starts its screen with Bea's id as "userUID": voice_call opens VoiceCall,
        // video_call opens VideoCall and message opens Conversation.
        for (int i = 0; i < 3; i++) {
            shadowOf(profile).clickMenuItem(items[i]);
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(bea, next.getStringExtra("userUID"));
        }
    }

    @Test
    public void soundSwitchedOffInSettingsSilencesIncomingCalls() {
        Settings settings = start(Settings.class, new Intent());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        // the switches' order on screen: ringtone, message tone, sound, vibration, notification
        settings.getPreferenceScreen().onItemClick(null, null, 2, 0);
        assertFalse(preferences.getBoolean("sound", true));
        assertTrue(preferences.getBoolean("vibration", true));

        SinchClient beaClient = AppHost.remoteClient(bea);
        AppHost.grant(android.Manifest.permission.RECORD_AUDIO);
        // With sound off, an incoming call from Bea opens the ringing screen without playing the
        // ringtone.
        beaClient.getCallClient().callUser(ann);
        idle();
        Intent ringing = nextStarted();
        assertEquals(IncomingVoiceCall.class.getName(), ringing.getComponent().getClassName());
        IncomingVoiceCall incoming = start(IncomingVoiceCall.class, ringing);
        assertFalse(incoming.ringtone.isPlaying());

        // Position 5, the row after the five switches, opens UpdateProfile.
        settings.getPreferenceScreen().onItemClick(null, null, 5, 0);
        assertEquals(UpdateProfile.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void updateProfileChangesOnlyWhatWasFilledIn() throws IOException {
        Map<?, ?> before = (Map<?, ?>) read("UserData/" + ann);
        UpdateProfile update = start(UpdateProfile.class, new Intent());
        // Saving with nothing filled in leaves Ann's whole UserData map equal to before.
        update.updateMyProfile(null);
        idle();
        assertEquals(before, read("UserData/" + ann));

        // A fresh screen, this time with country, gender and a picked photo filled in.
        update = start(UpdateProfile.class, new Intent());
        ((EditText) update.findViewById(R.id.edit_country)).setText("Chile");
        update.male.setChecked(true);
        // a photo with no file path, picked without the storage permission
        AccountTest.Gallery.install();
        update.updateProfileImage(null);
        Intent pick = shadowOf(update).getNextStartedActivityForResult().intent;
        shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        update.updateMyProfile(null);
        idle();
        Map<?, ?> after = (Map<?, ?>) read("UserData/" + ann);
        assertEquals("Chile", after.get("country"));
        assertEquals("Male", after.get("gender"));
        // The stored profile value is checked through Gallery.width, which must give 8.
        assertEquals(8, AccountTest.Gallery.width(after.get("profile")));
        // Fields left empty keep their earlier values, and saving finishes the screen.
        for (String unchanged : new String[]{"name", "about", "dob", "status", "userEmail"}) {
            assertEquals(before.get(unchanged), after.get(unchanged));
        }
        assertTrue(update.isFinishing());
    }
}
