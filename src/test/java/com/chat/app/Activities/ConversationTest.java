/*
 * Robolectric tests for the chat screen between Ann, for whom the app acts, and Bea, driven
 * through her own message client. Each test starts from a reset host with both users and a running
 * calling service. beaReceived records each message that reaches Bea as "senderId: body". Tests
 * then check the stored thread under Conversation/<ann>/<bea>, the summary under
 * Message/<ann>/<bea>, the rows shown in the list and any notification posted.
 */
package com.chat.app.Activities;

import static com.chat.app.AppHost.idle;
import static com.chat.app.AppHost.laidOut;
import static com.chat.app.AppHost.nextStarted;
import static com.chat.app.AppHost.onlyEntry;
import static com.chat.app.AppHost.read;
import static com.chat.app.AppHost.startWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.app.AppHost;
import com.chat.app.R;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    String bea, ann;
    SinchClient beaClient;
    /**
     * JUnit 4 makes a fresh instance per test, so this list starts empty in each test.
     */
    final List<String> beaReceived = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppHost.reset();
        bea = AppHost.user("Bea", "bea@example.com");
        ann = AppHost.user("Ann", "ann@example.com");
        AppHost.startCallingService();
        beaClient = AppHost.remoteClient(bea);
        // Only onIncomingMessage does anything; the other callbacks are empty because the listener
        // interface requires them.
        beaClient.getMessageClient().addMessageClientListener(new MessageClientListener() {
            @Override
            public void onIncomingMessage(MessageClient client, Message message) {
                beaReceived.add(message.getSenderId() + ": " + message.getTextBody());
            }

            @Override
            public void onMessageSent(MessageClient client, Message message, String recipientId) {
            }

            @Override
            public void onMessageFailed(MessageClient client, Message message, MessageFailureInfo failureInfo) {
            }

            @Override
            public void onMessageDelivered(MessageClient client, MessageDeliveryInfo deliveryInfo) {
            }

            @Override
            public void onShouldSendPushData(MessageClient client, Message message, List<PushPair> pushPairs) {
            }
        });
    }

    /**
     * Opens the chat with Bea by passing her id as the "userUID" extra.
     */
    private Conversation open() {
        return startWith(Conversation.class, "userUID", bea);
    }

    /**
     * laidOut lays the list out so view holders exist. findViewHolderForAdapterPosition returns
     * null for a position with no bound holder, so row fails with a NullPointerException past the
     * last row.
     */
    private static RecyclerView list(Conversation conversation) {
        return laidOut((RecyclerView) conversation.findViewById(R.id.conversation));
    }

    private static View row(Conversation conversation, int position) {
        return list(conversation).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sentTextIsStoredAndReachesTheOtherUser() {
        Conversation conversation = open();
        assertEquals("Bea", conversation.getSupportActionBar().getTitle());
        ((EditText) conversation.findViewById(R.id.message_text)).setText("Hello");
        conversation.sendMessage(null);
        idle();

        Map<?, ?> entry = onlyEntry("Conversation/" + ann + "/" + bea);
        assertEquals("Hello", entry.get("message"));
        assertEquals(ann, entry.get("sender"));
        assertEquals(bea, entry.get("recipient"));
        assertEquals("Hello", read("Message/" + ann + "/" + bea + "/lastMessage"));
        assertEquals(1, beaReceived.size());
        assertEquals(ann + ": Hello", beaReceived.get(0));
        assertEquals("Hello", ((TextView) row(conversation, 0).findViewById(R.id.send_message_text)).getText().toString());
        assertEquals("", ((EditText) conversation.findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void emptyTextSendsNothing() {
        Conversation conversation = open();
        ((EditText) conversation.findViewById(R.id.message_text)).setText("   ");
        conversation.sendMessage(null);
        idle();
        assertNull(read("Conversation/" + ann));
        assertNull(read("Message/" + ann));
        assertTrue(beaReceived.isEmpty());
    }

    @Test
    public void incomingTextIsStoredShownAndNotified() {
        Conversation conversation = open();
        // A message from Bea is stored with her as sender and shown in a received-style row. It
        // also sets newMessage to "new" and posts one notification.
        beaClient.getMessageClient().send(new WritableMessage(ann, "Hi Ann"));
        idle();

        assertEquals(bea, onlyEntry("Conversation/" + ann + "/" + bea).get("sender"));
        assertEquals("Hi Ann", ((TextView) row(conversation, 0).findViewById(R.id.receive_message_text)).getText().toString());
        assertEquals("new", read("Message/" + ann + "/" + bea + "/newMessage"));
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // A body of "video" sets lastMessage to "Video Attachment" and adds no second entry to the
        // thread, which still holds one.
        beaClient.getMessageClient().send(new WritableMessage(ann, "video"));
        idle();
        assertEquals("Video Attachment", read("Message/" + ann + "/" + bea + "/lastMessage"));
        assertEquals(1, ((Map<?, ?>) read("Conversation/" + ann + "/" + bea)).size());
    }

    @Test
    public void pickedImageGoesIntoBothThreadsAndOpensFromItsRow() {
        Conversation conversation = open();
        conversation.attachImage(null);
        Intent chooser = shadowOf(conversation).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        String picture = "content://media/external/images/media/7";
        shadowOf(conversation).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(picture)));
        idle();

        // The URI is stored in both threads, Ann to Bea and Bea to Ann, and Bea receives the text
        // body "image".
        assertEquals(picture, onlyEntry("Conversation/" + ann + "/" + bea).get("image"));
        assertEquals(picture, onlyEntry("Conversation/" + bea + "/" + ann).get("image"));
        assertEquals("Image Attachment", read("Message/" + ann + "/" + bea + "/lastMessage"));
        assertEquals(ann + ": image", beaReceived.get(0));

        // Consumes an intent already started, so the intent read after the row click is the one
        // that click started.
        nextStarted();
        row(conversation, 0).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, open.getAction());
        Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(picture), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void longPressDeletesTheMessageFromMyThreadOnly() {
        Conversation conversation = open();
        ((EditText) conversation.findViewById(R.id.message_text)).setText("Oops");
        conversation.sendMessage(null);
        idle();
        beaClient.getMessageClient().send(new WritableMessage(ann, "Hi"));
        idle();

        // Row 0 is Ann's "Oops". The long press shows a delete dialog, and its positive button
        // removes that message, leaving Bea's "Hi" as the only entry.
        row(conversation, 0).performLongClick();
        idle();
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Signing in again shows no new dialog: the latest dialog is still the delete dialog.
        AppHost.signIn("ann@example.com");
        assertSame(delete, ShadowAlertDialog.getLatestAlertDialog());

        assertEquals(bea, onlyEntry("Conversation/" + ann + "/" + bea).get("sender"));
        assertEquals(1, list(conversation).getAdapter().getItemCount());
    }
}
