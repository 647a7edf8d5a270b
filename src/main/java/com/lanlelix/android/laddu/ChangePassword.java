/*
 * Fragment that lets the driver change their password. When it is created it reads the driver id
 * and OAuth token from the local database. The Update button checks the three fields in order and,
 * if they pass and a connection exists, calls changepassword_api. That method posts the old, new
 * and confirmation passwords together with the id and token. A success response clears the inputs,
 * and every reply or failure is reported with a toast.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

public class ChangePassword extends Fragment
{
    View rootView;

    TextInputLayout i_l_old_pswd,i_l_new_pswd,i_l_confirm_pswd;
    EditText old_pswd,new_pswd,confirm_pswd;
    Button update;

    /**
     * These are filled on each Update click and read later by getParams when Volley sends the
     * request, so they hold the values from the most recent click.
     */
    String str_old_pswd,str_new_pswd,str_confirm_pswd;
    String str_user_id,str_token;

    AlertDialog noInternet;
    DatabaseHandler databaseHandler;
    ProgressDialog pDialog ;

    private List<User_Detail> feeditem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        databaseHandler = new DatabaseHandler(getActivity());
        feeditem= new ArrayList<User_Detail>();
        noInternet = Dialog.noInternet(getActivity());

        // The driver id is taken from column 10 of each user-detail row, and the last row wins.
        // With no rows it stays null.
        Cursor cursor1 = databaseHandler.get_user_detail();
        if(cursor1 != null)
        {
            cursor1.moveToFirst();

            for(int i =0; i<cursor1.getCount(); i++)
            {
                User_Detail listData = new User_Detail();

                listData.setId(cursor1.getString(10));

                feeditem.add(listData);
                cursor1.moveToNext();

            }

            cursor1.close();

        }

        for (User_Detail cn : feeditem)
        {
            str_user_id = cn.getId();
        }

        Log.e("User Id","userid==>"+str_user_id);

        // The token is column 0 of the token table, and again the last row wins. An empty table
        // leaves str_token null.
        Cursor cursor2 = databaseHandler.get_token_detail();
        if(cursor2 != null)
        {
            cursor2.moveToFirst();

            for(int i =0; i<cursor2.getCount(); i++)
            {
                str_token = cursor2.getString(0);
                cursor2.moveToNext();
            }

            cursor2.close();
        }
        old_pswd = (EditText)rootView.findViewById(R.id.old_pswd);
        new_pswd = (EditText)rootView.findViewById(R.id.new_pswd);
        confirm_pswd = (EditText)rootView.findViewById(R.id.confirm_pswd);

        i_l_old_pswd = (TextInputLayout)rootView.findViewById(R.id.i_l_old_pswd);
        i_l_new_pswd = (TextInputLayout)rootView.findViewById(R.id.i_l_new_pswd);
        i_l_confirm_pswd = (TextInputLayout)rootView.findViewById(R.id.i_l_confirm_pswd);

        update = (Button)rootView.findViewById(R.id.update);

        // Only the first failing check shows an error, in this order: empty old password, empty
        // new password, confirmation mismatch, no connection. For example, old "a", new "b" and
        // confirm "c" get as far as the mismatch error on the confirm field.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                str_old_pswd = old_pswd.getText().toString().trim();
                str_new_pswd = new_pswd.getText().toString().trim();
                str_confirm_pswd = confirm_pswd.getText().toString().trim();

                if (str_old_pswd.trim().length() == 0)
                {
                    old_pswd.requestFocus();
                    old_pswd.setError("Please enter your old password");
                }
                else if (str_new_pswd.trim().length() == 0)
                {
                    new_pswd.requestFocus();
                    new_pswd.setError("Please enter your new passwaord");
                }
                else if (!str_confirm_pswd.equals(str_new_pswd))
                {
                    confirm_pswd.requestFocus();
                    confirm_pswd.setError("password do not match");
                }
                else if (Constant.hasConnection(getActivity()))
                {
                    changepassword_api();
                }

                else
                {
                    if (noInternet != null && !noInternet.isShowing())
                    {
                        noInternet.show();
                    }
                }


            }
        });
        return rootView;
    }

    /**
     * The progress dialog is modal until one of the two listeners dismisses it. No other request
     * guard exists, but the non-cancelable dialog blocks further taps while a call is running.
     */
    private void changepassword_api()
    {

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://rides.example/app/api/Driver/Change_Password",


                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response)
                    {
                        // The dismiss comes before the detached check so the dialog never stays
                        // open. The early return avoids using a null context for toasts and views
                        // once the fragment has left its activity.
                        pDialog.dismiss();
                        if (getActivity() == null)
                        {
                            return;
                        }
                        Log.e("Responsesearch", Response);

                        try
                        {
                            JSONObject jsonObject = new JSONObject(Response);

                            int success = jsonObject.getInt("success");


                            // Only code 1 clears the three inputs. Codes 4 and 11 and every other
                            // value just toast the server's "text", and a reply without "text"
                            // throws into the catch below.
                            if(success == 1)
                            {
                                String message = jsonObject.getString("text");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                old_pswd.setText("");
                                new_pswd.setText("");
                                confirm_pswd.setText("");
                            }
                            else if (success == 4)
                            {
                                String message = jsonObject.getString("text");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                            else if(success == 11)
                            {
                                String message = jsonObject.getString("text");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                String message = jsonObject.getString("text");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e) {
                            Log.e("Error.Response", e.toString());
                            e.printStackTrace();
                            String message = e.toString();
                            // getClass() here names the anonymous listener class, not
                            // ChangePassword. The generic toast that follows relies on
                            // getActivity, which was checked as non-null at the top of this
                            // method.
                            Constant.send_crash_reason_server(getClass().getName(),str_user_id,message);
                            Toast.makeText(getActivity(), "Something went wrong try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Error.Response", error.toString());
                        // This listener reports failure only while the fragment is still attached.
                        if (getActivity() != null)
                        {
                            Toast.makeText(getActivity(), "Something went wrong try again.", Toast.LENGTH_LONG).show();
                        }

                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {

                Map<String,String> parameters = new HashMap<String, String>();

                parameters.put("driver_id",str_user_id);
                parameters.put("old_password",str_old_pswd);
                parameters.put("new_password",str_new_pswd);
                // The confirmation is sent as well, even though it was already checked against the
                // new password locally.
                parameters.put("confirm_password",str_confirm_pswd);
                parameters.put("oauth_token",str_token);
                parameters.put("is_from","1");

                // Passwords and token are left out of the log
                Log.e("Insertttt", "driver_id=" + str_user_id);
                return parameters;
            }

        };
        // Caching is turned off so the POST is never answered from Volley's cache.
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

}
