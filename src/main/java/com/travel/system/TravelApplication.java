/*
 * Passes the application object to x.Ext.init once, as the process starts.
 */
package com.travel.system;

import android.app.Application;

import org.xutils.x;

public class TravelApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
