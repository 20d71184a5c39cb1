package com.travel.system.view;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the launcher does, with the saved log-in of a user that the
 * server stand-in knows, follows the screens it opens and prints the one it lands on. Run by the
 * README's start command; not part of the tests.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        site();
        saveLogin("u1", "13800000001", "travel123");
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            final Activity current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Opened " + current.getClass().getSimpleName());
            screen = current;
            if (current instanceof LaunchActivity) {
                // The log-in at start waits for the server's answer before it opens the next screen.
                waitFor(current::isFinishing);
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Landed on " + screen.getClass().getSimpleName());
    }
}
