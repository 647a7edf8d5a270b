/*
 * Binds a list of PastDetails records to rows inflated from the cancel_trip layout in a
 * RecyclerView, one row per list element. onCreateViewHolder inflates a row and stores the
 * parent's Context in a shared field, and onBindViewHolder later reads that field for string
 * resources and image loading. Binding therefore relies on a holder having been created first,
 * which RecyclerView guarantees. Before the cancellation charge is displayed, it is checked
 * against a floating-point pattern and turned into decimal-looking text. The rider image is
 * fetched with Picasso, with an icon as fallback.
 */
package com.lanlelix.android.laddu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.PastDetails;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Pattern;

public class Cancel_Trips_Adapter extends RecyclerView.Adapter<Cancel_Trips_Adapter.MyViewHolder> {
    /**
     * The constructor stores the caller's list reference as is, so later changes to that list
     * reach the rows only once the adapter is notified of them.
     */
    private List<PastDetails> past_details;
    /**
     * Assigned on every onCreateViewHolder call from the parent view, and null until the first row
     * is created.
     */
    Context context;

    /**
     * Looks up each child view once per inflated row, so that rebinding a recycled row needs no
     * further findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView rider_image, cash_img;
        TextView date, time, currency, source_address, desti_address, rider_name, cash, rider_address;
        LinearLayout past_layout_ly, main_layout;

        public MyViewHolder(View view) {
            super(view);

            date = (TextView) view.findViewById(R.id.date);
            time = (TextView) view.findViewById(R.id.time);
            currency = (TextView) view.findViewById(R.id.currency);
            source_address = (TextView) view.findViewById(R.id.source_address);
            desti_address = (TextView) view.findViewById(R.id.desti_address);
            rider_name = (TextView) view.findViewById(R.id.rider_name);
            rider_address = (TextView) view.findViewById(R.id.rider_address);
            cash = (TextView) view.findViewById(R.id.cash);
            rider_image = (ImageView) view.findViewById(R.id.rider_image);
            cash_img = (ImageView) view.findViewById(R.id.cash_img);
            past_layout_ly = (LinearLayout) view.findViewById(R.id.past_layout_ly);
            main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
        }
    }


    public Cancel_Trips_Adapter(List<PastDetails> past_details) {
        this.past_details = past_details;
    }

    @Override
    public Cancel_Trips_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cancel_trip, parent, false);
        context = parent.getContext();
        return new Cancel_Trips_Adapter.MyViewHolder(itemView);
    }

    /**
     * Building blocks for fpRegex: one or more decimal digits, and one or more hexadecimal digits,
     * each in a capturing group.
     */
    final String Digits = "(\\p{Digit}+)";
    final String HexDigits = "(\\p{XDigit}+)";
    // an exponent is 'e' or 'E' followed by an optionally
    // signed decimal integer.
    final String Exp = "[eE][+-]?" + Digits;
    /**
     * Accepts decimal and hexadecimal floating-point text, NaN and Infinity, with an optional
     * sign, exponent and f/F/d/D suffix, surrounded by any characters from 0x00 to 0x20. Text that
     * matches can be passed to Double.valueOf without a NumberFormatException.
     */
    final String fpRegex = ("[\\x00-\\x20]*" + // Optional leading "whitespace"
            "[+-]?" + // Optional sign character
            "(NaN|" + // "NaN" string
            "Infinity|" + // "Infinity" string

            // A decimal floating-point string representing a finite positive
            // number without a leading sign has at most five basic pieces:
            // Digits . Digits ExponentPart FloatTypeSuffix
            //
            // Integer-only strings are accepted as well.

            // Digits ._opt Digits_opt ExponentPart_opt FloatTypeSuffix_opt
            "(((" + Digits + "(\\.)?(" + Digits + "?)(" + Exp + ")?)|" +

            // . Digits ExponentPart_opt FloatTypeSuffix_opt
            "(\\.(" + Digits + ")(" + Exp + ")?)|" +

            // Hexadecimal strings
            "((" +
            // 0[xX] HexDigits ._opt BinaryExponent FloatTypeSuffix_opt
            "(0[xX]" + HexDigits + "(\\.)?)|" +
            // 0[xX] HexDigits_opt . HexDigits BinaryExponent FloatTypeSuffix_opt
            "(0[xX]" + HexDigits + "?(\\.)" + HexDigits + ")" +
            ")[pP][+-]?" + Digits + "))" + "[fFdD]?))" + "[\\x00-\\x20]*");// Optional trailing "whitespace"


    @Override
    public void onBindViewHolder(Cancel_Trips_Adapter.MyViewHolder holder, int position) {
        final PastDetails progress = past_details.get(position);
        holder.date.setText(progress.getDate());
        holder.time.setText(progress.getTime());
        // An empty charge is shown as 0.0 rather than left blank; equally, calling isEmpty means
        // the charge text must not be null.
        if (progress.getCancel_charge().isEmpty()) {
            holder.currency.setText("Cancellation Charge" + context.getString(R.string.currency) + "0.0");
        } else if (Pattern.matches(fpRegex, progress.getCancel_charge())) {
            holder.currency.setText("Cancellation Charge" + context.getString(R.string.currency) + String.valueOf(Double.valueOf(progress.getCancel_charge())));
        } else {
            holder.currency.setText("Cancellation Charge" + context.getString(R.string.currency) + progress.getCancel_charge() + ".0");
        }
        holder.source_address.setText(progress.getSource_Address());
        holder.desti_address.setText(progress.getDesti_Address());
        holder.rider_name.setText(progress.getRider_nm());
        holder.rider_address.setText(progress.getRider_add());
        holder.cash.setText(progress.getCash());
        // Picasso shows the icon both while the image loads and when the load fails. Because the
        // target is the holder's own ImageView, a new bind replaces any request still pending for
        // a recycled row.
        Picasso.with(context).load(progress.getRider_img()).error(R.mipmap.ic).placeholder(R.mipmap.ic).into(holder.rider_image);
    }

    @Override
    public int getItemCount() {
        // The row count is the list size at the moment RecyclerView asks.
        return past_details.size();
    }
}
