/*
 * Loads the driver id and OAuth token from local tables and then, if a connection is present,
 * posts the booking id and token through the shared Volley queue in AppController. The trip text
 * views are filled from the returned record. The id and token are stored in fields before
 * Get_Details runs, because getParams reads them only when Volley builds the request body. The
 * numeric success field decides the outcome: 1 fills the views, 11 offers a logout, and 0, 2, 3
 * and 7 show the server's text.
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
import android.util.Log;
import android.view.Gravity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One past trip, opened from the Dashboard, Today and Weekly list rows with the booking id as the
 * String extra "id". The record comes from driverAfterBooking, the endpoint Payment also reads.
 */
public class TripDetails extends AppCompatActivity {
    private Toolbar mToolbar;
    TextView action_bar_text, rider_name, source_address, desti_address, fare, total_distance, trip_time, payment;
    DatabaseHandler databaseHandler;
    AlertDialog noInternet;
    ProgressDialog pDialog;
    String str_token, driver_id, ride_booking_id;

    /**
     * Holds one User_Detail per user row and is used only to pick out the id of the last row.
     */
    private List<User_Detail> feeditem = new ArrayList<User_Detail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);

        noInternet = Dialog.noInternet(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        action_bar_text = (TextView) findViewById(R.id.action_bar_text);
        action_bar_text.setText("Trip Details");
        action_bar_text.setGravity(Gravity.CENTER);

        ride_booking_id = getIntent().getStringExtra("id");

        databaseHandler = new DatabaseHandler(this);
        Cursor c1 = databaseHandler.get_user_detail();
        if (c1 != null) {
            c1.moveToFirst();
            for (int i = 0; i < c1.getCount(); i++) {
                User_Detail item = new User_Detail();
                // Column 10 of the user row is the driver id; with no rows driver_id stays null.
                item.setId(c1.getString(10));
                feeditem.add(item);
                c1.moveToNext();
            }
            c1.close();
        }
        for (User_Detail cn : feeditem) {
            driver_id = cn.getId();
        }
        Cursor c2 = databaseHandler.get_token_detail();
        if (c2 != null) {
            c2.moveToFirst();
            for (int i = 0; i < c2.getCount(); i++) {
                // Column 0 of the token table is the token; as with the user rows, the last row's
                // value wins, and an empty table leaves str_token null.
                str_token = c2.getString(0);
                c2.moveToNext();
            }
            c2.close();
        }

        rider_name = (TextView) findViewById(R.id.rider_name);
        source_address = (TextView) findViewById(R.id.source_address);
        desti_address = (TextView) findViewById(R.id.desti_address);
        fare = (TextView) findViewById(R.id.fare);
        total_distance = (TextView) findViewById(R.id.total_distance);
        trip_time = (TextView) findViewById(R.id.trip_time);
        payment = (TextView) findViewById(R.id.payment);

        // Without a connection no request is sent and the views keep their layout text; the
        // isShowing check stops the shared dialog from being shown twice.
        if (Constant.hasConnection(this)) {
            Get_Details();
        } else {
            if (noInternet != null && !noInternet.isShowing()) {
                noInternet.show();
            }
        }
    }

    private void Get_Details() {
        // The dialog cannot be cancelled, so both the success listener and the error listener
        // dismiss it; otherwise it would block the screen.
        pDialog = new ProgressDialog(TripDetails.this);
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
                    // getInt throws JSONException when success is missing or not a number, which
                    // sends control to the catch below.
                    int success = responseObject.getInt("success");
                    if (success == 1) {
                        JSONObject record = responseObject.getJSONObject("record");

                        String destination = record.getString("destination");
                        String duration = record.getString("duration");
                        String trip_price = record.getString("trip_price");
                        // A payment_type of 0 shows Cash, 1 shows Wallet, and any other value
                        // shows Card, so 2 and 5 both read Card.
                        int payment_type = record.getInt("payment_type");
                        String distance = record.getString("distance");
                        String first_name = record.getString("first_name");
                        String pickup_location = record.getString("pickup_location");

                        rider_name.setText(first_name);
                        source_address.setText("Pickup: " + pickup_location);
                        desti_address.setText("Destination: " + destination);
                        // The fare is the currency string with the price appended, and the
                        // distance has the km string appended, so a price of 120 reads as the
                        // currency text followed by 120.
                        fare.setText(getString(R.string.currency) + trip_price);
                        total_distance.setText(distance + getString(R.string.km_txt));
                        trip_time.setText("Trip Time " + duration + " min");
                        if (payment_type == 0) {
                            payment.setText("Cash");
                        } else if (payment_type == 1) {
                            payment.setText("Wallet");
                        } else {
                            payment.setText("Card");
                        }

                    } else if (success == 0) {
                        // Codes 0, 2, 3 and 7 all show the server's text field as a long toast; a
                        // code not handled here leaves the screen unchanged, with the dialog
                        // already gone.
                        String message = responseObject.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String message = responseObject.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 3) {
                        String message = responseObject.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 11) {
                        // Code 11 does not log out directly; Logout_Alert asks first.
                        Logout_Alert();
                    } else if (success == 7) {
                        String message = responseObject.getString("text");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    Constant.send_crash_reason_server(TripDetails.this.getClass().getName(), driver_id, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged, and the user gets no message.
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ride_booking_id", ride_booking_id);
                params.put("oauth_token", str_token);
                params.put("is_from", "1");
                return params;
            }
        };
        // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so a repeat request for the same booking goes to the server.
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shows a confirm dialog that cannot be cancelled, so back and outside taps do not close it.
     * Yes clears the Login_Check table, calls login(0) and opens Login. It then calls
     * finishAffinity, so the activities beneath this one in the task close too and back cannot
     * return to them. No only dismisses the dialog.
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
}
