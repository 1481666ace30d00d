/*
 * Fetches the current deals for the stored phone number from current_deals.php, saves each deal
 * into CurrentDeal_Db and shows them in a list. The fragment's whole view is one RecyclerView made
 * in code, and each onCreateView starts a new fetch. The adapter receives six index-aligned lists,
 * one entry per deal, along with the fragment itself.
 */
package com.veltaza.MainActivity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltaza.Database.CurrentDeal_Db;
import com.veltaza.Shared_RequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentDealsFragment extends Fragment {

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout file is used: MainActivity adds this view directly into android.R.id.content,
        // where the tests find it as the only child.
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is set only when the answer arrives, so the list is empty until then.
        GettingDeals();

        return recyclerView;
    }

    /**
     * Each call builds fresh lists and a fresh adapter, replacing whatever the list showed before.
     */
    public void GettingDeals() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/current_deals.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The answer can arrive after the fragment has been detached;
                        // getActivity() is then null and there is no context for the database or
                        // the adapter, so the answer is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        List<String> app_name = new ArrayList<>(), app_desc = new ArrayList<>(), app_image = new ArrayList<>(),
                                app_playlink = new ArrayList<>(), points = new ArrayList<>(), title = new ArrayList<>();
                        // Each call opens its own helper and closes it after the loop, even when
                        // parsing stops early.
                        CurrentDeal_Db db = new CurrentDeal_Db(getActivity());
                        try {
                            JSONArray deals = new JSONArray(response);
                            for (int i = 0; i < deals.length(); i++) {
                                JSONObject deal = deals.getJSONObject(i);
                                app_name.add(deal.getString("app_name"));
                                app_desc.add(deal.getString("app_description"));
                                app_image.add(deal.getString("app_logo_url"));
                                app_playlink.add(deal.getString("play_store_link"));
                                title.add(deal.getString("title"));
                                points.add(deal.getString("points"));
                                // Rows are written as they are parsed, so deals before a malformed
                                // entry are already stored when the JSONException ends the loop;
                                // get(i) reads the entry just added, since each list gains one
                                // element per pass.
                                db.insertData(app_image.get(i), app_name.get(i), app_desc.get(i), app_playlink.get(i), title.get(i), points.get(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        db.close();
                        // Set even after a parse failure, so the list shows whichever deals were
                        // read.
                        recyclerView.setAdapter(new Current_Deals_Adapter(getActivity(), app_name, app_desc, app_image,
                                app_playlink, points, title, CurrentDealsFragment.this));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    // Checked because a detached fragment has no context for the Toast.
                    Toast.makeText(getActivity(), "Some internal issue, Please try after sometime.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("number", PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Number", "not found"));
                return params;
            }
        };

        // The timeout is 1000 ms, with Volley's default single retry at a doubled timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Shared_RequestQueue.get(getActivity()).add(stringRequest);
    }
}
