/*
 * Sets the static activity field before starting the SDK; the order matters because initialization
 * reaches the application through that field.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import com.solrenex.LySdk;

/**
 * The game's activity. LySdk reads _activity to reach the application.
 */
public class AppActivity extends Activity {
    public static AppActivity _activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        LySdk.initializeSdk();
    }
}
