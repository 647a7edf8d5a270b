/*
 * Shows a driver's bank and card form, fills it with details stored on the server, and posts edits
 * back. On view creation it reads the driver id and auth token from the local database, attaches a
 * watcher that re-validates each edited field, and, when a connection exists, requests the stored
 * details. That response chains a bank-list request, which fills the spinner and preselects the
 * saved bank. Submitting runs the validators in a fixed order and posts the trimmed values they
 * captured into fields. A response code of 11 from any of the three requests opens the logout
 * prompt.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banking extends Fragment {
    View rootView;
    /**
     * Input fields. Each one except the spinner is paired with a TextInputLayout below that shows
     * its inline error.
     */
    EditText first_name, last_name, postal_code, phn_num, acc_num, address, cvv, mm, yy, credit_card;
    private int cal_day, cal_month, cal_year;
    TextInputLayout yy_layout, mm_layout, credit_card_layout, i_l_f_name, i_l_l_name, i_l_postal_code, i_l_phn_num, i_l_acc_num, cvv_layout, i_l_address;
    DatabaseHandler databaseHandler;
    AlertDialog noInternet;
    Button submit;
    /**
     * The str_ fields are written only by the validators, so Update_Banking_Details sends whatever
     * the last passing validation captured. driver_id and str_token come from the local database.
     */
    String str_token, driver_id, str_first_name, str_last_name, str_postal_code, str_phn_num, str_bank_name, str_acc_num, str_address, str_cvv, str_mm, str_yy, str_credit_card_num;
    ProgressDialog pDialog;
    /**
     * One entry per user-detail row. Only the last row's id survives as driver_id.
     */
    private List<User_Detail> feeditem = new ArrayList<>();
    Spinner spinner;
    String str_short_code = "", str_iban_code = "",calculated_age="";
    /**
     * Id of the currently selected spinner row, looked up in Bank_Id at the same position. It is 0
     * for the placeholder row, and this value is what gets submitted.
     */
    int bank_ids;
    /**
     * Saved bank id as text from the details response, "0" until that arrives. Get_Bank_Name uses
     * it only to preselect a spinner row.
     */
    String bank_id = "0";
    /**
     * Parallel lists: index i in both describes one bank. For example, after a bank list of {7,
     * "A"} they hold ["Bank Name", "A"] and [0, 7].
     */
    ArrayList<String> Bank_Name = new ArrayList<>();
    ArrayList<Integer> Bank_Id = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_banking, container, false);
        noInternet = Dialog.noInternet(getActivity());
        databaseHandler = new DatabaseHandler(getActivity());

        // Column 10 of each user-detail row holds the id. The loop walks every row, and the cursor
        // is closed once it is read.
        Cursor assigned_drive = databaseHandler.get_user_detail();
        if (assigned_drive != null) {
            assigned_drive.moveToFirst();
            for (int count = 0; count < assigned_drive.getCount(); count++) {
                User_Detail fee_item = new User_Detail();
                fee_item.setId(assigned_drive.getString(10));
                feeditem.add(fee_item);
                assigned_drive.moveToNext();
            }
            assigned_drive.close();
        }

        // Keeps only the last row's id. With no rows, or a null cursor, driver_id stays null and
        // is sent that way.
        for (User_Detail cn : feeditem) {
            driver_id = cn.getId();
        }

        // The token is column 0. As with the id, the last row read wins.
        Cursor get_token = databaseHandler.get_token_detail();
        if (get_token != null) {
            get_token.moveToFirst();
            for (int count = 0; count < get_token.getCount(); count++) {
                str_token = get_token.getString(0);
                get_token.moveToNext();
            }
            get_token.close();
        }

        // The placeholder is added before any fetch so that spinner position 0 maps to id 0.
        // validate_bank rejects a selection by matching this exact text.
        Bank_Name.add("Bank Name");
        Bank_Id.add(0);
        first_name = (EditText) rootView.findViewById(R.id.first_name);
        last_name = (EditText) rootView.findViewById(R.id.last_name);
        postal_code= (EditText) rootView.findViewById(R.id.postal_code);
        phn_num= (EditText) rootView.findViewById(R.id.phn_num);
        acc_num= (EditText) rootView.findViewById(R.id.acc_num);
        address= (EditText) rootView.findViewById(R.id.address);
        cvv = (EditText) rootView.findViewById(R.id.cvv);
        mm = (EditText) rootView.findViewById(R.id.mm);
        yy = (EditText) rootView.findViewById(R.id.yy);
        credit_card = (EditText) rootView.findViewById(R.id.credit_card);
        // The stored card number and security code are shown masked
        cvv.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        credit_card.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        i_l_f_name= (TextInputLayout)rootView.findViewById(R.id.i_l_f_name);
        i_l_l_name= (TextInputLayout)rootView.findViewById(R.id.i_l_l_name);
        i_l_postal_code= (TextInputLayout)rootView.findViewById(R.id.i_l_postal_code);
        i_l_phn_num= (TextInputLayout)rootView.findViewById(R.id.i_l_phn_num);
        i_l_acc_num= (TextInputLayout)rootView.findViewById(R.id.i_l_acc_num);
        i_l_address= (TextInputLayout)rootView.findViewById(R.id.i_l_address);
        cvv_layout = (TextInputLayout) rootView.findViewById(R.id.cvv_layout);
        mm_layout = (TextInputLayout) rootView.findViewById(R.id.mm_layout);
        yy_layout = (TextInputLayout) rootView.findViewById(R.id.yy_layout);
        credit_card_layout = (TextInputLayout) rootView.findViewById(R.id.credit_card_layout);

        // Each watcher re-validates its field on every change, so errors appear and clear while
        // typing. The setText calls that fill the form from the server fire these watchers too.
        first_name.addTextChangedListener(new MyTextWatcher(first_name));
        last_name.addTextChangedListener(new MyTextWatcher(last_name));
        postal_code.addTextChangedListener(new MyTextWatcher(postal_code));
        phn_num.addTextChangedListener(new MyTextWatcher(phn_num));
        acc_num.addTextChangedListener(new MyTextWatcher(acc_num));
        address.addTextChangedListener(new MyTextWatcher(address));
        cvv.addTextChangedListener(new MyTextWatcher(cvv));
        yy.addTextChangedListener(new MyTextWatcher(yy));
        mm.addTextChangedListener(new MyTextWatcher(mm));
        credit_card.addTextChangedListener(new MyTextWatcher(credit_card));

        submit = (Button) rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                create_banking_Form();
            }
        });


        /**Bank Name including all of the bank names with bank id**/
        spinner = (Spinner) rootView.findViewById(R.id.bank_name_sp);
        // Keeps bank_ids in step with the selected row. Position is used directly as an index into
        // Bank_Id, which works because the adapter wraps Bank_Name, the list parallel to it.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bank_ids = Bank_Id.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Without a connection no request is made, and the spinner never receives an adapter. It
        // then has no selected item, which validate_bank treats as the placeholder.
        if (Constant.hasConnection(getActivity())) {
            Get_bankDetails();
        } else {
            if (noInternet != null && !noInternet.isShowing())
                noInternet.show();
        }


        return rootView;
    }

    /**
     * Validators run in this order and the first failure returns, so only one field is flagged and
     * focused per tap. The request is sent only after every check passes, which guarantees all
     * str_ fields hold current values.
     */
    private void create_banking_Form() {
        if (!validate_first_name()) {
            return;
        }

        if (!validate_last_name()) {
            return;
        }
        if (!validate_postal_code()) {
            return;
        }
        if (!validate_phn()) {
            return;
        }
        if (!validate_bank()) {
            return;
        }
        if (!validate_acc_num()) {
            return;
        }
        if (!validate_credit_num()) {
            return;
        }
        if (!validate_MM()) {
            return;
        }
        if (!validate_YY()) {
            return;
        }
        if (!validate_CVV()) {
            return;
        }
        if (!validate_home_address()) {
            return;
        }
        if (Constant.hasConnection(getActivity())) {
            Update_Banking_Details();

        } else {
            if (noInternet != null && !noInternet.isShowing())
                noInternet.show();
        }
    }


    /**
     * The keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Every validator follows this pattern: read the field into its str_ field, set an inline
     * error and focus the field on failure, or clear the error with setErrorEnabled(false) on
     * success. Whitespace-only input counts as empty.
     */
    private boolean validate_first_name() {
        str_first_name =first_name.getText().toString().trim();
        if (str_first_name.trim().length() == 0) {
            i_l_f_name.setError("Please enter your first name");
            requestFocus(first_name);
            return false;
        } else {

            i_l_f_name.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Same pattern as the first name: it fails only when the trimmed text is empty.
     */
    private boolean validate_last_name() {
        str_last_name = last_name.getText().toString().trim();
        if (str_last_name.trim().length() == 0) {
            i_l_l_name.setError("Please enter your last name");
            requestFocus(last_name);
            return false;
        } else {

            i_l_l_name.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Accepts a trimmed length of 6 to 13 inclusive, but stores the untrimmed text. For example, "
     * 12345 " trims to 5 characters and fails, while a 13-character number with a country prefix
     * passes.
     */
    private boolean validate_phn() {
        str_phn_num= phn_num.getText().toString();
        if (str_phn_num.trim().length() == 0||str_phn_num.trim().length() < 6||str_phn_num.trim().length()>13) {
            i_l_phn_num.setError("Please enter your mobile number with country code");
            requestFocus(phn_num);
            return false;
        } else {

            i_l_phn_num.setErrorEnabled(false);
            return true;
        }
    }
    /**
     * A null selected item, which is the case before the bank list has loaded, is treated as the
     * placeholder. Failure shows a toast rather than an inline error and does not move focus.
     */
    private boolean validate_bank() {
        str_bank_name= spinner.getSelectedItem() == null ? "Bank Name" : spinner.getSelectedItem().toString();
        if (str_bank_name.equals("Bank Name")) {
            Toast.makeText(getActivity(), "Please select bank name.", Toast.LENGTH_SHORT).show();

            return false;
        } else {


            return true;
        }
    }

    /**
     * The postal code is checked for emptiness only after trimming, and it is stored untrimmed.
     */
    private boolean validate_postal_code() {
        str_postal_code= postal_code.getText().toString();
        if (str_postal_code.trim().length() == 0) {
            i_l_postal_code.setError("Please enter your postal code");
            requestFocus(postal_code);
            return false;
        } else {

            i_l_postal_code.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * The account number is trimmed and must not be empty. No format or length check is made here.
     */
    private boolean validate_acc_num() {
        str_acc_num = acc_num.getText().toString().trim();
        if (str_acc_num.trim().length() == 0) {
            i_l_acc_num.setError("Please enter your bank account number correctly");
            requestFocus(acc_num);
            return false;
        } else {

            i_l_acc_num.setErrorEnabled(false);
            return true;
        }
    }
    /**
     * Only emptiness is checked. No watcher case calls this, so the card number is checked only on
     * submit.
     */
    private boolean validate_credit_num() {
        str_credit_card_num = credit_card.getText().toString().trim();
        if (str_credit_card_num.trim().length() == 0) {
            credit_card_layout.setError("Please enter credit card number.");
            requestFocus(credit_card);
            return false;
        } else {

            credit_card_layout.setErrorEnabled(false);
            return true;
        }
    }
    /**
     * The month must be exactly two characters from 01 to 12. "09" passes; "9" and "13" fail.
     */
    private boolean validate_MM() {
        str_mm = mm.getText().toString().trim();
        if (str_mm.isEmpty() || !validateCardExpiryDate( str_mm)) {
            mm_layout.setError("Please enter MM");
            requestFocus(mm);
            return false;
        } else {

            mm_layout.setErrorEnabled(false);
            return true;
        }
    }
    /**
     * The year must be exactly two digits, and it is not compared with the current date. "5"
     * fails, "25" passes.
     */
    private boolean validate_YY() {
        str_yy = yy.getText().toString().trim();
        if (str_yy.isEmpty() || !validateCardExpiryYear(str_yy)) {
            yy_layout.setError("Please enter YY");
            requestFocus(yy);
            return false;
        } else {

            yy_layout.setErrorEnabled(false);
            return true;
        }
    }
    /**
     * The code needs at least 3 characters. No upper bound or digit check is made here; the
     * numeric input type set on the field restricts what can be typed.
     */
    private boolean validate_CVV() {
        str_cvv = cvv.getText().toString().trim();
        if (str_cvv.trim().length() == 0||str_cvv.trim().length()<3) {
            cvv_layout.setError("Please enter cvv");
            requestFocus(cvv);
            return false;
        } else {

            cvv_layout.setErrorEnabled(false);
            return true;
        }
    }
    /**
     * The address must be non-empty after trimming. Its error text is the last check reached on
     * submit.
     */
    private boolean validate_home_address() {
        str_address = address.getText().toString().trim();
        if (str_address.trim().length() == 0) {
            i_l_address.setError("Enter your address");
            requestFocus(address);
            return false;
        } else {

            i_l_address.setErrorEnabled(false);
            return true;
        }
    }
    /**
     * String.matches must cover the whole input, so "012" fails even though it starts with a valid
     * month.
     */
    boolean validateCardExpiryDate(String cardExpiryDate) {
        return cardExpiryDate.matches("(?:0[1-9]|1[0-2])");

    }

    boolean validateCardExpiryYear(String cardExpiryYear) {
        return cardExpiryYear.matches("[0-9]{2}");
    }


    /**
     * Loads the driver's stored details into the form and then chains the bank-list request. The
     * progress dialog cannot be cancelled and is dismissed by both the success and the error
     * listener.
     */
    private void Get_bankDetails() {

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://rides.example/driver_app/api/Driver/bankDetails", new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {
                pDialog.dismiss();
                // The dialog is dismissed first so it never stays up. The null check skips UI work
                // when the fragment is no longer attached.
                if (getActivity() == null) {
                    return;
                }
                // The body carries card data, so only its size is logged
                Log.e("Responsesearch", "length " + Response.length());
                try {
                    JSONObject jsonpObject = new JSONObject(Response);
                    // Codes handled: 1 means data, 0 and 2 carry a message in "text", and 11 means
                    // logout. Any other code gets no UI response.
                    int success = jsonpObject.getInt("success");
                    if (success == 1) {
                        JSONArray jsonArray = jsonpObject.getJSONArray("bankDetails");
                        // Every element overwrites the same fields, so with several entries the
                        // last one is what the form shows.
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject banking_details= jsonArray.getJSONObject(i);
                                String first_name = banking_details.getString("first_name");
                                String last_name = banking_details.getString("last_name");
                                String phone_number = banking_details.getString("phone_number");
                                String address = banking_details.getString("address");
                                String post_code = banking_details.getString("post_code");
                                bank_id = banking_details.getString("bank_id");
                                String account_number = banking_details.getString("account_number");
                                // These values are read and discarded. getString still throws
                                // JSONException when a key is absent, so a missing sort_code or
                                // iban_number skips filling the form entirely.
                                banking_details.getString("sort_code");
                                banking_details.getString("iban_number");
                                String month = banking_details.getString("month");
                                String cradit_card_number = banking_details.getString("cradit_card_number");
                                String cvv = banking_details.getString("cvv");
                                String year = banking_details.getString("year");


                                Banking.this.first_name.setText(first_name);
                                Banking.this.last_name.setText(last_name);
                                Banking.this.phn_num.setText(phone_number);
                                Banking.this.address.setText(address);
                                Banking.this.postal_code.setText(post_code);
                                Banking.this.acc_num.setText(account_number);
                                Banking.this.mm.setText(month);
                                Banking.this.credit_card.setText(cradit_card_number);
                                Banking.this.cvv.setText(cvv);
                                // These setText calls fire the watchers, which re-run the
                                // validators and may show errors or take focus on loaded values.
                                Banking.this.yy.setText(year);

                            }
                        }
                        // Runs only after bank_id has been set, so the bank list can preselect the
                        // saved bank. It runs even when the details array is empty.
                        Get_Bank_Name();
                    } else if (success == 0) {
                        String text = jsonpObject.getString("text");
                        Toast.makeText(getActivity(), text,
                                Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String text = jsonpObject.getString("text");
                        Toast.makeText(getActivity(), text,
                                Toast.LENGTH_LONG).show();
                    } else if (success == 11) {
                        Logout_Alert();
                    }
                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    // Parse failures are reported with the class name and driver id. No toast is
                    // shown.
                    Constant.send_crash_reason_server(getClass().getName(), driver_id, e.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // A network failure shows a generic toast, but only while the fragment is
                // attached.
                Log.e("Error.Response", error.toString());
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Something went wrong try again.", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("oauth_token", str_token);
                params.put("driver_id", driver_id);
                params.put("is_from", "1");
                Log.e("Insertttt", params.keySet().toString());
                return params;
            }
        };
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff. Caching is
        // off, so each visit fetches fresh data.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Appends the server's banks to the placeholder lists and fills the spinner. Calling it twice
     * in one view would add the banks twice.
     */
    private void Get_Bank_Name() {

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://rides.example/driver_app/api/Driver/bankName", new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {
                pDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.e("Responsesearch", Response);
                try {
                    JSONObject jsonpObject = new JSONObject(Response);
                    int success = jsonpObject.getInt("success");
                    if (success == 1) {
                        JSONArray jsonArray = jsonpObject.getJSONArray("bank");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject bank_des = jsonArray.getJSONObject(i);
                            int bank_id = bank_des.getInt("bank_id");
                            String bank_name = bank_des.getString("bank_name");
                            Bank_Id.add(bank_id);
                            Bank_Name.add(bank_name);
                            // The adapter wraps the shared Bank_Name list. The last adapter set
                            // therefore covers every bank read.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item_black, Bank_Name);
                            spinner.setAdapter(dataAdapter);
                        }
                        // org.json returns the text "null" for a JSON null, hence that check. For
                        // example, bank_id "7" with Bank_Id [0, 3, 7] gives index 2, and row 2 is
                        // selected.
                        if(!TextUtils.isEmpty(bank_id) && !bank_id.equals("null")){
                            int idToSearch =Integer.parseInt(bank_id);
                            int item =Bank_Id.indexOf(idToSearch);
                            // The selection change reaches onItemSelected, which sets bank_ids to
                            // the preselected bank's id.
                            spinner.setSelection(item);
                        }

                    } else if (success == 0) {
                        String text = jsonpObject.getString("text");
                        Toast.makeText(getActivity(), text,
                                Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String text = jsonpObject.getString("text");
                        Toast.makeText(getActivity(), text,
                                Toast.LENGTH_LONG).show();
                    } else if (success == 11) {
                        Logout_Alert();
                    }
                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    Constant.send_crash_reason_server(getClass().getName(), driver_id, e.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the details request, a failure here is only logged and the spinner keeps
                // whatever it held.
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("oauth_token", str_token);
                params.put("is_from", "1");
                Log.e("Insertttt", params.keySet().toString());
                return params;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * The dialog has only a Yes button and cannot be cancelled, so confirming is the only way out.
     * Confirming clears the login table, records logged-out state, opens Login and closes every
     * activity in the task.
     */
    private void Logout_Alert() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage("Are You Sure, You Want to Log out");
        alert.setCancelable(false);

        alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int id) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.right_in, R.anim.left_out);
                        getActivity().finishAffinity();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Posts the validated form. Codes 1, 0, 2 and 7 each toast the server's "text", and 11 prompts
     * logout.
     */
    private void Update_Banking_Details() {


        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://rides.example/driver_app/api/Driver/banking", new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {
                pDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Log.e("Responsesearch", Response);
                try {
                    JSONObject jsonpObject = new JSONObject(Response);
                    int success = jsonpObject.getInt("success");
                    if (success == 1) {

                        String text = jsonpObject.getString("text");
                        Toast.makeText(getActivity(), text,
                                Toast.LENGTH_LONG).show();

                    } else if (success == 0) {
                        String text = jsonpObject.getString("text");
                        Toast.makeText(getActivity(), text,
                                Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String text = jsonpObject.getString("text");
                        Toast.makeText(getActivity(), text,
                                Toast.LENGTH_LONG).show();
                    } else if (success == 7) {
                        String text = jsonpObject.getString("text");
                        Toast.makeText(getActivity(), text,
                                Toast.LENGTH_LONG).show();
                    } else if (success == 11) {
                        Logout_Alert();
                    }
                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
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
                // Values come from the str_ fields set during validation. The bank is sent as the
                // spinner's bank_ids, not the loaded bank_id string.
                Map<String, String> params = new HashMap<String, String>();
                params.put("oauth_token",str_token);
                params.put("driver_id",driver_id);
                params.put("first_name",str_first_name);
                params.put("last_name",str_last_name);
                params.put("zip_code",str_postal_code);
                params.put("contact_number",str_phn_num);
                params.put("bank_id", String.valueOf(bank_ids));
                params.put("account_number",str_acc_num);
                params.put("cradit_card_number",str_credit_card_num);
                params.put("month",str_mm);
                params.put("year",str_yy);
                params.put("cvv",str_cvv);
                // These two fields are never reassigned in this class, so they are sent with their
                // initial values.
                params.put("short_code",str_short_code);
                params.put("iban_code",str_iban_code);
                params.put("home_address",str_address);
                params.put("is_from", "1");



                Log.e("Insertttt", params.keySet().toString());
                return params;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Dispatches each edit to the validator for the field it was attached to, matched by view id.
     */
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
         * The credit_card field has a watcher but no case here, so editing it triggers no check.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.first_name:
                    validate_first_name();
                    break;
                case R.id.last_name:
                    validate_last_name();
                    break;
                case R.id.postal_code:
                    validate_postal_code();
                    break;
                case R.id.phn_num:
                    validate_phn();
                    break;
                case R.id.acc_num:
                    validate_acc_num();
                    break;
                case R.id.address:
                    validate_home_address();
                    break;
                case R.id.mm:
                    validate_MM();
                    break;
                case R.id.yy:
                    validate_YY();
                    break;
                case R.id.cvv:
                    validate_CVV();
                    break;

            }
        }
    }



}
