/*
 * Lets the driver change first name, last name, e-mail and mobile. onCreateView loads the stored
 * user row and token, prefills the fields, and attaches watchers that revalidate a field on each
 * edit. Update validates the fields in order, stops at the first failure, and posts them when
 * online. A success reply rewrites the local user row from the new values plus the fields held
 * from the load, and updates the drawer header; code 11 asks to log out.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.lanlelix.android.laddu.utils.Dialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the stored driver's name, e-mail and mobile. On success the local user row and the drawer
 * header are updated.
 */
public class EditProfile extends Fragment {

    View rootView;
    Button update;
    EditText first_name, last_name, email, phn;
    TextInputLayout i_l_f_name, i_l_l_name, i_l_email, i_l_phn;
    String str_first_name, str_last_name, str_email, str_phn;
    /**
     * These values are not edited here; they are held only so the user row can be rewritten with
     * them after a successful update.
     */
    String driver_id, str_token, taxi_id, location, profile_image, str_invite_code;
    DatabaseHandler databaseHandler;
    AlertDialog noInternet;
    ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        noInternet = Dialog.noInternet(getActivity());

        databaseHandler = new DatabaseHandler(getActivity());
        // Columns are read by position (10 id, 0 and 1 names, 2 email, 3 taxi, 6 mobile, 9
        // location, 14 image, 17 invite code), so they must match get_user_detail's column order.
        // With several rows the last one wins.
        Cursor userCursor = databaseHandler.get_user_detail();
        if (userCursor != null) {
            userCursor.moveToFirst();
            for (int i = 0; i < userCursor.getCount(); i++) {
                driver_id = userCursor.getString(10);
                str_first_name = userCursor.getString(0);
                str_last_name = userCursor.getString(1);
                str_email = userCursor.getString(2);
                taxi_id = userCursor.getString(3);
                str_phn = userCursor.getString(6);
                location = userCursor.getString(9);
                profile_image = userCursor.getString(14);
                str_invite_code = userCursor.getString(17);
                userCursor.moveToNext();
            }
            userCursor.close();
        }

        // Only column 0 of the last token row is kept.
        Cursor tokenCursor = databaseHandler.get_token_detail();
        if (tokenCursor != null) {
            tokenCursor.moveToFirst();
            for (int i = 0; i < tokenCursor.getCount(); i++) {
                str_token = tokenCursor.getString(0);
                tokenCursor.moveToNext();
            }
            tokenCursor.close();
        }

        first_name = (EditText) rootView.findViewById(R.id.first_name);
        last_name = (EditText) rootView.findViewById(R.id.last_name);
        email = (EditText) rootView.findViewById(R.id.email);
        phn = (EditText) rootView.findViewById(R.id.phn);
        i_l_f_name = (TextInputLayout) rootView.findViewById(R.id.i_l_f_name);
        i_l_l_name = (TextInputLayout) rootView.findViewById(R.id.i_l_l_name);
        i_l_email = (TextInputLayout) rootView.findViewById(R.id.i_l_email);
        i_l_phn = (TextInputLayout) rootView.findViewById(R.id.i_l_phn);

        first_name.setText(str_first_name);
        last_name.setText(str_last_name);
        email.setText(str_email);
        phn.setText(str_phn);

        // The watchers are attached after the prefill, so setting the stored values does not
        // trigger validation messages.
        first_name.addTextChangedListener(new MyTextWatcher(first_name));
        last_name.addTextChangedListener(new MyTextWatcher(last_name));
        email.addTextChangedListener(new MyTextWatcher(email));
        phn.addTextChangedListener(new MyTextWatcher(phn));

        update = (Button) rootView.findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_profile_Form();
            }
        });
        return rootView;
    }

    /**
     * Each check shows its own error and moves focus, so stopping at the first failure leaves
     * focus on the earliest bad field. Nothing is sent unless all four checks pass and a
     * connection exists.
     */
    private void edit_profile_Form() {
        if (!validate_first_name()) {
            return;
        } else if (!validate_last_name()) {
            return;
        } else if (!validate_email()) {
            return;
        } else if (!validate_phn()) {
            return;
        } else {
            if (Constant.hasConnection(getActivity())) {
                Edit_Profile_Api();
            } else {
                if (noInternet != null && !noInternet.isShowing()) {
                    noInternet.show();
                }
            }
        }
    }

    private boolean validate_first_name() {
        // The trimmed text is stored, so the request and the rewritten row carry the name without
        // surrounding spaces. A name of only spaces trims to empty and fails.
        str_first_name = first_name.getText().toString().trim();
        if (str_first_name.length() == 0) {
            i_l_f_name.setError("Please enter your first name");
            requestFocus(first_name);
            return false;
        } else {
            i_l_f_name.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validate_last_name() {
        str_last_name = last_name.getText().toString().trim();
        if (str_last_name.length() == 0) {
            i_l_l_name.setError("Please enter your last name");
            requestFocus(last_name);
            return false;
        } else {
            i_l_l_name.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validate_phn() {
        // Unlike the other fields, the untrimmed text is stored and sent; only the length checks
        // use the trimmed form.
        str_phn = phn.getText().toString();
        if (str_phn.trim().length() == 0) {
            i_l_phn.setError("Please enter your mobile number with country code");
            requestFocus(phn);
            return false;
        } else if (str_phn.trim().length() < 6 || str_phn.trim().length() > 13) {
            i_l_phn.setError("Please enter valid mobile number");
            requestFocus(phn);
            return false;
        } else if (str_phn.trim().length() > 6 && str_phn.trim().length() < 13) {
            i_l_phn.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validate_email() {
        str_email = email.getText().toString().trim();
        // isValidEmail also rejects empty text, so the isEmpty test only short-circuits it.
        if (str_email.isEmpty() || !isValidEmail(str_email)) {
            i_l_email.setError("Please enter your email address correctly");
            requestFocus(email);
            return false;
        } else {
            i_l_email.setErrorEnabled(false);
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    //   implementing TextWatcher interface and overriding required methods
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Dispatches by the watched view's id, so one class serves all four fields; an id not in
         * the switch does nothing.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.first_name:
                    validate_first_name();
                    break;
                case R.id.last_name:
                    validate_last_name();
                    break;
                case R.id.email:
                    validate_email();
                    break;
                case R.id.phn:
                    validate_phn();
                    break;
            }
        }
    }

    /**
     * The progress dialog cannot be cancelled, so both listeners below dismiss it.
     */
    private void Edit_Profile_Api() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Config.YOUR_API_URL + "Edit_Profile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        Log.e("Responsesearch", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int success = jObj.getInt("success");
                            if (success == 1) {
                                // The user table is emptied and one row is written back, so
                                // columns this fragment does not hold are stored as empty strings.
                                databaseHandler.resetTables("user_info");
                                databaseHandler.Add_User(str_first_name, str_last_name, str_email, taxi_id, "", "", str_phn, "", "", location, driver_id, "", "", "", profile_image, "", "", str_invite_code, "");
                                // The drawer header is reached through Navigation_Activity's
                                // static text views, so they show the new name and e-mail without
                                // a reload.
                                Navigation_Activity.nav_header_name.setText(str_first_name);
                                Navigation_Activity.nav_header_email.setText(str_email);

                                String text = jObj.getString("text");
                                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                            } else if (success == 11) {
                                Logout_Alert();
                            } else {
                                String text = jObj.getString("text");
                                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e("Error.Response", e.toString());
                            e.printStackTrace();
                            // JSON failures are logged and reported to the server with the driver
                            // id; the screen shows nothing.
                            Constant.send_crash_reason_server(getClass().getName(), driver_id, e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Error.Response", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("first_name", str_first_name);
                params.put("last_name", str_last_name);
                params.put("email_address", str_email);
                params.put("contact_number", str_phn);
                params.put("driver_id", driver_id);
                params.put("oauth_token", str_token);
                params.put("is_from", "1");
                return params;
            }
        };
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The dialog is not cancellable. Yes clears Login_Check, calls login(0), opens Login and
     * finishes every activity in the task, so back cannot return here. No only closes the dialog.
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
