/*
 * Tests of MainActivity's four-tab home, run under Robolectric against the in-memory Firebase and
 * calling service that AppHost resets before each test. setUp creates three accounts and leaves
 * the last one, Ann, signed in, so every Contacts, Message, VoiceCall and VideoCall path a test
 * reads is keyed by ann. Each test picks a tab through page(), lays out its list so rows exist,
 * then drives clicks, long presses or remote messages. It checks the result in three places: row
 * texts, database values read back with read(), and the next started intent. The two call-tab
 * tests share one scenario in callTab, which differs only by database node and history screen.
 */
package com.chat.app.Fragments;

import static com.chat.app.AppHost.idle;
import static com.chat.app.AppHost.laidOut;
import static com.chat.app.AppHost.nextStarted;
import static com.chat.app.AppHost.read;
import static com.chat.app.AppHost.start;
import static com.chat.app.AppHost.text;
import static com.chat.app.AppHost.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chat.app.Activities.Conversation;
import com.chat.app.Activities.History;
import com.chat.app.Activities.MainActivity;
import com.chat.app.Activities.UserProfile;
import com.chat.app.Activities.VideoHistory;
import com.chat.app.AppHost;
import com.chat.app.R;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.FirebaseDatabase;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Account uids returned by AppHost.user, in creation order; ann is created last and so is the
     * signed-in user.
     */
    String bea, cal, ann;
    MainActivity main;

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppHost.reset();
        bea = AppHost.user("Bea", "bea@example.com");
        cal = AppHost.user("Cal", "cal@example.com");
        // AppHost.user signs in each new account, so after this line Ann, not Bea or Cal, is the
        // current user.
        ann = AppHost.user("Ann", "ann@example.com");
        // Registers the service instance for bindService before MainActivity starts, so any
        // binding the home screen makes reaches this instance.
        AppHost.startCallingService();
        main = start(MainActivity.class, new Intent());
    }

    /**
     * Switches the pager to a tab and returns the view of that tab's fragment; positions map 0
     * Chats, 1 VoiceCalls, 2 VideoCalls, 3 Contacts, and an unattached fragment fails the test.
     */
    private View page(int position) {
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(position);
        // Lets the pager create and attach the fragment before the fragment manager is searched.
        idle();
        Class<?> type = new Class<?>[]{Chats.class, VoiceCalls.class, VideoCalls.class, Contacts.class}[position];
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static RecyclerView list(View page) {
        // Without a measure and layout, findViewHolderForAdapterPosition returns null and row
        // texts cannot be read.
        return laidOut((RecyclerView) page.findViewById(R.id.list));
    }

    @Test
    public void homeShowsFourTabsWithIconsAndTheBanner() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertTrue(main.findViewById(R.id.homeAd) instanceof AdView);
        // Passes only if the fourth tab's fragment is attached, since page throws otherwise.
        page(3);
    }

    @Test
    public void contactIsAddedByEmailAndOpensTheProfile() {
        View contacts = page(3);
        ((EditText) contacts.findViewById(R.id.contact_email)).setText("bea@example.com");
        contacts.findViewById(R.id.add_contact).performClick();
        // Runs the queued database callbacks that resolve the email to a uid and write the
        // contact.
        idle();

        // The contact is stored at Contacts/ann/bea with Bea's uid as its value.
        assertEquals(bea, read("Contacts/" + ann + "/" + bea));
        RecyclerView list = list(contacts);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bea", text(list, 0, R.id.name));
        assertEquals("Online", text(list, 0, R.id.status));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = nextStarted();
        assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(bea, profile.getStringExtra("userUID"));
    }

    @Test
    public void unknownOrEmptyEmailAddsNoContact() {
        View contacts = page(3);
        contacts.findViewById(R.id.add_contact).performClick();
        // The empty-field toast comes straight from the click, with no idle needed.
        assertEquals("Enter the email of a contact", ShadowToast.getTextOfLatestToast());
        ((EditText) contacts.findViewById(R.id.contact_email)).setText("nobody@example.com");
        contacts.findViewById(R.id.add_contact).performClick();
        idle();
        assertEquals("No user has this email", ShadowToast.getTextOfLatestToast());
        // Null means not even an empty Contacts node was made for Ann.
        assertNull(read("Contacts/" + ann));
    }

    @Test
    public void chatsShowNewestPartnerFirstAndFollowNewMessages() {
        SinchClient beaClient = AppHost.remoteClient(bea);
        SinchClient calClient = AppHost.remoteClient(cal);
        // Cal writes first and Bea second, so Bea is the newest partner and must be row 0.
        calClient.getMessageClient().send(new WritableMessage(ann, "Hi from Cal"));
        idle();
        beaClient.getMessageClient().send(new WritableMessage(ann, "Hi from Bea"));
        idle();

        RecyclerView list = list(page(0));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bea", text(list, 0, R.id.name));
        assertEquals("new", text(list, 0, R.id.new_message));

        // A newer message from Cal moves Cal above Bea and replaces the shown last message.
        calClient.getMessageClient().send(new WritableMessage(ann, "Again"));
        idle();
        // The list is fetched and laid out again so the rebound rows are read.
        list = list(page(0));
        assertEquals("Cal", text(list, 0, R.id.name));
        assertEquals("Again", text(list, 0, R.id.last_message));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Opening a chat marks Message/ann/cal/newMessage as old, and the row's marker then reads
        // empty.
        assertEquals("old", read("Message/" + ann + "/" + cal + "/newMessage"));
        Intent conversation = nextStarted();
        assertEquals(Conversation.class.getName(), conversation.getComponent().getClassName());
        assertEquals(cal, conversation.getStringExtra("userUID"));
        assertEquals("", text(list(page(0)), 0, R.id.new_message));

        list = list(page(0));
        // Row 1 is now Bea, so her whole thread under Message/ann is deleted.
        removeRow(list, 1);
        assertNull(read("Message/" + ann + "/" + bea));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Long-presses a row, which opens nothing, and confirms its removal; a later sign-in asks again for none. */
    private static void removeRow(RecyclerView list, int row) {
        // The press is held for a second, longer than the long-press timeout, so the row treats it
        // as a long press, not a click.
        AppHost.longPress(list.findViewHolderForAdapterPosition(row).itemView);
        assertNull(nextStarted());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Signing in again fires the auth-state listeners on the main thread; the same latest
        // dialog proves none of them opened another one.
        AppHost.signIn("ann@example.com");
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Writes a call summary under kind/ann/partner. Each call takes a new push key as callTime,
     * and the tests expect the summary written last to show first.
     */
    private void callSummary(String kind, String partner, String lastCall) {
        Map<String, Object> summary = new HashMap<>();
        summary.put("callTime", FirebaseDatabase.getInstance().getReference().child(kind).push().getKey());
        summary.put("userUID", partner);
        summary.put("lastCall", lastCall);
        write(kind + "/" + ann + "/" + partner, summary);
    }

    private void callTab(int position, String kind, Class<?> history) {
        callSummary(kind, bea, "Dialled Mar 5, 2:07 PM");
        // Bea's summary is written before Cal's, so Cal, the latest, is row 0.
        callSummary(kind, cal, "Missed Mar 5, 3:00 PM");
        RecyclerView list = list(page(position));
        assertEquals("Cal", text(list, 0, R.id.name));
        assertEquals("Missed Mar 5, 3:00 PM", text(list, 0, R.id.lastCall));

        // Rewriting Bea's summary at the same path replaces it, so there are still 2 rows, with
        // Bea now first.
        callSummary(kind, bea, "Received Mar 6, 9:00 AM");
        list = list(page(position));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bea", text(list, 0, R.id.name));
        assertEquals("Received Mar 6, 9:00 AM", text(list, 0, R.id.lastCall));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = nextStarted();
        assertEquals(history.getName(), opened.getComponent().getClassName());
        assertEquals(bea, opened.getStringExtra("userUID"));

        // Row 1 is Cal, so kind/ann/cal is removed and one row is left.
        removeRow(list, 1);
        assertNull(read(kind + "/" + ann + "/" + cal));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void voiceCallsShowNewestPartnerFirstAndOpenHistory() {
        callTab(1, "VoiceCall", History.class);
    }

    @Test
    public void videoCallsShowNewestPartnerFirstAndOpenVideoHistory() {
        callTab(2, "VideoCall", VideoHistory.class);
    }
}
