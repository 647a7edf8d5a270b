/*
 * Shows the driver the fare breakdown of a finished ride and sends the driver's star rating and
 * comment for the rider. onCreate reads the driver id and auth token from the local database and
 * stores the booking's job id in the shared Constant.ride_booking_id. It then binds the views and
 * fetches the breakdown through Get_Details. Both requests read that id, the token and the driver
 * id only when Volley builds their POST bodies, so onCreate must set them first. Submitting a
 * rating calls Rating_API, whose success opens Navigation_Activity and closes this task's
 * activities, and a server code of 11 from either request opens Logout_Alert.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.utils.Dialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends AppCompatActivity {
    EditText comment;
    Button submit_payment;
    private Toolbar mToolbar;
    ImageView rider_image;
    TextView txt_coupan, source_address, desti_address, prize_per_mile_value, prize_per_km_value, rider_name, trip_fare, trip_distance, trip_time, total_amt, fare, payment, total_distance;
    TextView trip_time_price, Price_per_km, prize_per_mint, action_bar_text, cash_charge, fixed_distance, fixed_distance_price, fixed_distance_charge, extra_distance_in_fixed, extra_distance_price_in_fixed;
    TextView additional_distance, extra_additional_distance, additional_distance_charge, extra_additional_distance_price;
    RatingBar rating_bar;
    TextView gst_amount, lable_gst, fixed_distance_charge_heading;
    LinearLayout coupon_discount_layout, ll_prize_per_mile_value, ll_prize_per_km_value, ll_base_price, ll_show_status_2, ll_show_status_1, ll_fixed_distance_charge, cash_charge_layout, cancellation_layout;
    TextView cancel_charge;
    DatabaseHandler databaseHandler;
    AlertDialog noInternet;
    ProgressDialog pDialog;
    /**
     * feedback and rating start empty and are filled only by the submit click, just before
     * Rating_API reads them. str_token and driver_id stay null if their tables return no rows.
     */
    String str_token, driver_id, feedback = "", rating = "";

    /**
     * Gets one User_Detail per row of the user-detail table, but only the id of the last entry
     * ends up in driver_id.
     */
    private List<User_Detail> feeditem = new ArrayList<User_Detail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_payment);

        // Can be null, which is why every show below checks it first; the same instance is reused
        // and shown only when it is not already showing.
        noInternet = Dialog.noInternet(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        action_bar_text = (TextView) findViewById(R.id.action_bar_text);
        action_bar_text.setText("Payment");
        action_bar_text.setGravity(Gravity.CENTER);

        databaseHandler = new DatabaseHandler(this);
        // Column 10 of each row is taken as the id. The loop walks every row and the for-each
        // below keeps the last id, so with two rows the second row's id is used.
        Cursor c1 = databaseHandler.get_user_detail();
        if (c1 != null) {
            c1.moveToFirst();
            for (int i = 0; i < c1.getCount(); i++) {
                User_Detail item = new User_Detail();
                item.setId(c1.getString(10));
                feeditem.add(item);

                c1.moveToNext();
            }
            c1.close();
        }
        for (User_Detail cn : feeditem) {
            driver_id = cn.getId();
        }
        // Only column 0 is read, and each row overwrites str_token, so the last row's value is the
        // one sent with both requests.
        Cursor c2 = databaseHandler.get_token_detail();
        if (c2 != null) {
            c2.moveToFirst();
            for (int i = 0; i < c2.getCount(); i++) {
                str_token = c2.getString(0);

                c2.moveToNext();
            }
            c2.close();
        }

        // The "job_id" of Constant.request is copied into the static Constant.ride_booking_id that
        // both requests send as ride_booking_id. If the key is missing, the JSONException is
        // caught and reported with driver_id, and the id keeps whatever value it held before.
        try {
            Constant.ride_booking_id = Constant.request.getString("job_id");
        } catch (JSONException e) {
            e.printStackTrace();
            String PackageName = this.getClass().getName();
            Constant.send_crash_reason_server(PackageName, driver_id, e.toString());
        }

        fare = (TextView) findViewById(R.id.fare);
        waiting_amount = (TextView) findViewById(R.id.waiting_amount);
        payment = (TextView) findViewById(R.id.payment);
        total_distance = (TextView) findViewById(R.id.total_distance);
        source_address = (TextView) findViewById(R.id.source_address);
        desti_address = (TextView) findViewById(R.id.desti_address);
        txt_coupan = (TextView) findViewById(R.id.txt_coupan);

        rider_name = (TextView) findViewById(R.id.rider_name);
        trip_fare = (TextView) findViewById(R.id.trip_fare);
        trip_distance = (TextView) findViewById(R.id.trip_distance);
        trip_time = (TextView) findViewById(R.id.trip_time);
        total_amt = (TextView) findViewById(R.id.total_amt);
        trip_time_price = (TextView) findViewById(R.id.trip_time_price);
        cash_charge = (TextView) findViewById(R.id.cash_charge);
        cash_charge_layout = (LinearLayout) findViewById(R.id.cash_charge_layout);
        coupon_discount_layout = (LinearLayout) findViewById(R.id.coupon_discount_layout);

        ll_prize_per_mile_value = (LinearLayout) findViewById(R.id.ll_prize_per_mile_value);
        ll_prize_per_km_value = (LinearLayout) findViewById(R.id.ll_prize_per_km_value);
        ll_base_price = (LinearLayout) findViewById(R.id.ll_base_price);

        ll_show_status_2 = (LinearLayout) findViewById(R.id.ll_show_status_2);
        ll_show_status_1 = (LinearLayout) findViewById(R.id.ll_show_status_1);

        ll_fixed_distance_charge = (LinearLayout) findViewById(R.id.ll_fixed_distance_charge);


        cancel_charge = (TextView) findViewById(R.id.cancel_charge);
        cancellation_layout = (LinearLayout) findViewById(R.id.cancellation_layout);
        gst_amount = (TextView) findViewById(R.id.gst_amount);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        lable_gst = (TextView) findViewById(R.id.lable_gst);
        comment = (EditText) findViewById(R.id.comment);
        rider_image = (ImageView) findViewById(R.id.rider_image);
        // The bundled icon shows until Get_Details loads the rider's picture, and Picasso also
        // uses it as placeholder and error image.
        rider_image.setImageResource(R.mipmap.ic);

        prize_per_mile_value = (TextView) findViewById(R.id.prize_per_mile_value);
        prize_per_km_value = (TextView) findViewById(R.id.prize_per_km_value);
        prize_per_mint = (TextView) findViewById(R.id.prize_per_mint);
        Price_per_km = (TextView) findViewById(R.id.Price_per_km);

        fixed_distance = (TextView) findViewById(R.id.fixed_distance);
        fixed_distance_price = (TextView) findViewById(R.id.fixed_distance_price);
        fixed_distance_charge = (TextView) findViewById(R.id.fixed_distance_charge);
        extra_distance_in_fixed = (TextView) findViewById(R.id.extra_distance_in_fixed);
        additional_distance = (TextView) findViewById(R.id.additional_distance);
        extra_distance_price_in_fixed = (TextView) findViewById(R.id.extra_distance_price_in_fixed);
        additional_distance_charge = (TextView) findViewById(R.id.additional_distance_charge);
        extra_additional_distance = (TextView) findViewById(R.id.extra_additional_distance);
        extra_additional_distance_price= (TextView) findViewById(R.id.extra_additional_distance_price);
        fixed_distance_charge_heading = (TextView) findViewById(R.id.fixed_distance_charge_heading);

        // Only afterTextChanged acts: once the field holds at least one character, any error
        // message set on it is cleared.
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (comment.getText().length() > 0) {
                    comment.setError(null);
                }
            }
        });

        submit_payment = (Button) findViewById(R.id.submit_payment);
        submit_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are copied into fields here because getParams in Rating_API runs
                // later, when Volley encodes the body, and reads them from there.
                feedback = comment.getText().toString();
                Float rate = rating_bar.getRating();
                // String.valueOf on the Float gives text such as "3.5" for three and a half stars
                // or "4.0" for four, and that text is what the server receives as rating.
                rating = String.valueOf(rate);
                // A rating of 0 means no star was chosen, so nothing is sent and a toast asks for
                // a rating; an empty comment is still accepted.
                if (rate == 0) {
                    Toast.makeText(Payment.this, "Please rate your Customer", Toast.LENGTH_SHORT).show();
                } else {
                    if (Constant.hasConnection(Payment.this)) {
                        Rating_API();
                    } else {
                        if (noInternet != null) {
                            if (!noInternet.isShowing()) {
                                noInternet.show();
                            }
                        }
                    }
                }
            }
        });
        // The breakdown is requested once per onCreate; without a connection only the no-internet
        // dialog appears and every view keeps its layout default.
        if (Constant.hasConnection(this)) {
            Get_Details();
        } else {
            if (noInternet != null) {
                if (!noInternet.isShowing()) {
                    noInternet.show();
                }
            }
        }
    }

    /**
     * Bound in onCreate and filled with the waiting_amount string from the breakdown response.
     */
    TextView waiting_amount;

    /**
     * Posts the booking id and token to the after-booking endpoint and fills the breakdown views
     * from the response's "record" object. A non-cancelable progress dialog covers the screen
     * until the response listener or the error listener dismisses it.
     */
    private void Get_Details() {
        pDialog = new ProgressDialog(Payment.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rideshare.example/ride_app/api/Driver/driverAfterBooking", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Response", response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // success picks the branch. 1 fills the views, 11 opens the logout prompt, and
                    // 0, 2, 3 and 7 show the server's "text" in a toast. Any other value only
                    // closes the progress dialog.
                    int success = responseObject.getInt("success");
                    if (success == 1) {
                        // Every getString and getInt below throws if its key is absent. The catch
                        // then reports the error and leaves the views filled so far as they are,
                        // so the order of these reads decides how much of the screen gets filled.
                        JSONObject record = responseObject.getJSONObject("record");

                        String destination = record.getString("destination");
                        String duration = record.getString("duration");
                        String trip_price = record.getString("trip_price");             // Total Amount
                        int payment_type = record.getInt("payment_type");               // 0 -> Cash, 1 -> Wallet, otherwise Card
                        String distance = record.getString("distance");

                        String first_name = record.getString("first_name");
                        String profile_image = record.getString("profile_image");
                        String pickup_location = record.getString("pickup_location");
                        String per_minuts = record.getString("per_minuts");
                        String per_miles = record.getString("per_miles");
                        String base_price = record.getString("base_price");

                        String show_status = record.getString("show_status");
                        String cancel_charge_str = record.getString("cancel_charge");
                        String coupon_discount = record.getString("coupon_discount");
                        String discount_status = record.getString("discount_status");
                        String waiting_amount_str = record.getString("waiting_amount");
                        String gst_price = record.getString("gst_price");
                        String gst = record.getString("gst");

                        // cash_charge_rate is optional. Only when the key is present is its row
                        // made visible and filled; otherwise the row keeps its layout visibility.
                        if (record.has("cash_charge_rate")) {
                            String cash_charge_rate = record.getString("cash_charge_rate");
                            cash_charge_layout.setVisibility(View.VISIBLE);
                            cash_charge.setText(getString(R.string.currency) + cash_charge_rate);
                        }
                        // Only a discount_status of exactly "1" keeps the coupon row. This branch
                        // hides the row, but nothing here shows it again.
                        if (!"1".equals(discount_status)) {
                            coupon_discount_layout.setVisibility(View.GONE);
                        }
                        waiting_amount.setText(waiting_amount_str);
                        rider_name.setText("Please Rate " + first_name);
                        // Loading profile image

                        Picasso.with(getApplicationContext())
                                .load("https://rideshare.example/package/upload/rider/profile_image/" + profile_image)
                                .placeholder(R.mipmap.ic)
                                .error(R.mipmap.ic)
                                .into(rider_image);

                        fare.setText(getString(R.string.currency) + trip_price);

                        if (payment_type == 0) {
                            payment.setText("Cash");
                        } else if (payment_type == 1) {
                            payment.setText("Wallet");
                        } else {
                            payment.setText("Card");
                        }
                        // distance is shown as received with the km_txt string appended; no unit
                        // conversion is done.
                        total_distance.setText(distance + getString(R.string.km_txt));
                        source_address.setText(pickup_location);
                        desti_address.setText(destination);
                        trip_fare.setText(getString(R.string.currency) + base_price);
                        // per_miles, per_minuts and base_price are shown as received. No amount on
                        // this screen is computed on the device, so the total is the server's
                        // trip_price, not a sum of the rows.
                        trip_distance.setText(getString(R.string.currency) + per_miles);
                        trip_time.setText("Trip Time " + duration + " min");
                        trip_time_price.setText(getString(R.string.currency) + per_minuts);
                        total_amt.setText(getString(R.string.currency) + trip_price);

                        cancel_charge.setText(getString(R.string.currency) + cancel_charge_str);
                        lable_gst.setText("GST " + gst + "%");
                        gst_amount.setText(getString(R.string.currency) + gst_price);

                        txt_coupan.setText(getString(R.string.currency) + coupon_discount);
                        // These labels carry the trip distance and duration, while
                        // prize_per_mile_value and prize_per_km_value below get per_miles and
                        // per_minuts.
                        Price_per_km.setText("Price Per Km(" + distance + "km)");
                        prize_per_mint.setText("Price Per Mint.(" + duration + ")");
                        prize_per_mile_value.setText(per_miles);
                        prize_per_km_value.setText(per_minuts);

                        // The match is on the exact text "0.00", so a value sent as "0" or "0.0"
                        // keeps the cancellation row visible.
                        if (cancel_charge_str.equals("0.00")) {
                            cancellation_layout.setVisibility(View.GONE);
                        } else {
                            cancellation_layout.setVisibility(View.VISIBLE);
                        }

                        // show_status picks the fare layout. "0" shows only the base, per-distance
                        // and per-minute rows, "1" swaps them for the fixed-distance block, and
                        // "2" shows them together with the additional-distance block. Any other
                        // value leaves all these rows as the layout declared them.
                        if (show_status.equals("0")) {
                            ll_show_status_2.setVisibility(View.GONE);
                            ll_show_status_1.setVisibility(View.GONE);
                            ll_prize_per_mile_value.setVisibility(View.VISIBLE);
                            ll_prize_per_km_value.setVisibility(View.VISIBLE);
                            ll_base_price.setVisibility(View.VISIBLE);
                        } else if (show_status.equals("1")) {
                            // These keys are read only for status "1", so the server needs them
                            // only with that status; if one is missing, the rest of this branch is
                            // skipped through the catch.
                            String fixed_Distance = record.getString("fixed_distance");
                            String fixed_distance_Price = record.getString("fixed_distance_price");
                            String fixed_distance_Charge = record.getString("fixed_distance_charge");
                            String extra_distance_In_fixed = record.getString("extra_distance_in_fixed");
                            String extra_distance_price_In_fixed = record.getString("extra_distance_price_in_fixed");

                            ll_show_status_1.setVisibility(View.VISIBLE);
                            ll_show_status_2.setVisibility(View.GONE);
                            ll_prize_per_mile_value.setVisibility(View.GONE);
                            ll_prize_per_km_value.setVisibility(View.GONE);
                            ll_base_price.setVisibility(View.GONE);
                            fixed_distance.setText("Fixed distance (" + fixed_Distance + " km)");
                            fixed_distance_price.setText(fixed_distance_Price);
                            fixed_distance_charge.setText(fixed_distance_Charge);
                            extra_distance_in_fixed.setText("Extra Distance " + extra_distance_In_fixed);
                            extra_distance_price_in_fixed.setText(extra_distance_price_In_fixed);
                            // When the extra price is exactly the text "0.00", both extra-distance
                            // texts, the fixed charge text and its row are hidden, leaving only
                            // the fixed distance and its price.
                            if (extra_distance_price_In_fixed.equals("0.00")) {
                                extra_distance_price_in_fixed.setVisibility(View.GONE);
                                extra_distance_in_fixed.setVisibility(View.GONE);
                                fixed_distance_charge.setVisibility(View.GONE);
                                ll_fixed_distance_charge.setVisibility(View.GONE);
                            }

                        } else if (show_status.equals("2")) {
                            // As with status "1", these keys are read only in this branch, and a
                            // missing one skips its remaining view updates.
                            String additional_Distance = record.getString("additional_distance");
                            String additional_distance_Charge = record.getString("additional_distance_charge");
                            String extra_additional_Distance = record.getString("extra_additional_distance");
                            String extra_additional_Distance_price = record.getString("extra_additional_distance_price");

                            ll_show_status_1.setVisibility(View.GONE);
                            ll_show_status_2.setVisibility(View.VISIBLE);
                            ll_prize_per_mile_value.setVisibility(View.VISIBLE);
                            ll_prize_per_km_value.setVisibility(View.VISIBLE);
                            ll_base_price.setVisibility(View.VISIBLE);

                            additional_distance.setText(additional_Distance);
                            additional_distance_charge.setText(additional_distance_Charge);
                            extra_additional_distance_price.setText(extra_additional_Distance_price);
                            extra_additional_distance.setText("Distance (" + extra_additional_Distance + " )km");
                            // This uses the same exact "0.00" match, but here the additional
                            // distance text stays visible while the extra distance, its price and
                            // the additional charge are hidden.
                            if (extra_additional_Distance_price.equals("0.00")) {
                                extra_additional_distance_price.setVisibility(View.GONE);
                                extra_additional_distance.setVisibility(View.GONE);
                                additional_distance_charge.setVisibility(View.GONE);
                            }
                        }


                    } else if (success == 0) {
                        String message = responseObject.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String message = responseObject.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 3) {
                        String message = responseObject.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 11) {
                        // Code 11 only shows the logout prompt; nothing is cleared unless the user
                        // then picks Yes.
                        Logout_Alert();
                    } else if (success == 7) {
                        String message = responseObject.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    // Inside the listener, this refers to the anonymous listener, so its class
                    // name is what goes with the crash report.
                    String PackageName = this.getClass().getName();
                    Constant.send_crash_reason_server(PackageName, driver_id, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error or timeout only closes the dialog and logs it. The user gets no
                // message and the views keep their layout defaults.
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while encoding the POST body, so the booking id and token are
                // read at send time, not when the request is built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ride_booking_id", Constant.ride_booking_id);
                params.put("oauth_token", str_token);
                params.put("is_from", "1");
                // The token is left out of the log
                Map<String, String> logged = new HashMap<String, String>(params);
                logged.remove("oauth_token");
                Log.e("Insertttt", logged.toString());
                return params;
            }
        };
        // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
        // multiplier. Caching is off, so every call reaches the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts the booking id, driver id, token, comment and rating to the review endpoint. Like
     * Get_Details, it blocks the screen with a non-cancelable progress dialog until either
     * listener runs, and it maps the success codes the same way.
     */
    private void Rating_API() {
        pDialog = new ProgressDialog(Payment.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rideshare.example/ride_app/api/Driver/driverReview", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Responsesearch", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");
                    // On success the message is toasted and Navigation_Activity is started.
                    // finishAffinity then closes this activity and those below it with the same
                    // affinity, so back cannot return to the payment screen.
                    if (success == 1) {

                        String message = jObj.getString("text");
                        Toast.makeText(Payment.this, "" + message, Toast.LENGTH_LONG).show();
                        Intent in = new Intent(getApplicationContext(), Navigation_Activity.class);
                        startActivity(in);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finishAffinity();

                    } else if (success == 0) {
                        String message = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String message = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 3) {
                        String message = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 11) {
                        Logout_Alert();
                    } else if (success == 7) {
                        String message = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    String PackageName = this.getClass().getName();
                    Constant.send_crash_reason_server(PackageName, driver_id, e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in Get_Details, only the dialog closes and the error is logged, which leaves
                // the screen ready for another press of submit.
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // ride_booking_id is the value stored in onCreate, while feedback and rating are
                // the ones captured by the latest submit click.
                params.put("ride_booking_id", Constant.ride_booking_id);
                params.put("driver_id", driver_id);
                params.put("oauth_token", str_token);
                params.put("is_from", "1");
                params.put("feedback", feedback);
                params.put("rating", rating);
                // The token is left out of the log
                Map<String, String> logged = new HashMap<String, String>(params);
                logged.remove("oauth_token");
                Log.e("Insertttt", logged.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shows a Yes/No prompt that cannot be dismissed by tapping outside or pressing back. Yes
     * resets the "Login_Check" table, calls login(0) on the database handler, opens Login and
     * closes this task's activities; No only closes the prompt.
     */
    private void Logout_Alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are You Sure, You Want to Log out");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                databaseHandler.resetTables("Login_Check");
                databaseHandler.login(0);
                Intent intent_detail = new Intent(getApplicationContext(), Login.class);
                startActivity(intent_detail);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finishAffinity();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this activity, and finishAffinity also closes the activities
        // below it with the same affinity, so back leaves these screens instead of returning to
        // the trip.
        super.onBackPressed();
        finishAffinity();
    }

}
