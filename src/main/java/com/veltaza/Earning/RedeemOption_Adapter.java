/*
 * Turns two parallel lists, point costs and amounts, into tappable rows and carries a chosen row
 * through to redemption. A tap compares the user's total points with the row's cost and, if the
 * total is enough, asks for confirmation. Yes posts a redeem request; only if that succeeds is a
 * second POST sent to deduct the points, and its success opens TotalRedeemed. Both requests
 * identify the user by the number stored under "Number" in the default preferences.
 */
package com.veltaza.Earning;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RedeemOption_Adapter extends ArrayAdapter {

    /**
     * These are the same list objects the activity built: listname holds the point costs and sets
     * the row count, and points holds the matching amounts at the same index.
     */
    ArrayList<String> listname, points;
    Context context;
    String totalpoints, payment_type;

    /**
     * mtotal must be a decimal integer string, because every row tap parses it.
     */
    public RedeemOption_Adapter(Context context, ArrayList<String> mlist, ArrayList<String> mpoints, String mtotal, String mpaymenttype) {
        super(context, R.layout.redeemlist_row, mlist);
        listname = mlist;
        points = mpoints;
        this.context = context;
        this.totalpoints = mtotal;
        this.payment_type = mpaymenttype;


    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The count comes from listname, so points must be at least as long or getView throws.
     */
    public int getCount() {
        return this.listname.size();
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder; // view lookup cache stored in tag

        // Rows are recycled: a view is inflated and its child lookups cached in the tag only when
        // none is passed in, and a reused view gets its holder back from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.redeemlist_row, parent, false);
            viewHolder.txtName = convertView.findViewById(R.id.name);
            viewHolder.txtPoints = convertView.findViewById(R.id.points);
            viewHolder.relativeLayout = convertView.findViewById(R.id.row_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.txtName.setText(listname.get(position) + " Points");
        viewHolder.txtPoints.setText(points.get(position) + " INR");

        // A new listener is set on every bind and replaces the one from the row's earlier
        // position, so a recycled view always acts for its current position.
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares as integers: with 3500 total points, the 1000, 2000 and 3000 rows open
                // the dialog, and the 4000 row shows the toast. A null or non-numeric total makes
                // parseInt throw.
                if (Integer.parseInt(totalpoints) < Integer.parseInt(listname.get(position))) {

                    Toast.makeText(context, "You don't have " + listname.get(position) + " points", Toast.LENGTH_LONG).show();
                } else {

                    showdialog(listname.get(position));
                }

            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * The parameter is the point cost and shadows the points list field.
     */
    private void showdialog(final String points) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleMainActivity);

        builder.setTitle("Redeem:");
        builder.setCancelable(false);
        builder.setMessage("Do you want to redeem " + points + " points ?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The request is queued before the dialog closes; its result is reported later by
                // toasts.
                Generating_Redeem_Request(payment_type, points);

                dialog.dismiss();

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Posts number, points, type and status "0". The response body is only logged, and any
     * successful response leads to RemovingPoints with the same cost.
     */
    private void Generating_Redeem_Request(final String type, final String points) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/redeem_request.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("redeemrequest", response);
                RemovingPoints(PreferenceManager.getDefaultSharedPreferences(context).getString("Number", "not found"), points);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Request not processed. Please try after sometime.", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // Read when the request is sent, so it uses the number stored at that moment, or
                // "not found" if none is stored.
                params.put("number", PreferenceManager.getDefaultSharedPreferences(context).getString("Number", "not found"));
                params.put("points", points);
                params.put("type", type);
                params.put("status", "0");
                return params;
            }
        };
        // Zero retries and a 1000 ms timeout, so a single timeout ends in the error toast and no
        // deduction request is sent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Shared_RequestQueue.get(context);
        requestQueue.add(stringRequest);

    }

    private static class ViewHolder {

        TextView txtName;
        TextView txtPoints;
        RelativeLayout relativeLayout;

    }

    /**
     * The second step, reached only after the redeem request succeeds; the caller passes a fresh
     * read of the stored number.
     */
    private void RemovingPoints(final String number, final String points_value) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/reduce_points.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("removing points", response);


                Toast.makeText(context, "Your Request is being processed & soon cash will be added.", Toast.LENGTH_LONG).show();


                // Started from the adapter's context, which RedeemOption supplies as itself, an
                // activity.
                context.startActivity(new Intent(context, TotalRedeemed.class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Some internal problem, Please try after sometime.", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("number", number);
                params.put("points", points_value);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Shared_RequestQueue.get(context);
        requestQueue.add(stringRequest);

    }

}
