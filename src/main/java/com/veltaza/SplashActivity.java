/*
 * Launcher screen that opens either the deals screen or registration, depending on the LOGGED_IN
 * preference, and then closes itself.
 */
package com.veltaza;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.veltaza.MainActivity.MainActivity;
import com.veltaza.Verification.RegistrationActivity;

public class SplashActivity extends AppCompatActivity {

    /** Set once the phone is verified or the number has logged in. */
    public static final String LOGGED_IN = "LoggedIn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default is false, so a fresh install or cleared preferences always lead to
        // registration.
        boolean loggedIn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(LOGGED_IN, false);
        startActivity(new Intent(SplashActivity.this, loggedIn ? MainActivity.class : RegistrationActivity.class));
        // Finishing keeps the splash screen out of the back stack.
        finish();
    }
}
