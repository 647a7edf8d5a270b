/*
 * Drives the driver login screen. It validates email and password as they are typed, reads device
 * details once phone-state permission is granted, and posts the credentials with the Firebase
 * token to the login endpoint. The response's success code picks the path: on 1 or 3 it replaces
 * the token, user, cab and licence rows in the local database and then either routes to a
 * trip-stage screen or starts phone sign-in. A successful phone sign-in runs otp_api, which opens
 * the navigation screen. Fields such as str_email, regId, device_id and json_user_id are filled by
 * earlier steps and read by later requests, so the order validate, permission, token, login,
 * verify matters.
 */
package com.lanlelix.android.laddu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.service.MyFirebaseInstanceIDService;
import com.lanlelix.android.laddu.utils.Dialog;
import com.lanlelix.android.laddu.utils.NotificationUtils;
import com.nobrain.android.permissions.AndroidPermissions;
import com.nobrain.android.permissions.Checker;
import com.nobrain.android.permissions.Result;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

   /**
    * Request code passed to requestPermissions and registered again in onRequestPermissionsResult;
    * the grant action there only runs for results carrying this code.
    */
   public static final int REQUEST_CODE = 102;
    private static final String TAG = Login.class.getSimpleName();
    /**
     * CurrentVersion, system_version and device_name start empty and are only filled by the
     * permission-granted callbacks, so a login made before permission is granted sends empty
     * strings for them.
     */
    String CurrentVersion = "";
    String system_version="";
    String device_name = "";
    /**
     * device_id stays null until READ_PHONE_STATE is granted; regId is loaded from the
     * "ah_firebase" prefs by displayFirebaseRegId and is null when no token has been saved there
     * yet.
     */
    String device_id,regId;
    ProgressDialog pDialog;
    AlertDialog noInternet;
    EditText email, password;
    TextInputLayout i_l_email,i_l_pswd;
    TextView forgot_pswd;
    Button sign_up,login;
    String str_email,str_password;
    /**
     * Registered in onResume for two actions and unregistered in onPause, so it only receives
     * broadcasts while this screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    CheckBox keep_me;
    DatabaseHandler databaseHandler;
    /**
     * Socket shared through the application object; it is closed on entry so a connection left
     * open by an earlier session stops receiving events while the driver is on this screen.
     */
    private Socket mSocket;
    /**
     * Hold the driver record parsed from the last server response; json_user_id is read later by
     * otp_api's getParams, so it must be set by Login_api before phone verification finishes.
     */
    String json_user_id, json_first_name, json_last_name, json_email, json_mobile, json_profileImage;
    /**
     * is_login is the login flag read from Login_Check in onResume; status is the trip stage taken
     * from the login response and keeps its value between attempts, starting at 0.
     */
    int is_login,status;
    String driver_id;
    /**
     * Filled in onCreate from the user_info table, one User_Detail per stored row.
     */
    private List<User_Detail> feeditem = new ArrayList<User_Detail>();
    /**
     * "MyPrefs" file where the login response stores taxi_id, taxi_image and is_online.
     */
    SharedPreferences sharedpreferences;
    String mobile_email;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_login);
        noInternet = Dialog.noInternet(Login.this);
        // The socket object comes from the application, so closing it here affects every screen
        // that uses the same instance.
        mSocket = ((AppController) getApplication()).getSocket();
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // close and disconnect end the connection, and off removes all registered listeners so
        // none fire when the socket is reconnected later.
        if (mSocket.connected()){
            mSocket.close();
            mSocket.disconnect();
            mSocket.off();
        }

        // Local SQLite wrapper used for the user, cab, licence, token and login-flag tables read
        // and written below.
        databaseHandler = new DatabaseHandler(this);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);

        i_l_email = (TextInputLayout) findViewById(R.id.i_l_email);
        i_l_pswd = (TextInputLayout) findViewById(R.id.i_l_pswd);

        // Each watcher re-runs the matching validator on every edit, so the error text appears or
        // clears as the driver types.
        email.addTextChangedListener(new MyTextWatcher(email));
        password.addTextChangedListener(new MyTextWatcher(password));


        sign_up =  findViewById(R.id.sign_up);
        login =  findViewById(R.id.login);
        forgot_pswd =  findViewById(R.id.forgot_pswd);
        keep_me = findViewById(R.id.keep_me);

        // Sign-up and forgot-password both open a separate screen with the same slide animation
        // and leave this activity on the back stack.
        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, Signup.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });

        // Tapping login only runs validation and the token checks; the network call happens inside
        // loginForm.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginForm();
            }
        });

        forgot_pswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(Login.this, ForgotPassword.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });

        // On "registrationComplete" it subscribes to the "global" topic and rereads the saved
        // token, so regId is non-null for the next login tap without leaving the screen.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                }
            }
        };

        // Runs once on create; if no token is stored yet it starts the ID service and waits for
        // the receiver above to pick up the token.
        displayFirebaseRegId();


        // Checks the four permissions together. The hasPermissions branch reads device details
        // immediately; the noPermissions branch requests all four with REQUEST_CODE, and the same
        // reads then happen in onRequestPermissionsResult.
        AndroidPermissions.check(this)
                .permissions(Manifest.permission.READ_PHONE_STATE,Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                .hasPermissions(new Checker.Action0() {
                    @Override
                    public void call(String[] permissions) {
                        String permission = "Permission has " + permissions[0];

                        TelephonyManager telephonyManager = null;
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // getDeviceId needs READ_PHONE_STATE, which is why it is only called
                        // inside a granted callback.
                        device_id = telephonyManager.getDeviceId();
                        try {
                            // device_name is set before getPackageInfo, so if that call throws
                            // NameNotFoundException device_name is filled but CurrentVersion and
                            // system_version stay empty.
                            device_name = android.os.Build.MANUFACTURER
                                    + " " + android.os.Build.MODEL;
                            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            CurrentVersion = pinfo.versionName;
                            system_version = android.os.Build.VERSION.RELEASE;
                            Log.d("Device Detail", CurrentVersion);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        Log.e("device_id", device_id + "");
                    }
                })
                .noPermissions(new Checker.Action1() {
                    @Override
                    public void call(String[] permissions) {
                        String permission = "Permission has no " + permissions[0];
                        // Requests all four permissions at once; the answer comes back through
                        // onRequestPermissionsResult with this same request code.
                        ActivityCompat.requestPermissions(Login.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.GET_ACCOUNTS,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_CODE);

                    }
                })
                .check();
        // Column indexes 10, 0, 2 and 14 depend on the user_info column order defined in
        // DatabaseHandler; changing that schema shifts which values land in id, name, email and
        // image.
        Cursor cursor1 = databaseHandler.get_user_detail();

        if (cursor1 != null) {
            // For an empty cursor moveToFirst returns false, but getCount is then 0, so the loop
            // body never reads a row.
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                User_Detail feedlist = new User_Detail();
                feedlist.setId(cursor1.getString(10));
                feedlist.setName(cursor1.getString(0));
                feedlist.setEmail(cursor1.getString(2));
                feedlist.setImage(cursor1.getString(14));

                feeditem.add(feedlist);
                cursor1.moveToNext();

            }
            cursor1.close();
        }

        // After the loop driver_id holds the id of the last stored row, or stays null when
        // user_info is empty.
        Iterator<User_Detail> printName = feeditem.iterator();
        while (printName.hasNext()) {
            User_Detail personName = printName.next();
            driver_id = personName.getId();
        }
    }
    /**
     * Validation stops at the first failure: when the email is invalid the password is not
     * checked, so only the email error shows. The token is then chosen in order: the regId field,
     * then Constant.reg_Id, else no request is sent.
     */
    private void loginForm() {
        // validating user email
        if (!validate_email())
            return;
        if (!validate_password())
            return;
        if (Constant.hasConnection(Login.this)) {
            // regId is only tested for null here; whatever displayFirebaseRegId last read from
            // prefs is used as the token.
            if (regId != null) {
                Login_api(regId);

            } else if (!Constant.reg_Id.equals("")) {

                // Fallback to the token kept in Constant when the prefs held none.
                Login_api(Constant.reg_Id);

            } else {
                // No token anywhere: the ID service is started and a toast is shown, and the
                // driver has to tap login again once a token exists.
                Intent intent = new Intent(this, MyFirebaseInstanceIDService.class);
                startService(intent);
                Toast.makeText(Login.this, "GCM ID not found.", Toast.LENGTH_SHORT).show();
            }

        } else {
            // The isShowing guard keeps repeated taps without a connection from stacking several
            // copies of the dialog.
            if (noInternet != null && !noInternet.isShowing())
                noInternet.show();
        }
    }

    private boolean validate_email() {
        str_email = email.getText().toString().trim();

        if (str_email.isEmpty() || !isValidEmail(str_email)) {
            // Sets the error on the wrapping TextInputLayout rather than the EditText, and focus
            // moves to the field.
            i_l_email.setError("      Please enter your email address correctly");
            requestFocus(email);
            return false;
        } else {
            // setErrorEnabled(false) removes both the message and the space reserved for it under
            // the field.
            i_l_email.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * The password is stored untrimmed and only the emptiness test trims, so "   " is rejected
     * while " ab " is sent with its spaces.
     */
    private boolean validate_password() {
        str_password = password.getText().toString();

        if (str_password.trim().length() == 0) {
            i_l_pswd.setError("      Please Enter password.");
            requestFocus(password);
            return false;
        } else {
            i_l_pswd.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Requires a full match of the platform email pattern, so trailing text after a valid address
     * makes it fail.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The keyboard is only forced visible when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Assigns the field even when the stored value is missing, so a later call can reset regId to
     * null.
     */
    private void displayFirebaseRegId() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        regId = pref.getString("regId", null);
        if (!TextUtils.isEmpty(regId)){
            Log.e(TAG, "Firebase reg id: " + regId);
        }
        else {

            // No stored token: the ID service is started and the receiver's "registrationComplete"
            // handler calls this method again to read the saved token.
            Toast.makeText(Login.this, "Please Wait..", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MyFirebaseInstanceIDService.class);
            startService(intent);
        }
    }
    /**
     * Repeats the device-detail reads from onCreate when the requested permissions come back
     * granted. The denial action is empty, so after a denial device_id stays null and the version
     * fields stay empty for any later login.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AndroidPermissions.result(this)
                .addPermissions(REQUEST_CODE, Manifest.permission.READ_PHONE_STATE,Manifest.permission.GET_ACCOUNTS,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .putActions(REQUEST_CODE, new Result.Action0() {
                    @Override
                    public void call() {
                        TelephonyManager telephonyManager = null;
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        device_id = telephonyManager.getDeviceId();

                        // As in onCreate, a NameNotFoundException leaves CurrentVersion and
                        // system_version empty while device_name is already set.
                        try {
                            device_name = Build.MANUFACTURER
                                    + " " + Build.MODEL;
                            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            CurrentVersion = pinfo.versionName;
                            system_version = Build.VERSION.RELEASE;
                            Log.d("Device Detail", CurrentVersion);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        Log.e("device_id", device_id + "");
                    }
                }, new Result.Action1() {
                    @Override
                    public void call(String[] deniedPermissions, String[] neverAskPermissions) {

                    }
                })
                .result(requestCode, permissions, grantResults);
    }

    /**
     * Reads the login flag from Login_Check; with several rows the last one wins, for example rows
     * 0 then 1 leave is_login at 1.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Cursor login_cursor = databaseHandler.get_login_data();

        if (login_cursor != null) {
            login_cursor.moveToFirst();
            for (int i = 0; i < login_cursor.getCount(); i++) {
                is_login = login_cursor.getInt(0);
                login_cursor.moveToNext();
            }
            login_cursor.close();
        }
        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }
    /**
     * Unregistering here pairs with the registration in onResume, so returning to the screen does
     * not register the receiver twice.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }



    /**
     * Shows a non-cancelable progress dialog that both the success and the error listener dismiss,
     * then posts the nine fields below as a JSON body.
     */
    private void Login_api(final String  regId) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("email_address",str_email);
        params.put("password",str_password);
        // is_register and is_from are sent as fixed values with every login.
        params.put("is_register", "1");
        params.put("device_id", device_id);
        // The token argument is whichever of regId or Constant.reg_Id loginForm picked.
        params.put("token", regId);
        params.put("is_from", "1");
        params.put("app_version", CurrentVersion);
        params.put("device_name", device_name);
        params.put("system_version", system_version);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://api.example/app/api/Driver/Login",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        Log.e("responseLogin", response.toString());

                        try {
                            // api_key is read before branching on success, so a response without
                            // that array throws JSONException and no branch runs; the error is
                            // only logged.
                            int success = response.getInt("success");
                            JSONArray jsonArray = response.getJSONArray("api_key");
                            // Splash.stringArrayList is a static list shared with other screens;
                            // it is cleared first so it holds exactly the keys from this response.
                            Splash.stringArrayList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String item = jsonArray.getString(i);
                                Splash.stringArrayList.add(item);

                            }
                            Log.d("API Key", "" + Splash.stringArrayList);
                            if (success == 1) {
                                // Each login_data object is parsed in turn; getString throws if
                                // any listed key is missing, which aborts the rest of the
                                // handling.
                                JSONArray jsonArray1 = response.getJSONArray("login_data");
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject object = jsonArray1.getJSONObject(i);
                                    json_user_id = object.getString("driver_id");
                                    json_first_name = object.getString("first_name");
                                    json_last_name = object.getString("last_name");
                                    json_email = object.getString("email_address");
                                    json_mobile = object.getString("contact_number");
                                    final String otp_status = object.getString("otp_status");
                                    String location = object.getString("location");
                                    json_profileImage = object.getString("profile_image");

                                    String taxi_id = object.getString("taxi_id");
                                    String make_id = object.getString("make_id");
                                    String taximodel_id = object.getString("taximodel_id");
                                    String taxicolor_id = object.getString("taxicolor_id");
                                    String passenger = object.getString("passenger");
                                    String cab_plate_number = object.getString("cab_plate_number");
                                    String license_no = object.getString("license_no");


                                    String start_date = object.getString("start_date");
                                    String expiry_date = object.getString("expiry_date");
                                    String is_online = object.getString("is_online");
                                    String driving_license_image = object.getString("driving_license_image");
                                    String inspection_report_image = object.getString("inspection_report_image");
                                    String inspection_start_date = object.getString("inspection_start_date");
                                    String inspection_expiry_date = object.getString("inspection_expiry_date");
                                    String insurance_policy_image = object.getString("insurance_policy_image");
                                    String oauth_token = object.getString("oauth_token");
                                    String taxi_image = object.getString("taxi_image");


                                    // Clearing before inserting keeps a single oauth token row,
                                    // the one otp_api later reads.
                                    databaseHandler.resetTables("token");
                                    databaseHandler.add_token(oauth_token);

                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.putString("taxi_id", taxi_id);
                                    editor.putString("taxi_image", taxi_image);

                                    // Stores the opposite of the server value: "1" is saved as
                                    // "0", and any other value is saved as "1".
                                    if (is_online.equals("1")) {
                                        editor.putString("is_online", "0");
                                    } else {
                                        editor.putString("is_online", "1");
                                    }
                                    editor.apply();
                                    // The login flag is replaced with 1 when keep-me-logged-in is
                                    // checked, otherwise 0.
                                    databaseHandler.resetTables("Login_Check");
                                    databaseHandler.login(keep_me.isChecked() ? 1 : 0);

                                        System.out.println("STR_OTP=" + otp_status);
                                        // otp_status "0" stores the driver, cab and licence rows
                                        // and then starts phone sign-in with request code 1000,
                                        // handled in onActivityResult.
                                        if (otp_status.equals("0")) {
                                            databaseHandler.resetTables("user_info");
                                            databaseHandler.Add_User(json_first_name, json_last_name, json_email, taxi_id, "", "", json_mobile, "", "", location, json_user_id, "", "", "", json_profileImage, "", "", "", "");
                                            databaseHandler.resetTables("Cab_info");
                                            databaseHandler.Add_Cab_info(taxi_id, make_id, taximodel_id, taxicolor_id, passenger, cab_plate_number,license_no);
                                            databaseHandler.resetTables("Lic_info");
                                            databaseHandler.Add_Lic_info(license_no,start_date,expiry_date,driving_license_image,inspection_report_image,inspection_start_date,inspection_expiry_date,insurance_policy_image);
                                            startActivityForResult(
                                                    AuthUI.getInstance()
                                                            .createSignInIntentBuilder()
                                                            .setAvailableProviders(
                                                                    Arrays.asList(
                                                                            new AuthUI.IdpConfig.Builder("phone").build()))
                                                            .build(),
                                                    1000);
                                        }
                                        // otp_status "1" stores the same rows and then routes
                                        // straight to a screen chosen by the trip status, without
                                        // phone sign-in.
                                        if (otp_status.equals("1")) {
                                            databaseHandler.resetTables("user_info");
                                            databaseHandler.Add_User(json_first_name, json_last_name, json_email, taxi_id, "", "", json_mobile, "", "", location, json_user_id, "", "", "", json_profileImage, "", "", "", "");
                                            databaseHandler.resetTables("Cab_info");
                                            databaseHandler.Add_Cab_info(taxi_id, make_id, taximodel_id, taxicolor_id, passenger, cab_plate_number,license_no);
                                            databaseHandler.resetTables("Lic_info");
                                            databaseHandler.Add_Lic_info(license_no,start_date,expiry_date,driving_license_image,inspection_report_image,inspection_start_date,inspection_expiry_date,insurance_policy_image);

                                            // A missing status field counts as 0; the value is
                                            // also copied to Constant.status for other screens.
                                            status = object.optInt("status", 0);
                                            Constant.status = status;

                                            // Status 0 opens the navigation screen, 1 Arrived, 2
                                            // Start_trip, 4 End_Trip and 5 Payment; any other
                                            // value opens nothing. finishAffinity clears the task
                                            // so back does not return here.
                                            if (status == 0) {

                                                Intent intent = new Intent(getApplicationContext(), Navigation_Activity.class);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.right_in,R.anim.left_out);
                                                finishAffinity();
                                            }
                                            if (status == 1) {
                                                Intent intent = new Intent(getApplicationContext(),Arrived.class);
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
                                                // Status 5 needs the "request" object before opening
                                                // Payment; if it is absent getJSONObject throws and
                                                // no screen opens.
                                                Constant.request = response.getJSONObject("request");

                                                Intent intent = new Intent(getApplicationContext(), Payment.class);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                                finishAffinity();
                                            }

                                        }
                                }

                                // status here is the value set by the last record with otp_status
                                // "1", or the one left from an earlier attempt when no such record
                                // was parsed; any non-zero value also requires a "request" object
                                // in the response.
                                if (status != 0) {
                                    Constant.request = response.getJSONObject("request");
                                }
                                // The server text is shown even when a new screen has already been
                                // started above.
                                String text = response.getString("text");
                                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();


                            } else if (success == 0) {
                                // success 0 only shows the server text and stays on this screen.
                                String text = response.getString("text");
                                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();

                            } else if (success == 3) {
                                // success 3 reads Driver_info instead of login_data and stores the
                                // same token, user, cab and licence rows, but only taxi_id in
                                // prefs, with no is_online, taxi_image or status handling.
                                JSONArray jsonArray1 = response.getJSONArray("Driver_info");
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject object = jsonArray1.getJSONObject(i);
                                    json_user_id = object.getString("driver_id");
                                    json_first_name = object.getString("first_name");
                                    json_last_name = object.getString("last_name");
                                    json_email = object.getString("email_address");
                                    json_mobile = object.getString("contact_number");
                                    final String otp_status = object.getString("otp_status");
                                    json_profileImage = object.getString("profile_image");
                                    String taxi_id = object.getString("taxi_id");
                                    String location = object.getString("location");
                                    String make_id = object.getString("make_id");
                                    String taximodel_id = object.getString("taximodel_id");
                                    String taxicolor_id = object.getString("taxicolor_id");
                                    String passenger = object.getString("passenger");
                                    String cab_plate_number = object.getString("cab_plate_number");
                                    String license_no = object.getString("license_no");
                                    String start_date = object.getString("start_date");
                                    String expiry_date = object.getString("expiry_date");
                                    String driving_license_image = object.getString("driving_license_image");
                                    String inspection_report_image = object.getString("inspection_report_image");
                                    String inspection_start_date = object.getString("inspection_start_date");
                                    String inspection_expiry_date = object.getString("inspection_expiry_date");
                                    String insurance_policy_image = object.getString("insurance_policy_image");
                                    String oauth_token = object.getString("oauth_token");


                                    databaseHandler.resetTables("token");
                                    databaseHandler.add_token(oauth_token);


                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.putString("taxi_id", taxi_id);

                                    editor.apply();

                                    databaseHandler.resetTables("user_info");
                                    databaseHandler.Add_User(json_first_name, json_last_name, json_email, taxi_id, "", "", json_mobile, "", "", location, json_user_id, "", "", "", json_profileImage, "", "", "", "");
                                    databaseHandler.resetTables("Cab_info");
                                    databaseHandler.Add_Cab_info(taxi_id, make_id, taximodel_id, taxicolor_id, passenger, cab_plate_number,license_no);
                                    databaseHandler.resetTables("Lic_info");
                                    databaseHandler.Add_Lic_info(license_no,start_date,expiry_date,driving_license_image,inspection_report_image,inspection_start_date,inspection_expiry_date,insurance_policy_image);

                                    // As in the success 1 branch, the login flag follows the
                                    // keep-me-logged-in checkbox.
                                    if (keep_me.isChecked()) {
                                        databaseHandler.resetTables("Login_Check");
                                        databaseHandler.login(1);

                                    } else {
                                        databaseHandler.resetTables("Login_Check");
                                        databaseHandler.login(0);

                                    }
                                }
                                // After the loop phone sign-in is started whatever each record's
                                // otp_status was, even when the array is empty.
                                startActivityForResult(
                                        AuthUI.getInstance()
                                                .createSignInIntentBuilder()
                                                .setAvailableProviders(
                                                        Arrays.asList(
                                                                new AuthUI.IdpConfig.Builder("phone").build()))
                                                .build(),
                                        1000);

                                overridePendingTransition(R.anim.right_in,R.anim.left_out);
                                String text = response.getString("text");
                                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();

                            }
                            else if (success == 4) {
                                // success 4, 2 and 5 only show the server text.
                                String text = response.getString("text");
                                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();

                            }else if (success == 2) {
                                String text = response.getString("text");
                                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();

                            }
                            else if (success == 5) {

                                String text = response.getString("text");
                                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();

                            }
                            else if (success == 0) {

                                String text = response.getString("text");
                                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();

                            }
                            }catch(JSONException e){
                                // JSON errors are only logged; the progress dialog was already
                                // dismissed at the top of onResponse.
                                Log.e("Error.Response", e.toString());
                                e.printStackTrace();
                            }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors dismiss the dialog and are logged, with no message to
                // the driver.
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {
            // Builds the same nine fields as the JSON body from the current field values.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("email_address", str_email);
                params.put("password", str_password);
                params.put("is_register", "1");
                params.put("device_id", device_id);
                params.put("token", regId);
                params.put("is_from", "1");
                params.put("app_version", CurrentVersion);
                params.put("device_name", device_name);
                params.put("system_version", system_version);

                return params;
            }

        };

        // 5000 ms timeout per attempt with the library's default retry count and backoff
        // multiplier, so a slow response can cause the login POST to be sent more than once.
        req.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off so every attempt reaches the server instead of reusing a stored response.
        req.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(req);

    }

    /**
     * Back closes every activity of this task instead of returning to a previous screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    /**
     * Handles request code 1000 from both phone sign-in launches. RESULT_OK with a non-empty phone
     * number on the Firebase user starts otp_api; the other branches show a message and stay on
     * this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {

                // The phone number comes from the Firebase user that the sign-in flow just signed
                // in.
                String current_user_m_no = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
                if (!current_user_m_no.isEmpty()) {
                    otp_api();

                    // finish runs right after the request is queued; the callbacks still run on
                    // this activity instance and start the next screen or a new Login.
                    finish();
                }
            } else if (response == null) {
                Toast.makeText(Login.this, "Sign In Failed", Toast.LENGTH_SHORT).show();
                return;
            } else if (response.getErrorCode() == 1) {
                // no network
                Toast.makeText(Login.this, "No Network", Toast.LENGTH_SHORT).show();
                return;
            } else if (response.getErrorCode() == 0) {
                // unknown error
                Toast.makeText(Login.this, "unkown Error", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    /**
     * Posts a form-encoded request to the verify endpoint, using the driver id from the login
     * response and the oauth token stored by Login_api.
     */
    private void otp_api() {

        StringRequest str = new StringRequest(Request.Method.POST,
                "https://api.example/app/api/Driver/Verify_OTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Responsesearch", response);
                try {

                    JSONObject jobj = new JSONObject(response);

                    // success and text are both read first, so a response missing either throws
                    // before any branch runs.
                    int success = jobj.getInt("success");
                    final String text = jobj.getString("text");
                    if (success == 1) {
                        // Each Driverinfo record replaces the stored token and user_info row, then
                        // starts the navigation screen and clears the task.
                        JSONArray jsonArray = jobj.getJSONArray("Driverinfo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            json_user_id = object.getString("driver_id");
                            json_first_name = object.getString("first_name");
                            json_last_name = object.getString("last_name");
                            json_email  = object.getString("email_address");
                            json_mobile = object.getString("contact_number");
                            String location = object.getString("location");

                            String otp_status = object.getString("otp_status");
                            String profile_image = object.getString("profile_image");

                            String taxi_id = object.getString("taxi_id");
                            String make_id = object.getString("make_id");
                            String taximodel_id = object.getString("taximodel_id");
                            String taxicolor_id = object.getString("taxicolor_id");
                            String passenger = object.getString("passenger");
                            String cab_plate_number = object.getString("cab_plate_number");
                            String license_no = object.getString("license_no");

                            String oauth_token = object.getString("oauth_token");


                            // Clearing before each insert keeps only the latest token and user
                            // row.
                            databaseHandler.resetTables("token");
                            databaseHandler.add_token(oauth_token);

                            databaseHandler.resetTables("user_info");
                            databaseHandler.Add_User(json_first_name, json_last_name, json_email, taxi_id, "", "", json_mobile, "", "", location,json_user_id, "", "", "", profile_image, "", "", "", "");
                            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getApplicationContext(), Navigation_Activity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in,R.anim.left_out);
                            finishAffinity();


                            // Login_Check is rewritten from is_login, the value last read in
                            // onResume, not from the checkbox.
                            if (is_login == 1) {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(1);
                            } else {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(0);
                            }
                        }

                    } else if (success == 0) {
                        // Failure codes 0, 2 and 3 reset the login flag to 0, show the server text
                        // and open a new Login on top of the task.
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jobj.getString("text");
                        Toast.makeText(getApplicationContext(), text1, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), Login.class));
                    }
                    else if (success == 2) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jobj.getString("text");
                        Toast.makeText(getApplicationContext(), text1, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), Login.class));
                    }
                    else if (success == 3) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jobj.getString("text");
                        Toast.makeText(getApplicationContext(), text1, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), Login.class));

                    } else if (success == 4) {
                        // Codes 4 and 5 also reset the flag and open Login, and clear the task so
                        // only the new Login screen remains.
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jobj.getString("text");

                        Toast.makeText(getApplicationContext(), text1, Toast.LENGTH_LONG).show();

                        Intent i = new Intent(getApplicationContext(), Login.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                        finishAffinity();

                    } else if (success == 5) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jobj.getString("text");

                        Toast.makeText(getApplicationContext(), text1, Toast.LENGTH_LONG).show();

                        Intent i = new Intent(getApplicationContext(), Login.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                        finishAffinity();

                        }
                    } catch(JSONException e){
                        // JSON errors are only logged and no screen is opened.
                        Log.e("Error.Response", e.toString());
                        e.printStackTrace();
                    }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors on verification are logged without a message to the driver.
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Device id and FCM token are reread here rather than taken from the fields, when
                // the request builds its body.
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String device_id = tm.getDeviceId();
                SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                String REG_ID = pref.getString("regId", null);

                // With several token rows the last one wins; an empty table leaves oauth_token as
                // "".
                Cursor cursor = databaseHandler.get_token_detail();
                String oauth_token = "";
                if (cursor != null) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        oauth_token = cursor.getString(0);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }

                Map<String, String> params = new HashMap<>();
                // driver_otp is a constant here, not a value the driver enters.
                params.put("driver_otp", "1234");
                params.put("token", REG_ID);
                params.put("device_id", device_id);
                // json_user_id was set by the login response; it is null if no driver record was
                // parsed.
                params.put("driver_id", json_user_id);
                params.put("oauth_token", oauth_token);

                return params;
            }

        };
        // Same 5000 ms timeout and default retry settings as the login request.
        str.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Not cached, so each verification reaches the server.
        str.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(str);

    }


    /**
     * One instance per field; afterTextChanged routes by view id to the matching validator.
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
         * Validates after every edit, and a failing validator also requests focus for the field
         * being edited.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.email:
                    validate_email();
                    break;
                case R.id.password:
                    validate_password();
                    break;
            }
        }
    }
}
