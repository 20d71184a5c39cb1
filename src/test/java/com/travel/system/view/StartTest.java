/*
 * Checks where LaunchActivity sends the user at start. With no saved log-in it opens IndexActivity
 * at once. With a saved log-in it waits for the server's answer: on acceptance it goes through
 * SplashActivity to MainActivity, and on refusal or failure it goes back to IndexActivity.
 */
package com.travel.system.view;


import com.travel.system.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start from the launcher. */
public class StartTest extends AppTest {
    @Test
    public void withoutSavedLoginOpensWelcome() {
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        nextStarted(IndexActivity.class);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void acceptedLoginGoesThroughSplashToMain() throws Exception {
        site();
        saveLogin("", "13800000001", "travel123");
        final LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        waitFor(() -> launch.isFinishing());
        start(SplashActivity.class, nextStarted(SplashActivity.class));
        nextStarted(MainActivity.class);
        assertEquals("u1", SharedPreferencesUtils.getParam(app, "userId", ""));
    }

    @Test
    public void refusedOrFailedLoginOpensWelcome() throws Exception {
        saveLogin("", "13800000001", "wrong");
        // The null pass leaves the server answering normally, so the wrong password is refused.
        // The second pass makes the server answer with an error page instead.
        for (String errorPage : new String[]{null, "<h1>Server Error</h1>"}) {
            site().failWith(errorPage);
            try {
                final LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
                waitFor(() -> launch.isFinishing());
            } finally {
                site().failWith(null);
            }
            nextStarted(IndexActivity.class);
            assertEquals("", SharedPreferencesUtils.getParam(app, "userId", ""));
        }
    }
}
