/*
 * Robolectric tests of the sign-up and login path: the registration form, code verification,
 * duplicate number and device checks, login with a registered number, and the errors for short
 * input or an unreachable backend. Each test first gives the phone its own device ID with
 * Host.prepare. It then reads the code the Backend sent from Backend.codes and checks the user
 * record the Backend stored.
 */
package com.veltaza;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.veltaza.MainActivity.MainActivity;
import com.veltaza.Verification.LoginActivity;
import com.veltaza.Verification.OtpVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** Fills the registration screen that the app opens at its start and sends it. */
    static Activity register(String name, String number) throws Exception {
        Activity registration = Host.launch();
        // Confirms the dialog that the registration screen shows on opening, before the form is
        // filled.
        Host.click(BUTTON_POSITIVE);
        ((EditText) registration.findViewById(R.id.editText)).setText(name);
        ((EditText) registration.findViewById(R.id.editText1)).setText(number);
        ((EditText) registration.findViewById(R.id.editText_referral)).setText("FRIEND1");
        // Returns the registration activity so callers can look for its dialog or Snackbar.
        registration.findViewById(R.id.button_register).performClick();
        return registration;
    }

    static Activity verify(Activity otp, String code) throws Exception {
        ((EditText) otp.findViewById(R.id.editText_otp)).setText(code);
        otp.findViewById(R.id.button_verify).performClick();
        return otp;
    }

    /** A new user registers; the app is then installed anew on the same phone. */
    static void registered(String number) throws Exception {
        // Waits for OtpVerification to start, then answers with the code the Backend recorded for
        // this number.
        Activity otp = Host.await(Host::next);
        verify(otp, Host.await(() -> Backend.codes.get(number)));
        Host.await(Host::next);
        // Clearing preferences drops the number and the LOGGED_IN flag, so the next launch goes to
        // registration while the Backend still knows the user and the phone.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void newUserVerifiesThePhoneAndReachesTheDeals() throws Exception {
        Host.prepare("356938035641001");
        // The Backend keys the code by "9876543210", with the dash removed.
        register("Asha Rao", "98765-43210");
        Activity otp = Host.await(Host::next);
        assertTrue(otp instanceof OtpVerification);
        String code = Host.await(() -> Backend.codes.get("9876543210"));

        // The phone itself catches the empty code; "12345" is sent and rejected.
        Host.told(verify(otp, ""), "Please enter the code sent to your number.");
        Host.told(verify(otp, "12345"), "Wrong code.");
        verify(otp, code);

        assertTrue(Host.await(Host::next) instanceof MainActivity);
        // The referral code is generated on the phone and sent with the registration; the referrer
        // is the code typed into the form.
        assertEquals("ASH21069380", Backend.users.get("9876543210").get("referral_code"));
        assertEquals("FRIEND1", Backend.users.get("9876543210").get("referred_from"));
    }

    @Test
    public void shortNameAndNumberRegisterToo() throws Exception {
        Host.prepare("356938035645005");
        // "98765-4321" is ten characters but only nine digits, and it is still accepted.
        register("Al", "98765-4321");
        verify(Host.await(Host::next), Host.await(() -> Backend.codes.get("987654321")));
        assertTrue(Host.await(Host::next) instanceof MainActivity);
        assertEquals("AL2169380", Backend.users.get("987654321").get("referral_code"));
    }

    @Test
    public void registeredNumberOrPhoneIsToldToLogIn() throws Exception {
        Host.prepare("356938035642002");
        register("Ravi Kumar", "9876500002");
        registered("9876500002");

        Activity again = register("Ravi Kumar", "9876500002");
        // The same number is refused a second time; after that dialog is confirmed, a new number
        // from the same phone is refused because of the device.
        Host.told(again, "This number is already registered");
        Host.click(BUTTON_POSITIVE);
        ((EditText) again.findViewById(R.id.editText1)).setText("9876500099");
        again.findViewById(R.id.button_register).performClick();
        Host.told(again, "This device is already registered");
    }

    @Test
    public void registeredNumberLogsIn() throws Exception {
        Host.prepare("356938035643003");
        register("Meena Shah", "9876500003");
        registered("9876500003");

        Activity registration = Host.launch();
        // The login link on the registration screen opens LoginActivity.
        registration.findViewById(R.id.login_textview).performClick();
        Activity login = Host.next();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.editText_login_number)).setText("9876500033");
        login.findViewById(R.id.button_login).performClick();
        Host.told(login, "This number is not registered");
        Host.click(BUTTON_POSITIVE);

        ((EditText) login.findViewById(R.id.editText_login_number)).setText("9876500003");
        login.findViewById(R.id.button_login).performClick();
        assertTrue(Host.await(Host::next) instanceof MainActivity);
        assertEquals("9876500003", PreferenceManager.getDefaultSharedPreferences(login).getString("Number", null));
    }

    @Test
    public void incompleteDetailsAndNetworkErrorAreTold() throws Exception {
        Host.prepare("356938035644004");
        Activity registration = register("Anil", "98765");
        Host.told(registration, "Please enter complete details first.");

        // Pointing https.proxyPort at port 1 makes the following requests fail; the old value is
        // put back in finally so later tests reach the Backend again.
        String backend = System.setProperty("https.proxyPort", "1");
        try {
            registration = register("Anil", "9876500004");
            Host.told(registration, "Some Internal problem.");
        } finally {
            System.setProperty("https.proxyPort", backend);
        }
        // The Snackbar's action leads back to the splash screen, which the test sees as the next
        // started activity.
        registration.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(Host.next() instanceof SplashActivity);
    }
}
