/*
 * Shows a driver's payment history fetched with type 1. When the view is created it reads the
 * stored user id and token from the local database and, if a connection exists, posts them to the
 * payment history endpoint. The reply refills a list that Weekly_Adapter shows in a RecyclerView,
 * and sets the total amount and the cancelled and completed counts. Tapping the cancelled row
 * opens Cancel_Trips with status 1 and empty dates. A reply with status 11 asks the user to log
 * out, which resets the login table and goes back to Login.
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
import com.lanlelix.android.laddu.adapter.Weekly_Adapter;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.model.Weekly_Details;
import com.lanlelix.android.laddu.utils.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weekly extends Fragment {
    TextView weekly_trips;
    TextView amount, cancel_trip, completed_trip,no_data;
    private Weekly_Adapter mAdapter;
    /**
     * Backing list given to Weekly_Adapter. The response handler clears and refills this same
     * instance and then notifies the adapter, so it must not be replaced by a new list.
     */
    private List<Weekly_Details> feeditem = new ArrayList<>();
    ProgressDialog pDialog;
    DatabaseHandler databaseHandler;
    RecyclerView recyclerView;
    /**
     * Holds one User_Detail per row of the user table only to pick the id. It is a field and is
     * never cleared, so a second onCreateView on the same instance appends again, and the last
     * entry still decides str_user_id.
     */
    private List<User_Detail> feeditem1 = new ArrayList<>();
    /**
     * Both come from the local database in onCreateView and are sent as driver_id and oauth_token.
     * Each stays null when its cursor is null or has no rows.
     */
    String str_token, str_user_id;
    AlertDialog noInternet;
    LinearLayout cancelled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weekly, container, false);
        // Built once per view. The no-connection branch below shows it only if it is not already
        // showing, so that branch does not stack a second copy.
        noInternet = Dialog.noInternet(getActivity());
        amount = (TextView) rootView.findViewById(R.id.amount);
        cancel_trip = (TextView) rootView.findViewById(R.id.cancel_trip);
        completed_trip = (TextView) rootView.findViewById(R.id.completed_trip);
        weekly_trips = (TextView) rootView.findViewById(R.id.weekly_trips);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        no_data = (TextView) rootView.findViewById(R.id.no_data);
        // The adapter wraps feeditem itself, so the clear and add calls on that list are what the
        // RecyclerView shows after notifyDataSetChanged.
        mAdapter = new Weekly_Adapter(feeditem);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        cancelled = (LinearLayout) rootView.findViewById(R.id.cancelled);
        cancelled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent a = new Intent(getActivity(), Cancel_Trips.class);
                // Status 1 with empty date extras. Yearly opens the same screen with status 2 and
                // its chosen dates.
                a.putExtra("status","1");
                a.putExtra("s_date","");
                a.putExtra("e_date","");
                startActivity(a);
            }
        });
        databaseHandler = new DatabaseHandler(getActivity());

        // Each row's column 10 becomes a User_Detail id. With zero rows the loop body never runs
        // and str_user_id stays null.
        Cursor cursor1 = databaseHandler.get_user_detail();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                User_Detail cn = new User_Detail();
                cn.setId(cursor1.getString(10));
                feeditem1.add(cn);
                cursor1.moveToNext();
            }
            cursor1.close();
        }
        // Keeps only the last row's id. With ids from two rows, the second one is sent.
        for (User_Detail item : feeditem1) {
            str_user_id = item.getId();
        }
        Log.e("user_id","=======>"+str_user_id);
        // Same pattern for the token: column 0 of the last row wins.
        Cursor cursor = databaseHandler.get_token_detail();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                str_token = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Logs only whether a token exists, not its value.
        Log.e("Mobile Token", "mobiletoken==>>" + (str_token != null ? "present" : "null"));
        // The request is sent only if a connection exists when the view is created. Otherwise the
        // dialog is shown, and nothing in this fragment sends the request later.
        if (Constant.hasConnection(getActivity())) {
            Weekly_Api();
        } else {
            if (noInternet != null) {
                if (!noInternet.isShowing())
                    noInternet.show();
            }
        }
        return rootView;
    }

    /**
     * Shows a non-cancelable progress dialog, then queues a POST. The success and error listeners
     * both dismiss it first, so either outcome closes it.
     */
    private void Weekly_Api() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://rides.example/app_api/api/Driver/paymentHistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Responsesearch", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The success value picks the branch. 1 carries records and totals; 0, 2, 3
                    // and 7 carry a text shown as a long toast; 11 opens the logout prompt; any
                    // other value changes nothing.
                    int status = obj.getInt("success");
                    if (status == 1) {
                        // Clearing before parsing means a reply with an empty record array leaves
                        // the list empty, with no_data shown.
                        feeditem.clear();
                        JSONArray jsonArray = obj.getJSONArray("record");
                        if (jsonArray.length() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj1 = jsonArray.getJSONObject(i);
                            Weekly_Details item = new Weekly_Details();
                            item.setDate(obj1.getString("trip_start"));
                            item.setDriver_name(obj1.getString("first_name"));
                            item.setTime(obj1.getString("start_time"));
                            item.setCurrency(obj1.getString("trip_price"));
                            item.setImage(obj1.getString("profile_image"));
                            // Every row is marked status 1, whatever the record holds.
                            item.setStatus("1");
                            item.setId(obj1.getInt("ride_booking_id"));
                            String payment_type = obj1.getString("payment_type");
                            // Mapping: "0" is Cash, "1" is Wallet, and any other value is Card.
                            if (payment_type.equals("0")) {
                                item.setCard("Cash");
                            } else if (payment_type.equals("1")) {
                                item.setCard("Wallet");
                            } else {
                                item.setCard("Card");
                            }
                            feeditem.add(item);
                        }
                        // The adapter is notified once after the whole loop, not once per row.
                        mAdapter.notifyDataSetChanged();
                        // Server values are shown as they come. The amount is the total string
                        // followed by the currency resource, so a total of 250 shows as 250 with
                        // that suffix after it.
                        String cancel = obj.getString("cancel");
                        String total_trip_price = obj.getString("total_trip_price");
                        String accepted = obj.getString("accepted");
                        // getString needs an attached fragment. When the fragment is detached, the
                        // amount is skipped but the two counts below are still set.
                        if (getActivity() != null) {
                            amount.setText(total_trip_price + getString(R.string.currency));
                        }
                        cancel_trip.setText(cancel);
                        completed_trip.setText(accepted);

                    } else if (status == 0) {
                        String text = obj.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    } else if (status == 2) {
                        String text = obj.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    } else if (status == 3) {
                        String text = obj.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    } else if (status == 11) {
                        Logout_Alert();
                    } else if (status == 7) {
                        String text = obj.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A missing key in any record throws here. Rows added before it stay in the
                    // list and the adapter is notified, but the totals are not updated.
                    mAdapter.notifyDataSetChanged();
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    Constant.send_crash_reason_server(getClass().getName(),str_user_id,e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {
            // Volley calls this when it builds the POST body, so the id and token are read at send
            // time. Type 1 and is_from 1 are fixed, and only the key names are logged.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", str_user_id);
                params.put("oauth_token", str_token);
                params.put("type", "1");
                params.put("is_from","1");
                Log.e("Insertttt", params.keySet().toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is turned off above, so each call goes to the server instead of replaying a
        // stored response.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Non-cancelable prompt: only its two buttons close it.
     */
    private void Logout_Alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are You Sure, You Want to Log out");
        builder.setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The Login_Check table is reset and login(0) is called before
                                // leaving, so the stored login state changes before the Login
                                // screen starts.
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(0);
                                Intent a = new Intent(getActivity(), Login.class);
                                startActivity(a);
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                // finishAffinity closes this activity and those below it with the
                                // same affinity, so Back cannot return to these screens.
                                getActivity().finishAffinity();
                            }
                        });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
