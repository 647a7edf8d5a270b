/*
 * Lists the riders this driver can chat with. onCreateView reads the driver id and OAuth token
 * from the local database, binds the adapter to rider_list, and posts both to the chat list
 * endpoint when a connection exists. The reply's success code decides the outcome: 1 refills
 * rider_list in place and refreshes the adapter, 11 asks to log out, and other codes show the
 * server's text. The progress dialog cannot be cancelled, so both response listeners dismiss it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.adapter.Chat_Adapter;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.utils.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The riders this driver can chat with, from chatList. A row opens ChatRider.
 */
public class Chat extends Fragment {

    RecyclerView recyclerView;
    TextView no_data;
    String str_token, driver_id;

    /**
     * Shared with Chat_Adapter, so it is changed in place and never replaced; notifyDataSetChanged
     * then shows the new rows.
     */
    private List<User_Detail> rider_list = new ArrayList<>();
    private Chat_Adapter mAdapter;
    /**
     * Collects one entry per stored user row. It is not cleared, so a recreated view appends
     * again, and only the last entry is used.
     */
    private List<User_Detail> feeditem = new ArrayList<>();
    DatabaseHandler databaseHandler;
    ProgressDialog pDialog;
    AlertDialog noInternet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        noInternet = Dialog.noInternet(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        no_data = (TextView) view.findViewById(R.id.no_data);

        mAdapter = new Chat_Adapter(rider_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        databaseHandler = new DatabaseHandler(getActivity());
        // Column 10 is read by position, so it must match the column order that get_user_detail
        // returns.
        Cursor cursor1 = databaseHandler.get_user_detail();
        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                User_Detail borrowItems = new User_Detail();
                borrowItems.setId(cursor1.getString(10));
                feeditem.add(borrowItems);
                cursor1.moveToNext();
            }
            cursor1.close();
        }
        // With several rows the last one wins; with no rows driver_id stays null.
        for (User_Detail cn : feeditem) {
            driver_id = cn.getId();
        }

        Cursor cursor = databaseHandler.get_token_detail();
        if (cursor != null) {
            cursor.moveToFirst();
            // Only column 0 of the last token row is kept as the token.
            for (int i = 0; i < cursor.getCount(); i++) {
                str_token = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Without a connection no request is made, and the no-internet dialog is shown only if it
        // is not already on screen.
        if (Constant.hasConnection(getActivity())) {
            Chat_List_Api();
        } else {
            if (noInternet != null && !noInternet.isShowing()) {
                noInternet.show();
            }
        }
        return view;
    }

    private void Chat_List_Api() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, Config.CHATLIST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Responsesearch", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing success key throws JSONException and lands in the catch below,
                    // after the dialog has already been dismissed.
                    int success = object.getInt("success");

                    if (success == 1) {
                        // Cleared before refilling so that a repeated reply does not duplicate
                        // riders.
                        rider_list.clear();
                        JSONArray jsonArray = object.getJSONArray("rider_list");
                        // An empty array shows the no-data text, and the loop below then adds
                        // nothing.
                        if (jsonArray.length() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            User_Detail rider = new User_Detail();
                            rider.setId(jsonObject.getString("rider_id"));
                            rider.setName(jsonObject.getString("rider_name"));
                            rider.setImage(jsonObject.getString("profile_image"));
                            rider_list.add(rider);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (success == 11) {
                        Logout_Alert();
                    } else {
                        // Any code other than 1 or 11 reads "text"; if that key is missing the
                        // catch handles it and no toast is shown.
                        String text = object.getString("text");
                        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    // Parse failures are logged and reported to the server together with the
                    // driver id.
                    Constant.send_crash_reason_server(getClass().getName(), driver_id, e.toString());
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", driver_id);
                params.put("oauth_token", str_token);
                params.put("is_from", "1");
                return params;
            }
        };
        // Caching is off, so each visit asks the server for the current list.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * The dialog is not cancellable, so the driver must choose. Yes clears Login_Check, calls
     * login(0), opens Login and finishes every activity in the task, so back cannot return here.
     * No only closes the dialog.
     */
    private void Logout_Alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are You Sure, You Want to Log out");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                databaseHandler.resetTables("Login_Check");
                databaseHandler.login(0);

                Intent i = new Intent(getActivity(), Login.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                getActivity().finishAffinity();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
