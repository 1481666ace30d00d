/*
 * Gives every screen the same Volley RequestQueue through a static accessor.
 */
package com.veltaza;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley queue, made on first use and kept, so that no request starts a queue of its own threads. */
public class Shared_RequestQueue {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue get(Context context) {
        if (requestQueue == null) {
            // The application context is kept instead of the caller's, so the queue never holds an
            // activity alive; synchronized stops two threads from each making a queue.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
