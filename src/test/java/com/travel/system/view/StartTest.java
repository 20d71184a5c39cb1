package com.travel.system.view;


import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** Job 1: the start from the launcher. */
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
        saveLogin("u1", "13800000001", "travel123");
        final LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        waitFor(() -> launch.isFinishing());
        start(SplashActivity.class, nextStarted(SplashActivity.class));
        nextStarted(MainActivity.class);
    }

    @Test
    public void refusedLoginOpensWelcome() throws Exception {
        site();
        saveLogin("u1", "13800000001", "wrong");
        final LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        waitFor(() -> launch.isFinishing());
        nextStarted(IndexActivity.class);
    }
}
