/*
 * Collects the user's name, phone number and optional referral code, together with the device ID
 * read from TelephonyManager. The register button saves these to default shared preferences and
 * then asks a server whether the number or the device is already registered. Only the reply "new
 * user" moves on to OtpVerification, which gets the typed number and the country code "91". The
 * other known replies show a note dialog and keep the user on this screen. A network failure
 * offers a restart from SplashActivity, and the login link goes to LoginActivity with the device
 * ID.
 */
package com.veltaza.Verification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltaza.R;
import com.veltaza.Shared_RequestQueue;
import com.veltaza.SplashActivity;

import java.util.HashMap;
import java.util.Map;

public class RegistrationActivity extends AppCompatActivity {

    EditText nameedtxt, numberedtxt;
    Button register_button;
    EditText referral_code;

    TextView Login_textview;

    /**
     * Extra keys under which the typed number and the country code are put into the
     * OtpVerification intent.
     */
    public static final String INTENT_COUNTRY_CODE = "code";
    public static final String INTENT_PHONENUMBER = "phonenumber";

    View parentLayout;
    String IMEI_number;

    /**
     * Built in the register handler before the server check is sent, and started only from that
     * check's response, so a "new user" reply always finds it set for the current attempt.
     */
    Intent verification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        parentLayout = findViewById(android.R.id.content);

        // Any exception is swallowed, for example a NullPointerException when the theme has no
        // support action bar.
        try { getSupportActionBar().hide(); } catch (Exception e) { }

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        IMEI_number = tm.getDeviceId();

        nameedtxt = findViewById(R.id.editText);
        numberedtxt = findViewById(R.id.editText1);
        register_button = findViewById(R.id.button_register);

        Login_textview = findViewById(R.id.login_textview);
        Login_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistrationActivity.this,LoginActivity.class);
                intent.putExtra("imei_number",IMEI_number);
                startActivity(intent);
                finish();
            }
        });

        referral_code = findViewById(R.id.editText_referral);

        // The payment-details notice appears every time the screen is created, before the user can
        // type.
        ShowingAlertDialog();

        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length check counts spaces and hyphens, because cleaning happens later.
                // "98765 43210" (11 characters) passes, and "1234-56789" also passes but is saved
                // as the 9-digit "123456789".
                if(nameedtxt.getText().length()>0 && numberedtxt.getText().length()>9){
                    String phoneNumber = numberedtxt.getText().toString();

                    verification = new Intent(RegistrationActivity.this, OtpVerification.class);
                    verification.putExtra(INTENT_PHONENUMBER,phoneNumber);
                    verification.putExtra(INTENT_COUNTRY_CODE,"91");
                    // Strips whitespace and hyphens, so "98765-43210" is saved as "9876543210";
                    // the OtpVerification intent still gets the raw text.
                    String prefenumber = phoneNumber.replaceAll("\\s","").replaceAll("-","");

                    Log.e("number",prefenumber);
                    // commit() writes synchronously, so these values are stored before the server
                    // check starts; "Number" is the key Current_Deals_Adapter reads when
                    // submitting deals.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                            putString("Number",prefenumber).commit();

                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                            putString("Name",nameedtxt.getText().toString()).commit();

                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                            putString("ImeiNumber",IMEI_number).commit();

                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                            putString("ReferredFrom",referral_code.getText().toString()).commit();

                    // Marks the account as created through this phone-number path, not a Facebook
                    // login.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                            putString("fb_login","not loggedin").commit();

                    Log.e("imei",String.valueOf(IMEI_number));

                    // The preferences saved above stay in place even if the server then reports
                    // the number or device as already registered.
                    CheckingPreviousLogin(IMEI_number,prefenumber);

                }else {
                    Snackbar.make(parentLayout, "Please enter complete details first.", Snackbar.LENGTH_LONG)
                            .setActionTextColor(getResources().getColor(R.color.colorPrimary)).show();
                }
            }
        });
    }

    /**
     * Static and package-visible so other classes in this package can show a one-button note with
     * any context; the dialog cannot be cancelled and is closed only with OK.
     */
    static void ShowDialog(Context context, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleMainActivity);

        builder.setTitle("Note:");
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The reply is matched as a whole string, ignoring case, against three known values; any other
     * reply is only logged and leaves the screen as it is.
     */
    private void CheckingPreviousLogin(final String imei_number, final String number){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/checkpreviouslogin.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);

                        if(response.equalsIgnoreCase("number registered")){
                            ShowDialog(RegistrationActivity.this, "This number is already registered with the application" +
                                    " Please login with this number.");
                        }
                        else if(response.equalsIgnoreCase("phone registered")){
                            ShowDialog(RegistrationActivity.this, "This device is already registered with the application." +
                                    " Please use login with registered number");
                        }
                        else if(response.equalsIgnoreCase("new user")){
                            // Finishing removes registration from the back stack, so Back from OTP
                            // entry does not return here.
                            startActivity(verification);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar stays until acted on; Try Again restarts the flow from
                // SplashActivity instead of resending the request.
                Snackbar.make(parentLayout, "Some Internal problem. Please try again", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Try Again", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(RegistrationActivity.this,SplashActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();

                params.put("imei", imei_number);
                params.put("number",number);

                return params;
            }
        };

        // Allows 1000 ms for the first try, then uses Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Shared_RequestQueue.get(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * A notice that cannot be cancelled, telling the user that name and number must match for
     * payments; it is dismissed only with OK.
     */
    private void ShowingAlertDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder.setTitle("Note:");
        builder.setCancelable(false);
        builder.setMessage("Please enter the correct details as name and number will be used for payment purposes. Mis-matching name & number will not be entertained.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();

    }
}
