/*
 * RecyclerView adapter that binds each User_Detail of the given list to a row showing the rider's
 * name and picture, the picture loaded by Picasso. The list is held by reference, so changes the
 * caller makes appear once the adapter is notified. The context taken from the parent in
 * onCreateViewHolder serves both image loading and starting ChatRider from a row's click.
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
import com.lanlelix.android.laddu.ChatRider;
import com.lanlelix.android.laddu.model.User_Detail;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the riders the driver can chat with. Tapping a row opens ChatRider for that rider.
 */
public class Chat_Adapter extends RecyclerView.Adapter<Chat_Adapter.ViewHolder> {
    private List<User_Detail> rider_list;
    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first row is created;
     * binding relies on RecyclerView creating a holder before binding it.
     */
    Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView rider_name;
        public ImageView rider_image;
        LinearLayout main_layout;

        public ViewHolder(View v) {
            super(v);
            rider_name = (TextView) v.findViewById(R.id.rider_name);
            rider_image = (ImageView) v.findViewById(R.id.rider_image);
            main_layout = (LinearLayout) v.findViewById(R.id.main_layout);
        }
    }


    public Chat_Adapter(List<User_Detail> rider_list) {
        this.rider_list = rider_list;
    }

    @Override
    public Chat_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_list_item, parent, false);

        context = parent.getContext();
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Final so the click handler keeps the item bound here; a recycled holder gets a fresh
        // listener on its next bind.
        final User_Detail details = rider_list.get(position);

        holder.rider_name.setText(details.getName());
        try {
            // The same icon shows while loading and stays when the load fails.
            Picasso.with(context).load(details.getImage()).placeholder(R.mipmap.ic).error(R.mipmap.ic).into(holder.rider_image);
        } catch (Exception e) {
        }
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's name, id and image travel to ChatRider as extras under these keys.
                Intent intent = new Intent(context, ChatRider.class);
                intent.putExtra("rider_name", details.getName());
                intent.putExtra("rider_id", details.getId());
                intent.putExtra("rider_image", details.getImage());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rider_list.size();
    }
}
