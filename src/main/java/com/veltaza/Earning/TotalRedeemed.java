/*
 * Shows the user's point total and a per-app list of earnings, fetched once per creation from
 * total_earning.php, and starts RedeemOption for whichever payment button is tapped. The request
 * posts the stored phone number. Its answer fills the views and replaces total_points, which every
 * later button tap forwards. A tap made before the answer arrives forwards the initial "0".
 */
package com.veltaza.Earning;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltaza.R;
import com.veltaza.Shared_RequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalRedeemed extends AppCompatActivity {

    /**
     * Kept as the text the server sends; only the response handler writes it, and the redeem
     * buttons read it.
     */
    private String total_points = "0";
    private TextView total_points_tv;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_redeemed);

        total_points_tv = findViewById(R.id.total_points_textview);
        recyclerView = findViewById(R.id.earning_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        View.OnClickListener redeem = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TotalRedeemed.this, RedeemOption.class);
                // The button's own label becomes the payment type, so changing a button's text
                // changes what RedeemOption receives.
                intent.putExtra("PaymentType", ((Button) view).getText().toString());
                intent.putExtra("Total points", total_points);
                startActivity(intent);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        };
        // One listener serves all four buttons, which differ only in their label.
        for (int id : new int[]{R.id.paytm_button, R.id.paypal_button, R.id.payumoney_button, R.id.amazon_button}) {
            findViewById(id).setOnClickListener(redeem);
        }

        GettingTotalEarning();
    }

    private void GettingTotalEarning() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/total_earning.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<String> app_name = new ArrayList<>(), points = new ArrayList<>();
                        try {
                            JSONObject earning = new JSONObject(response);
                            // If parsing fails after this line, the new total still shows and the
                            // list keeps only the rows read before the failure; if it fails on
                            // this line, the old value stays.
                            total_points = earning.getString("total_points");
                            JSONArray earnings = earning.getJSONArray("earnings");
                            for (int i = 0; i < earnings.length(); i++) {
                                app_name.add(earnings.getJSONObject(i).getString("app_name"));
                                points.add(earnings.getJSONObject(i).getString("points"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a JSONException, so a malformed answer still shows a
                        // total and a possibly empty list; e.g.
                        // {"total_points":"40","earnings":[{"app_name":"A","points":"40"}]} gives
                        // "Total points = 40" and one row.
                        total_points_tv.setText("Total points = " + total_points);
                        recyclerView.setAdapter(new Total_EarningAdapter(TotalRedeemed.this, app_name, points));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error no adapter is set, so the list stays empty and the
                // total keeps the text from the layout.
                Toast.makeText(getApplicationContext(), "Some internal error please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // With no stored number, the literal "not found" is posted.
                params.put("number", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Number", "not found"));
                return params;
            }
        };

        // The timeout is 1000 ms, and Volley's defaults allow one retry with the timeout doubled
        // to 2000 ms, so the error listener runs after about three seconds without an answer.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Shared_RequestQueue.get(getApplicationContext()).add(stringRequest);
    }
}
