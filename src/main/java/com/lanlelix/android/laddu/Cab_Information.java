/*
 * Shows the driver's stored cab details in a form where only the license and plate text can be
 * edited, and posts the whole set back to the server. onCreateView loads the user, cab and token
 * rows from the local database, then Cab_Color_api fills the taxi type and colour spinners.
 * Setting the taxi type fires its listener, which calls Car_Make_Api; the chosen make then calls
 * Car_Model_Passenger_Api. The spinner listeners and response loops write shared id fields that
 * the request parameter builders read later. The update button validates both text fields before
 * Update_Cab_Info sends the data and rewrites the local tables.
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

public class Cab_Information extends Fragment {

    Button update;
    View rootView;
    ProgressDialog pDialog;
    AlertDialog noInternet;
    /**
     * String copies of the stored cab row; the responses turn them into spinner indexes so the
     * saved choices show as preselected, and int_passenger is also the fallback passenger value.
     */
    String passenger, int_taxi_id, int_make_id,int_taximodel_id,int_taxicolor_id,int_passenger;
    EditText license_num, cab_plate_num;
    TextInputLayout i_l_license_num, i_l_cab_plate_num;
    Spinner spinner1, spinner2, spinner3, spinner4, car_make_sp;
    String driver_id, license_no, cab_plate_number, str_token;

    /**
     * Each name list runs parallel to the id list below it, so the name at index i belongs to the
     * id at index i; index 0 always holds the "Select ..." placeholder with id 0.
     */
    ArrayList<String> CAR_TYPE_LIST = new ArrayList<>();
    ArrayList<Integer> CAR_TYPE_LIST_ID = new ArrayList<>();
    ArrayList<String> CAR_MODEL_LIST = new ArrayList<>();
    ArrayList<Integer> CAR_MODEL_LIST_ID = new ArrayList<>();
    ArrayList<String> CAR_COLOR_LIST = new ArrayList<>();
    ArrayList<Integer> CAR_COLOR_LIST_ID = new ArrayList<>();
    ArrayList<String> Make_Name = new ArrayList<>();
    ArrayList<Integer> Make_Id = new ArrayList<>();
    ArrayList<String> PASSENGER_CAPACITY_LIST = new ArrayList<>();
    ArrayList<Integer> PASSENGER_CAPACITY_LIST_ID = new ArrayList<>();
    ArrayAdapter aa;
    /**
     * Holds the taxi_list array from the latest Cab_Color_api response.
     */
    JSONArray array;

    /**
     * The ids currently chosen, seeded from the stored cab row and then changed by spinner
     * listeners and response loops; Update_Cab_Info sends them as they are when its parameters are
     * built.
     */
    int taxi_id, taximodel_id, make_id, taxicolor_id, passenger_id;
    /**
     * The str_ fields get the validated text; the json_ fields keep the stored user values that
     * are written back into user_info after a successful update.
     */
    String str_license_num, str_cab_plate_num, json_first_name, json_last_name, json_mobile, json_email, json_profileImage,json_license_num,json_cab_plate_num;

    private List<User_Detail> feeditem = new ArrayList<>();
    String str_invite_code;

    /**
     * Shared by the load in onCreateView, the success handler of Update_Cab_Info and the logout
     * path.
     */
    DatabaseHandler databaseHandler;
    /**
     * Seeds every list with its placeholder, copies the stored rows into fields, wires the views
     * and starts the first request; the other lookups start later from spinner listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cab__information, container, false);
        noInternet = Dialog.noInternet(getActivity());
        // The placeholders go in before any request runs, so the server items always start at
        // index 1 and position 0 stays the "nothing chosen" entry.
        CAR_TYPE_LIST.add("Select Taxi name");
        CAR_TYPE_LIST_ID.add(0);
        CAR_MODEL_LIST.add("Select Car Model");
        CAR_MODEL_LIST_ID.add(0);
        CAR_COLOR_LIST.add("Select Taxi Color");
        CAR_COLOR_LIST_ID.add(0);
        Make_Name.add("Select Car Make");
        Make_Id.add(0);

        PASSENGER_CAPACITY_LIST.add("Select Passenger Capacity");
        PASSENGER_CAPACITY_LIST_ID.add(0);

        databaseHandler = new DatabaseHandler(getActivity());
        // Each loop walks every row and overwrites the same fields, so with several rows the last
        // one wins; with no rows moveToFirst fails and the loop body never runs, leaving the
        // fields null.
        Cursor userCursor = databaseHandler.get_user_detail();
        if (userCursor != null) {
            userCursor.moveToFirst();
            for (int i = 0; i < userCursor.getCount(); i++) {
                // Column positions are fixed by the query in DatabaseHandler: 10 is the driver id,
                // 0 to 2 the names and email, 6 the mobile, 14 the profile image and 17 the invite
                // code.
                driver_id = userCursor.getString(10);
                json_first_name = userCursor.getString(0);
                json_last_name = userCursor.getString(1);
                json_email = userCursor.getString(2);
                json_mobile = userCursor.getString(6);
                json_profileImage = userCursor.getString(14);
                str_invite_code = userCursor.getString(17);
                userCursor.moveToNext();
            }
            userCursor.close();
        }

        Cursor cabCursor = databaseHandler.get_cab_info_detail();
        if (cabCursor != null) {
            cabCursor.moveToFirst();
            for (int i = 0; i < cabCursor.getCount(); i++) {
                int_taxi_id = cabCursor.getString(0);
                // Integer.parseInt throws NumberFormatException on a null or non-numeric value,
                // and only the model id parse below is wrapped, so a bad taxi, make or colour
                // column fails onCreateView.
                taxi_id = Integer.parseInt(cabCursor.getString(0));
                int_make_id = cabCursor.getString(1);
                make_id = Integer.parseInt(cabCursor.getString(1));
                int_taximodel_id = cabCursor.getString(2);
                try {
                    // If this parse fails, the stack trace is printed and taximodel_id keeps its
                    // previous value, which is 0 on a fresh fragment.
                    taximodel_id = Integer.parseInt(cabCursor.getString(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                taxicolor_id = Integer.parseInt(cabCursor.getString(3));
                int_taxicolor_id = cabCursor.getString(3);
                int_passenger = cabCursor.getString(4);
                passenger = cabCursor.getString(4);
                cab_plate_number = cabCursor.getString(5);
                license_no = cabCursor.getString(6);
                cabCursor.moveToNext();
            }
            cabCursor.close();
        }

        // The token is sent as oauth_token by Update_Cab_Info.
        Cursor tokenCursor = databaseHandler.get_token_detail();
        if (tokenCursor != null) {
            tokenCursor.moveToFirst();
            for (int i = 0; i < tokenCursor.getCount(); i++) {
                str_token = tokenCursor.getString(0);
                tokenCursor.moveToNext();
            }
            tokenCursor.close();
        }

        license_num = (EditText) rootView.findViewById(R.id.license_num);
        cab_plate_num = (EditText) rootView.findViewById(R.id.cab_plate_num);
        i_l_license_num = (TextInputLayout) rootView.findViewById(R.id.i_l_license_num);
        i_l_cab_plate_num = (TextInputLayout) rootView.findViewById(R.id.i_l_cab_plate_num);
        // Each watcher revalidates its own field on every edit, so the error clears as soon as the
        // field is no longer empty.
        license_num.addTextChangedListener(new MyTextWatcher(license_num));
        cab_plate_num.addTextChangedListener(new MyTextWatcher(cab_plate_num));

        spinner1 = (Spinner) rootView.findViewById(R.id.car_type_sp);
        // Android calls this when the adapter is first set and on every later selection change,
        // including the setSelection made in Cab_Color_api; that call is what starts the make
        // lookup.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position maps to id through the parallel list, so the placeholder at position 0
                // gives taxi_id 0.
                taxi_id = CAR_TYPE_LIST_ID.get(position);
                // Both branches reset the make, model and capacity lists to just their
                // placeholders so stale results from another taxi type cannot remain; only a real
                // taxi type goes on to fetch makes.
                if (spinner1.getSelectedItem().toString().equals("Select Taxi name")) {
                    CAR_MODEL_LIST.clear();
                    CAR_MODEL_LIST_ID.clear();
                    Make_Id.clear();
                    Make_Name.clear();
                    PASSENGER_CAPACITY_LIST.clear();

                    CAR_MODEL_LIST.add("Select Car Model");
                    CAR_MODEL_LIST_ID.add(0);
                    Make_Name.add("Select Car Make");
                    Make_Id.add(0);
                    PASSENGER_CAPACITY_LIST.add("Select Passenger Capacity");
                } else {
                    CAR_MODEL_LIST.clear();
                    CAR_MODEL_LIST_ID.clear();
                    Make_Id.clear();
                    Make_Name.clear();
                    PASSENGER_CAPACITY_LIST.clear();

                    CAR_MODEL_LIST.add("Select Car Model");
                    CAR_MODEL_LIST_ID.add(0);
                    Make_Name.add("Select Car Make");
                    Make_Id.add(0);
                    PASSENGER_CAPACITY_LIST.add("Select Passenger Capacity");
                    // Car_Make_Api reads taxi_id when the request parameters are built, so the id
                    // set just above is the one sent.
                    Car_Make_Api();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        car_make_sp = (Spinner) rootView.findViewById(R.id.car_make_sp);
        // Runs right after car_make_sp is found but before the other spinners get their listeners;
        // the response arrives asynchronously, after onCreateView has finished wiring them.
        Cab_Color_api();
        // Fills the text fields from the stored cab row; setText fires the watchers, so an empty
        // stored value shows the error at once.
        cab_plate_num.setText(cab_plate_number);
        license_num.setText(license_no);

        car_make_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the taxi type listener, one level down: a real make resets model
                // and capacity to their placeholders and fetches both for this taxi and make.
                String make_name = car_make_sp.getSelectedItem().toString();
                make_id = Make_Id.get(position);
                if (make_name.equals("Select Car Make")) {
                    CAR_MODEL_LIST.clear();
                    CAR_MODEL_LIST_ID.clear();
                    PASSENGER_CAPACITY_LIST.clear();
                    CAR_MODEL_LIST.add("Select Car Model");
                    CAR_MODEL_LIST_ID.add(0);
                    PASSENGER_CAPACITY_LIST.add("Select Passenger Capacity");
                } else {
                    CAR_MODEL_LIST.clear();
                    CAR_MODEL_LIST_ID.clear();
                    PASSENGER_CAPACITY_LIST.clear();
                    CAR_MODEL_LIST.add("Select Car Model");
                    CAR_MODEL_LIST_ID.add(0);
                    PASSENGER_CAPACITY_LIST.add("Select Passenger Capacity");
                    Car_Model_Passenger_Api();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner2 = (Spinner) rootView.findViewById(R.id.car_model_sp);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Placeholder position 0 maps to model id 0.
                taximodel_id = CAR_MODEL_LIST_ID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner3 = (Spinner) rootView.findViewById(R.id.car_color_sp);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Placeholder position 0 maps to colour id 0.
                taxicolor_id = CAR_COLOR_LIST_ID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner4 = (Spinner) rootView.findViewById(R.id.passenger_capacity_sp);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so the stored value is kept instead of sending
                // the text "Select Passenger Capacity"; other positions send the shown capacity
                // text itself, since the capacity list has no matching ids.
                passenger = position == 0 ? int_passenger : spinner4.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        update = (Button) rootView.findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create_cab_info_Form();
            }
        });
        return rootView;
    }

    /**
     * The license check runs first and returns early, so at most one field shows an error and
     * takes focus per tap; the request goes out only when both fields are filled and a connection
     * exists.
     */
    private void create_cab_info_Form() {
        if (!validate_license_num()) {
            return;
        } else if (!validate_cab_plate_num()) {
            return;
        } else {
            if (Constant.hasConnection(getActivity())) {
                Update_Cab_Info();
            } else {
                // The isShowing check keeps repeated taps from stacking the no-internet dialog.
                if (noInternet != null) {
                    if (!noInternet.isShowing())
                        noInternet.show();
                }
            }
        }
    }

    /**
     * Stores the text in str_license_num as a side effect; Update_Cab_Info sends that copy, so
     * validation must run before the request is built.
     */
    private boolean validate_license_num() {
        str_license_num = license_num.getText().toString();
        if (str_license_num.length() == 0) {
            i_l_license_num.setError("Enter your license number.");
            requestFocus(license_num);
            return false;
        } else {
            i_l_license_num.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same rule as the license check: stores the text in str_cab_plate_num and rejects only a
     * length of zero, so whitespace passes.
     */
    private boolean validate_cab_plate_num() {
        str_cab_plate_num = cab_plate_num.getText().toString();
        if (str_cab_plate_num.length() == 0) {
            i_l_cab_plate_num.setError("Enter your cab plate number.");
            requestFocus(cab_plate_num);
            return false;
        } else {
            i_l_cab_plate_num.setErrorEnabled(false);
        }
        return true;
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
         * Switches on the view id given to the constructor, so one watcher class serves both
         * fields.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.license_num:
                    validate_license_num();
                    break;
                case R.id.cab_plate_num:
                    validate_cab_plate_num();
                    break;
            }
        }
    }

    /**
     * Posts with no form fields and expects one response with two arrays: taxi_list fills the taxi
     * type spinner and taxi_color_list the colour spinner.
     */
    private void Cab_Color_api() {
        // The dialog is not cancelable and each request method replaces pDialog, so each handler
        // dismisses whichever dialog was created last.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest req = new StringRequest(Request.Method.POST, "https://taxi-service.example/app/api/Driver/taxi/taxi_color",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        pDialog.dismiss();
                        // A detached fragment has no activity for adapters or toasts, so the
                        // response is dropped once the dialog is dismissed.
                        if (getActivity() == null) {
                            return;
                        }
                        Log.e("Responsesearch", Response);
                        try {
                            JSONObject jObj = new JSONObject(Response);
                            int success = jObj.getInt("success");
                            if (success == 1) {
                                array = jObj.getJSONArray("taxi_list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);

                                    // Writes the shared taxi_id field for each item, so after the
                                    // loop it holds the last item's id until the spinner listener
                                    // sets it from the actual selection.
                                    taxi_id = object.getInt("taxi_id");
                                    String taxi_name = object.getString("taxi_name");
                                    CAR_TYPE_LIST_ID.add(taxi_id);
                                    CAR_TYPE_LIST.add(taxi_name);
                                    // A new adapter is set on every pass over the same list, so
                                    // the last one set shows every name.
                                    final ArrayAdapter aa1 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, CAR_TYPE_LIST);
                                    spinner1.setAdapter(aa1);
                                }
                                // Finds the stored id's position in the parallel id list; for
                                // example, with stored id "3" and ids [0, 5, 3] the spinner
                                // selects index 2.
                                if (int_taxi_id != null) {
                                    int id = Integer.parseInt(int_taxi_id);
                                    int index = CAR_TYPE_LIST_ID.indexOf(id);
                                    spinner1.setSelection(index);
                                }
                                // Disabling after the stored value is selected locks the taxi
                                // type, so the only later change comes from the chain of
                                // listeners.
                                spinner1.setEnabled(false);
                                JSONArray list = jObj.getJSONArray("taxi_color_list");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject object = list.getJSONObject(i);
                                    // Like taxi_id above, the shared colour id ends at the last
                                    // item until the colour spinner's listener sets it from the
                                    // selection.
                                    taxicolor_id = object.getInt("vehicle_exterior_colour_id");
                                    String vehicle_exterior_colour_name = object.getString("vehicle_exterior_colour_name");

                                    CAR_COLOR_LIST_ID.add(taxicolor_id);
                                    CAR_COLOR_LIST.add(vehicle_exterior_colour_name);
                                    final ArrayAdapter aa = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, CAR_COLOR_LIST);
                                    spinner3.setAdapter(aa);
                                }
                                // Maps the stored colour id to its position the same way as the
                                // taxi type, then locks the colour spinner.
                                if (int_taxicolor_id != null) {
                                    int id = Integer.parseInt(int_taxicolor_id);
                                    int index = CAR_COLOR_LIST_ID.indexOf(id);
                                    spinner3.setSelection(index);
                                }
                                spinner3.setEnabled(false);
                            } else if (success == 0) {
                                String text = jObj.getString("text");
                                Toast.makeText(getActivity(), "" + text, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e("Error.Response", e.toString());
                            e.printStackTrace();
                            // Parse failures are logged and also reported to the server with the
                            // class name and driver id.
                            Constant.send_crash_reason_server(getClass().getName(),driver_id,e.toString());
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
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Volley waits 30000 ms, retries once, and with multiplier 1.0 the retry waits 30000 +
        // 30000 × 1.0 = 60000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Initial timeout, max retries, backoff multiplier
        req.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Fetches the makes for the current taxi_id and appends them after the "Select Car Make"
     * placeholder, which the taxi type listener has just restored.
     */
    private void Car_Make_Api() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://taxi-service.example/app/api/Driver/taxi_make",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        Log.e("Responsesearch", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int success = jObj.getInt("success");
                            if (success == 1) {
                                JSONArray jsonArray = jObj.getJSONArray("make_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // This local make_id hides the field, so unlike the other
                                    // loops this one does not change the shared make_id.
                                    int make_id = object.getInt("make_id");
                                    String make_name = object.getString("make_name");

                                    Make_Id.add(make_id);
                                    Make_Name.add(make_name);
                                    final ArrayAdapter aa2 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, Make_Name);
                                    car_make_sp.setAdapter(aa2);
                                }

                                // Selecting the stored make fires the make listener, which then
                                // requests the models and capacities.
                                if (int_make_id != null) {
                                    int id = Integer.parseInt(int_make_id);
                                    int index = Make_Id.indexOf(id);
                                    Log.e("name_index", "<<<name>>" + index);
                                    car_make_sp.setSelection(index);
                                }
                                // Locks the make spinner once the stored make is selected.
                                car_make_sp.setEnabled(false);
                            } else if (success == 0) {
                                String text = jObj.getString("text");
                                Toast.makeText(getActivity(), "" + text, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e("Error.Response", e.toString());
                            e.printStackTrace();
                            Constant.send_crash_reason_server(getClass().getName(),driver_id,e.toString());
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
                // is_from is always sent as "1".
                params.put("taxi_id", String.valueOf(taxi_id));
                params.put("is_from", "1");
                Log.e("params==>", params.toString());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * One request returns both the model list and the passenger capacity list for the current
     * taxi_id and make_id.
     */
    private void Car_Model_Passenger_Api() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://taxi-service.example/app/api/Driver/taxi_model",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        Log.e("Responsesearch", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int success = jObj.getInt("success");
                            if (success == 1) {
                                JSONArray jsonArray = jObj.getJSONArray("taxi_model_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Writes the shared taximodel_id on each pass, so it ends at
                                    // the last item's id until the model spinner's listener sets
                                    // it from the selection.
                                    taximodel_id = object.getInt("taximodel_id");
                                    String taximodel_name = object.getString("taximodel_name");

                                    CAR_MODEL_LIST_ID.add(taximodel_id);
                                    CAR_MODEL_LIST.add(taximodel_name);
                                    final ArrayAdapter aa1 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, CAR_MODEL_LIST);
                                    spinner2.setAdapter(aa1);
                                }

                                // Maps the stored model id to its position, then locks the model
                                // spinner.
                                if (int_taximodel_id != null) {
                                    int id = Integer.parseInt(int_taximodel_id);
                                    int index = CAR_MODEL_LIST_ID.indexOf(id);
                                    Log.e("name_index", "<<<name>>" + index);
                                    spinner2.setSelection(index);
                                }
                                spinner2.setEnabled(false);

                                // This local array hides the field of the same name, and the local
                                // passenger inside the loop hides the passenger field, so neither
                                // shared field changes here.
                                JSONArray array = jObj.getJSONArray("passenger");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String passenger = object.getString("passenger");
                                    PASSENGER_CAPACITY_LIST.add(passenger);
                                    final ArrayAdapter aa3 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, PASSENGER_CAPACITY_LIST);
                                    spinner4.setAdapter(aa3);
                                    if (int_passenger != null) {
                                        // Capacities have no id list, so the stored value is
                                        // matched by text; with int_passenger "4" and the list
                                        // ["Select Passenger Capacity", "2", "4"] the index is 2.
                                        int index = aa3.getPosition(int_passenger);
                                        spinner4.setSelection(index);
                                    }
                                    spinner4.setEnabled(false);
                                }
                            } else if (success == 0) {
                                String text = jObj.getString("text");
                                Toast.makeText(getActivity(), "" + text, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Log.e("Error.Response", e.toString());
                            e.printStackTrace();
                            Constant.send_crash_reason_server(getClass().getName(),driver_id,e.toString());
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
                params.put("taxi_id", String.valueOf(taxi_id));
                params.put("make_id", String.valueOf(make_id));
                params.put("is_from", "1");
                Log.e("params==>", params.toString());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the selected ids, the passenger value, the validated texts and the stored token; on
     * success the local tables are rebuilt from the same values so they match what the server
     * accepted.
     */
    private void Update_Cab_Info() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://taxi-service.example/app/api/Driver/Update_Cab_Info",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Unlike the lookup handlers, this one has no detached check before the
                        // success branch, so the database writes happen even when the fragment has
                        // no activity; only the toast there is guarded.
                        pDialog.dismiss();
                        Log.e("Responsesearch", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int success = jObj.getInt("success");
                            if (success == 1) {
                                // Stores the new taxi id in a static field on Navigation_Activity
                                // so other screens see it.
                                Navigation_Activity.taxi_id = String.valueOf(taxi_id);
                                // user_info is cleared and rebuilt with the kept user fields, the
                                // new taxi id and empty strings in every other column, so only
                                // those kept values survive the rewrite.
                                databaseHandler.resetTables("user_info");
                                databaseHandler.Add_User(json_first_name, json_last_name, json_email, String.valueOf(taxi_id), "", "", json_mobile, "", "", "", driver_id, "", "","", json_profileImage, "","", str_invite_code,"");

                                // Cab_info is cleared and rebuilt from the values just sent, so a
                                // later load of this fragment preselects them.
                                databaseHandler.resetTables("Cab_info");
                                databaseHandler.Add_Cab_info(String.valueOf(taxi_id),String.valueOf(make_id),String.valueOf(taximodel_id),String.valueOf(taxicolor_id),passenger,str_cab_plate_num,str_license_num);

                                // Resets the shared status in Constant to "0" after a successful
                                // update.
                                Constant.str_status = "0";

                                String text = jObj.getString("text");
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();

                            } else if (getActivity() == null) {
                                return;
                            } else if (success == 0) {
                                String text = jObj.getString("text");
                                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                            } else if (success == 2) {
                                String text = jObj.getString("text");
                                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                            } else if (success == 11) {
                                Logout_Alert();
                            }

                        } catch (JSONException e) {
                            Log.e("Error.Response", e.toString());
                            e.printStackTrace();
                            Constant.send_crash_reason_server(getClass().getName(),driver_id,e.toString());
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
                params.put("driver_id", driver_id);
                params.put("taxi_id", String.valueOf(taxi_id));
                params.put("make_id", String.valueOf(make_id));
                params.put("taximodel_id", String.valueOf(taximodel_id));
                params.put("taxicolor_id", String.valueOf(taxicolor_id));
                params.put("passenger", passenger);
                params.put("cab_plate_number", str_cab_plate_num);
                params.put("license_no", str_license_num);
                // The token is added after this log line, so the logged map does not include it.
                Log.e("Insertttt", params.toString());
                params.put("oauth_token",str_token);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Only Yes ends the session: it clears Login_Check, marks the user logged out, opens Login and
     * finishes every activity in the task, so back cannot return; No just closes the dialog.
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
                // The transition is set right after startActivity so it applies to the move to
                // Login.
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
