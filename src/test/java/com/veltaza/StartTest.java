/*
 * Checks which activity launch ends on for the same prepared phone: RegistrationActivity when
 * nothing is saved, and MainActivity once SplashActivity.LOGGED_IN is true in the default
 * preferences.
 */
package com.veltaza;

import android.preference.PreferenceManager;

import com.veltaza.MainActivity.MainActivity;
import com.veltaza.Verification.RegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void phone() throws Exception {
        Host.prepare("356938035640001");
    }

    @Test
    public void newUserIsAskedToRegister() throws Exception {
        assertTrue(Host.launch() instanceof RegistrationActivity);
    }

    @Test
    public void loggedInUserSeesTheDeals() throws Exception {
        // commit writes the flag synchronously, so it is stored before launch reads it;
        // Robolectric starts each test with empty preferences, so the other test sees no flag.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SplashActivity.LOGGED_IN, true).commit();
        assertTrue(Host.launch() instanceof MainActivity);
    }
}
