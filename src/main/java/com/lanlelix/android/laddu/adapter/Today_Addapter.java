/*
 * Renders Today_Details trips as rows of the today_adapter layout: driver name, time, card text,
 * an amount prefixed with the currency resource, and a rider image. Picasso fetches that image
 * from a fixed upload path followed by the entry's image name. A status of "0" marks the trip
 * canceled, which shows the cancel label and hides the card and amount; any other status does the
 * reverse. Tapping a row opens TripDetails with the trip id as a String extra, using the Context
 * captured in onCreateViewHolder.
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
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.Today_Details;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Today_Addapter extends RecyclerView.Adapter<Today_Addapter.ViewHolder> {
    private List<Today_Details> today_details;
    Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView driver_name, time, currency, card, cancel;
        public ImageView driver_image;
        LinearLayout main_layout;

        public ViewHolder(View v) {
            super(v);
            driver_name = (TextView) v.findViewById(R.id.driver_name);
            time = (TextView) v.findViewById(R.id.time);
            currency = (TextView) v.findViewById(R.id.currency);
            card = (TextView) v.findViewById(R.id.card);
            cancel = (TextView) v.findViewById(R.id.cancel);
            driver_image = (ImageView) v.findViewById(R.id.driver_image);
            main_layout = (LinearLayout) v.findViewById(R.id.main_layout);

        }
    }


    public Today_Addapter(List<Today_Details> today_details) {
        this.today_details = today_details;
    }

    @Override
    public Today_Addapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.today_adapter, parent, false);

        // Stored for binding and for the click handler, both of which need a Context.
        context = parent.getContext();
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Today_Details details = today_details.get(position);


        holder.driver_name.setText(details.getDriver_name());
        holder.time.setText(details.getTime());
        holder.card.setText(details.getCard());
        Constant.isDouble(details.getCurrency());
        holder.currency.setText(context.getString(R.string.currency)+details.getCurrency());
        // The image name is appended to the base path unchanged; for example, "a.jpg" loads
        // profile_image/a.jpg. The icon stands in while loading and if the load fails.
        Picasso.with(context).load("https://rides.example/package/upload/rider/profile_image/" + details.getImage()).placeholder(R.mipmap.ic).error(R.mipmap.ic).into(holder.driver_image);
        // Both branches set the visibility of all three views because holders are recycled.
        // Otherwise a row once shown as canceled would keep its card and amount hidden when
        // rebound to another trip. Calling equals on getStatus requires the status to be non-null.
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
        // Attached again on every bind, so the click always targets the trip at this row's current
        // position.
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TripDetails.class);
                // The id is sent as text; for example, id 7 is sent as "7".
                intent.putExtra("id", String.valueOf(details.getId()));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list size at call time.
        return today_details.size();
    }
}
