/*
 * Helpers that play the phone's and Android's part in the Robolectric tests. prepare must run
 * first in each test: it starts the Backend on the port named by the https.proxyPort property and
 * gives the app its permission and device ID. launch, start and next then walk through the
 * activities the app asks for. await pumps the main looper so that Volley answers, which are
 * delivered on the main thread, actually arrive.
 */
package com.veltaza;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** The host's part, as a phone and Android would do it: the backend stand-in, the phone's permission and IMEI,
 *  the launcher, each activity that the app starts, and the main thread while answers come in. */
public class Host {

    public static void prepare(String imei) throws Exception {
        // Integer.getInteger gives null when the property is unset or not a number.
        Backend.start(Integer.getInteger("https.proxyPort"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // TelephonyManager reports this value as the device ID.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** Starts the launcher activity that the manifest names, then the activity it opens. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity starts another one during its setup; next() starts that one and
        // returns it.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return next();
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and becoming visible, so it is
        // fully shown when returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the app asked for last, started; null while it asked for none of its own. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Implicit intents such as a Play link have no component and give null, as does an empty
        // queue of started intents.
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Runs the main thread until the answer is there (not null, not false), for ten seconds at most. */
    public static <T> T await(Answer<T> answer) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The answer is read again on each pass, so a method reference such as Host::next is
        // retried until it returns an activity.
        for (T value = answer.get(); ; value = answer.get()) {
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in ten seconds");
            }
            // The real sleep gives Volley's network threads time to work; idling the main looper
            // then runs the callbacks they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of the alert dialog on top. */
    public static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the click posted to the main thread before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the dialog on top or a Snackbar shows a message that starts with the given text. */
    public static void told(Activity activity, String text) throws Exception {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog takes precedence over a Snackbar; the Snackbar's text view is null
            // when none is shown, which counts as no answer yet.
            TextView shown = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message)
                    : (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
            return shown != null && shown.getText().toString().startsWith(text);
        });
    }

    public interface Answer<T> {
        /**
         * Unlike Supplier, get may throw checked exceptions, so lambdas can call code that throws.
         */
        T get() throws Exception;
    }
}
