/*
 * Drives the wallet and redeem screens of the app against Backend. wallet builds on DealsTest to
 * send one deal and then opens the wallet from the menu. options opens a payment type's redeem
 * screen, confirms its dialog and waits for the list, and option and text read one row without
 * layout. Backend keeps sent deals, requests and reduced points in static collections for the
 * whole run, so every test uses its own number; a shared number would carry totals from one test
 * into the next.
 */
package com.veltaza;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltaza.Earning.RedeemOption;
import com.veltaza.Earning.TotalRedeemed;
import com.veltaza.Earning.Total_EarningAdapter.ViewHolder_Earn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** The wallet, opened from the deals screen once the 1500-point deal is sent. */
    static Activity wallet(String number) throws Exception {
        RecyclerView deals = DealsTest.deals(number);
        DealsTest.sendFirstDeal(deals, number);
        shadowOf((Activity) deals.getContext()).clickMenuItem(R.id.action_wallet);
        Activity wallet = Host.await(Host::next);
        // The total text is filled in later, so the wait compares the whole string rather than
        // reading it once.
        Host.await(() -> total(wallet).equals("Total points = 1500"));
        return wallet;
    }

    static String total(Activity wallet) {
        return ((TextView) wallet.findViewById(R.id.total_points_textview)).getText().toString();
    }

    /** The redeem options of a payment type, after the rewarded video. */
    static ListView options(Activity wallet, int paymentButton) throws Exception {
        wallet.findViewById(paymentButton).performClick();
        Activity redeem = Host.await(Host::next);
        Host.click(BUTTON_POSITIVE);
        ListView options = redeem.findViewById(R.id.redeem_list);
        // The lambda gives null until an adapter is set, so the list is handed back only once it
        // has been filled.
        return Host.await(() -> options.getAdapter() == null ? null : options);
    }

    static View option(ListView options, int position) {
        // Asks the adapter for a fresh row, with no view to recycle, instead of a laid-out child,
        // so any position can be read or clicked even if the list was never laid out.
        return options.getAdapter().getView(position, null, options);
    }

    static String text(View option) {
        // Joins the two texts as they are: a name of "1000 Points" and points of "25 INR" give
        // "1000 Points = 25 INR".
        return ((TextView) option.findViewById(R.id.name)).getText() + " = " + ((TextView) option.findViewById(R.id.points)).getText();
    }

    @Test
    public void walletShowsTheEarnings() throws Exception {
        RecyclerView earnings = wallet("9876520001").findViewById(R.id.earning_recycler);
        // findViewHolderForAdapterPosition gives null for a row that is not yet laid out, so the
        // test first waits for a child.
        Host.await(() -> earnings.getChildCount() > 0);
        ViewHolder_Earn row = (ViewHolder_Earn) earnings.findViewHolderForAdapterPosition(0);
        assertEquals("Chess Master", row.mAppName.getText().toString());
        assertEquals("1500 Points Earned", row.mPoints.getText().toString());
    }

    @Test
    public void redeemOptionsFollowTheBackendsRate() throws Exception {
        Activity wallet = wallet("9876520002");
        ListView paytm = options(wallet, R.id.paytm_button);
        // Backend prices 1000 points at 25 INR, so each row is points × 25 / 1000: 5000 points
        // give 125 INR, and PayPal's 10000 give 250.
        assertEquals(5, paytm.getAdapter().getCount());
        assertEquals("1000 Points = 25 INR", text(option(paytm, 0)));
        assertEquals("5000 Points = 125 INR", text(option(paytm, 4)));
        ListView paypal = options(wallet, R.id.paypal_button);
        assertEquals("2000 Points = 50 INR", text(option(paypal, 0)));
        assertEquals("10000 Points = 250 INR", text(option(paypal, 4)));
    }

    @Test
    public void redeemWithinTheTotalLowersItAndBeyondIsRefused() throws Exception {
        ListView options = options(wallet("9876520003"), R.id.payumoney_button);
        // Row 1 costs 2000 points against a total of 1500, so the app answers with a toast.
        option(options, 1).findViewById(R.id.row_layout).performClick();
        assertEquals("You don't have 2000 points", ShadowToast.getTextOfLatestToast());

        option(options, 0).findViewById(R.id.row_layout).performClick();
        Host.click(BUTTON_POSITIVE);
        Activity lowered = Host.await(Host::next);
        // Backend subtracts the reduced points from the earned sum: 1500 − 1000 = 500.
        Host.await(() -> total(lowered).equals("Total points = 500"));
        // The request list spans the whole run, so the check matches this test's number, points
        // and type rather than the list's size.
        assertTrue(Backend.redeemRequests.stream().anyMatch(request -> request.get("number").equals("9876520003")
                && request.get("points").equals("1000") && request.get("type").equals("PayuMoney")));
    }

    @Test
    public void pointsAreReducedOnceAndOnlyForATakenRequest() throws Exception {
        ListView options = options(wallet("9876520005"), R.id.paytm_button);
        // On the first attempt redeem_request.php answers 500 with no body, so no request is
        // taken. reduce_points.php replies 1.5 s late, but Backend counts the reduction before
        // that delay.
        Backend.failing.add("redeem_request.php");
        Backend.lateMillis.put("reduce_points.php", 1500);
        try {
            option(options, 0).findViewById(R.id.row_layout).performClick();
            Host.click(BUTTON_POSITIVE);
            Host.await(() -> "Request not processed. Please try after sometime.".equals(ShadowToast.getTextOfLatestToast()));
            Backend.failing.clear();
            option(options, 0).findViewById(R.id.row_layout).performClick();
            Host.click(BUTTON_POSITIVE);
            // A fixed wait of twice the delay lets any late reduce_points.php call finish before
            // the sum is checked.
            long settled = System.currentTimeMillis() + 3000;
            Host.await(() -> System.currentTimeMillis() > settled);
        } finally {
            // The hooks are static, so they are cleared even when a step fails; otherwise later
            // tests would meet a failing or slow endpoint.
            Backend.failing.clear();
            Backend.lateMillis.clear();
        }
        // One taken redeem of row 0 gives 1000; a reduction for the failed attempt, or a repeated
        // one, would give 2000 or more.
        assertEquals(1000, (int) Backend.reducedPoints.get("9876520005"));
    }

    @Test
    public void redeemScreenLeadsBackToTheWalletAndToSupport() throws Exception {
        Activity wallet = wallet("9876520004");
        wallet.findViewById(R.id.amazon_button).performClick();
        Host.await(Host::next);
        Host.click(BUTTON_NEGATIVE);
        assertTrue(Host.await(Host::next) instanceof TotalRedeemed);

        RedeemOption redeem = (RedeemOption) options(wallet, R.id.amazon_button).getContext();
        shadowOf(redeem).clickMenuItem(R.id.action_settings);
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so it is
        // unwrapped before its action and subject are checked.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Payment Issue - 9876520004", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(redeem).clickMenuItem(android.R.id.home);
        assertTrue(Host.await(Host::next) instanceof TotalRedeemed);
    }
}
