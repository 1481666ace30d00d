/*
 * Logs in a number that is already registered. The typed number, stripped of spaces and dashes, is
 * posted to checkpreviouslogin.php together with the IMEI from the starting intent. Only the
 * answer "number registered", in any letter case, stores the number and the logged-in flag and
 * opens the deals screen. Any other answer, or a network error, shows a dialog through
 * RegistrationActivity.ShowDialog.
 */
package com.veltaza.Verification;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltaza.MainActivity.MainActivity;
import com.veltaza.R;
import com.veltaza.Shared_RequestQueue;
import com.veltaza.SplashActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    EditText numberedtxt;
    String IMEI_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Sent unchanged with every login attempt; it is null when the starting intent carries no
        // such extra.
        IMEI_number = getIntent().getStringExtra("imei_number");
        numberedtxt = findViewById(R.id.editText_login_number);

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length is checked before spaces and dashes are removed, so "98765-4321" (10
                // characters) passes and is sent as the nine digits "987654321".
                if (numberedtxt.getText().length() > 9) {
                    CheckingLogin(numberedtxt.getText().toString().replaceAll("\\s", "").replaceAll("-", ""));
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Please enter complete details first.", Snackbar.LENGTH_LONG)
                            .setActionTextColor(getResources().getColor(R.color.colorPrimary)).show();
                }
            }
        });
    }

    private void CheckingLogin(final String number) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/checkpreviouslogin.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equalsIgnoreCase("number registered")) {
                            // commit() writes synchronously, so the flag is stored before the next
                            // screen starts; SplashActivity reads LOGGED_IN on later launches to
                            // skip registration.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                    .putString("Number", number).putBoolean(SplashActivity.LOGGED_IN, true).commit();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // Finishing removes the login screen from the back stack.
                            finish();
                        } else {
                            RegistrationActivity.ShowDialog(LoginActivity.this, "This number is not registered with the application. Please register first.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RegistrationActivity.ShowDialog(LoginActivity.this, "Some Internal problem. Please try again");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("imei", IMEI_number);
                params.put("number", number);

                return params;
            }
        };

        // The timeout is 1000 ms, with Volley's default single retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Shared_RequestQueue.get(getApplicationContext()).add(stringRequest);
    }
}
