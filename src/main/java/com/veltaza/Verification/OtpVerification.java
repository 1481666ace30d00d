/*
 * Verifies the phone with a one-time code and completes registration. On creation it asks
 * send_otp.php to send a code to the number saved in preferences. The verify button then posts the
 * typed code to registration.php with the name, the IMEI, a referral code generated on the phone
 * and the referrer. Only the answer "registered" stores the referral code and the logged-in flag
 * and moves to the deals screen. Every request goes through Posting, which shows the same error
 * Snackbar for any network failure.
 */
package com.veltaza.Verification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltaza.Generating_Referral_Code;
import com.veltaza.MainActivity.MainActivity;
import com.veltaza.R;
import com.veltaza.Shared_RequestQueue;
import com.veltaza.SplashActivity;

import java.util.HashMap;
import java.util.Map;

public class OtpVerification extends AppCompatActivity {

    EditText otpedtxt;
    String number;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The number comes from preferences, not the intent; the intent's country code and number
        // only feed the text on screen.
        number = prefs.getString("Number", "not found");
        ((TextView) findViewById(R.id.otp_textview)).setText("Enter the code sent to +"
                + getIntent().getStringExtra(RegistrationActivity.INTENT_COUNTRY_CODE) + " "
                + getIntent().getStringExtra(RegistrationActivity.INTENT_PHONENUMBER));
        otpedtxt = findViewById(R.id.editText_otp);

        Map<String, String> params = new HashMap<>();
        params.put("number", number);
        // The answer is ignored; a failed send still shows the error Snackbar through Posting.
        Posting("send_otp.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        });

        findViewById(R.id.button_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; any non-empty code is sent, and the server's
                // answer decides whether it is right.
                if (otpedtxt.getText().length() > 0) {
                    Registering(otpedtxt.getText().toString());
                } else {
                    ShowSnackbar("Please enter the code sent to your number.");
                }
            }
        });
    }

    private void Registering(String otp) {
        String name = prefs.getString("Name", "");
        String imei = prefs.getString("ImeiNumber", "");
        // Generated before the server answers but saved only after a "registered" answer, so a
        // wrong code leaves no referral code stored.
        final String referral_code = new Generating_Referral_Code(this).Generating(name, number, imei);

        Map<String, String> params = new HashMap<>();
        params.put("otp", otp);
        params.put("name", name);
        params.put("number", number);
        params.put("imei", imei);
        params.put("referral_code", referral_code);
        // Empty when no referrer was saved.
        params.put("referred_from", prefs.getString("ReferredFrom", ""));

        Posting("registration.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equalsIgnoreCase("registered")) {
                    prefs.edit().putString("ReferralCode", referral_code).putBoolean(SplashActivity.LOGGED_IN, true).commit();
                    startActivity(new Intent(OtpVerification.this, MainActivity.class));
                    finish();
                } else {
                    // Every answer other than "registered" is reported as a wrong code.
                    ShowSnackbar("Wrong code. Please check the code and try again.");
                }
            }
        });
    }

    private void ShowSnackbar(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setActionTextColor(getResources().getColor(R.color.colorPrimary)).show();
    }

    /**
     * page is appended to the base address, and Volley is given the same params map each time it
     * asks for the body.
     */
    private void Posting(String page, final Map<String, String> params, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/" + page, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowSnackbar("Some Internal problem. Please try again");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Zero retries means one attempt with a 1000 ms timeout, so no request is ever sent a
        // second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Shared_RequestQueue.get(getApplicationContext()).add(stringRequest);
    }
}
