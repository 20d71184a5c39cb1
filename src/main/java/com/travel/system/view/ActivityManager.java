/*
 * Lazily created singleton that keeps open activities in the order they were added. BaseActivity
 * adds each screen in onCreate and removes it in onDestroy.
 */
package com.travel.system.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open screens, so that a log-out can close them all. */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void removeAllActivity() {
        // Loops over a copy because finishing screens can lead to removeActivity calls. clear then
        // empties the list before those callbacks run.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
