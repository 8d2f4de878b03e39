/*
 * Starts the app from the package's launch intent, as a launcher would, and then follows each
 * screen that the shown screen starts until one starts nothing. It prints the final screen's title
 * and visible text, then checks that it is Signin.
 */
package com.chat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.app.Activities.Signin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches the manifest's launcher activity as a phone's launcher would, follows
 * the screen it opens, and prints what the user sees there. With nobody signed in, that is
 * Signin.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Clearing the auth instance means no user is signed in when the launcher screen checks.
        AppHost.reset();
    }

    @Test
    public void launcherOpensSigninWhenNobodyIsSignedIn() throws ClassNotFoundException {
        // Null here would mean the manifest declares no launcher activity for the package.
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage("com.chat.app");
        assertNotNull(launch);
        Activity shown = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        AppHost.idle();
        // Each pending start of the current screen is built and set up in turn; the last screen
        // built is the one checked.
        for (Intent next = shadowOf(shown).getNextStartedActivity(); next != null; next = shadowOf(shown).getNextStartedActivity()) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            AppHost.idle();
        }
        System.out.println("== " + shown.getTitle() + " (" + shown.getClass().getSimpleName() + ")");
        print(shown.getWindow().getDecorView());
        assertEquals(Signin.class, shown.getClass());
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree, so hidden children are never
     * printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in parentheses, so an empty field hinted "Email"
            // prints "(Email)".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
