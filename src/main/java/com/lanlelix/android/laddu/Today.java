/*
 * Shows today's trips and earnings for the driver. On view creation it reads the driver id and
 * token from the local database, then calls the payment-history endpoint when a connection exists.
 * A success code of 1 fills the list shared with the adapter and sets the total, cancelled and
 * completed counters. Code 11 opens a logout confirmation, and other known codes show the server's
 * text. Tapping the cancelled box opens Cancel_Trips for the cancelled-trip view with no date
 * range.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.adapter.Today_Addapter;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.Today_Details;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.utils.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Today extends Fragment {

    RecyclerView recyclerView;
    TextView amount, cancel_trip, completed_trip, today_trips, no_data;
    LinearLayout cancelled;
    String str_token, str_user_id;

    /**
     * The same list instance is passed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged; replacing it would leave the adapter showing the old list.
     */
    private List<Today_Details> feeditem = new ArrayList<>();
    private Today_Addapter mAdapter;
    /**
     * User rows read in onCreateView; only the last row's id is kept, in str_user_id.
     */
    private List<User_Detail> feeditem1 = new ArrayList<>();
    DatabaseHandler databaseHandler;
    ProgressDialog pDialog;
    AlertDialog noInternet;

    /**
     * Binds the views and an adapter that starts empty, loads the id and token, then requests data
     * every time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today, container, false);
        amount = (TextView) view.findViewById(R.id.amount);
        noInternet= Dialog.noInternet(getActivity());
        cancel_trip = (TextView) view.findViewById(R.id.cancel_trip);
        completed_trip = (TextView) view.findViewById(R.id.completed_trip);
        today_trips = (TextView) view.findViewById(R.id.today_trips);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        no_data = (TextView) view.findViewById(R.id.no_data);

        cancelled = (LinearLayout) view.findViewById(R.id.cancelled);
        // Opens Cancel_Trips with status "0" and empty start and end dates, meaning no date range
        // is passed.
        cancelled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Cancel_Trips.class);
                intent.putExtra("status", "0");
                intent.putExtra("s_date", "");
                intent.putExtra("e_date", "");
                startActivity(intent);
            }
        });

        mAdapter = new Today_Addapter(feeditem);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        databaseHandler = new DatabaseHandler(getActivity());
        // Columns 10, 0, 2 and 14 map to id, name, email and image; with an empty cursor the loop
        // does not run.
        Cursor cursor1 = databaseHandler.get_user_detail();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                User_Detail borrowItems = new User_Detail();
                borrowItems.setId(cursor1.getString(10));
                borrowItems.setName(cursor1.getString(0));
                borrowItems.setEmail(cursor1.getString(2));
                borrowItems.setImage(cursor1.getString(14));
                feeditem1.add(borrowItems);
                cursor1.moveToNext();
            }
            cursor1.close();
        }
        // Each row overwrites the id, so the last row's id is used; with no rows it stays null and
        // is sent as such.
        for (User_Detail cn : feeditem1) {
            str_user_id = cn.getId();
        }
        Log.e("user_id", "=======>" + str_user_id);

        // The token is read from column 0 of the last row; it stays null if the table is empty.
        Cursor cursor = databaseHandler.get_token_detail();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                str_token = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        if (Constant.hasConnection(getActivity())) {
            Today_Api();
        } else {
            // The shared dialog is shown only when not already visible, so recreating the view
            // offline does not stack it.
            if (noInternet != null && !noInternet.isShowing()) {
                noInternet.show();
            }
        }


        return view;
    }

    /**
     * Blocks the screen with a progress dialog, posts the driver id and token, and lets the
     * response fill the list and counters.
     */
    private void Today_Api() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://taxi-backend.example/taxi_app/api/Driver/paymentHistory", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Responsesearch", response);
                try {
                    JSONObject object = new JSONObject(response);


                    int success = object.getInt("success");


                    // Codes 0, 2, 3 and 7 show the server's text; 11 asks to log out; any other
                    // code shows nothing.
                    if (success == 1) {


                        // Cleared before rows are added, so a repeated response replaces the list
                        // instead of appending to it.
                        feeditem.clear();
                        JSONArray jsonArray = object.getJSONArray("record");

                        // The empty-state text shows only when "record" has no elements.
                        if(jsonArray.length()==0){
                            no_data.setVisibility(View.VISIBLE);
                        }else {
                            no_data.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Today_Details borrowItems = new Today_Details();
                            borrowItems.setDriver_name(jsonObject.getString("first_name"));
                            borrowItems.setTime(jsonObject.getString("start_time"));
                            borrowItems.setCurrency(jsonObject.getString("trip_price"));
                            borrowItems.setImage(jsonObject.getString("profile_image"));
                            // getInt throws if ride_booking_id is missing or not numeric, which
                            // aborts parsing the remaining rows.
                            borrowItems.setId(jsonObject.getInt("ride_booking_id"));
                            // Every row from this endpoint is given status "1".
                            borrowItems.setStatus("1");
                            // "0" gives Cash and "1" gives Wallet; any other value, such as "2" or
                            // "", gives Card.
                            String payment_type = jsonObject.getString("payment_type");
                            if (payment_type.equals("0")) {
                                borrowItems.setCard("Cash");
                            } else if (payment_type.equals("1")) {
                                borrowItems.setCard("Wallet");
                            } else {
                                borrowItems.setCard("Card");
                            }

                            feeditem.add(borrowItems);
                        }
                        // Notified once after all rows are added rather than per row.
                        mAdapter.notifyDataSetChanged();

                      // These are read after the list is already updated, so a missing key leaves
                      // the rows visible but the counters unchanged.
                      String  cancel = object.getString("cancel");
                      String  total_trip_price = object.getString("total_trip_price");
                      String accepted = object.getString("accepted");

                            // getString needs an attached fragment; the currency string is added
                            // after the number, so "250" displays as 250 followed by that string.
                            if (getActivity() != null) {
                                amount.setText(total_trip_price+getString(R.string.currency));
                            }
                            cancel_trip.setText(cancel);
                            completed_trip.setText(accepted);



                    } else if (success == 0) {

                        String text = object.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();

                    } else if (success == 2) {

                        String text = object.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();

                    } else if (success == 3) {

                        String text = object.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();

                    } else if (success == 11) {

                        Logout_Alert();
                    } else if (success == 7) {

                        String text = object.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();

                    }


                } catch (JSONException e) {
                    // After a parse failure the adapter is refreshed so it shows whatever rows
                    // were added before the exception.
                    mAdapter.notifyDataSetChanged();
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    Constant.send_crash_reason_server(getClass().getName(), str_user_id, e.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the dialog and log; the list and counters keep their
                // earlier values.
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());

            }
        }) {
            // Volley calls this when it builds the POST body; "type" and "is_from" are fixed
            // values.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", str_user_id);
                params.put("oauth_token", str_token);
                params.put("type", "0");
                params.put("is_from", "1");

                return params;
            }

        };
        // Caching is turned off so that each visit fetches current figures instead of a cached
        // reply.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Asks the driver to confirm logout; the dialog cannot be dismissed by tapping outside it.
     */
    private void Logout_Alert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //set message
        builder.setMessage("Are You Sure, You Want to Log out");

        //No cancel on touch outside
        builder.setCancelable(false);

        //Yes Button
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Clears the Login_Check table and sets the login state to 0 before opening Login,
                // so the next launch starts logged out.
                databaseHandler.resetTables("Login_Check");

                databaseHandler.login(0);
                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so Back from Login does not return here.
                getActivity().finishAffinity();

            }
        });

        //No Button
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            // "No" only closes the dialog and leaves the session as it is.
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        //Create the alert and show it
        AlertDialog alert = builder.create();

        alert.show();
    }
}
