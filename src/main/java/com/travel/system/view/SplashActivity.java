/*
 * Opens MainActivity through ActivitySwtich as soon as it is created and finishes itself, so no
 * splash screen stays behind it.
 */
package com.travel.system.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySwtich.GetInstance().GotoActivity(this, MainActivity.class);
        finish();
    }
}
