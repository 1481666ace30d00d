/*
 * Counts clicks for each app name in the default shared preferences, under the key "Clicks_" plus
 * the name.
 */
package com.veltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DeepLinkClicked {
Context context;


    public DeepLinkClicked(Context mcontext) {
        context = mcontext;
    }

    public void Storing_Total_Clicks(String app_name) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Starts from 0 for an unseen name, so two calls for "X" leave Clicks_X at 2; apply()
        // saves without blocking.
        prefs.edit().putInt("Clicks_" + app_name, prefs.getInt("Clicks_" + app_name, 0) + 1).apply();

    }

}
