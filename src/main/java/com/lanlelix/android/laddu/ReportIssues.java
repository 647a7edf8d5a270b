/*
 * Lets the driver type a problem report and sends it to the backend as a form-encoded POST through
 * the shared Volley request queue. When the view is created, it reads the driver id and the auth
 * token from the local database into fields. The submit handler later reads those fields when it
 * builds the request. A tap on submit checks the text and the connection, then calls Report_API.
 * Report_API blocks the screen with a progress dialog until Volley calls back. The server's
 * success code then decides which message is shown and whether the text box is cleared.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class ReportIssues extends Fragment {

    View rootView;
    Button submit;
    EditText report_issue;
    /**
     * str_report_issue is captured on each click before Report_API runs, because getParams reads
     * it only when Volley builds the request body.
     */
    String str_report_issue,str_token;
    /**
     * Holds the user rows read in onCreateView; only the id of the last row is kept, in driver_id.
     */
    private List<User_Detail> feeditem = new ArrayList<>();
    DatabaseHandler databaseHandler;
    AlertDialog noInternet;
    ProgressDialog pDialog;
    /**
     * Stays null when the user-detail table has no row; it is sent as sender_id and attached to
     * crash reports.
     */
    String driver_id;

    /**
     * Loads the driver id and token once per view creation and wires the submit button; the fields
     * it sets are reused by every later submit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_issues, container, false);
        databaseHandler=new DatabaseHandler(getActivity());
        noInternet= Dialog.noInternet(getActivity());

        // Cursor columns 10, 0, 2 and 14 go to id, name, email and image; only the id is used
        // later.
        Cursor cursor1 = databaseHandler.get_user_detail();
        if (cursor1 != null) {
            // With an empty cursor getCount() is 0, so the loop is skipped and nothing is read
            // from the invalid first position.
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                User_Detail borrowItems = new User_Detail();
                borrowItems.setId(cursor1.getString(10));
                borrowItems.setName(cursor1.getString(0));
                borrowItems.setEmail(cursor1.getString(2));
                borrowItems.setImage(cursor1.getString(14));
                feeditem.add(borrowItems);
                cursor1.moveToNext();
            }
            cursor1.close();
        }
        // Every row overwrites driver_id, so with two rows the second row's id is the one sent.
        for (User_Detail cn : feeditem) {
            driver_id = cn.getId();
        }
        // The token comes from column 0, and the last row wins; with no rows str_token stays null.
        Cursor cursor = databaseHandler.get_token_detail();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                str_token = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        }

        report_issue=(EditText)rootView.findViewById(R.id.report_issue);
        submit=(Button)rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input of only spaces, such as "   ", trims to "" with length 0, so the error is
                // shown and no request is made.
                str_report_issue = report_issue.getText().toString().trim();

                if (str_report_issue.trim().length() == 0) {
                    report_issue.requestFocus();
                       report_issue.setError("Please describe app regarding any issue");
                }else{
                    if(Constant.hasConnection(getActivity())){
                        Report_API();
                    }else {
                        // The single shared dialog is shown only if it is not already visible, so
                        // repeated taps while offline do not stack dialogs.
                        if (noInternet != null && !noInternet.isShowing()) {
                            noInternet.show();
                        }
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Shows a blocking progress dialog, then queues a POST whose body comes from getParams; both
     * callbacks dismiss the dialog.
     */
    private void Report_API() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("please wait...");
        // The dialog cannot be cancelled, so the driver cannot submit again until Volley calls one
        // of the two listeners.
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://taxi-backend.example/taxi_app/api/Driver/reportIssue", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before the attachment check, so it closes even when the
                // fragment has left its activity; the check then skips toasts that need a context.
                pDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.e("Responsesearch", response);

                try {
                    JSONObject object = new JSONObject(response);

                    // A reply without an int "success" throws here and goes to the catch; 1 shows
                    // the text and clears the box, 0 and 2 only show the text, and any other code
                    // shows nothing.
                    int success = object.getInt("success");

                    if (success == 1) {
                        String text = object.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                        report_issue.setText("");
                    } else if (success == 0) {
                        String text = object.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String text = object.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    // The class name, the driver id and the parse error are reported through
                    // Constant so that malformed replies can be traced.
                    Constant.send_crash_reason_server(getClass().getName(), driver_id, e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
                // On a network or HTTP error, the generic toast is shown only while the fragment
                // still has an activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong try again.", Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("message", str_report_issue);
                params.put("sender_id", driver_id);
                params.put("type", "0");
                params.put("oauth_token", str_token);
                params.put("is_from", "1");

                return params;
            }

        };
        // Caching is turned off so that a report always reaches the server rather than being
        // answered from Volley's cache.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
