/*
 * Robolectric tests that drive Signin, Signup and MainActivity through AppHost. AppHost starts
 * activities, runs pending work with idle, hands back started intents with nextStarted and reads
 * stored database values with read. Each test resets AppHost, types into the screens' fields and
 * clicks their buttons or calls their handlers. It then checks the stored user data, toasts,
 * dialogs, and started or stopped services and activities. Gallery is registered as the "media"
 * content provider and serves an 8-by-8 JPEG for any URI, so Signup's photo pick has a picture to
 * read.
 */
package com.chat.app.Activities;

import static com.chat.app.AppHost.idle;
import static com.chat.app.AppHost.nextStarted;
import static com.chat.app.AppHost.read;
import static com.chat.app.AppHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chat.app.AppHost;
import com.chat.app.R;
import com.chat.app.Services.CallingService;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The device's gallery: one picture, as a cloud photo, with no file path in its DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself and openFile must still
         * reach the file.
         */
        static File picture;

        static void install() throws IOException {
            picture = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // The 8-pixel width is what width() later reports, so the sign-up test's expected
                // 8 depends on this size.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Robolectric.setupContentProvider(Gallery.class, "media");
        }

        /** The width of a stored Base64 photo: the picture's own 8 pixels when it was read. */
        static int width(Object photo) {
            // Decodes the stored Base64 photo back to a bitmap. A width of 8 shows that the picked
            // file was stored at its own size.
            byte[] bytes = Base64.decode((String) photo, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row has one null value, so the projection must have exactly one column. Any file
            // path read from it is null, and the picture can only be reached through openFile.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{null});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same file, read-only.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Gives each test fresh AppHost state, so accounts and started intents from one test do
        // not carry into the next.
        AppHost.reset();
    }

    /**
     * Text of the most recently shown dialog, which Signup uses for its errors.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Goes through Signin's sign-up button so that Signup receives the name, email and password as
     * extras. It then fills country and about and checks the second gender button, which the first
     * test expects to be stored as "Female".
     */
    private static Signup signupFromSignin(String email) {
        Signin signin = start(Signin.class, new Intent());
        type(signin, R.id.full_name, "Ann Lee");
        type(signin, R.id.email, email);
        type(signin, R.id.password, "secret1");
        signin.signUp(null);
        Intent next = nextStarted();
        assertEquals(Signup.class.getName(), next.getComponent().getClassName());
        Signup signup = start(Signup.class, next);
        type(signup, R.id.country, "Norway");
        type(signup, R.id.about, "Hi there");
        ((RadioButton) signup.genders.getChildAt(1)).setChecked(true);
        return signup;
    }

    /** Picks the date with the date dialog and a photo from the gallery, as a user would. */
    private static void pickDateAndPhoto(Signup signup) throws IOException {
        signup.findViewById(R.id.dob_button).performClick();
        // Runs pending work so the date dialog fragment is shown before it is looked up by
        // Signup.DATE_OF_BIRTH.
        idle();
        DatePickerDialog dateDialog = (DatePickerDialog) ((DialogFragment) signup.getSupportFragmentManager()
                .findFragmentByTag(Signup.DATE_OF_BIRTH)).getDialog();
        // DatePicker months start at 0, so (2000, 2, 5) is 5 March 2000, which the button shows as
        // day-month-year "5-3-2000".
        dateDialog.updateDate(2000, 2, 5);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5-3-2000", ((Button) signup.findViewById(R.id.dob_button)).getText().toString());

        Gallery.install();

        signup.findViewById(R.id.image_button).performClick();
        // The image button first asks for storage permission; the test grants it and delivers the
        // grant result to Signup directly.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(signup).getLastRequestedPermission().requestedPermissions[0]);
        AppHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        signup.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(signup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(pick, nextStarted());
        // The returned URI is served by Gallery. The button text "Done" shows that Signup read the
        // photo.
        shadowOf(signup).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals("Done", ((Button) signup.findViewById(R.id.image_button)).getText().toString());
    }

    @Test
    public void signUpCreatesTheAccountAndOpensHome() throws IOException {
        Signup signup = signupFromSignin("ann@example.com");
        pickDateAndPhoto(signup);

        signup.findViewById(R.id.done).performClick();
        // Lets account creation and the database writes finish before anything is read back.
        idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> user = (Map<?, ?>) read("UserData/" + uid);
        assertEquals("Ann Lee", user.get("name"));
        assertEquals("ann@example.com", user.get("userEmail"));
        assertEquals("Female", user.get("gender"));
        assertEquals("5-3-2000", user.get("dob"));
        assertEquals("Norway", user.get("country"));
        assertEquals("Online", user.get("status"));
        assertEquals(8, Gallery.width(user.get("profile")));
        // The email is stored under CheckContact with "." written as "-", mapping to the new uid.
        assertEquals(uid, read("CheckContact/ann@example-com"));
        assertEquals(CallingService.class.getName(), shadowOf(signup).getNextStartedService().getComponent().getClassName());
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK keeps Back from returning to Signin or Signup once home opens.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void signUpRefusesAMissingPhotoAndATakenEmail() throws IOException {
        // An account with the same email exists but nobody is signed in, so the later sign-up hits
        // a taken email.
        AppHost.user("Ann", "ann@example.com");
        FirebaseAuth.getInstance().signOut();

        Signup signup = signupFromSignin("ann@example.com");
        // Done without a date or photo shows the signup_error dialog.
        signup.findViewById(R.id.done).performClick();
        idle();
        assertEquals(signup.getString(R.string.signup_error), dialogMessage());

        pickDateAndPhoto(signup);
        signup.findViewById(R.id.done).performClick();
        idle();
        // With every field filled, the taken email shows "Try Another Email" and nobody is signed
        // in. The loop drains every started intent to check that none opens MainActivity.
        assertEquals("Try Another Email", dialogMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            assertFalse(String.valueOf(started.getComponent()).contains("MainActivity"));
        }
    }

    @Test
    public void signInOpensHomeOnlyWithTheRightPassword() {
        AppHost.user("Ann", "ann@example.com");
        FirebaseAuth.getInstance().signOut();
        Signin signin = start(Signin.class, new Intent());

        type(signin, R.id.email, "ann@example.com");
        // Only the email is typed, so the empty-field toast shows before Firebase is asked.
        signin.signIn(null);
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());

        type(signin, R.id.password, "wrong-password");
        signin.signIn(null);
        idle();
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        // A failed sign-in starts no activity.
        assertNull(nextStarted());

        type(signin, R.id.password, "secret1");
        // The test relies on AppHost.user having given the account the password "secret1".
        signin.signIn(null);
        idle();
        assertEquals(CallingService.class.getName(), shadowOf(signin).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signOutStopsCallingAndOpensSignin() {
        AppHost.user("Ann", "ann@example.com");
        // With the service running and the user signed in, MainActivity's bound calling functions
        // report started.
        CallingService service = AppHost.startCallingService();
        MainActivity main = start(MainActivity.class, new Intent());
        assertTrue(main.getCallingFunctions().isStarted());

        shadowOf(main).clickMenuItem(R.id.select_signout);
        idle();

        assertFalse(main.getCallingFunctions().isStarted());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Sign-out stops CallingService, signs the user out and opens Signin.
        assertEquals(CallingService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(Signin.class.getName(), nextStarted().getComponent().getClassName());

        // home, once left, sends nobody to Signin again
        AppHost.leave(main);
        // After MainActivity has been left, the test signs in and out again and runs pending work;
        // no activity may start.
        AppHost.signIn("ann@example.com");
        FirebaseAuth.getInstance().signOut();
        idle();
        assertNull(nextStarted());
    }
}
