/*
 * Shows redeem choices only after the user finishes a rewarded video. onCreate opens a dialog that
 * cannot be cancelled; accepting loads a rewarded video, and the load callback shows it. Only
 * onRewarded sets the shared status flag and starts filling the screen: the payment type and total
 * points come from the launching intent, and a POST fetches a text response whose characters at
 * index 14 and 15 set the amount for each row. SettingListView then builds five rows and passes
 * them to RedeemOption_Adapter. Declining at any point moves to TotalRedeemed.
 */
package com.veltaza.Earning;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltaza.R;
import com.veltaza.Shared_RequestQueue;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RedeemOption extends AppCompatActivity implements RewardedVideoAdListener {
    private ListView listview;
    private RedeemOption_Adapter adapter;
    private String payment_type, total_points;
    private TextView payment_type_tv;
    private TextView total_points_tv;
    private ArrayList<String> listname;
    private ArrayList<String> points;
    Intent intent;
    InterstitialAd mInterstitialAd;
    /**
     * Holds the raw body of the points response; it is static, so every instance shares it and it
     * stays until the next response overwrites it.
     */
    private static String points_value;
    private RewardedVideoAd mAd;
    /**
     * 0 until onRewarded runs, then 1; onRewardedVideoAdClosed reads it to choose between asking
     * again and confirming.
     */
    private static int reward_video_status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_option);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The reset is needed because the field is static and could still hold 1 from an earlier
        // visit, which would make closing an unfinished video count as completed.
        reward_video_status = 0;


        ShowingVideoDialog();


    }

    /**
     * Called from onRewarded. The points request is queued first, but Volley posts its response to
     * the main thread, so SettingListView runs only after this method returns and the lists,
     * extras and list view below are already set.
     */
    private void Rewarded_video_completed() {

        GettingPointsValue();

        listname = new ArrayList<>();
        points = new ArrayList<>();


        intent = getIntent();
        payment_type = intent.getStringExtra("PaymentType");
        // Extras are read under the keys "PaymentType" and "Total points"; either is null if the
        // intent lacks it, and a null payment type makes the switch in SettingListView throw.
        total_points = intent.getStringExtra("Total points");

        payment_type_tv = findViewById(R.id.textView31);
        payment_type_tv.setText(payment_type);
        total_points_tv = findViewById(R.id.textView33);
        total_points_tv.setText("Total points = " + total_points);


        listview = findViewById(R.id.redeem_list);


    }

    private void ShowingVideoDialog() {

        // Cannot be cancelled, so back or a tap outside does not dismiss it and the user must pick
        // a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(RedeemOption.this, R.style.AppCompatAlertDialogStyleMainActivity);

        builder.setTitle("Watch complete video to get redeem options.");
        builder.setCancelable(false);
        builder.setPositiveButton("Watch Video", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Gets the rewarded ad instance and routes its callbacks to this activity before
                // loading, so onRewardedVideoAdLoaded can show the video.
                mAd = MobileAds.getRewardedVideoAdInstance(RedeemOption.this);
                mAd.setRewardedVideoAdListener(RedeemOption.this);

                loadRewardedVideo();

            }
        });

        builder.setNegativeButton("No, I don't want to redeem.", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining opens TotalRedeemed and finishes this activity instead of going back
                // to the caller.
                startActivity(new Intent(RedeemOption.this, TotalRedeemed.class));
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                RedeemOption.this.finish();

            }
        });
        builder.show();

    }

    private void loadRewardedVideo() {
        // Loading runs in the background; the result arrives through onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailedToLoad.
        mAd.loadAd(getString(R.string.rewardvedio_ad_unit_id),
                new AdRequest.Builder().build());
    }


    private void showInterstitial() {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Builds five rows from the characters at index 14 and 15 of points_value. For Paytm and
     * PayuMoney, row i costs i*1000 points and pays value*i; for Paypal and Amazon, row i costs
     * i*2000 points and pays 2*i*value. With "25" at that position, Paytm shows 1000→25 up to
     * 5000→125, and Paypal shows 2000→50 up to 10000→250. The response needs at least 16
     * characters with digits there, or substring or parseInt throws. Any other payment type sets
     * no adapter.
     */
    private void SettingListView() {
        String value;
        switch (payment_type) {
            case "Paytm": {

                value = points_value.substring(14, 16);
                Log.e("value", value);


                for (int i = 1; i < 6; i++) {
                    listname.add(Integer.toString(i * 1000));
                    points.add(Integer.toString(Integer.parseInt(value) * i));
                }

                // The adapter keeps these same lists, so its row count is their size, five.
                adapter = new RedeemOption_Adapter(this, listname, points, total_points, payment_type);
                listview.setAdapter(adapter);
                break;
            }
            case "Paypal": {

                value = points_value.substring(14, 16);
                Log.e("value", value);


                for (int i = 1; i < 6; i++) {
                    listname.add(Integer.toString(i * 2000));
                    points.add(Integer.toString(i * 2 * Integer.parseInt(value)));
                }

                adapter = new RedeemOption_Adapter(this, listname, points, total_points, payment_type);
                listview.setAdapter(adapter);
                break;
            }
            case "PayuMoney": {
                value = points_value.substring(14, 16);
                Log.e("value", value);


                for (int i = 1; i < 6; i++) {
                    listname.add(Integer.toString(i * 1000));
                    points.add(Integer.toString(Integer.parseInt(value) * i));
                }

                adapter = new RedeemOption_Adapter(this, listname, points, total_points, payment_type);
                listview.setAdapter(adapter);
                break;
            }
            case "Amazon": {

                value = points_value.substring(14, 16);
                Log.e("value", value);


                for (int i = 1; i < 6; i++) {
                    listname.add(Integer.toString(i * 2000));
                    points.add(Integer.toString(i * 2 * Integer.parseInt(value)));
                }

                adapter = new RedeemOption_Adapter(this, listname, points, total_points, payment_type);
                listview.setAdapter(adapter);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        boolean handled = true;

        // Home, like the negative dialog buttons, opens TotalRedeemed and finishes this activity.
        if (item.getItemId() == android.R.id.home) {

            startActivity(new Intent(RedeemOption.this, TotalRedeemed.class));
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            finish();

        } else if (item.getItemId() == R.id.action_settings) {


            // Builds a support email whose subject includes the number stored under "Number" in
            // the default preferences, or "not found" if none is stored.
            i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Payment Issue - " + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Number", "not found"));
            i.putExtra(Intent.EXTRA_TEXT, "");

            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(RedeemOption.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }


        } else {


            // Other items get the default handling, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous screen, while home opens TotalRedeemed.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

        finish();


    }


    private void GettingPointsValue() {

        // POST with no parameters; the body is stored as is and parsed only by SettingListView.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/pointsvalue.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response", response);

                points_value = response;
                SettingListView();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure no rows are built and the screen stays empty; there are no retries
                // beyond those in the retry policy.
                Toast.makeText(getApplicationContext(), "Some internal error please try again.", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Sets a 1000 ms timeout with the default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Shared_RequestQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("AD", "Rewarded: onRewardedVideoAdLoaded");
        // The catch only logs a NullPointerException raised while checking or showing the ad.
        try{if (mAd.isLoaded()) {
            mAd.show();
        }
    }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A status of 0 means onRewarded did not run before the close, so the user is asked again
        // with the same two choices as at the start; a status of 1 only shows a toast, because the
        // list is already being built.
        if (reward_video_status == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RedeemOption.this, R.style.AppCompatAlertDialogStyleMainActivity);

            builder.setTitle("Video not completed");
            builder.setCancelable(false);

            builder.setMessage("Watch complete video to get the redeem deals. ");

            builder.setPositiveButton("Watch Video", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mAd = MobileAds.getRewardedVideoAdInstance(RedeemOption.this);
                    mAd.setRewardedVideoAdListener(RedeemOption.this);

                    loadRewardedVideo();
                }
            });

            builder.setNegativeButton("No, I don't want to redeem.", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(RedeemOption.this, TotalRedeemed.class));
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                    RedeemOption.this.finish();

                }
            });
            builder.show();

        } else if (reward_video_status == 1) {
            Toast.makeText(RedeemOption.this, "Video completed, redeem option available", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Set here so that onRewardedVideoAdClosed, when it runs after this, confirms instead of
        // asking again.
        reward_video_status = 1;
        Rewarded_video_completed();


    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load brings back the first dialog, so the user can try again or leave; the
        // number of attempts has no limit.
        ShowingVideoDialog();
    }

}
