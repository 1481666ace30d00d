/*
 * Binds two parallel lists, app names and earned points, to RecyclerView rows with one card per
 * index. The row count comes from the name list, so the points list must be at least as long.
 */
package com.veltaza.Earning;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltaza.R;

import java.util.List;

public class Total_EarningAdapter extends
         RecyclerView.Adapter<Total_EarningAdapter.ViewHolder_Earn> {


    private List<String> app_name;
    private List<String> points;
    private Context mcontext;

    public Total_EarningAdapter(Context context, List<String> mname, List<String> m_points) {
        mcontext = context;
        app_name = mname;
        points = m_points;
    }

    @Override
    public ViewHolder_Earn onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the parent so layout params apply, but without attaching, because
        // RecyclerView adds the view itself.
        View v = LayoutInflater.from(mcontext).
                inflate(R.layout.total_earn_row, parent, false);

        return new ViewHolder_Earn(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder_Earn holder, final int position) {

        holder.mAppName.setText(app_name.get(position));
        // Adds a suffix, so "40" shows as "40 Points Earned".
        holder.mPoints.setText(points.get(position) + " Points Earned");


    }


    @Override
    public int getItemCount() {
        return app_name.size();
    }


    /**
     * Finds the row's views once when the holder is created, so onBindViewHolder only sets text.
     */
    public static class ViewHolder_Earn extends RecyclerView.ViewHolder {

        public TextView mAppName;
        public TextView mPoints;
        public CardView mCardView;

        public ViewHolder_Earn(View v) {
            super(v);

            mCardView = v.findViewById(R.id.card_view);
            mAppName = v.findViewById(R.id.totalearn_name);
            mPoints = v.findViewById(R.id.textView4);
        }
    }
}
