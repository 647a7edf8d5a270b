/*
 * Shows Weekly_Details trips as rows of the weekly_adapter layout. Each row holds the date, driver
 * name, time, source address, card text, an amount prefixed with the currency resource, and a
 * rider image. Picasso loads the image from a fixed upload path joined to the entry's image name.
 * A status of "0" shows the canceled label in place of the card and amount. A tap opens
 * TripDetails with the trip id passed as a String extra, through the Context captured when rows
 * are created.
 */
package com.lanlelix.android.laddu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.TripDetails;
import com.lanlelix.android.laddu.model.Weekly_Details;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Weekly_Adapter extends RecyclerView.Adapter<Weekly_Adapter.ViewHolder> {
    private List<Weekly_Details> weekly_details;
    Context context;

    /**
     * Child views are resolved once per inflated row and reused each time the row is rebound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView date, driver_name, time, source_address, card, currency,cancel;
        public ImageView driver_image;
        LinearLayout main_layout;

        public ViewHolder(View v) {
            super(v);
            date = (TextView) v.findViewById(R.id.date);
            driver_name = (TextView) v.findViewById(R.id.driver_name);
            time = (TextView) v.findViewById(R.id.time);
            source_address = (TextView) v.findViewById(R.id.source_address);
            currency = (TextView) v.findViewById(R.id.currency);
            card = (TextView) v.findViewById(R.id.card);
            cancel = (TextView) v.findViewById(R.id.cancel);
            driver_image = (ImageView) v.findViewById(R.id.driver_image);
            main_layout = (LinearLayout) v.findViewById(R.id.main_layout);

        }
    }


    public Weekly_Adapter(List<Weekly_Details> weekly_details) {
        this.weekly_details = weekly_details;
    }

    @Override
    public Weekly_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weekly_adapter, parent, false);

        // Captured here because onBindViewHolder and its click listener have no Context of their
        // own.
        context = parent.getContext();
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Weekly_Details details = weekly_details.get(position);
        holder.date.setText(details.getDate());
        holder.driver_name.setText(details.getDriver_name());
        holder.time.setText(details.getTime());
        holder.source_address.setText(details.getSource_address());
        holder.card.setText((details.getCard()));
        // The symbol and the amount are joined with no separator; for example, "$" and "30"
        // display as $30.
        holder.currency.setText(context.getString(R.string.currency)+details.getCurrency());
        // The image name is appended directly to the base path. The icon is shown during loading
        // and when the request fails.
        Picasso.with(context).load("https://rides.example/package/upload/rider/profile_image/" + details.getImage()).placeholder(R.mipmap.ic).error(R.mipmap.ic).into(holder.driver_image);
        // Every bind sets all three visibilities, because a recycled holder keeps whatever
        // visibility its previous trip left behind. Calling equals on getStatus means a null
        // status would throw here.
        if (details.getStatus().equals("0")) {
            holder.cancel.setText("Canceled");
            holder.cancel.setVisibility(View.VISIBLE);
            holder.card.setVisibility(View.GONE);
            holder.currency.setVisibility(View.GONE);
        }
        else {
            holder.cancel.setText("Canceled");
            holder.cancel.setVisibility(View.GONE);
            holder.card.setVisibility(View.VISIBLE);
            holder.currency.setVisibility(View.VISIBLE);
        }
        // A fresh listener on each bind keeps the click tied to the entry this row now holds.
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TripDetails.class);
                // String.valueOf sends the id as text; for example, id 15 is sent as "15".
                intent.putExtra("id", String.valueOf(details.getId()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size when RecyclerView asks.
        return weekly_details.size();
    }

}
