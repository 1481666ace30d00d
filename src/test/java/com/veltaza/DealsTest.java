/*
 * Robolectric tests of the deals screen, driven through Host against the Backend. Each test logs
 * in as its own number, launches the app from its launcher intent and waits for the list to fill.
 * The tests check the rows shown and the rows stored in CurrentDeal_Db, the install button's Play
 * link and click counter, the fallback to a chooser, removal of a deal sent for verification, and
 * the how-to-use dialog.
 */
package com.veltaza;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltaza.Database.CurrentDeal_Db;
import com.veltaza.MainActivity.Current_Deals_Adapter.ViewHolder_Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    /** The deals that the app shows at its start to a user who has logged in with this number. */
    static RecyclerView deals(String number) throws Exception {
        // The device ID ends with the number's last four digits, e.g. "9876510001" gives
        // "356938035650001", so each test uses a different phone.
        Host.prepare("35693803565" + number.substring(6));
        // Writing the number and LOGGED_IN before launch makes SplashActivity open MainActivity
        // instead of registration.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Number", number).putBoolean(SplashActivity.LOGGED_IN, true).commit();
        Activity main = Host.launch();
        // The deals fragment's RecyclerView is the first child of the content view.
        RecyclerView list = (RecyclerView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the answer has set an adapter and at least one row has been laid out.
        Host.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    static ViewHolder_Tabs row(RecyclerView list, int position) {
        // Returns null when the row at that position has not been laid out.
        return (ViewHolder_Tabs) list.findViewHolderForAdapterPosition(position);
    }

    /** Sends the first deal for verification and waits until the backend holds it. */
    static void sendFirstDeal(RecyclerView list, String number) throws Exception {
        // Tapping the card opens a confirmation dialog, and its positive button sends the deal.
        row(list, 0).mCardView.performClick();
        Host.click(BUTTON_POSITIVE);
        // Matches on the number so that deals sent by other tests do not count.
        Host.await(() -> Backend.sentDeals.stream().anyMatch(deal -> deal.get("number").equals(number)));
    }

    @Test
    public void dealsAreShownAndStored() throws Exception {
        RecyclerView list = deals("9876510001");
        assertEquals(3, list.getAdapter().getItemCount());
        ViewHolder_Tabs row = row(list, 0);
        assertEquals("Chess Master", row.mAppName.getText().toString());
        assertEquals("1500 Points", row.mPoints.getText().toString());
        assertEquals("Install", row.install_button.getText().toString());
        // The icon loads asynchronously, and await returns once the drawable is no longer null.
        Host.await(() -> row.app_Icon.getDrawable());

        try (CurrentDeal_Db db = new CurrentDeal_Db(list.getContext());
             Cursor stored = db.getReadableDatabase().rawQuery("SELECT app_name, points FROM current_deals", null)) {
            assertEquals(3, stored.getCount());
            // The third deal is the one read last.
            stored.moveToLast();
            assertEquals("Word Quest 1200", stored.getString(0) + " " + stored.getString(1));
        }
    }

    @Test
    public void installButtonOpensThePlayLinkAndCountsTheClick() throws Exception {
        RecyclerView list = deals("9876510002");
        row(list, 1).install_button.performClick();

        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.budget", play.getDataString());
        // The counter's key is "Clicks_" followed by the app name, so one click gives 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(list.getContext()).getInt("Clicks_Daily Budget", 0));
    }

    @Test
    public void linkThatNoAppOpensGoesToTheChooser() throws Exception {
        RecyclerView list = deals("9876510005");
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that nothing resolves throws; only
        // ACTION_CHOOSER is made resolvable, so the app's fallback path runs.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());
        row(list, 2).install_button.performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the original Play link intent as its EXTRA_INTENT.
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.words", play.getDataString());
    }

    @Test
    public void dealSentForVerificationLeavesTheList() throws Exception {
        RecyclerView list = deals("9876510003");
        sendFirstDeal(list, "9876510003");

        // After the deal is sent, the list is fetched again with one deal fewer, and the former
        // second deal comes first.
        Host.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Daily Budget", row(list, 0).mAppName.getText().toString());
    }

    @Test
    public void howToUseShowsTheRulesAndOkClosesIt() throws Exception {
        Activity main = (Activity) deals("9876510004").getContext();
        shadowOf(main).clickMenuItem(R.id.action_how_to_use);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog lists four rules.
        assertEquals(4, ((ListView) dialog.findViewById(R.id.listView4)).getAdapter().getCount());
        dialog.findViewById(R.id.submitbutton1).performClick();
        assertFalse(dialog.isShowing());
    }
}
