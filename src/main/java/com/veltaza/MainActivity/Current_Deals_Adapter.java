/*
 * Shows a list of deals as cards, reading each row's name, description, icon URL, store link,
 * points and button label from six lists at the same position. Tapping a card or its button opens
 * the deal's store link through GooglePlay_Redirect_Class and then asks, in a dialog, whether the
 * deal is complete. If the user says Yes, the deal and the phone number saved under "Number" are
 * posted to a server, and a success reply makes the owning fragment reload its deals. Rows slide
 * in from the left only the first time each position is reached while scrolling down.
 */
package com.veltaza.MainActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltaza.DeepLinkClicked;
import com.veltaza.GooglePlay_Redirect_Class;
import com.veltaza.R;
import com.veltaza.Shared_RequestQueue;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Current_Deals_Adapter extends RecyclerView.Adapter<Current_Deals_Adapter.ViewHolder_Tabs>{

    private final int CONTENT_TYPE = 0;
    private final int AD_TYPE = 1;
    private Context mcontext;

    /**
     * These lists run in parallel and are indexed by adapter position, so each must be at least as
     * long as app_name, since getItemCount uses app_name's size and a shorter list makes
     * get(position) throw IndexOutOfBoundsException.
     */
    private List<String> app_name;
    private List<String> app_desc;
    private List<String> app_image_url;
    private List<String> app_playstore_link;
    private List<String> points;
    private List<String> title;

    /**
     * Called back after a successful verification post so the deal list can be reloaded.
     */
    CurrentDealsFragment fragment;

    /**
     * Holds the row's views, looked up once per inflated row, so rebinding a recycled row does not
     * search the view tree again.
     */
    public static class ViewHolder_Tabs extends RecyclerView.ViewHolder{

        public CardView mCardView;
        public TextView mAppName;
        public ImageView app_Icon;
        public TextView mDesc;
        public TextView mPoints;
        public Button install_button;


        public ViewHolder_Tabs(View v) {
            super(v);

            mCardView = v.findViewById(R.id.card_view);
            mAppName = v.findViewById(R.id.app_name_textview);
            app_Icon = v.findViewById(R.id.app_icon_imageview);
            mDesc = v.findViewById(R.id.app_des_textview);
            mPoints = v.findViewById(R.id.points_textview);
            install_button = v.findViewById(R.id.button_install);
        }
    }

    public Current_Deals_Adapter(Context context,List<String> mname,List<String> m_app_desc,
                           List<String> m_app_image,List<String> m_app_playlink,
                           List<String> m_points,List<String> m_title,CurrentDealsFragment mfragment){
        mcontext = context;
        app_name = mname;
        app_desc = m_app_desc;
        app_image_url = m_app_image;
        app_playstore_link = m_app_playlink;
        points = m_points;
        title = m_title;
        fragment = mfragment;

        // Passes the application context rather than the given context, so the SDK setup is not
        // tied to the activity that created the adapter.
        MobileAds.initialize(context.getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }


    @Override
    public ViewHolder_Tabs onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params while leaving attachment to RecyclerView; viewType is ignored because every row
        // uses the same layout.
        View v = LayoutInflater.from(mcontext).inflate(R.layout.tab_deals_row,parent,false);
        return new ViewHolder_Tabs(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder_Tabs holder, final int position) {
        holder.mAppName.setText(app_name.get(position));

        holder.mDesc.setText(app_desc.get(position));

        // A points value of "50" is shown as "50 Points".
        holder.mPoints.setText(points.get(position)+" Points");

        // Picasso loads the icon off the main thread and scales it to 55x65 pixels; a recycled
        // holder gets a new request for its new position.
        Picasso.with(mcontext)
                .load(app_image_url.get(position))
                .resize(55,65)
                .into(holder.app_Icon);

        holder.install_button.setText(title.get(position));

        // One redirect helper per bind, shared by both click listeners of this row.
        final GooglePlay_Redirect_Class googlePlay_redirect_class = new GooglePlay_Redirect_Class(mcontext);

        // The card and the button both open the store and then ask for verification, but only the
        // button also records a click through DeepLinkClicked.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googlePlay_redirect_class.OpeningGooglePlay(app_playstore_link.get(position));

                // The dialog is built after the store is opened, so it is already waiting when the
                // user comes back to the app.
                AskingVerificationDialog(position);
            }
        });

        holder.install_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googlePlay_redirect_class.OpeningGooglePlay(app_playstore_link.get(position));
                AskingVerificationDialog(position);

                new DeepLinkClicked(mcontext).Storing_Total_Clicks(app_name.get(position));
            }
        });

        setAnimation(holder.itemView, position);

    }

    /**
     * Cannot be cancelled, so the user must pick Yes or No; Yes closes the dialog and submits the
     * deal at the same position.
     */
    private void AskingVerificationDialog(final int pos){
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext, R.style.AppCompatAlertDialogStyleMainActivity);

        builder.setTitle("Note:");
        builder.setCancelable(false);
        builder.setMessage("If you have completed this deal, do you want to send it for verification? " +
                "Verification can take upto 36 hours & this deal will be removed from your current deals section for that time");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                CompletedDealTableEntry(pos);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The reply body is only logged and never parsed, so any successful HTTP reply shows the
     * confirmation toast and reloads the deals, while a failure shows a toast and sends nothing
     * further.
     */
    private void CompletedDealTableEntry(final int pos){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/insert_into_completeddeals_offer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);

                        Toast.makeText(mcontext, "Your request has been send for verification",
                                Toast.LENGTH_LONG).show();

                        fragment.GettingDeals();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mcontext,"Some internal issue, Please try after sometime.",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();

                params.put("appname",app_name.get(pos));
                // Uses the number stored by RegistrationActivity, or the literal "not found" if
                // none was saved.
                params.put("number", PreferenceManager.getDefaultSharedPreferences(mcontext).getString("Number","not found"));
                params.put("points",points.get(pos));
                params.put("appid",app_playstore_link.get(pos));
                // Every submission sends "0" for this field.
                params.put("verification","0");
                params.put("app_logo",app_image_url.get(pos));

                return params;
            }
        };

        // A 1000 ms timeout with zero retries means one attempt only; a server slower than about a
        // second goes straight to the error toast.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Shared_RequestQueue.get(mcontext);
        requestQueue.add(stringRequest);
    }

    @Override
    public int getItemCount() {
        return app_name.size();
    }

    /**
     * Starts at -1 so position 0 animates on first bind. Scrolling down binds 0, 1 and 2, and each
     * one animates. Scrolling back up to 1 does not animate it, because 1 is not greater than 2.
     */
    private int lastPosition = -1;
    private void setAnimation(View viewToAnimate, int position)
    {
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mcontext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
