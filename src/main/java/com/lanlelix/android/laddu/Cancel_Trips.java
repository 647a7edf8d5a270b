/*
 * Shows the driver's cancelled bookings for a status and date range passed in the launching
 * Intent. onCreate reads the driver id from the local user-detail table and attaches a
 * RecyclerView to an adapter that shares the feeditem1 list. If a connection exists it then calls
 * Cancel_History, which posts the filters to the server. The Volley response listener parses each
 * returned record into a PastDetails, appends it to that shared list and refreshes the adapter.
 * Other success codes show the server's message, and code 11 forces a logout through
 * Logout_Alert1.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.adapter.Cancel_Trips_Adapter;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.PastDetails;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.model.User_function;
import com.lanlelix.android.laddu.utils.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cancel_Trips extends AppCompatActivity{

    Toolbar toolbar;
    ProgressDialog pDialog ;
    RecyclerView recyclerView;
    private Cancel_Trips_Adapter mAdapter;

    User_function user_function;
    AlertDialog noInternet;
    DatabaseHandler databaseHandler;

    /**
     * The empty defaults are replaced in onCreate by getStringExtra, which returns null for any
     * extra the caller did not put. Those values are then sent unchanged as request parameters.
     */
    String str_user_id,status = "",s_date="",e_date="";

    private List<User_Detail> feeditem;
    /**
     * This is the same list instance passed to Cancel_Trips_Adapter, and the response listener
     * appends to it in place. Assigning a new list here later would leave the adapter showing the
     * old one.
     */
    private List<PastDetails> feeditem1 = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel__trips);

        user_function = new User_function();
        // The dialog is built once up front and only shown when there is no connection at
        // start-up.
        noInternet = Dialog.noInternet(Cancel_Trips.this);

        Intent i = getIntent();
        status = i.getStringExtra("status");
        s_date = i.getStringExtra("s_date");
        e_date = i.getStringExtra("e_date");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        databaseHandler = new DatabaseHandler(Cancel_Trips.this);
        feeditem= new ArrayList<User_Detail>();
        // Each row becomes a User_Detail whose id comes from column index 10 of the user-detail
        // cursor.
        Cursor cursor1 = databaseHandler.get_user_detail();
        if(cursor1 != null)
        {
            // On an empty cursor getCount is 0, so the loop never reads a column.
            cursor1.moveToFirst();

            for(int i1 =0; i1<cursor1.getCount(); i1++)
            {
                User_Detail listData = new User_Detail();

                listData.setId(cursor1.getString(10));

                feeditem.add(listData);
                cursor1.moveToNext();

            }

            cursor1.close();

        }

        // Only the last row's id survives. For example, rows with ids "7" then "9" leave "9". With
        // no rows str_user_id stays null.
        for (User_Detail cn : feeditem)
        {
            str_user_id = cn.getId();
        }

        Log.e("User Id","userid==>"+str_user_id);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter starts on the empty feeditem1, so the screen is blank until the response
        // arrives.
        mAdapter = new Cancel_Trips_Adapter(feeditem1);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);

        // The history is requested only once, here. Dismissing the no-internet dialog does not
        // retry the request.
        if (Constant.hasConnection(Cancel_Trips.this))
        {
            Cancel_History();
        }
        else
        {
            if (noInternet != null && !noInternet.isShowing())
            {
                noInternet.show();
            }
        }

    }


    /**
     * The progress dialog is not cancelable, so each listener dismisses it. The POST body comes
     * from getParams, which Volley calls when it sends the request, so the fields it reads must
     * already be set by then.
     */
    private void Cancel_History(){

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rides.example/app/api/Driver/driverCancelBookingList",


                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response)
                    {
                        // The dialog is dismissed before parsing, so it closes even when the JSON
                        // below throws.
                        pDialog.dismiss();
                        Log.e("Responsesearch", Response);

                        try
                        {
                            JSONObject jsonObject = new JSONObject(Response);

                            // getInt throws JSONException when "success" is missing or not a
                            // number, and that is handled by the catch block below.
                            int success = jsonObject.getInt("success");
                            if(success == 1)
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("record");

                                // An empty record array only shows a toast. The loop then runs
                                // zero times and the adapter is still notified.
                                if (jsonArray.length() == 0)
                                {
                                    Toast.makeText(getApplicationContext(), "Cancel History not available.",Toast.LENGTH_SHORT).show();
                                }

                                // Each record needs every key read below. A missing key throws,
                                // which stops the loop and skips notifyDataSetChanged, although
                                // rows added before it stay in feeditem1.
                                for(int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    PastDetails set = new PastDetails();

                                    set.setId(obj.getString("ride_booking_id"));
                                    set.setSource_Address(obj.getString("pickup_location"));
                                    set.setDesti_Address(obj.getString("destination"));
                                    set.setDate(obj.getString("start_date"));
                                    set.setTime(obj.getString("trip_start_time"));
                                    set.setCurrency(obj.getString("trip_price"));
                                    set.setRider_nm(obj.getString("full_name"));
                                    set.setCash(obj.getString("payment_type"));
                                    set.setRider_add(obj.getString("taxi_name"));
                                    set.setRider_img(obj.getString("profile_image"));
                                    set.setCancel_charge(obj.getString("cancel_charge"));



                                    // Rows are appended without clearing the list first. This
                                    // gives no duplicates only because Cancel_History runs once
                                    // per activity instance, against the fresh list from the field
                                    // initializer.
                                    feeditem1.add(set);
                                }

                                mAdapter.notifyDataSetChanged();
                            }

                            else if (success == 0)
                            {
                                String message = jsonObject.getString("text");
                                Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();
                            }
                            else if (success == 2)
                            {
                                String message = jsonObject.getString("text");
                                Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();
                            }
                            else if (success == 3)
                            {
                                String message = jsonObject.getString("text");
                                Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();
                            }

                            else if(success == 11)
                            {
                                Logout_Alert1();
                            }

                        }
                        catch (JSONException e)
                        {
                            Log.e("Error.Response", e.toString());
                            e.printStackTrace();
                            // Inside this anonymous listener, getClass().getName() is the
                            // listener's own class name (Cancel_Trips$1-style), not Cancel_Trips.
                            String message = e.toString();
                            Constant.send_crash_reason_server(getClass().getName(),str_user_id,message);
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Error.Response", error.toString());

                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {

                Map<String,String> parameters = new HashMap<String, String>();
                // is_from is always "1". The other four values are the driver id and the Intent
                // filters read in onCreate.
                parameters.put("driver_id",str_user_id);
                parameters.put("status",status);
                parameters.put("s_date",s_date);
                parameters.put("e_date",e_date);
                parameters.put("is_from","1");

                Log.e("params", parameters.toString());
                return parameters;
            }

        };
        // Caching is turned off so each call goes to the server rather than Volley's cache.
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                // overridePendingTransition must come right after finish to replace the default
                // exit animation.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
        }
        return false;
    }



    /**
     * The dialog cannot be cancelled, so its only way out is Ok. Ok logs the user out through
     * User_function, opens Login and calls finishAffinity, which finishes this activity and the
     * ones below it in the task.
     */
    private void Logout_Alert1()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Cancel_Trips.this);

        alertDialogBuilder.setMessage("You have logged in with another device at the moment, please logout the other device and login this device again.");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                user_function.logoutUser(getApplicationContext());
                Intent intent= new Intent(getApplicationContext(),Login.class);
                startActivity(intent);
                finishAffinity();
            }
        });
        alertDialogBuilder.setTitle("Alert");
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
