/*
 * Builds a dashboard view from the driver's stored profile and then, when a connection exists,
 * posts the driver id, stored token and current coordinates to the driverDashboard endpoint.
 * onCreateView reads all of these into fields before it calls Dashboard_Api, since getParams reads
 * them when Volley builds the request body. A successful response sets the totals and rating and
 * parses booking_list into feeditem2. Other success codes show a toast, or the logout prompt for
 * code 11. Logout_Alert resets the login table and restarts at Login only when the user confirms.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.adapter.Dashboard_Adapter;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.Dashboard_Details;
import com.lanlelix.android.laddu.model.DatabaseHandler;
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

public class MyDashboard extends Fragment {

    /**
     * Header views. This layout has no header image, so only the name and email are filled from
     * the stored user row.
     */
    TextView nav_header_email, nav_header_name;
    ImageView nav_header_user_image;
    /**
     * The id and both coordinates start empty, so each request parameter has a value even when no
     * row or location fix exists.
     */
    String str_user_id = "",str_nav_header_name,str_nav_header_img,str_nav_header_email,strlong = "",strlat = "";
    DatabaseHandler databaseHandler;
    /**
     * Taken from the last token row and sent as oauth_token.
     */
    String str_token = "";
    RatingBar rb;
    AlertDialog noInternet;
    /**
     * User rows read from the database. The field is never cleared, so a recreated view appends to
     * it, and the last-wins loop still uses the last row read.
     */
    private List<User_Detail> feeditem = new ArrayList<User_Detail>();
    // Progress Dialog Object
    ProgressDialog pDialog;
    /**
     * Trip rows parsed from each successful response. Items are only appended and never cleared,
     * so repeated responses add to the list.
     */
    private List<Dashboard_Details> feeditem2 = new ArrayList<Dashboard_Details>();
    TextView trips_num,trips_payment_num,distance_num;
    TextView total_commission,pay_commission;
    TextView latest_trips;
    private Dashboard_Adapter mAdapter;
    User_function userFunction;
    GPSTracker gps;

    public MyDashboard() {
        // Required empty public constructor
    }

    /**
     * Setup runs in a fixed order: location, stored user, token, views, and only then the request.
     * This order lets getParams find every field already filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.my_dashboard, container, false);

        rb = (RatingBar)view.findViewById(R.id.ratingBar);
        // The null check further down means that if no dialog was built, the no-connection warning
        // is skipped.
        noInternet = Dialog.noInternet(getActivity());
        userFunction = new User_function();
        // When no location is available, strlat and strlong stay empty and are sent as they are.
        gps = new GPSTracker(getActivity());
        // check if GPS enabled
        if (gps.canGetLocation()) {
            double longitude = gps.getLongitude();

            // String.valueOf gives the plain decimal form, e.g. 12.5 becomes "12.5", which is sent
            // unchanged.
            strlat = String.valueOf(gps.getLatitude());
            strlong = String.valueOf(longitude);
            System.out.println(strlat + "-strlat yes" + strlong);
        } else {
            // can't get location
            // GPS or Network is not enabled
            System.out.println(strlat + "-strlat no" + strlong);
        }

        databaseHandler = new DatabaseHandler(getActivity());
        // Columns are read by index: 10 is the id, 0 the name, 2 the email and 14 the image. These
        // indexes must match the column order get_user_detail returns.
        Cursor cursor = databaseHandler.get_user_detail();
        if (cursor != null) {
            // With zero rows the loop never runs, so no column is read from the unpositioned
            // cursor.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                User_Detail playList = new User_Detail();
                playList.setId(cursor.getString(10));
                playList.setName(cursor.getString(0));
                playList.setEmail(cursor.getString(2));
                playList.setImage(cursor.getString(14));
                feeditem.add(playList);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // With several rows the last one wins. With no rows, the id stays empty and the header fields
        // stay null.
        for (User_Detail cn : feeditem) {
            str_user_id = cn.getId();
            str_nav_header_img = cn.getImage();
            str_nav_header_name = cn.getName();
            str_nav_header_email = cn.getEmail();
        }

        Log.e("user_id", "=======>" + str_user_id);
        Log.e("image", "======>" + str_nav_header_img);
        Log.e("name", "=======>" + str_nav_header_name);
        Log.e("email", "======>" + str_nav_header_email);

        // Only the first column of each token row is read. With several rows the last value wins;
        // with none str_token stays empty.
        Cursor cursor2 = databaseHandler.get_token_detail();
        if (cursor2 != null) {
            cursor2.moveToFirst();
            for (int i = 0; i < cursor2.getCount(); i++) {
                // Cursor.getString returns null for a SQL NULL column, so the log below checks for
                // null as well as empty.
                str_token = cursor2.getString(0);
                cursor2.moveToNext();
            }
            cursor2.close();
        }

        // Logs only whether a token exists, never its value.
        Log.e("Mobile Token", "mobiletoken==>>" + (str_token == null || str_token.isEmpty() ? "missing" : "present"));


        nav_header_email = (TextView) view.findViewById(R.id.nav_header_email);

        nav_header_name = (TextView) view.findViewById(R.id.nav_header_name);
        // A null name or email from a missing user row shows as empty text.
        nav_header_name.setText(str_nav_header_name);
        nav_header_email.setText(str_nav_header_email);


        trips_num=(TextView)view.findViewById(R.id.trips_num);
        trips_payment_num=(TextView)view.findViewById(R.id.trips_payment_num);
        distance_num=(TextView)view.findViewById(R.id.distance_num);
        total_commission=(TextView)view.findViewById(R.id.total_commission);
        pay_commission=(TextView)view.findViewById(R.id.pay_commission);

        // Without a connection no request is made, so the totals and rating keep their layout
        // defaults.
        if (Constant.hasConnection(getActivity())) {
            Dashboard_Api();
        } else if (noInternet != null) {
            if (!noInternet.isShowing()) {
                noInternet.show();
            }
        }

        return view;
    }

    /**
     * Shows a non-cancellable progress dialog and queues one form POST. Each listener dismisses
     * the dialog before doing anything else.
     */
    private void Dashboard_Api() {
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setMessage("Please wait...");
        // Back cannot hide the dialog; only the response or error listener closes it.
        pDialog.setCancelable(false);
        pDialog.show();
        String url = "https://cab-service.example/cab_app/api/Driver/driverDashboard";
        StringRequest jreq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Responsesearch kok", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or non-numeric success code throws into the catch. Codes other
                    // than 0, 1, 2, 3, 7 and 11 match no branch and just end after the dismissal.
                    int success = jObj.getInt("success");
                    if (success == 1) {

                        // getString throws on any missing total, so the whole success branch stops
                        // before a single view is set.
                        String total_job=jObj.getString("total_job");
                        String totalprice=jObj.getString("totalprice");
                        String totaldistance=jObj.getString("totaldistance");
                        String rating=jObj.getString("rating");
                        String s_total_commission=jObj.getString("total_commission");
                        String s_pay_commission=jObj.getString("pay_commission");
                        // Falls back to 0 when the rating is not numeric, e.g. "4.5" gives 4.5f
                        // and "n/a" gives 0. The getString above already required the key.
                        Float rating1=(float) jObj.optDouble("rating", 0);

                        trips_num.setText(total_job);
                        // getString needs the fragment attached to an activity, so these four
                        // views are skipped if the response arrives after detachment.
                        if (getActivity() != null) {
                            // Amounts get the currency text in front and the distance gets the km
                            // text after it, e.g. a distance of 18 shows as 18 followed by the km
                            // text.
                            trips_payment_num.setText(getString(R.string.currency) + totalprice);
                            pay_commission.setText(getString(R.string.currency) + s_pay_commission);
                            distance_num.setText(totaldistance + getString(R.string.km_txt));
                            total_commission.setText(getString(R.string.currency) + s_total_commission);
                        }
                        rb.setRating(rating1);


                        // A missing or non-array booking_list throws into the catch, after the
                        // totals and rating are already shown.
                        JSONArray j_array=jObj.getJSONArray("booking_list");
                        // Both conditions must hold for the toast. An empty list changes nothing
                        // else on screen.
                        if(j_array.length()==0 && getActivity() != null)
                        {
                            Toast.makeText(getActivity(), "No Record Found.", Toast.LENGTH_SHORT).show();
                        }
                        // Every item needs all six keys read below. A missing key throws and stops
                        // the loop, keeping the items appended so far.
                        for(int j=0;j<j_array.length();j++)
                        {
                            JSONObject jsonObject = j_array.getJSONObject(j);

                            Dashboard_Details dashboard_details=new Dashboard_Details();
                            dashboard_details.setDriver_name(jsonObject.getString("full_name"));
                            dashboard_details.setTime(jsonObject.getString("trip_start_time"));
                            dashboard_details.setCurrency(jsonObject.getString("trip_price"));
                            dashboard_details.setImage(jsonObject.getString("profile_image"));
                            // A numeric string such as "42" is accepted and returns 42.
                            dashboard_details.setId(jsonObject.getInt("ride_booking_id"));
                            // A JSON number 0 also reads as "0". "0" maps to Cash, "1" to Wallet,
                            // and any other value, e.g. "2", to Card.
                            String cardortype=jsonObject.getString("payment_type");
                            if(cardortype.equals("0"))
                            {
                                dashboard_details.setCard("Cash");
                            }
                            else if (cardortype.equals("1"))
                            {
                                dashboard_details.setCard("Wallet");
                            }
                            else
                            {
                                dashboard_details.setCard("Card");
                            }


                            feeditem2.add(dashboard_details);
                        }





                    }else if (success == 0) {

                        // Code 0 reads its message from the token key; codes 2, 3 and 7 read
                        // theirs from text.
                        String message = jObj.getString("token");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    }else if (success == 2) {

                        String message = jObj.getString("text");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();


                    }else if (success == 3) {

                        String message = jObj.getString("text");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();


                    }else if (success==11){
                        // Code 11 opens the logout confirmation instead of a toast.
                        Logout_Alert();
                    }else if (success == 7) {

                        String message = jObj.getString("text");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    // JSON failures are logged and reported with this class's name and the current
                    // user id.
                    Constant.send_crash_reason_server(getClass().getName(), str_user_id, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            // Network failures, timeouts and non-success HTTP statuses end here, with the dialog
            // closed and no message shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {

            // Volley calls this while building the form-encoded POST body, so each value is read
            // from the fields at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("driver_id", str_user_id);
                map.put("oauth_token", str_token);
                map.put("latitude", strlat);
                map.put("longitude", strlong);
                map.put("is_from", "1");
                // Only the parameter names are logged, keeping the token out of the log.
                Log.e("Insertttt", map.keySet().toString());
                return map;
            }
        };
        // request add
        jreq.setShouldCache(false);
        // Caching is turned off just above, so every view creation fetches fresh figures through
        // the app-wide queue.
        AppController.getInstance().addToRequestQueue(jreq);
    }

    /**
     * The confirmation cannot be cancelled. Yes clears the login state and restarts at Login; No
     * just dismisses it.
     */
    private void Logout_Alert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Are You Sure, You Want to Log out");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The Login_Check table is reset and login(0) is stored before the Login screen
                // starts.
                databaseHandler.resetTables("Login_Check");
                databaseHandler.login(0);
                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
                // Must come right after startActivity for the slide animation to apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // finishAffinity closes this activity and all activities below it in the task with
                // the same affinity, so Back from Login cannot reach this screen.
                getActivity().finishAffinity();
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }


}
