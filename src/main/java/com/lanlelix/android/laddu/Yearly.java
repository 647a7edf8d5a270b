/*
 * Shows a driver's payment history for a chosen date range. Two fields open date pickers capped at
 * today and fill in zero-padded yyyy-MM-dd text. The ok button checks both before posting them
 * with type 2 to the payment history endpoint, along with the user id and token read from the
 * local database in onCreateView. The reply refills a list shown through Weekly_Adapter and
 * updates the total amount and the cancelled and completed counts. Those totals are kept in
 * fields, so a recreated view shows the last values. The cancelled row opens Cancel_Trips with
 * status 2 and the fields' current text.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yearly extends Fragment {
    TextView yearly_trips;
    TextView amount, cancel_trip, completed_trip;
    private Weekly_Adapter mAdapter;
    /**
     * The same list instance outlives view recreation. The new adapter built in onCreateView wraps
     * it, so rows from an earlier reply show again.
     */
    private List<Weekly_Details> feeditem = new ArrayList<>();
    ProgressDialog pDialog;
    DatabaseHandler databaseHandler;
    RecyclerView recyclerView;
    private List<User_Detail> feeditem1 = new ArrayList<>();
    String str_token, str_user_id;
    AlertDialog noInternet;
    RelativeLayout ok;
    /**
     * The date pickers write zero-padded yyyy-MM-dd text here. s_date and e_date copy this text
     * when ok or cancelled is tapped.
     */
    EditText from, to;
    /**
     * Kept as fields because getParams reads them later, when Volley builds the body. Each click
     * that sends or forwards them copies the current field text first.
     */
    String s_date, e_date;
    LinearLayout cancelled;
    /**
     * Reset to today each time a picker opens, so every picker starts on the current date rather
     * than on the last choice.
     */
    private int cal_day, cal_month, cal_year;
    String calculated_age = "";
    TextView no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_yearly, container, false);
        noInternet = Dialog.noInternet(getActivity());
        amount = (TextView) rootView.findViewById(R.id.amount);
        cancel_trip = (TextView) rootView.findViewById(R.id.cancel_trip);
        completed_trip = (TextView) rootView.findViewById(R.id.completed_trip);
        yearly_trips = (TextView) rootView.findViewById(R.id.yearly_trips);
        from = (EditText) rootView.findViewById(R.id.from);
        to = (EditText) rootView.findViewById(R.id.to);
        no_data = (TextView) rootView.findViewById(R.id.no_data);
        cancelled = (LinearLayout) rootView.findViewById(R.id.cancelled);
        cancelled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at tap time. Unlike the ok path, this path does no blank check,
                // so empty text is forwarded as it is.
                s_date = from.getText().toString();
                e_date = to.getText().toString();
                Intent a = new Intent(getActivity(), Cancel_Trips.class);
                a.putExtra("status", "2");
                a.putExtra("s_date", s_date);
                a.putExtra("e_date", e_date);
                startActivity(a);
            }
        });

        databaseHandler = new DatabaseHandler(getActivity());

        // Each row's column 10 becomes a User_Detail id. With zero rows str_user_id stays null.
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
        // Only the last row's id is kept and sent.
        for (User_Detail item : feeditem1) {
            str_user_id = item.getId();
        }
        Log.e("user_id", "=======>" + str_user_id);
        Cursor cursor = databaseHandler.get_token_detail();
        // Column 0 of the last token row wins; with no rows the token stays null.
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                str_token = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        }

        ok = (RelativeLayout) rootView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                s_date = from.getText().toString();
                e_date = to.getText().toString();
                // Both checks trim first, so a field holding only spaces counts as empty. The
                // start date is checked first, so with both blank only the start-date toast
                // appears.
                if (s_date.trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please select start date.", Toast.LENGTH_SHORT).show();
                } else if (e_date.trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please select end date.", Toast.LENGTH_SHORT).show();
                } else {
                    // The connection is checked on each tap, so a tap after reconnecting sends the
                    // request.
                    if (Constant.hasConnection(getActivity())) {
                        Yearly_Api();
                    } else {
                        if (noInternet != null) {
                            if (!noInternet.isShowing())
                                noInternet.show();
                        }
                    }
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The adapter wraps the feeditem field, so rows kept from an earlier reply show as soon as
        // the view is rebuilt.
        mAdapter = new Weekly_Adapter(feeditem);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // These read the fields declared below with "0" defaults. A first view shows 0 followed by
        // the currency suffix and counts of 0; later views show the last reply's values. No
        // request is sent until ok is tapped.
        amount.setText(total_trip_price + getString(R.string.currency));
        cancel_trip.setText(cancel);
        completed_trip.setText(accepted);

        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker opens on today's year, month and day.
                final Calendar c = Calendar.getInstance();
                cal_year = c.get(Calendar.YEAR);
                cal_month = c.get(Calendar.MONTH);
                cal_day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The picker's month is zero-based, hence the +1. Picking day 5 of month
                        // index 2 builds year-3-5.
                        String dateInString = year + "-" + (month + 1) + "-" + day;
                        try {
                            // Parsing and reformatting pads the parts, so year-3-5 becomes
                            // year-03-05, the form later sent as s_date.
                            Date date = sdf.parse(dateInString);
                            String change_format = (new SimpleDateFormat("yyyy-MM-dd"))
                                    .format(date);
                            from.setText(change_format);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // A parse failure leaves the field unchanged and reports the error
                            // with the user id.
                            Constant.send_crash_reason_server(getClass().getName(),str_user_id,e.toString());
                        }
                    }
                }, cal_year, cal_month, cal_day);
                // Days after today cannot be picked.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                cal_year = c.get(Calendar.YEAR);
                cal_month = c.get(Calendar.MONTH);
                cal_day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Same padding as the start picker; the result goes into the end field.
                        String dateInString = year + "-" + (month + 1) + "-" + day;
                        try {
                            Date date = sdf.parse(dateInString);
                            String change_format = (new SimpleDateFormat("yyyy-MM-dd")).format(date);
                            to.setText(change_format);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Constant.send_crash_reason_server(getClass().getName(),str_user_id,e.toString());
                        }
                    }
                }, cal_year, cal_month, cal_day);
                // Days after today cannot be picked for the end date either.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });
        return rootView;
    }

    /**
     * Shown before any reply. Yearly_Api overwrites them, so a later onCreateView on this instance
     * shows the last totals.
     */
    String cancel = "0", total_trip_price = "0", accepted = "0";

    /**
     * Same flow as the weekly request, but with type 2 and the two dates. The non-cancelable
     * progress dialog is dismissed first in both listeners.
     */
    private void Yearly_Api() {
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
                    // 1 carries records and totals; 0, 2, 3 and 7 carry a text shown as a long
                    // toast; 11 opens the logout prompt; any other value changes nothing.
                    int status = obj.getInt("success");
                    if (status == 1) {
                        // Cleared before parsing, so an empty record array leaves the list empty
                        // with no_data shown.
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
                            // getInt also accepts a numeric string, but any value that is not a
                            // number throws JSONException.
                            item.setId(obj1.getInt("ride_booking_id"));
                            item.setStatus("1");
                            String payment_type = obj1.getString("payment_type");
                            // "0" maps to Cash, "1" to Wallet, and any other value to Card.
                            if (payment_type.equals("0")) {
                                item.setCard("Cash");
                            } else if (payment_type.equals("1")) {
                                item.setCard("Wallet");
                            } else {
                                item.setCard("Card");
                            }
                            feeditem.add(item);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Stored in fields rather than locals, so onCreateView can show them
                        // again.
                        cancel = obj.getString("cancel");
                        total_trip_price = obj.getString("total_trip_price");
                        accepted = obj.getString("accepted");
                        // A total of 250 shows as 250 followed by the currency resource.
                        amount.setText(total_trip_price + getString(R.string.currency));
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
                    // A missing key ends parsing here. Rows read before it are already in the
                    // list, the totals keep their previous values, and the error is reported with
                    // the user id.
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
            @Override
            protected Map<String, String> getParams() {
                // Read at send time. s_date and e_date hold the text copied on the ok tap, which
                // was checked to be non-blank.
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", str_user_id);
                params.put("oauth_token", str_token);
                params.put("type", "2");
                params.put("s_date", s_date);
                params.put("e_date", e_date);
                params.put("is_from","1");
                Log.e("Insertttt", params.keySet().toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is off, so each search goes to the server.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Non-cancelable prompt: only Yes or No closes it.
     */
    private void Logout_Alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are You Sure, You Want to Log out");
        builder.setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The login table is reset and login(0) is called before the Login
                                // screen starts.
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(0);
                                Intent a = new Intent(getActivity(), Login.class);
                                startActivity(a);
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                // Closes this activity and those below it with the same affinity,
                                // so Back cannot return after logout.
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
