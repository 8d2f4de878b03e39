package com.chat.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chat.app.Services.CallingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Assert;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part in the tests: the device (tones, permissions), the system's service binding,
 * the other party's accounts and calling clients, and a fresh in-memory Firebase and switchboard
 * for every test.
 */
public final class AppHost {

    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Empties the stand-ins, which live as long as the test process, and sets up the device's
     * tones and ringer volume.
     */
    public static void reset() throws ReflectiveOperationException {
        screens.clear();
        for (Class<?> stub : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class, Sinch.class}) {
            java.lang.reflect.Field instance = stub.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (String tone : new String[]{"content://settings/system/ringtone", "content://settings/system/notification_sound"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(tone)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates an account and its UserData and CheckContact records, as Signup does; it stays signed in. */
    public static String user(String name, String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("userEmail", email);
        data.put("profile", "cGljdHVyZQ==");
        data.put("gender", "Female");
        data.put("dob", "5-3-2000");
        data.put("country", "Norway");
        data.put("about", "Hello");
        data.put("userUID", uid);
        data.put("status", "Online");
        FirebaseDatabase.getInstance().getReference().child("UserData").child(uid).setValue(data);
        FirebaseDatabase.getInstance().getReference().child("CheckContact").child(email.replace(".", "-")).setValue(uid);
        idle();
        return uid;
    }

    public static void signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        idle();
    }

    /** The system's part of startService and bindService for CallingService. */
    public static CallingService startCallingService() {
        CallingService service = Robolectric.buildService(CallingService.class).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), CallingService.class), service.onBind(new Intent()));
        idleFor(1000);
        return service;
    }

    /** The other party's calling client, started. */
    public static SinchClient remoteClient(String uid) {
        SinchClient client = Sinch.getSinchClientBuilder().context(app()).userId(uid).build();
        client.start();
        idleFor(1000);
        return client;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Leaves a screen that start opened for good, as Back does: paused, stopped and destroyed. */
    public static void leave(Activity activity) {
        screens.remove(activity).pause().stop().destroy();
        idle();
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleFor(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static <T extends Activity> T startWith(Class<T> type, String key, String value) {
        return start(type, new Intent(app(), type).putExtra(key, value));
    }

    /** The value at a database path, or null. */
    public static Object read(String path) {
        final AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value.set(dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value.get();
    }

    /** The one entry under a database path, such as a thread or a call history. */
    public static Map<?, ?> onlyEntry(String path) {
        Map<?, ?> entries = (Map<?, ?>) read(path);
        Assert.assertEquals(1, entries.size());
        return (Map<?, ?>) entries.values().iterator().next();
    }

    /** The list laid out on a phone-sized screen, so that its rows are bound. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
