/*
 * Opens a given link, such as a store page, in whatever app can handle it.
 */
package com.veltaza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GooglePlay_Redirect_Class {

    Context context;
    String play_link;


    public GooglePlay_Redirect_Class(Context mcontext) {
        context = mcontext;
    }

    public void OpeningGooglePlay(final String google_play_link) {

        try {

            // Tries a direct view intent first; if no activity can handle it, the fallback wraps
            // the same intent in a chooser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(google_play_link)));

        } catch (ActivityNotFoundException anfe) {
            context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(google_play_link)), null));

        }
    }
}
