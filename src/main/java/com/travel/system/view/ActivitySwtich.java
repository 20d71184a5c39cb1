/*
 * Starts another activity by explicit class from a given context, optionally carrying a Bundle of
 * extras. Every screen reaches it through one shared instance obtained from GetInstance.
 */
package com.travel.system.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivitySwtich {
    private static ActivitySwtich instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ActivitySwtich GetInstance() {
        if (instance == null) {
            instance = new ActivitySwtich();
        }
        return instance;
    }

    public void GotoActivity(Context current, Class<?> target) {
        GotoActivity(current, target, null);
    }

    /**
     * The two-argument overload passes a null bundle, and then no extras are attached.
     */
    public void GotoActivity(Context current, Class<?> target, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(current, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        current.startActivity(intent);
    }
}
