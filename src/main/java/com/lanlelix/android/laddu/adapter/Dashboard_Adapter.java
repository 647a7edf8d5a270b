/*
 * Shows Dashboard_Details entries as rows of the dashboard_adapter layout. Each row holds the
 * driver name, time, card text, an amount prefixed with the currency resource, and a circular
 * driver image loaded by Glide. The Context captured in onCreateViewHolder is used for binding,
 * image loading and the click handler. That handler opens TripDetails and passes the entry's id as
 * a String extra named "id".
 */
package com.lanlelix.android.laddu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.TripDetails;
import com.lanlelix.android.laddu.model.Dashboard_Details;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Dashboard_Adapter extends RecyclerView.Adapter<Dashboard_Adapter.ViewHolder> {
    private List<Dashboard_Details> dashboard_details;
    Context context;

    /**
     * Holds the row's child views, looked up once for each inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView driver_name, time, currency, card, cancel;
        public CircleImageView driver_img;
        LinearLayout main_layout;

        public ViewHolder(View v) {
            super(v);
            driver_name = (TextView) v.findViewById(R.id.driver_name);
            time = (TextView) v.findViewById(R.id.time);
            currency = (TextView) v.findViewById(R.id.currency);
            card = (TextView) v.findViewById(R.id.card);
            cancel = (TextView) v.findViewById(R.id.cancel);
            driver_img = v.findViewById(R.id.driver_image);
            main_layout = v.findViewById(R.id.main_layout);

        }
    }


    public Dashboard_Adapter(List<Dashboard_Details> dashboard_details) {
        this.dashboard_details = dashboard_details;
    }

    @Override
    public Dashboard_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_adapter, parent, false);

        // Kept for onBindViewHolder, which needs a Context for the string resource, for Glide and
        // for starting the activity.
        context = parent.getContext();
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Dashboard_Details details = dashboard_details.get(position);

        holder.driver_name.setText(details.getDriver_name());
        holder.time.setText(details.getTime());
        holder.card.setText(details.getCard());
        // The currency symbol from resources is joined directly to the value with no separator;
        // for example, a symbol "$" and an amount "12" display as $12.
        holder.currency.setText(context.getString(R.string.currency)+details.getCurrency());
        // circleCropTransform crops the bitmap to a circle before it is placed in the
        // CircleImageView.
        Glide.with(context).load(details.getImage()).apply(RequestOptions.circleCropTransform()).into(holder.driver_img);
        // A new listener is attached on every bind, so a recycled row always opens the trip of the
        // entry it currently shows.
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TripDetails.class);
                // String.valueOf converts the id to text, so the extra is always a String; for
                // example, id 42 is sent as "42".
                intent.putExtra("id", String.valueOf(details.getId()));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dashboard_details.size();
    }
}
