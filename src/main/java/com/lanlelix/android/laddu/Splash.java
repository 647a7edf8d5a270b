/*
 * Decides where the driver app goes at startup, after local checks, device checks and server
 * checks. onCreate reads the stored driver id from the local database. Each onResume reads the
 * login flag, then waits two seconds and checks network, GPS and runtime permissions in that
 * order. A logged-in driver's status is fetched from the server, which rewrites the local token,
 * user, cab and licence tables and opens the screen for the current ride status, or starts phone
 * verification. Other drivers are sent to Login. Phone verification comes back through
 * onActivityResult with code 1000, which calls otp_api. The shared fields driver_id, is_login and
 * pDialog tie these steps together.
 */
package com.lanlelix.android.laddu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.auth.FirebaseAuth;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.service.CurrentLocationService;
import com.lanlelix.android.laddu.utils.Dialog;
import com.nobrain.android.permissions.AndroidPermissions;
import com.nobrain.android.permissions.Checker;
import com.nobrain.android.permissions.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen activity; it has no UI logic of its own beyond the progress and alert dialogs and
 * ends by launching another activity or finishing.
 */
public class Splash extends AppCompatActivity {
    /**
     * Request code handed to the location-settings resolution dialog started in enableLoc.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Delay in milliseconds before the checks in onResume run; 2000 gives a two-second splash.
     */
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * Progress dialog shared by both network calls; while it is showing, the delayed check in
     * onResume returns early, so a second status request is not started on top of a pending one.
     */
    ProgressDialog pDialog;
    /**
     * Id of the last stored driver row, set in onCreate and sent with both requests and crash
     * reports; it stays null when the user table is empty.
     */
    String driver_id;
    /**
     * Login flag taken from the last Login_Check row in onResume; 1 leads to the status request,
     * any other value leads to Login, and an empty table leaves the earlier value (0 on a fresh
     * instance).
     */
    int is_login;
    /**
     * Filled from the server's driver objects; each loop iteration overwrites them, so after a
     * response they hold the last entry.
     */
    String json_user_id, json_first_name, json_last_name, json_email, json_mobile, json_profileImage;
    /**
     * Ride status from the server response; it selects which trip screen opens, and 0 is used when
     * the key is missing.
     */
    int status;
    /**
     * Static, so it outlives this activity instance; it is cleared and refilled from the api_key
     * array on every status response.
     */
    public static ArrayList<String> stringArrayList = new ArrayList<>();
    /**
     * Rows read from the user detail cursor in onCreate; only the last row's id is used
     * afterwards.
     */
    private List<User_Detail> feeditem = new ArrayList<User_Detail>();
    /**
     * Built once in onCreate; shown when there is no connection or the status request fails.
     */
    AlertDialog noInternet;
    SharedPreferences sharedpreferences;
    DatabaseHandler databaseHandler;
    /**
     * Created lazily by enableLoc and set back to null once the settings result arrives, so each
     * enableLoc call after that builds a fresh client.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Sets up preferences, the database helper and the offline dialog, then derives driver_id from
     * the stored user rows; the routing itself waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        databaseHandler = new DatabaseHandler(this);
        noInternet = Dialog.noInternet(this);
        // Columns are read by fixed position (10 id, 0 name, 2 email, 14 image), so any change to
        // the column order in DatabaseHandler's user table shifts these values.
        Cursor cursor = databaseHandler.get_user_detail();
        if (cursor != null) {
            // The cursor must be moved to the first row before reading; the loop count bounds the
            // moveToNext calls, so an empty cursor reads nothing.
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                User_Detail listData = new User_Detail();
                listData.setId(cursor.getString(10));
                listData.setName(cursor.getString(0));
                listData.setEmail(cursor.getString(2));
                listData.setImage(cursor.getString(14));
                feeditem.add(listData);
                cursor.moveToNext();

            }

            cursor.close();
        }
        // Only the last row survives: rows with ids "7" then "9" leave driver_id as "9".
        for (User_Detail cn : feeditem) {
            driver_id = cn.getId();
        }


    }

    /**
     * Runs on each return to the splash, for example after the permission prompt or the location
     * dialog, so the whole check chain is repeated with fresh data each time.
     */
    @Override
    protected void onResume() {


        // Keeps the first column of the last row; if the table has no rows, is_login is not
        // changed.
        Cursor curs = databaseHandler.get_login_data();
        if (curs != null) {
            curs.moveToFirst();

            for (int i = 0; i < curs.getCount(); i++) {
                is_login = curs.getInt(0);
                curs.moveToNext();

            }
            curs.close();
        }
        Log.e("islogin", "=====>" + is_login);

        // Offline: only the no-internet dialog is shown, and nothing is scheduled; the checks run
        // again on the next resume.
        if (Constant.hasConnection(this)) {
            // The Handler is created on the main thread here, so the Runnable runs on the UI
            // thread after SPLASH_TIME_OUT milliseconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // onResume may queue several of these Runnables. This guard stops one from
                    // running after the activity is finishing, or while a status request's dialog
                    // is still up.
                    if (isFinishing() || pDialog != null && pDialog.isShowing()) {
                        return;
                    }
                    final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // With GPS off, enableLoc asks the user to turn location on; returning from
                    // that dialog resumes this activity, and onResume schedules the check again.
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        enableLoc();
                    } else {
                        // The hasPermissions action runs only when all four permissions are
                        // granted; if any is missing, the noPermissions action runs instead.
                        AndroidPermissions.check(Splash.this)
                                .permissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                .hasPermissions(new Checker.Action0() {
                                    @Override
                                    public void call(String[] permissions) {
                                        // The location service is started before routing, so it
                                        // runs both for drivers who go to the status check and for
                                        // those sent to Login.
                                        startService(new Intent(Splash.this, CurrentLocationService.class));
                                        // Logged-in drivers go to the server check; everyone else
                                        // goes to Login, and finish removes the splash from the
                                        // back stack.
                                        if (is_login == 1) {
                                            Status_Check_api();
                                        } else {
                                            System.out.println("12here");

                                            Intent i = new Intent(Splash.this, Login.class);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.right_in, R.anim.left_out);

                                            finish();
                                        }

                                    }
                                })
                                .noPermissions(new Checker.Action1() {
                                    @Override
                                    public void call(String[] permissions) {
                                        String denied = "Permission has no " + permissions[0];
                                        // Asks for all four permissions again under request code
                                        // 102; the answer arrives in onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Splash.this, new String[]{
                                                Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.GET_ACCOUNTS,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION
                                        }, 102);
                                    }
                                })
                                .check();
                    }
                }
            }, SPLASH_TIME_OUT);
        } else {
            if (noInternet != null && !noInternet.isShowing()) {
                noInternet.show();
            }
        }


        super.onResume();
    }

    /**
     * Handles the answer to the request with code 102. If all are granted it takes the same path
     * as the hasPermissions action in onResume; if any are denied it closes the splash.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permissions registered under 102 must match the list requested in onResume, or the
        // result will not match the granted action.
        AndroidPermissions.result(this)
                .addPermissions(102, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .putActions(102, new Result.Action0() {
                    @Override
                    public void call() {
                        startService(new Intent(Splash.this, CurrentLocationService.class));
                        if (is_login == 1) {
                            Status_Check_api();
                        } else {
                            System.out.println("15here");

                            Intent i = new Intent(Splash.this, Login.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);

                            finish();
                        }
                    }
                }, new Result.Action1() {
                    @Override
                    public void call(String[] deniedPermissions, String[] permanentDeniedPermission) {
                        // Denying any permission, even once, finishes the splash with no other
                        // screen opened.
                        finish();
                    }
                })
                .result(requestCode, permissions, grantResults);
    }

    /**
     * Shows a dialog that cannot be cancelled, offering the system location settings; Cancel
     * closes both the dialog and the splash.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Splash.this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");

        // Setting Dialog Message
        alertDialog.setCancelable(false);
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu ?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings; coming back triggers onResume, which checks
                // the GPS provider again.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Posts driver_id and is_from=1 to the running-status endpoint and routes on the integer
     * "success" field of the JSON reply.
     */
    private void Status_Check_api() {
        Log.e("Status_Check_api", "kkk");
        // The dialog cannot be cancelled, and while it shows, the queued splash Runnables return
        // early.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();


        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("driver_id", driver_id);
        jsonParams.put("is_from", "1");
        Log.e("Insertttt", jsonParams.toString());
        // JsonObjectRequest sends jsonParams as a JSON body; the listener and error listener below
        // both run on the main thread.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://cabservice.example/cab_app/api/Driver/Driver_Runting_status", new JSONObject(jsonParams), new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first, so it closes whichever branch runs, including the JSONException
                // path.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                try {

                    // A reply without "success" or "api_key" throws here and goes straight to the
                    // catch block, with no navigation.
                    final int success = response.getInt("success");

                    JSONArray jsonArray = response.getJSONArray("api_key");
                    // Cleared before refilling so the list holds only the latest keys; an api_key
                    // of ["a","b"] leaves size 2.
                    stringArrayList.clear();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String order = jsonArray.getString(j);
                        stringArrayList.add(order);
                    }
                    Log.d("API Key", "" + stringArrayList.size());

                    // success 1: each Driverinfo entry rewrites the local tables and preferences,
                    // then leads to phone verification or to the screen for the ride status.
                    if (success == 1) {


                        JSONArray json_jsonArray = response.getJSONArray("Driverinfo");
                        for (int i = 0; i < json_jsonArray.length(); i++) {
                            JSONObject json = json_jsonArray.getJSONObject(i);
                            json_user_id = json.getString("driver_id");
                            json_first_name = json.getString("first_name");
                            json_last_name = json.getString("last_name");
                            json_email = json.getString("email_address");
                            json_mobile = json.getString("contact_number");
                            String otp_status = json.getString("otp_status");
                            json_profileImage = json.getString("profile_image");
                            String taxi_id = json.getString("taxi_id");
                            String location = json.getString("location");
                            String make_id = json.getString("make_id");
                            String taximodel_id = json.getString("taximodel_id");
                            String taxicolor_id = json.getString("taxicolor_id");
                            String passenger = json.getString("passenger");
                            String cab_plate_number = json.getString("cab_plate_number");
                            String license_no = json.getString("license_no");
                            String Driver_token = json.getString("oauth_token");
                            String start_date = json.getString("start_date");
                            String expiry_date = json.getString("expiry_date");
                            String driving_licence_image = json.getString("driving_license_image");
                            String inspection_report_image = json.getString("inspection_report_image");
                            String inspection_start_date = json.getString("inspection_start_date");
                            String inspection_expiry_date = json.getString("inspection_expiry_date");
                            String insurance_policy_image = json.getString("insurance_policy_image");
                            // Inverts the server flag and also stores it in Constant.str_status:
                            // "1" becomes "0", and any other value becomes "1".
                            String is_online = Constant.str_status = json.getString("is_online").equals("1") ? "0" : "1";
                            String taxi_image = json.getString("taxi_image");

                            // Each table is reset before its insert, so it holds one row that
                            // matches the server record.
                            databaseHandler.resetTables("token");
                            databaseHandler.add_token(Driver_token);

                            // apply writes the preferences asynchronously; the in-memory values
                            // are visible at once to later reads in the same process.
                            SharedPreferences.Editor editor = sharedpreferences.edit();

                            editor.putString("taxi_image", taxi_image);
                            editor.putString("taxi_id", taxi_id);
                            editor.putString("is_online", is_online);

                            editor.apply();

                            // Rewrites Login_Check from is_login; 1 stays 1, and any other value
                            // is stored as 0.
                            if (is_login == 1) {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(1);
                            } else {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(0);

                            }

                            databaseHandler.resetTables("user_info");
                            // Add_User takes its arguments by position; the empty strings fill
                            // columns this reply does not provide, and the order must match
                            // DatabaseHandler.Add_User.
                            databaseHandler.Add_User(json_first_name, json_last_name, json_email, taxi_id, "", "", json_mobile, "", "", location, json_user_id, "", "", "", json_profileImage, "", "", "", "");

                            databaseHandler.resetTables("Cab_info");
                            databaseHandler.Add_Cab_info(taxi_id, make_id, taximodel_id, taxicolor_id, passenger, cab_plate_number, license_no);

                            databaseHandler.resetTables("Lic_info");
                            databaseHandler.Add_Lic_info(license_no, start_date, expiry_date, driving_licence_image, inspection_report_image, inspection_start_date, inspection_expiry_date, insurance_policy_image);

                            // optInt falls back to 0 when "status" is absent, which leads to
                            // Navigation_Activity below.
                            status = json.optInt("status", 0);

                            // Also stored in the shared Constant.status field.
                            Constant.status = status;

                            // otp_status "0" starts FirebaseUI phone sign-in with request code
                            // 1000, whose result is handled in onActivityResult.
                            if (otp_status.equals("0")) {
                                startActivityForResult(
                                        AuthUI.getInstance()
                                                .createSignInIntentBuilder()
                                                .setAvailableProviders(Arrays.asList(new AuthUI.IdpConfig.Builder(AuthUI.PHONE_VERIFICATION_PROVIDER).build()))
                                                .build(), 1000);
                            } else {

                                // Status mapping: 0 Navigation_Activity, 1 Arrived, 2 Start_trip,
                                // 4 End_Trip, 5 Payment. Any other value, such as 3, opens
                                // nothing. finishAffinity closes this activity and those below it
                                // in the task.
                                if (status == 0) {
                                    Intent intent = new Intent(getApplicationContext(), Navigation_Activity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finishAffinity();

                                }
                                if (status == 1) {
                                    Intent intent = new Intent(getApplicationContext(), Arrived.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finishAffinity();
                                }
                                if (status == 2) {
                                    Intent intent = new Intent(getApplicationContext(), Start_trip.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finishAffinity();

                                }
                                if (status == 4) {
                                    Intent intent = new Intent(getApplicationContext(), End_Trip.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finishAffinity();


                                }
                                if (status == 5) {

                                    Intent intent = new Intent(getApplicationContext(), Payment.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finishAffinity();
                                }


                            }


                        }

                        // startActivity only queues the launch, so this assignment still finishes
                        // before the new screen's onCreate runs on the main thread. A non-zero
                        // status without a "request" object throws and goes to the catch block.
                        if (status != 0) {
                            Constant.request = response.getJSONObject("request");
                        }

                    } else if (success == 0) {
                        // success 0: only the server's message is shown, and the splash stays
                        // open.
                        String message = response.getString("text");
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();

                    } else if (success == 3) {

                        // success 3 reads the array under "Driver_info" rather than "Driverinfo",
                        // saves the same tables (with no location), and then always starts phone
                        // verification.
                        JSONArray json_jsonArray = response.getJSONArray("Driver_info");
                        for (int i = 0; i < json_jsonArray.length(); i++) {
                            JSONObject json = json_jsonArray.getJSONObject(i);
                            json_user_id = json.getString("driver_id");
                            json_first_name = json.getString("first_name");
                            json_last_name = json.getString("last_name");
                            json_email = json.getString("email_address");
                            json_mobile = json.getString("contact_number");
                            String otp_status = json.getString("otp_status");
                            json_profileImage = json.getString("profile_image");
                            String taxi_id = json.getString("taxi_id");
                            String make_id = json.getString("make_id");
                            String taximodel_id = json.getString("taximodel_id");
                            String taxicolor_id = json.getString("taxicolor_id");
                            String passenger = json.getString("passenger");
                            String cab_plate_number = json.getString("cab_plate_number");
                            String license_no = json.getString("license_no");
                            String Driver_token = json.getString("oauth_token");
                            String start_date = json.getString("start_date");
                            String expiry_date = json.getString("expiry_date");
                            String driving_licence_image = json.getString("driving_license_image");
                            String inspection_report_image = json.getString("inspection_report_image");
                            String inspection_start_date = json.getString("inspection_start_date");
                            String inspection_expiry_date = json.getString("inspection_expiry_date");
                            String insurance_policy_image = json.getString("insurance_policy_image");


                            databaseHandler.resetTables("token");
                            databaseHandler.add_token(Driver_token);

                            databaseHandler.resetTables("user_info");
                            // The location column is written as an empty string because this reply
                            // has no location field.
                            databaseHandler.Add_User(json_first_name, json_last_name, json_email, taxi_id, "", "", json_mobile, "", "", "", json_user_id, "", "", "", json_profileImage, "", "", "", "");

                            databaseHandler.resetTables("Cab_info");
                            databaseHandler.Add_Cab_info(taxi_id, make_id, taximodel_id, taxicolor_id, passenger, cab_plate_number, license_no);

                            databaseHandler.resetTables("Lic_info");
                            databaseHandler.Add_Lic_info(license_no, start_date, expiry_date, driving_licence_image, inspection_report_image, inspection_start_date, inspection_expiry_date, insurance_policy_image);

                            if (is_login == 1) {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(1);
                            } else {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(0);
                            }
                        }
                        // Launched after the loop even if the array was empty, using the same
                        // request code 1000 as the success 1 path.
                        startActivityForResult(
                                AuthUI.getInstance()
                                        .createSignInIntentBuilder()
                                        .setAvailableProviders(Arrays.asList(new AuthUI.IdpConfig.Builder(AuthUI.PHONE_VERIFICATION_PROVIDER).build()))
                                        .build(), 1000);

                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        // A missing "text" here throws after sign-in has already been launched, so
                        // the catch block runs with the sign-in screen already opening.
                        String message = response.getString("text");
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();

                    } else if (success == 4) {
                        // success 4: only the message is shown, and the splash stays open.
                        String message = response.getString("text");
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        // success 2 clears Login_Check without writing a new row, so a fresh start
                        // of the app reads is_login as 0, and the driver is sent to Login now.
                        String message = response.getString("text");
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                        databaseHandler.resetTables("Login_Check");

                        System.out.println("14here");

                        Intent i = new Intent(Splash.this, Login.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        finish();

                    } else if (success == 0) {
                        String message = response.getString("text");
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // Any malformed or missing field lands here. The error is logged and reported,
                    // and no navigation happens, so the splash stays on screen.
                    Log.e("Error.Response", e.toString());
                    // Inside the anonymous listener, this.getClass() is that inner class of
                    // Splash, not Splash itself.
                    Constant.send_crash_reason_server(this.getClass().getName(), driver_id, e.toString());
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on a connection error, a server error or a timeout after all retries;
                // the offline dialog is then shown instead of navigating.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Log.e("Error.Response", error.toString());
                if (noInternet != null && !noInternet.isShowing()) {
                    noInternet.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", driver_id);
                params.put("is_from", "1");
                Log.e("Insert", params.toString());

                return params;
            }
        };
        // Each attempt waits up to 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        // Caching is off, so every launch asks the server for the current state.
        jsObjRequest.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Dismissing the dialog here keeps a destroyed activity from still owning a showing dialog
     * window while a request is pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy location request and, if
     * the user can fix them, shows the system dialog. The null check allows only one check at a
     * time.
     */
    private void enableLoc() {

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnects after a suspension so the pending settings check can
                            // still complete.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            // The connection is started before the settings request is built and issued with this
            // client.
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Update interval of 30 s with a fastest rate of 5 s; these values only shape the
            // settings check here, since no updates are requested.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // setAlwaysShow asks for the resolution dialog to be shown without a "never" option.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Disconnecting and clearing the client lets the next enableLoc call build a
                    // new one.
                    googleApiClient.disconnect();
                    googleApiClient = null;
                    // Only RESOLUTION_REQUIRED leads to a dialog. Other results do nothing here,
                    // and the next onResume checks the GPS provider again.
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(Splash.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            //Ignore the error.
                        }
                    }
                }
            });


        }
    }

    /**
     * Handles the FirebaseUI phone sign-in started with request code 1000; other request codes go
     * only to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {

            // The response is null when the flow returns no result data, which is reported as a
            // failed sign-in below.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {

                // On RESULT_OK with a non-empty phone number on the Firebase user, the OTP call is
                // queued and the splash finishes; the response handler later opens the next screen
                // through the application context.
                if (!FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().isEmpty()) {

                    otp_api();
                    finish();
                }


            } else {
                if (response == null) {
                    Toast.makeText(this, "Sign In Failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Error code 1 and error code 0 each get their own toast; any other code returns
                // with no message.
                if (response.getErrorCode() == 1) {
                    Toast.makeText(this, "No Network", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getErrorCode() == 0) {
                    Toast.makeText(this, "unkown Error", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }


    /**
     * Sends the form fields built in getParams to the OTP verification endpoint and routes on the
     * "success" field of the string reply, which is parsed as JSON.
     */
    private void otp_api() {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://cabservice.example/cab_app/api/Driver/Verify_OTP", new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {
                pDialog.dismiss();
                JSONObject response = null;
                try {

                    // The body is parsed here; non-JSON text throws and goes to the catch block.
                    response = new JSONObject(Response);
                    int success = response.getInt("success");
                    // "text" is read before branching, so a reply without it takes the catch path
                    // even on success.
                    String message = response.getString("text");

                    // success 1 saves the token and user rows from each Driverinfo entry, opens
                    // Navigation_Activity, and then rewrites the login flag.
                    if (success == 1) {
                        JSONArray json_jsonArray = response.getJSONArray("Driverinfo");
                        for (int i = 0; i < json_jsonArray.length(); i++) {
                            JSONObject json = json_jsonArray.getJSONObject(i);

                            json_user_id = json.getString("driver_id");
                            json_first_name = json.getString("first_name");
                            json_last_name = json.getString("last_name");
                            json_email = json.getString("email_address");
                            json_mobile = json.getString("contact_number");
                            String location = json.getString("location");
                            String otp_status = json.getString("otp_status");
                            String profileImage = json.getString("profile_image");
                            String taxi_id = json.getString("taxi_id");
                            String make_id = json.getString("make_id");
                            String taximodel_id = json.getString("taximodel_id");
                            String taxicolor_id = json.getString("taxicolor_id");
                            String passenger = json.getString("passenger");
                            String cab_plate_number = json.getString("cab_plate_number");
                            String license_no = json.getString("license_no");
                            String Driver_token = json.getString("oauth_token");

                            databaseHandler.resetTables("token");

                            databaseHandler.add_token(Driver_token);


                            databaseHandler.resetTables("user_info");
                            // Same positional layout as the status call, with the location column
                            // filled and the other unused columns left empty.
                            databaseHandler.Add_User(json_first_name, json_last_name, json_email, taxi_id, "", "", json_mobile, "", "", location, json_user_id, "", "", "", profileImage, "", "", "", "");

                            Toast.makeText(getApplicationContext(), message,
                                    Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(getApplicationContext(), Navigation_Activity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finishAffinity();
                            // Runs after the launch is queued; as in the status call, 1 is kept
                            // and any other value is stored as 0.
                            if (is_login == 1) {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(1);
                            } else {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(0);
                            }
                        }

                    } else if (success == 0) {
                        // success 0, 2 and 3 all mark the driver logged out and open Login without
                        // finishing the current task.
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String msg = response.getString("text");
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), Login.class));
                    } else if (success == 2) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String msg = response.getString("text");
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), Login.class));
                    } else if (success == 3) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String msg = response.getString("text");
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), Login.class));

                    } else if (success == 4) {
                        // success 4 and 5 also mark the driver logged out, but finishAffinity
                        // clears the task behind Login.
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String msg = response.getString("text");
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_LONG).show();

                        System.out.println("12here");

                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finishAffinity();
                    } else if (success == 5) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String msg = response.getString("text");
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_LONG).show();

                        System.out.println("13here");

                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finishAffinity();

                    }

                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    // Parse failures are logged and reported with the stored driver_id, and no
                    // screen is opened.
                    Constant.send_crash_reason_server(this.getClass().getName(), driver_id, e.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the dialog is closed; no screen is opened and no
                // message is shown.
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());

            }
        }) {

            // Volley calls this when it builds the body, so the token and device values are read
            // at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() {

                // The device id read needs READ_PHONE_STATE, which the permission check in
                // onResume requests before any request is made.
                TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // Device id (IMEI).
                String imei = TelephonyMgr.getDeviceId();

                SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
                // The registration id saved under "regId" in the "ah_firebase" preferences; it is
                // null if none was ever stored.
                String token = pref.getString("regId", null);

                String oauth_token = "";

                // Takes the first column of the last row in the token table; oauth_token stays
                // empty when the table has no rows.
                Cursor cursor = databaseHandler.get_token_detail();
                if (cursor != null) {
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {
                        oauth_token = cursor.getString(0);
                        cursor.moveToNext();

                    }
                    cursor.close();
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_otp", "1234");
                params.put("token", token);
                params.put("device_id", imei);
                params.put("driver_id", driver_id);
                params.put("oauth_token", oauth_token);
                Log.e("Insertttt", params.keySet().toString());

                return params;
            }

        };
        // Same timeout, retry count and no-cache settings as the status request.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
