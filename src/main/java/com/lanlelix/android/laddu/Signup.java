/*
 * Runs a three-step driver registration screen (account details, cab details, then license and
 * document details), with each step shown by toggling the ly1, ly2 and ly3 panels and recoloring
 * three step circles. The cascading spinners are filled from server lookups: taxi names and colors
 * first, then the makes for the chosen taxi, then the models and passenger capacities for the
 * chosen make. Each label list is kept index-aligned with an id list whose entry 0 is a
 * placeholder. Photos that are picked or captured are downscaled and shown or named in a field,
 * then compressed in the background into File fields that the final multipart signup post reads. A
 * successful signup stores the driver, cab and license rows locally. It then either opens the home
 * screen or runs a phone sign-in followed by an OTP verification request.
 */
package com.lanlelix.android.laddu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralnezo.laddupilot.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlelix.android.laddu.model.Age;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.ExifUtils;
import com.lanlelix.android.laddu.service.MyFirebaseInstanceIDService;
import com.lanlelix.android.laddu.utils.Dialog;
import com.nobrain.android.permissions.AndroidPermissions;
import com.nobrain.android.permissions.Checker;
import com.nobrain.android.permissions.Result;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener so that the profile image and the three document fields share
 * one onClick, which records which upload is pending before the image chooser opens. The
 * OnItemClickListener method has an empty body.
 */
public class Signup extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private static final String TAG = Signup.class.getSimpleName();
    /**
     * Request code for a gallery pick; together with PICK_Camera_IMAGE (2) it routes
     * onActivityResult into the image branch, which ends in decodeFile, while RC_SIGN_IN takes the
     * separate sign-in branch.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * Created in onCreate, registered in onResume under two local broadcast actions and
     * unregistered in onPause, so it only receives broadcasts while the screen is in the
     * foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Firebase registration id read from the ah_firebase preferences by displayFirebaseRegId;
     * while it is null the signup request sends Constant.reg_Id as the token instead.
     */
    String regId;
    EditText first_name, last_name,
            phn, email, address, pswd, confirm_pswd,
            license_num, cab_plate_num, driver_license_num,
            driver_license_issue_num, start_dt, exp_dt, upload_driver_license,
            inspection_report, inspection_start_date, inspection_expiry_date,
            insurance_policy;
    TextInputLayout
            i_l_f_name,
            i_l_l_name,
            i_l_phn,
            i_l_email,
            i_l_address,
            i_l_pswd,
            i_l_confirm_pswd,
            i_l_license_num,
            i_l_cab_plate_num,
            i_l_driver_license_num,
            i_l_driver_license_issue_num,
            i_l_start_dt,
            i_l_start_dt_insp,
            i_l_exp_dt,
            i_l_exp_dt_insp,
            i_l_upload_driver_license,
            i_l_inspection_report,
            i_l_insurance_policy;

    CheckBox tnc;
    Spinner spinner1, spinner4;
    Spinner car_make_sp, spinner2, spinner3;
    Button next1, next2, next3;
    DatabaseHandler databaseHandler;
    /**
     * taxi_id, taximodel_id, taxicolor_id and make_id hold the ids of the current spinner choices
     * and are sent with the signup. Cab_api also writes each row's id into taxi_id and
     * taxicolor_id while it parses, so they hold the last row's ids until the spinner listeners
     * overwrite them. is_login is loaded from the local database in onResume and used by otp_api.
     */
    int taxi_id, taximodel_id, taxicolor_id, passenger_id, is_login, make_id;
    /**
     * Copies of the field values, made by the validate_* methods. create_license_info_Form sends
     * these copies, not the live text, so each one must have passed its validator at least once.
     * str_profile_img stays empty until decodeFile handles a profile pick.
     */
    String device_id, driver_id, str_car_type, str_car_model, str_car_color, str_passenger,
            str_profile_img = "", str_license_num, str_cab_plate_num,
            str_last_name, str_first_name, str_phn, str_email,
            str_pswd, str_confirm_pswd, str_address, str_driver_license_num,
            str_driver_license_issue_num, str_start_dt, str_exp_dt,
            str_start_dt_inspection, str_exp_dt_inspection;

    TextView circle1_tv, circle2_tv, circle3_tv, txt_terms;
    private static final int PICK_Camera_IMAGE = 2;
    Uri imageUri;
    CircleImageView driver_image;
    /**
     * Each label list and its id list are kept the same length, with a placeholder label at index
     * 0 paired with id 0, so a spinner position maps straight to an id through get(position).
     * Every reset below clears both lists of a pair and re-adds the placeholder to both, which
     * keeps the indexes aligned.
     */
    ArrayList<String> CAR_TYPE_LIST = new ArrayList<>();
    ArrayList<Integer> CAR_TYPE_LIST_ID = new ArrayList<>();
    ArrayList<String> CAR_MODEL_LIST = new ArrayList<>();
    ArrayList<Integer> CAR_MODEL_LIST_ID = new ArrayList<>();
    ArrayList<String> CAR_COLOR_LIST = new ArrayList<>();
    ArrayList<Integer> CAR_COLOR_LIST_ID = new ArrayList<>();
    /**
     * Make_Name and Make_Id follow the same pairing rule. PASSENGER_CAPACITY_LIST has no id list,
     * because the selected label itself is sent as the passenger value.
     */
    ArrayList<String> Make_Name = new ArrayList<>();
    ArrayList<Integer> Make_Id = new ArrayList<>();
    ArrayList<String> PASSENGER_CAPACITY_LIST = new ArrayList<>();
    PopupWindow popup;
    LinearLayout car_type_sp_ly, car_model_sp_ly, car_color_sp_ly, passenger_capacity_sp_ly, car_make_sp_ly;
    /**
     * Compressed copies of the four picked images. The Compressor callbacks in decodeFile set them
     * later, so each stays null until its compression finishes. The signup request attaches them
     * as file parts.
     */
    File driver_profile_img_file, driver_license_img_file, driver_inspection_img_file, driver_insurance_img_file;
    LinearLayout ly1, ly2, ly3, circle1_ly, circle2_ly, circle3_ly, license_info_text;
    /**
     * str_upload_driver_license is a tag that names the upload the next decoded image belongs to:
     * upload_img_layout, upload_driver_license, inspection_report or insurance_policy. The
     * *_base64 strings receive file paths, not encoded data. str_file_path is shared: decodeFile
     * writes the decoded path to it, and the three document validators overwrite it with their
     * field's text.
     */
    String str_upload_driver_license = "", str_license_base64 = "", str_inspection_base64 = "", str_insurance_base64 = "", str_file_path = "";
    String str_driver_base64 = "", json_first_name, json_last_name, json_phn, json_email, json_exp_dt, json_start_dt, json_user_id = "", json_profileImage, json_license_num, json_pswd, json_confirm_pswd, json_address, json_cab_plate_num, json_driver_license_num, json_driver_license_issue_num, json_mobile;
    /**
     * calculated_age briefly holds the date text a picker just wrote, before that text is parsed.
     */
    String calculated_age = "", base_64 = "";
    /**
     * A single ProgressDialog reference shared by all requests. Each lookup helper replaces it
     * with a new dialog, and SignupTask shows whichever dialog was created last.
     */
    ProgressDialog pDialog;
    JSONArray array;
    private Bitmap bitmap, bitmap1;
    /**
     * Built once in onCreate and reused, so repeated submits without a connection show the same
     * dialog instead of stacking new ones.
     */
    AlertDialog noInternet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout inflation must come before any findViewById below, and every view lookup must
        // come before the listener that uses it runs.
        setContentView(R.layout.activity_signup);

        databaseHandler = new DatabaseHandler(Signup.this);
        noInternet = Dialog.noInternet(Signup.this);
        driver_image = findViewById(R.id.driver_image);
        driver_image.setImageResource(R.drawable.profile);
        // Each spinner list is seeded with its placeholder before any server data arrives. The
        // validators reject a selection equal to these exact strings, so the text here, in the
        // spinner resets and in the validators must stay identical.
        CAR_TYPE_LIST.add("Select Taxi name");
        CAR_TYPE_LIST_ID.add(0);

        CAR_COLOR_LIST.add("Select Taxi Color");
        CAR_COLOR_LIST_ID.add(0);

        CAR_MODEL_LIST.add("Select Car Model");
        CAR_MODEL_LIST_ID.add(0);

        Make_Name.add("Select Car Make");
        Make_Id.add(0);

        // The capacity list gets only a label because it has no matching id list.
        PASSENGER_CAPACITY_LIST.add("Select Passenger Capacity");
        // A tap on the profile image goes through onClick, which tags the upload as the profile
        // image and then checks the camera and storage permissions before the chooser opens.
        driver_image.setOnClickListener(Signup.this);
        //Edit text
        first_name = findViewById(R.id.first_name);
        last_name = findViewById(R.id.last_name);
        phn = findViewById(R.id.phn);
        email = findViewById(R.id.email);
        address = findViewById(R.id.address);
        pswd = findViewById(R.id.pswd);
        confirm_pswd = findViewById(R.id.confirm_pswd);

        //TextInputLayout
        i_l_f_name = findViewById(R.id.i_l_f_name);
        i_l_l_name = findViewById(R.id.i_l_l_name);
        i_l_phn = findViewById(R.id.i_l_phn);
        i_l_email = findViewById(R.id.i_l_email);
        i_l_address = findViewById(R.id.i_l_address);
        i_l_pswd = findViewById(R.id.i_l_pswd);
        i_l_confirm_pswd = findViewById(R.id.i_l_confirm_pswd);
        license_num = findViewById(R.id.license_num);
        cab_plate_num = findViewById(R.id.cab_plate_num);
        i_l_license_num = findViewById(R.id.i_l_license_num);
        i_l_cab_plate_num = findViewById(R.id.i_l_cab_plate_num);
        driver_license_num = findViewById(R.id.driver_license_num);
        txt_terms = findViewById(R.id.txt_terms);

        //Licence info screen text
        driver_license_issue_num = findViewById(R.id.driver_license_issue_num);
        start_dt = findViewById(R.id.start_dt);
        exp_dt = findViewById(R.id.exp_dt);
        upload_driver_license = findViewById(R.id.upload_driver_license);
        inspection_report = findViewById(R.id.inspection_report);
        inspection_start_date = findViewById(R.id.inspection_start_date);
        inspection_expiry_date = findViewById(R.id.inspection_expiry_date);
        insurance_policy = findViewById(R.id.insurance_policy);

        //TextInputLayout for license screen
        i_l_driver_license_num = findViewById(R.id.i_l_driver_license_num);
        i_l_driver_license_issue_num = findViewById(R.id.i_l_driver_license_issue_num);
        i_l_start_dt = findViewById(R.id.i_l_start_dt);
        i_l_start_dt_insp = findViewById(R.id.i_l_start_dt_insp);
        i_l_exp_dt = findViewById(R.id.i_l_exp_dt);
        i_l_exp_dt_insp = findViewById(R.id.i_l_exp_dt_insp);
        i_l_upload_driver_license = findViewById(R.id.i_l_upload_driver_license);
        i_l_inspection_report = findViewById(R.id.i_l_inspection_report);
        i_l_insurance_policy = findViewById(R.id.i_l_insurance_policy);


        //TextWatcher
        first_name.addTextChangedListener(new Signup.MyTextWatcher(first_name));
        last_name.addTextChangedListener(new Signup.MyTextWatcher(last_name));
        phn.addTextChangedListener(new Signup.MyTextWatcher(phn));
        email.addTextChangedListener(new Signup.MyTextWatcher(email));
        address.addTextChangedListener(new Signup.MyTextWatcher(address));
        pswd.addTextChangedListener(new Signup.MyTextWatcher(pswd));
        confirm_pswd.addTextChangedListener(new Signup.MyTextWatcher(confirm_pswd));
        license_num.addTextChangedListener(new Signup.MyTextWatcher(license_num));
        cab_plate_num.addTextChangedListener(new Signup.MyTextWatcher(cab_plate_num));
        driver_license_num.addTextChangedListener(new Signup.MyTextWatcher(driver_license_num));
        driver_license_issue_num.addTextChangedListener(new Signup.MyTextWatcher(driver_license_issue_num));
        start_dt.addTextChangedListener(new Signup.MyTextWatcher(start_dt));
        exp_dt.addTextChangedListener(new Signup.MyTextWatcher(exp_dt));
        upload_driver_license.addTextChangedListener(new Signup.MyTextWatcher(upload_driver_license));
        inspection_report.addTextChangedListener(new Signup.MyTextWatcher(inspection_report));
        insurance_policy.addTextChangedListener(new Signup.MyTextWatcher(insurance_policy));

        //setOnClickListener
        upload_driver_license.setOnClickListener(this);
        inspection_report.setOnClickListener(this);
        insurance_policy.setOnClickListener(this);

        //LinearLayout
        car_type_sp_ly = findViewById(R.id.car_type_sp_ly);
        car_model_sp_ly = findViewById(R.id.car_model_sp_ly);
        car_color_sp_ly = findViewById(R.id.car_color_sp_ly);
        passenger_capacity_sp_ly = findViewById(R.id.passenger_capacity_sp_ly);
        car_make_sp_ly = findViewById(R.id.car_make_sp_ly);
        //Terms and conditions
        txt_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Signup.this, Terms_Conditions.class));
            }
        });

        //Spinner
        spinner1 = findViewById(R.id.car_type_sp);
        // Choosing a taxi resets the make, model and capacity lists to their placeholders. Only a
        // real taxi triggers Car_Make_Api, which appends that taxi's makes. The model and capacity
        // lists are refilled later, when the make spinner selects a real make.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position indexes straight into the parallel id list, so the placeholder at
                // position 0 sets taxi_id to 0.
                taxi_id = CAR_TYPE_LIST_ID.get(arg2);

                // Both branches clear and reseed the same lists in place. Afterwards the three
                // dependent adapters are notified, because they wrap these same list objects. The
                // ArrayAdapter casts work because onCreate's last lines set those adapters, and
                // this listener only runs once Cab_api's response has given spinner1 an adapter,
                // which happens after onCreate returns.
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

                    Car_Make_Api();
                }
                ((ArrayAdapter) car_make_sp.getAdapter()).notifyDataSetChanged();
                ((ArrayAdapter) spinner2.getAdapter()).notifyDataSetChanged();
                ((ArrayAdapter) spinner4.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        car_make_sp = findViewById(R.id.car_make_sp);
        // The make listener only resets the model and capacity lists, so the taxi and color
        // choices are kept when the make changes.
        car_make_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String str_make_spinner = car_make_sp.getSelectedItem().toString();
                // make_id is updated before the placeholder check, so choosing the placeholder
                // stores id 0.
                make_id = Make_Id.get(arg2);

                // A real make triggers Car_Model_Passenger_Api, which reads the current taxi_id
                // and this make_id when Volley builds the request body. The placeholder leaves the
                // model and capacity lists holding only their placeholders.
                if (str_make_spinner.equals("Select Car Make")) {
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
                ((ArrayAdapter) spinner2.getAdapter()).notifyDataSetChanged();
                ((ArrayAdapter) spinner4.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinner2 = findViewById(R.id.car_model_sp);
        // The model label is read only by validate_car_model; the request sends the id kept here.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Same position-to-id mapping as the taxi spinner; the model placeholder gives
                // taximodel_id 0.
                taximodel_id = CAR_MODEL_LIST_ID.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        spinner3 = findViewById(R.id.car_color_sp);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The color list is filled only once, by Cab_api, so this id is never reset by the
                // other spinners.
                taxicolor_id = CAR_COLOR_LIST_ID.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinner4 = findViewById(R.id.passenger_capacity_sp);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Capacity has no id to store; validate_passenger_capacity reads the selected label
            // text when the step is submitted.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // A tap on the surrounding layout opens that spinner's dropdown through performClick,
        // which makes the whole row respond like the spinner.
        car_type_sp_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner1.performClick();
            }
        });

        car_model_sp_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner2.performClick();
            }
        });

        car_color_sp_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner3.performClick();
            }
        });

        passenger_capacity_sp_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner4.performClick();
            }
        });

        car_make_sp_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                car_make_sp.performClick();
            }
        });


        // The terms checkbox is only read by validatecheckbox during the final submit.
        tnc = findViewById(R.id.tnc);

        //Button
        next1 = findViewById(R.id.next1);
        next2 = findViewById(R.id.next2);
        next3 = findViewById(R.id.next3);

        //LinearLayout
        ly1 = findViewById(R.id.ly1);
        ly2 = findViewById(R.id.ly2);
        ly3 = findViewById(R.id.ly3);
        circle1_ly = findViewById(R.id.circle1_ly);
        circle2_ly = findViewById(R.id.circle2_ly);
        circle3_ly = findViewById(R.id.circle3_ly);
        license_info_text = findViewById(R.id.license_info_text);

        //TextView
        circle1_tv = findViewById(R.id.circle1_tv);
        circle2_tv = findViewById(R.id.circle2_tv);
        circle3_tv = findViewById(R.id.circle3_tv);

        //setOnClickListener
        next1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create_acc_info_Form();
            }
        });

        next2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create_cab_info_Form();

            }
        });

        next3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create_license_info_Form();
            }
        });


        // Handles the Firebase registration broadcasts
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                }
            }
        };
        // Reads any stored id now. If none is stored, the id service is started, and a later
        // registrationComplete broadcast makes the receiver above read the id again.
        displayFirebaseRegId();

        // The device id is sent with the signup and OTP requests. If phone-state and accounts
        // permission are already held, it is read at once. Otherwise both permissions are
        // requested under REQUEST_CODE and onRequestPermissionsResult reads the id once they are
        // granted. Until then device_id stays null.
        AndroidPermissions.check(Signup.this)
                .permissions(android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS)
                .hasPermissions(new Checker.Action0() {
                    @Override
                    public void call(String[] permissions) {
                        String msg = "Permission has " + permissions[0];
                        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        device_id = TelephonyMgr.getDeviceId();
                        Log.e("device_id", "" + device_id);
                    }
                }).noPermissions(new Checker.Action1() {
            @Override
            public void call(String[] permissions) {
                String msg = "Permission has no " + permissions[0];
                ActivityCompat.requestPermissions(Signup.this, new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE);
            }
        }).check();


        // Start dates cannot be later than today. The picker's month is zero-based, so the text
        // uses monthOfYear + 1; choosing day 1 of the third month writes year/3/1.
        start_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                cal_year = c.get(Calendar.YEAR);
                cal_month = c.get(Calendar.MONTH);
                cal_day = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                final DatePickerDialog datePickerDialog = new DatePickerDialog(Signup.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        start_dt.setText(year + "/"
                                + (monthOfYear + 1) + "/" + dayOfMonth);

                        // The slash-formatted text is parsed with a dash-separated pattern. If
                        // parsing succeeds, the field is replaced by the Age text that
                        // calculateAge returns. On ParseException the stack trace is printed and
                        // the field keeps the text set just above.
                        calculated_age = start_dt.getText().toString();

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = null;
                        try {
                            date1 = dateFormat.parse(calculated_age);
                            Age age = calculateAge(date1);
                            start_dt.setText("" + age.toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, cal_year, cal_month, cal_day);
                // The start-date picker caps the range at the current moment; the two expiry
                // pickers below set a minimum instead.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

            }
        });


        // Same flow as start_dt, but for the inspection start date. The inspection date fields
        // have no text watcher, so their validators run only from create_license_info_Form.
        inspection_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                cal_year = c.get(Calendar.YEAR);
                cal_month = c.get(Calendar.MONTH);
                cal_day = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                final DatePickerDialog datePickerDialog = new DatePickerDialog(Signup.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        inspection_start_date.setText(year + "/"
                                + (monthOfYear + 1) + "/" + dayOfMonth);

                        calculated_age = inspection_start_date.getText().toString();

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = null;
                        try {
                            date1 = dateFormat.parse(calculated_age);
                            Age age = calculateAge(date1);
                            inspection_start_date.setText("" + age.toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, cal_year, cal_month, cal_day);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

            }
        });

        // The expiry pickers start at today's date and, unlike the start-date pickers, set a
        // minimum date instead of a maximum.
        exp_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                cal_year = c.get(Calendar.YEAR);
                cal_month = c.get(Calendar.MONTH);
                cal_day = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                final DatePickerDialog datePickerDialog = new DatePickerDialog(Signup.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        exp_dt.setText(year + "/"
                                + (monthOfYear + 1) + "/" + dayOfMonth);
                        calculated_age = exp_dt.getText().toString();

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = null;
                        try {
                            date1 = dateFormat.parse(calculated_age);
                            Age age = calculateAge(date1);
                            exp_dt.setText("" + age.toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                }, cal_year, cal_month, cal_day);
                // The minimum is ten seconds before now, so today stays selectable while earlier
                // days are blocked.
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
                datePickerDialog.show();
            }
        });

        // Same flow as exp_dt, but for the inspection expiry date, with the same minimum-date
        // rule.
        inspection_expiry_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                cal_year = c.get(Calendar.YEAR);
                cal_month = c.get(Calendar.MONTH);
                cal_day = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                final DatePickerDialog datePickerDialog = new DatePickerDialog(Signup.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        inspection_expiry_date.setText(year + "/"
                                + (monthOfYear + 1) + "/" + dayOfMonth);
                        calculated_age = inspection_expiry_date.getText().toString();

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = null;
                        try {
                            date1 = dateFormat.parse(calculated_age);
                            Age age = calculateAge(date1);
                            inspection_expiry_date.setText("" + age.toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                }, cal_year, cal_month, cal_day);
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
                datePickerDialog.show();
            }
        });

        // Loads the taxi names and colors. This call also creates the first pDialog, which
        // SignupTask later shows, so it must run before any submit.
        Cab_api();

        //car_model_spinner
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(Signup.this,
                R.layout.spinner_item, CAR_MODEL_LIST);
        // The model, make and capacity spinners get adapters over the shared lists here, before
        // any server reply, so that the in-place list changes plus notifyDataSetChanged in the
        // listeners refresh them. spinner1 and spinner3 get their adapters only when Cab_api
        // answers.
        spinner2.setAdapter(adapter2);

        //car_make_spinner
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(Signup.this,
                R.layout.spinner_item, Make_Name);
        car_make_sp.setAdapter(adapter3);

        //passenger_spinner
        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(Signup.this,
                R.layout.spinner_item, PASSENGER_CAPACITY_LIST);
        spinner4.setAdapter(adapter4);

    }

    /**
     * Moves from step 1 to step 2. The validators run in screen order and stop at the first
     * failure, which shows its own error or toast. Only when all of them pass does the cab panel
     * appear.
     */
    private void create_acc_info_Form() {
        if (!validate_profile_image()) {
            return;
        }
        if (!validate_first_name()) {
            return;
        }
        if (!validate_last_name()) {
            return;
        }
        if (!validate_phn()) {
            return;
        }
        if (!validate_email()) {
            return;
        }
        if (!validate_home_address()) {
            return;
        }
        if (!validate_signup_pswd()) {
            return;
        }
        if (!validate_confirm_pswd()) {
            return;
        }
        // The first circle is marked done and the other two stay grey, while the account panel is
        // hidden and the cab panel is shown.
        circle1_ly.setBackground(getResources().getDrawable(R.drawable.circle));
        circle2_ly.setBackground(getResources().getDrawable(R.drawable.circle_grey));
        circle3_ly.setBackground(getResources().getDrawable(R.drawable.circle_grey));
        circle1_tv.setTextColor(getResources().getColor(R.color.white));
        circle2_tv.setTextColor(getResources().getColor(R.color.black));
        circle3_tv.setTextColor(getResources().getColor(R.color.black));
        ly1.setVisibility(View.GONE);
        ly2.setVisibility(View.VISIBLE);
        ly3.setVisibility(View.GONE);
        license_info_text.setVisibility(View.GONE);
    }

    /**
     * Moves from step 2 to step 3. The spinner checks come first and report through toasts, then
     * the two typed numbers are checked, which report through field errors.
     */
    private void create_cab_info_Form() {
        if (!validate_car_type()) {
            return;
        }
        if (!validate_car_make()) {
            return;
        }

        if (!validate_car_model()) {
            return;
        }

        if (!validate_car_color()) {
            return;
        }
        if (!validate_passenger_capacity()) {
            return;
        }
        if (!validate_license_num()) {
            return;
        }
        if (!validate_cab_plate_num()) {
            return;
        }
        // The first two circles are marked, and the license panel is shown together with its
        // heading text.
        circle1_ly.setBackground(getResources().getDrawable(R.drawable.circle));
        circle2_ly.setBackground(getResources().getDrawable(R.drawable.circle));
        circle3_ly.setBackground(getResources().getDrawable(R.drawable.circle_grey));
        circle1_tv.setTextColor(getResources().getColor(R.color.white));
        circle2_tv.setTextColor(getResources().getColor(R.color.white));
        circle3_tv.setTextColor(getResources().getColor(R.color.black));
        ly1.setVisibility(View.GONE);
        ly2.setVisibility(View.GONE);
        ly3.setVisibility(View.VISIBLE);
        license_info_text.setVisibility(View.VISIBLE);
    }

    /**
     * Final step. It validates the license panel and the terms box, then builds a multipart
     * request from the str_* copies, the spinner ids and the compressed File fields. The account
     * values were captured when step 1 passed, and the watchers keep them current on later edits.
     */
    private void create_license_info_Form() {
        if (!validate_driver_license_num()) {
            return;
        }

        if (!validate_start_dt()) {
            return;
        }
        if (!validate_exp_dt()) {
            return;
        }

        if (!validate_driver_license()) {
            return;
        }
        if (!validate_inspection_report()) {
            return;
        }

        if (!validate_start_dt_inspection()) {
            return;
        }
        if (!validate_exp_dt_inspection()) {
            return;
        }
        if (!validate_insurance_policy()) {
            return;
        }


        // The terms check comes last, so every field error is reported before the checkbox toast.
        if (!validatecheckbox()) {
            return;
        }
        Log.e("Click", "clicked.");
        // RequestParams sends strings, ints and File objects as parts of a single multipart form.
        RequestParams params = new RequestParams();

        try {
            params.put("first_name", str_first_name);
            params.put("last_name", str_last_name);
            params.put("email_address", str_email);
            params.put("password", str_pswd);
            // Putting a File into RequestParams throws when the file is null or does not exist.
            // Submitting before a Compressor job has finished therefore lands in the catch below,
            // which shows the images-not-ready toast.
            params.put("profile_image", driver_profile_img_file);
            params.put("contact_number", str_phn);
            params.put("location", str_address);
            params.put("is_register", "1");
            // Prefers the id read from preferences and falls back to Constant.reg_Id while no id
            // is stored.
            if (regId != null) {
                params.put("token", regId);
            } else {
                params.put("token", Constant.reg_Id);
            }
            params.put("device_id", device_id);

            // The four ids come from the spinner listeners; a placeholder choice cannot reach this
            // point, because the step-2 validators rejected it.
            params.put("taxi_id", taxi_id);
            params.put("taximodel_id", taximodel_id);
            params.put("taxicolor_id", taxicolor_id);
            params.put("make_id", make_id);
            // Capacity is sent as the selected label text, since it has no id list.
            params.put("passenger", str_passenger);
            params.put("cab_plate_number", str_cab_plate_num);
            params.put("license_no", str_license_num);
            params.put("driving_license_number", str_driver_license_num);
            params.put("driving_license_issue_number", "");
            params.put("start_date", str_start_dt);
            params.put("expiry_date", str_exp_dt);
            params.put("inspection_report_image", driver_inspection_img_file);
            params.put("inspection_start_date", str_start_dt_inspection);
            params.put("inspection_expiry_date", str_exp_dt_inspection);
            params.put("insurance_policy_image", driver_insurance_img_file);
            params.put("driving_license_image", driver_license_img_file);
            params.put("is_from", "1");

            // Submits only when Constant.hasConnection reports a connection. Otherwise the shared
            // no-internet dialog is shown, unless it is already on screen.
            if (Constant.hasConnection(this)) {
                SignupTask(params);
            } else {
                if (noInternet != null && !noInternet.isShowing()) {
                    noInternet.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "====> " + e.toString());
            showError("Your images are not ready yet. Please wait or upload them again.");
        }
    }

    /**
     * Short toast used for compression errors and for images that are not ready on submit.
     */
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes as soon as decodeFile has handled a profile pick and set the marker string, even if
     * the compressed profile file is still pending.
     */
    private boolean validate_profile_image() {
        if (str_profile_img.isEmpty()) {
            Toast.makeText(this, "Please select profile image.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Stores the trimmed first name, so an entry of only spaces counts as empty. On failure it
     * sets the layout error and moves focus to the field; on success it clears the error display.
     */
    private boolean validate_first_name() {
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

    /**
     * The length checks use the trimmed text, but the stored value is the untrimmed text. The
     * trimmed length must be 6 to 13 characters inclusive: 6 or 13 characters pass, while 5 or 14
     * fail. The characters themselves are not checked.
     */
    private boolean validate_phn() {
        str_phn = phn.getText().toString();
        if (str_phn.trim().length() == 0) {
            i_l_phn.setError("Please enter your mobile number with country code");
            requestFocus(phn);
            return false;
        } else if (str_phn.trim().length() < 6 || str_phn.trim().length() > 13) {
            i_l_phn.setError("Please enter valid mobile number");
            requestFocus(phn);
            return false;
        } else {
            i_l_phn.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The trimmed text must be non-empty and match Android's Patterns.EMAIL_ADDRESS, through
     * isValidEmail.
     */
    private boolean validate_email() {
        str_email = email.getText().toString().trim();
        if (str_email.isEmpty() || !isValidEmail(str_email)) {
            i_l_email.setError("Please enter your email address correctly");
            requestFocus(email);
            return false;
        } else {
            i_l_email.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The trimmed address is stored here and later sent as location; SignupTask also writes this
     * local value into the user table.
     */
    private boolean validate_home_address() {
        str_address = address.getText().toString().trim();
        if (str_address.isEmpty()) {
            i_l_address.setError("Enter your address");
            requestFocus(address);
            return false;
        } else {
            i_l_address.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The password is stored untrimmed, and any non-empty value passes; no length or character
     * rule is applied.
     */
    private boolean validate_signup_pswd() {
        str_pswd = pswd.getText().toString();
        if (str_pswd.length() == 0) {
            i_l_pswd.setError("Enter password.");
            requestFocus(pswd);
            return false;
        } else {
            i_l_pswd.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Compares against str_pswd as last stored by validate_signup_pswd, which runs just before
     * this in the step-1 chain. If the watcher calls this while str_pswd is still null, equals
     * returns false and the mismatch error is shown. An empty confirmation shows the same message.
     */
    private boolean validate_confirm_pswd() {
        str_confirm_pswd = confirm_pswd.getText().toString();
        if (str_confirm_pswd.length() == 0) {
            i_l_confirm_pswd.setError("Password do not match.");
            requestFocus(confirm_pswd);
            return false;
        } else if (str_confirm_pswd.equals(str_pswd)) {
            i_l_confirm_pswd.setErrorEnabled(false);
        } else {
            i_l_confirm_pswd.setError("Password do not match.");
            requestFocus(confirm_pswd);
            return false;
        }
        return true;
    }

    /**
     * Each spinner validator compares the selected label with its placeholder string. When a
     * lookup returned no rows, only the placeholder is available and the check fails.
     */
    private boolean validate_car_type() {
        str_car_type = spinner1.getSelectedItem().toString();
        if (str_car_type.equals("Select Taxi name")) {
            Toast.makeText(this, "Please Select Taxi name.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Reads the label only for the comparison; the make id sent later comes from make_id.
     */
    private boolean validate_car_make() {
        String str_make_spinner = car_make_sp.getSelectedItem().toString();
        if (str_make_spinner.equals("Select Car Make")) {
            Toast.makeText(this, "Please Select Car Make.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Models exist only after a real make was chosen and Car_Model_Passenger_Api answered, so this
     * check also confirms the make lookup succeeded.
     */
    private boolean validate_car_model() {
        str_car_model = spinner2.getSelectedItem().toString();
        if (str_car_model.equals("Select Car Model")) {
            Toast.makeText(this, "Please Select Car Model.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The color list is filled once by Cab_api and is not reset by the other spinners.
     */
    private boolean validate_car_color() {
        str_car_color = spinner3.getSelectedItem().toString();
        if (str_car_color.equals("Select Taxi Color")) {
            Toast.makeText(this, "Please select taxi color.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Stores the chosen capacity label, which create_license_info_Form sends as passenger.
     */
    private boolean validate_passenger_capacity() {
        str_passenger = spinner4.getSelectedItem().toString();
        if (str_passenger.equals("Select Passenger Capacity")) {
            Toast.makeText(this, "Please select Passenger Capacity.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks the untrimmed length, so a value of only spaces passes here, unlike the name fields.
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

    private boolean validate_driver_license_num() {
        str_driver_license_num = driver_license_num.getText().toString();
        if (str_driver_license_num.length() == 0) {
            i_l_driver_license_num.setError("Enter your driving license number.");
            requestFocus(driver_license_num);
            return false;
        } else {
            i_l_driver_license_num.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validate_driver_license_issue_num() {
        str_driver_license_issue_num = driver_license_issue_num.getText().toString();
        if (str_driver_license_issue_num.length() == 0) {
            i_l_driver_license_issue_num.setError("Enter your driving license issue number.");
            requestFocus(driver_license_issue_num);
            return false;
        } else {
            i_l_driver_license_issue_num.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The date validators only require a non-blank trimmed text. Whatever the picker callback left
     * there, either a formatted date or Age text, is stored and sent as it is.
     */
    private boolean validate_start_dt() {
        str_start_dt = start_dt.getText().toString().trim();
        if (str_start_dt.isEmpty()) {
            i_l_start_dt.setError("Please enter your Driving license start date correctly");
            requestFocus(start_dt);
            return false;
        } else {
            i_l_start_dt.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Reached only from create_license_info_Form, because the inspection start field has no text
     * watcher.
     */
    private boolean validate_start_dt_inspection() {
        str_start_dt_inspection = inspection_start_date.getText().toString().trim();
        if (str_start_dt_inspection.isEmpty()) {
            i_l_start_dt_insp.setError("Please enter your Inspection start date correctly");
            requestFocus(inspection_start_date);
            return false;
        } else {
            i_l_start_dt_insp.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validate_exp_dt() {
        str_exp_dt = exp_dt.getText().toString().trim();
        if (str_exp_dt.isEmpty()) {
            i_l_exp_dt.setError("Please enter your Driving license expiry date correctly");
            requestFocus(exp_dt);
            return false;
        } else {
            i_l_exp_dt.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validate_exp_dt_inspection() {
        str_exp_dt_inspection = inspection_expiry_date.getText().toString().trim();
        if (str_exp_dt_inspection.isEmpty()) {
            i_l_exp_dt_insp.setError("Please enter your Inspection expiry date correctly");
            requestFocus(inspection_expiry_date);
            return false;
        } else {
            i_l_exp_dt_insp.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The field holds the path that decodeFile wrote, so non-blank text means an image was decoded
     * for this document. Each of the three document validators overwrites the shared str_file_path
     * with its field's text.
     */
    private boolean validate_driver_license() {
        str_file_path = upload_driver_license.getText().toString().trim();
        if (str_file_path.isEmpty()) {
            i_l_upload_driver_license.setError("Please upload your driver license first");
            requestFocus(upload_driver_license);
            return false;
        } else {
            i_l_upload_driver_license.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validate_inspection_report() {
        str_file_path = inspection_report.getText().toString().trim();
        if (str_file_path.isEmpty()) {
            i_l_inspection_report.setError("Please upload your inspection report first");
            requestFocus(inspection_report);
            return false;
        } else {
            i_l_inspection_report.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validate_insurance_policy() {
        str_file_path = insurance_policy.getText().toString().trim();
        if (str_file_path.isEmpty()) {
            i_l_insurance_policy.setError("Please upload your insurance_policy");
            requestFocus(insurance_policy);
            return false;
        } else {
            i_l_insurance_policy.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Shows a toast instead of a field error, because the checkbox has no TextInputLayout.
     */
    private boolean validatecheckbox() {
        if (!tnc.isChecked()) {
            Toast.makeText(this, "Please select terms and conditions", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Used only for the profile image. It opens Popup when camera and storage permission are held,
     * and otherwise requests them under the shared REQUEST_CODE. onRequestPermissionsResult has no
     * step that calls Popup, so after granting, the chooser appears only on the next tap.
     */
    private void Check_Permissions() {
        AndroidPermissions.check(getApplicationContext())
                .permissions(android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .hasPermissions(new Checker.Action0() {
                    @Override
                    public void call(String[] permissions) {
                        String msg = "Permission has " + permissions[0];
                        Popup();
                    }
                }).noPermissions(new Checker.Action1() {
            @Override
            public void call(String[] permissions) {
                String msg = "Permission has no " + permissions[0];
                // Uses the same request code as the phone-state request in onCreate, so both
                // permission results arrive at one handler.
                ActivityCompat.requestPermissions(Signup.this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
        }).check();
    }

    /**
     * Sends a POST with an empty form body and fills the taxi name and color lists from a single
     * reply. Rows are appended after the placeholders seeded in onCreate.
     */
    private void Cab_api() {

        pDialog = new ProgressDialog(Signup.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest cab_api = new StringRequest(Request.Method.POST,
                "https://cabservice.example/driver_app/api/Driver/taxi/taxi_color", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even when the reply fails
                // to parse.
                pDialog.dismiss();
                Log.e("Responsesearch", response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A success of 1 carries taxi_list and taxi_color_list; a success of 0 carries
                    // a text field that is shown as a toast; any other value is ignored. A missing
                    // key throws a JSONException, which is only logged, leaving the rows added so
                    // far in place.
                    int success = jsonObject.getInt("success");

                    if (success == 1) {

                        // The reply's taxi list is kept in the shared array field while it is
                        // read.
                        array = jsonObject.getJSONArray("taxi_list");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject row = array.getJSONObject(i);
                            // Writes into the field, not a local variable, so taxi_id holds the
                            // last row's id until spinner1's listener replaces it.
                            taxi_id = row.getInt("taxi_id");
                            String taxi_name = row.getString("taxi_name");

                            CAR_TYPE_LIST_ID.add(taxi_id);
                            CAR_TYPE_LIST.add(taxi_name);
                            // car_type_spinner
                            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(Signup.this,
                                    R.layout.spinner_item, CAR_TYPE_LIST);
                            // A new adapter over the same list is set on every row, so after the
                            // loop the spinner wraps the full list. Once spinner1 has an adapter,
                            // its selection listener can run, starting with the placeholder.
                            spinner1.setAdapter(adapter1);
                        }

                        JSONArray taxi_color_list = jsonObject.getJSONArray("taxi_color_list");

                        for (int j = 0; j < taxi_color_list.length(); j++) {

                            JSONObject row = taxi_color_list.getJSONObject(j);

                            // Like taxi_id, the field is overwritten by each row until spinner3's
                            // listener sets it from the selected position.
                            taxicolor_id = row.getInt("vehicle_exterior_colour_id");
                            String vehicle_exterior_colour_name = row.getString("vehicle_exterior_colour_name");

                            CAR_COLOR_LIST_ID.add(taxicolor_id);
                            CAR_COLOR_LIST.add(vehicle_exterior_colour_name);
                            //Car Color Spinner
                            ArrayAdapter<String> adapter3 = new ArrayAdapter<>(Signup.this,
                                    R.layout.spinner_item, CAR_COLOR_LIST);
                            spinner3.setAdapter(adapter3);
                        }

                    } else if (success == 0) {

                        // Failure replies show the server's text as a long toast, and the lists
                        // keep only their placeholders.
                        String text = jsonObject.getString("text");
                        Toast.makeText(getApplicationContext(), "" + text, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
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

                // No form fields are needed for this lookup.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // 30000 ms is a 30-second socket timeout, combined with Volley's default retry count and
        // backoff multiplier; response caching is turned off for the request.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        cab_api.setRetryPolicy(policy);
        cab_api.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(cab_api);
    }

    /**
     * Asks for the makes of the taxi in taxi_id. The value is read when Volley builds the body, so
     * it is the id spinner1's listener just stored. The makes are appended after the placeholder
     * that listener restored.
     */
    private void Car_Make_Api() {

        pDialog = new ProgressDialog(Signup.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest car_make = new StringRequest(Request.Method.POST,
                "https://cabservice.example/driver_app/api/Driver/taxi_make", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Responsesearch", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");

                    if (success == 1) {

                        // Only success 1 carries make_list; a success of 0 shows the server text
                        // instead.
                        array = jsonObject.getJSONArray("make_list");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject row = array.getJSONObject(i);
                            // The local make_id hides the field, so parsing here leaves the
                            // selected make unchanged until the make spinner reports a choice.
                            int make_id = row.getInt("make_id");
                            String make_name = row.getString("make_name");

                            Make_Id.add(make_id);
                            Make_Name.add(make_name);

                            //car_make_spinner
                            ArrayAdapter<String> car_make = new ArrayAdapter<>(Signup.this,
                                    R.layout.spinner_item, Make_Name);
                            // Replacing the adapter lets the make spinner report a selection
                            // again, and its listener then maps that position through Make_Id.
                            car_make_sp.setAdapter(car_make);
                        }

                    } else if (success == 0) {
                        String text = jsonObject.getString("text");
                        Toast.makeText(getApplicationContext(), "" + text, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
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
                // The taxi id is sent as text; is_from is always 1.
                params.put("taxi_id", String.valueOf(taxi_id));
                params.put("is_from", "1");

                Log.e("params==>", params.toString());
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        car_make.setRetryPolicy(policy);
        car_make.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(car_make);
    }

    /**
     * Sends taxi_id and make_id, then appends the models with their ids and the passenger
     * capacities without ids, after the placeholders that the make listener restored.
     */
    private void Car_Model_Passenger_Api() {

        pDialog = new ProgressDialog(Signup.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest cab_api = new StringRequest(Request.Method.POST,
                "https://cabservice.example/driver_app/api/Driver/taxi_model", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Responsesearch", response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");

                    if (success == 1) {

                        array = jsonObject.getJSONArray("taxi_model_list");

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject row = array.getJSONObject(i);
                            // The local taximodel_id hides the field; the selected model id is set
                            // only by spinner2's listener.
                            int taximodel_id = row.getInt("taximodel_id");
                            String taximodel_name = row.getString("taximodel_name");

                            CAR_MODEL_LIST_ID.add(taximodel_id);
                            CAR_MODEL_LIST.add(taximodel_name);

                            // car_model_spinner
                            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(Signup.this,
                                    R.layout.spinner_item, CAR_MODEL_LIST);
                            spinner2.setAdapter(adapter2);
                        }

                        // A success reply must also contain passenger. If it is missing, the
                        // JSONException leaves the models already added and no capacities beyond
                        // the placeholder.
                        JSONArray passenger1 = jsonObject.getJSONArray("passenger");

                        for (int i = 0; i < passenger1.length(); i++) {

                            JSONObject row = passenger1.getJSONObject(i);

                            String passenger = row.getString("passenger");
                            // Capacity labels are stored without ids, because the label itself is
                            // submitted.
                            PASSENGER_CAPACITY_LIST.add(passenger);

                            //Passenger Capacity Spinner
                            ArrayAdapter<String> adapter4 = new ArrayAdapter<>(Signup.this,
                                    R.layout.spinner_item, PASSENGER_CAPACITY_LIST);
                            spinner4.setAdapter(adapter4);
                        }

                    } else if (success == 0) {

                        String text = jsonObject.getString("text");
                        Toast.makeText(getApplicationContext(), "" + text, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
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
                // Both ids are read at send time, so they reflect the taxi and make selected when
                // the request was queued.
                params.put("taxi_id", String.valueOf(taxi_id));
                params.put("make_id", String.valueOf(make_id));
                params.put("is_from", "1");

                Log.e("params==>", params.toString());
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        cab_api.setRetryPolicy(policy);
        cab_api.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(cab_api);
    }

    /**
     * This method is used for showing the popup screen that returned by the click event
     */
    private void Popup() {
        // Inflates the chooser layout into a full-screen PopupWindow. Camera, gallery and cancel
        // each dismiss the popup first, and the two pickers deliver their result to
        // onActivityResult.
        try {
            Log.e("edit profile", "edit_profile...");

            final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.new_document_popup, null);
            Button btn_camera = layout.findViewById(R.id.camera);
            Button btn_gallery = layout.findViewById(R.id.gallery);
            Button btn_cancel = layout.findViewById(R.id.cancel);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });

            btn_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    capture_image();
                }
            });
            btn_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    Get_Image_Gallery();
                }
            });

            // The popup field is assigned here, after the button listeners are built but before
            // any tap can happen, so their popup.dismiss() calls reach this window.
            popup = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            popup.update();
            // The window is made focusable and touchable outside, with a background drawable and
            // its own animation style.
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setAnimationStyle(R.style.animationName);
            // A touch outside the window closes it and is consumed; any other touch event is
            // passed on.
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popup.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // The window is centred with no offset over the view it was inflated from.
            popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts an empty MediaStore entry first and hands its Uri to the camera as EXTRA_OUTPUT. The
     * photo is written to that entry, so onActivityResult uses the stored imageUri instead of
     * anything in the returned intent.
     */
    private void capture_image() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "new-photo-name.jpg");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image captured by camera");
        // imageUri lives in a field because it must still be available when the camera returns.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, PICK_Camera_IMAGE);
    }

    /**
     * Opens a chooser for ACTION_PICK on image types. If the intent cannot start, the exception
     * message is shown as a toast and logged.
     */
    private void Get_Image_Gallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // The gallery result comes back under PICK_IMAGE, with the chosen Uri in the result
            // intent's data.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * A single request code for both permission requests, the phone-state one in onCreate and the
     * camera one in Check_Permissions.
     */
    public static final int REQUEST_CODE = 102;

    /**
     * Request code for the phone sign-in flow that SignupTask starts when the server reports
     * otp_status 0.
     */
    private static final int RC_SIGN_IN = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the phone sign-in. If it succeeds and a phone number is present, the OTP
        // request is queued and this activity finishes; the OTP response handler does the
        // navigation.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                // Successfully signed in
                String userMobileNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
                // An empty phone number leaves the activity open without contacting the server.
                if (!userMobileNumber.isEmpty()) {
                    otp_api();
                    finish();
                }
            } else {
                // A null response means no result intent came back. The error-code checks show the
                // no-network toast for code 1 and the unknown-error toast for code 0; any other
                // code returns with no message.
                if (response == null) {
                    Toast.makeText(this, "Sign In Failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getErrorCode() == 1) {
                    Toast.makeText(this, "No Network", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getErrorCode() == 0) {
                    Toast.makeText(this, "unkown Error", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            // The image branch handles both request codes, and a cancelled or failed pick leaves
            // selectedImage null, so nothing is decoded.
            String path;
            Uri selectedImage = null;
            switch (requestCode) {
                case PICK_IMAGE:
                    if (resultCode == RESULT_OK) {
                        // The gallery returns the picked item's Uri in the result data.
                        selectedImage = data.getData();
                    }

                    break;

                case PICK_Camera_IMAGE:
                    if (resultCode == RESULT_OK) {
                        // The camera wrote its photo to the Uri created in capture_image, so that
                        // Uri is used directly.
                        selectedImage = imageUri;
                    } else if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(Signup.this, "Picture was not taken",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Image capture failed, advise user
                        Toast.makeText(Signup.this, "Picture was not taken", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            // The path is resolved from the MediaStore DATA column through getPath first, then
            // from the Uri's own path. If both are null, nothing is decoded and bitmap is cleared.
            // An exception during resolving or decoding shows the internal-error toast.
            if (selectedImage != null) {
                try {
                    path = selectedImage.getPath();
                    // getPath returns null when the query gives no cursor, which moves the code to
                    // the Uri-path fallback.
                    String img_path = getPath(selectedImage);
                    if (img_path == null) {
                        if (path != null) {
                            img_path = path;
                        } else {
                            Toast.makeText(getApplicationContext(), "Unknown path", Toast.LENGTH_LONG).show();
                            Log.e("Bitmap", "Unknown path");
                        }
                    }
                    if (img_path != null) {
                        decodeFile(img_path);
                    } else {
                        // Clearing bitmap here does not reset the File fields or the field text
                        // from any earlier pick.
                        bitmap = null;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Internal error", Toast.LENGTH_LONG).show();
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Returns the DATA column of the first row the query returns for the Uri, or null when no
     * cursor is returned. getColumnIndexOrThrow throws when the column is absent, and the caller's
     * catch turns that into a toast.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            // The column lookup throws instead of returning -1, so a Uri with no DATA column never
            // reaches getString.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Decodes the file at reduced size, shows or records it according to the upload tag, and
     * starts background compression for that upload.
     */
    public void decodeFile(String path) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);

        // The path is stored before decoding, so str_file_path holds it even when the decode below
        // yields no bitmap.
        str_file_path = path;
        Log.e("str_file_path", "str_file_path" + str_file_path);
        // The new size we want to scale to
        final int REQUIRED_SIZE = 1024;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        // Halves both sides until both are under 1024, doubling scale each time. For a 4000x3000
        // image: 2000x1500 gives scale 2, then 1000x750 gives scale 4, and the loop stops, so
        // decoding uses 1/4 of each side.
        while (width_tmp >= REQUIRED_SIZE || height_tmp >= REQUIRED_SIZE) {
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // Decodes the pixels with the power-of-two sample size found above.
        bitmap = BitmapFactory.decodeFile(path, o2);

        // The decoded bitmap is passed through ExifUtils.rotateBitmap, and only a non-null result
        // is used; null shows a please-select toast and ends the method.
        bitmap1 = ExifUtils.rotateBitmap(path, bitmap);
        Log.e("IMAGE", "img " + bitmap1);
        if (bitmap1 == null) {
            Toast.makeText(getApplicationContext(), "Please select image", Toast.LENGTH_LONG).show();
        } else {

            ByteArrayOutputStream byteArrayInputStream = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayInputStream);
            String encoded = Base64.encodeToString(byteArrayInputStream.toByteArray(), Base64.DEFAULT);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // At most one of the four blocks runs, chosen by the tag onClick set before the
            // chooser opened. Any other tag decodes the image and then does nothing with it.
            if (str_upload_driver_license.equals("upload_img_layout")) {
                str_driver_base64 = "";
                str_driver_base64 = str_file_path;
                driver_image.setImageBitmap(bitmap1);
                // Setting the marker lets validate_profile_image pass, although the compressed
                // file arrives later.
                str_profile_img = "profile";

                // Compression runs on the io scheduler and delivers its result on the main thread.
                // Until then, driver_profile_img_file keeps its previous value (null on the first
                // pick), and a failure shows its message through showError.
                File file = new File(str_file_path);


                //compress file
                Compressor.getDefault(this)
                        .compressToFileAsObservable(file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File actualImage) {
                                driver_profile_img_file = actualImage;
                                Log.e("", "time1=====" + Double.valueOf(driver_profile_img_file.length()));


                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                showError(throwable.getMessage());
                            }
                        });
            }

            if (str_upload_driver_license.equals("upload_driver_license")) {
                // Writing the path into the field fires that field's text watcher, which reruns
                // validate_driver_license and clears its error.
                upload_driver_license.setText(str_file_path);
                str_license_base64 = "";
                str_license_base64 = str_file_path;

                // Compression for the license image follows the same asynchronous pattern, and the
                // result goes into driver_license_img_file.
                File file = new File(str_file_path);


                //compress file
                Compressor.getDefault(this)
                        .compressToFileAsObservable(file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File actualImage) {
                                driver_license_img_file = actualImage;
                                Log.e("", "time1=====" + Double.valueOf(driver_license_img_file.length()));


                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                showError(throwable.getMessage());
                            }
                        });
            }

            if (str_upload_driver_license.equals("inspection_report")) {
                // Writing the path into the field triggers the inspection-report watcher; the
                // compressed copy later goes into driver_inspection_img_file.
                inspection_report.setText(str_file_path);
                str_inspection_base64 = "";
                str_inspection_base64 = str_file_path;

                File file = new File(str_file_path);


                //compress file
                Compressor.getDefault(this)
                        .compressToFileAsObservable(file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File actualImage) {
                                driver_inspection_img_file = actualImage;
                                Log.e("", "time1=====" + Double.valueOf(driver_inspection_img_file.length()));


                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                showError(throwable.getMessage());
                            }
                        });
            }

            if (str_upload_driver_license.equals("insurance_policy")) {
                // Writing the path into the field triggers the insurance watcher; the compressed
                // copy later goes into driver_insurance_img_file.
                insurance_policy.setText(str_file_path);
                str_insurance_base64 = "";
                str_insurance_base64 = str_file_path;

                File file = new File(str_file_path);


                //compress file
                Compressor.getDefault(this)
                        .compressToFileAsObservable(file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File actualImage) {
                                driver_insurance_img_file = actualImage;
                                Log.e("", "time1=====" + Double.valueOf(driver_insurance_img_file.length()));


                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                showError(throwable.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Shared starting values for all four date pickers, reset to today's date on each tap.
     */
    private int cal_year, cal_month, cal_day;

    /**
     * Computes the years, months and days from the given date to now. Example: the current date is
     * month 3, day 10; the given date is month 5, day 20; the year difference is 4. The month
     * difference is -2, so years becomes 3 and months becomes 12-5+3 = 10, and since day 10 is
     * before day 20, months becomes 9. For days, the previous month has 28 days, giving 28-20+10 =
     * 18. The result is Age(18, 9, 3).
     */
    private static Age calculateAge(Date birthDate) {
        int years = 0;
        int months = 0;
        int days = 0;
        //create calendar object for birth day
        Calendar birthDay = Calendar.getInstance();
        birthDay.setTimeInMillis(birthDate.getTime());
        //create calendar object for current day
        long currentTime = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTime);
        //Get difference between years
        years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to both months before they are subtracted.
        int currMonth = now.get(Calendar.MONTH) + 1;
        int birthMonth = birthDay.get(Calendar.MONTH) + 1;
        //Get difference between months
        months = currMonth - birthMonth;
        //if month difference is in negative then reduce years by one and calculate the number of months.
        if (months < 0) {
            // A month difference below zero means the anniversary month has not come yet this
            // year, so one year is borrowed and the months are counted across the year boundary.
            years--;
            months = 12 - birthMonth + currMonth;
            // If the day of the month has not been reached either, one more month is removed.
            if (now.get(Calendar.DATE) < birthDay.get(Calendar.DATE))
                months--;
        } else if (months == 0 && now.get(Calendar.DATE) < birthDay.get(Calendar.DATE)) {
            // Same calendar month but the day not yet reached: one year less and 11 months. For
            // example, current month 5 day 10 against month 5 day 20 gives 11 months.
            years--;
            months = 11;
        }
        //Calculate the days
        if (now.get(Calendar.DATE) > birthDay.get(Calendar.DATE)) {
            // If the current day is later in the month, the days are simply the difference, such
            // as day 25 minus day 20 giving 5.
            days = now.get(Calendar.DATE) - birthDay.get(Calendar.DATE);
        } else if (now.get(Calendar.DATE) < birthDay.get(Calendar.DATE)) {
            // Otherwise the days are borrowed from the previous month's length. The calendar is
            // moved back one month so that getActualMaximum returns that month's day count, and
            // today's day number is added.
            int today = now.get(Calendar.DAY_OF_MONTH);
            now.add(Calendar.MONTH, -1);
            days = now.getActualMaximum(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH) + today;
        } else {
            days = 0;
            if (months == 12) {
                years++;
                months = 0;
            }
        }

        Log.e("year", "year" + days + "\n" + (months) + "\n" + years);
        //Create new Age object
        return new Age(days, months, years);
    }

    /**
     * Displays the stored Firebase registration id, or starts the id service when none is stored yet.
     */
    private void displayFirebaseRegId() {

        // Reads regId from the ah_firebase preferences; otp_api later reads the same key for its
        // token parameter.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        regId = pref.getString("regId", null);
        if (!TextUtils.isEmpty(regId)) {
            Log.e(TAG, "Firebase reg id: " + regId);
        } else {
            // When no id is stored, it shows a wait toast and starts the id service; the id is
            // reread when registrationComplete arrives or the next time this method runs.
            Toast.makeText(Signup.this, "Please Wait..", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(Signup.this, MyFirebaseInstanceIDService.class);
            startService(i);
        }
    }

    /**
     * Each time the screen resumes, it rechecks the registration id, registers one receiver under
     * both local actions, and reloads the login flag.
     */
    @Override
    protected void onResume() {
        super.onResume();

        displayFirebaseRegId();
        // The same receiver object is registered twice, once per action, and onReceive tells the
        // two actions apart by name.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // Walks every row, so is_login ends up as the first column of the last row. An empty
        // cursor leaves the previous value in place, and the cursor is closed afterwards.
        Cursor cursor1 = databaseHandler.get_login_data();

        if (cursor1 != null) {
            cursor1.moveToFirst();
            for (int i = 0; i < cursor1.getCount(); i++) {
                is_login = cursor1.getInt(0);
                cursor1.moveToNext();
            }
            cursor1.close();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering the receiver object removes it from both filters registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Handles REQUEST_CODE results for the phone-state and accounts permissions. The granted
     * action reads the device id, and the rejected action does nothing, so device_id stays null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndroidPermissions.result(Signup.this)
                .addPermissions(REQUEST_CODE, android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS)
                .putActions(REQUEST_CODE,
                        new Result.Action0() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void call() {
                                TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                device_id = TelephonyMgr.getDeviceId();
                                Log.e("device_id", "" + device_id);
                            }
                        },
                        new Result.Action1() {
                            @Override
                            public void call(String[] rejects, String[] denys) {

                            }
                        }
                )
                .result(requestCode, permissions, grantResults);
    }

    /**
     * An empty or null string fails before the pattern is tried.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Moves focus to the failing field and, when the view accepts focus, sets the window's soft
     * input mode to always visible so the keyboard appears for correction.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sets the upload tag before opening the chooser, because decodeFile reads it when the result
     * arrives. The profile image goes through the permission check; the document fields hide the
     * keyboard and open the popup directly.
     */
    @Override
    public void onClick(View view) {

        if (view == driver_image) {
            str_upload_driver_license = "";
            str_upload_driver_license = "upload_img_layout";
            Check_Permissions();
        }

        if (view == upload_driver_license) {
            str_upload_driver_license = "";
            str_upload_driver_license = "upload_driver_license";
            hideSoftKeyboard();
            Popup();
        }

        if (view == inspection_report) {
            str_upload_driver_license = "";
            str_upload_driver_license = "inspection_report";
            hideSoftKeyboard();
            Popup();
        }

        if (view == insurance_policy) {
            str_upload_driver_license = "";
            str_upload_driver_license = "insurance_policy";
            hideSoftKeyboard();
            Popup();
        }
    }

    /**
     * Hides the soft keyboard of the given activity.
     */
    public static void hideKeyboard(Activity context) {
        // Uses the decor view's window token, whereas hideSoftKeyboard uses the token of the view
        // that currently has focus.
        if (context != null && context.getWindow() != null && context.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to pass.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Back steps through the panels in reverse: from the license panel to the cab panel, from the
     * cab panel to the account panel, and from the account panel it closes the screen with a
     * slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (ly3.getVisibility() == View.VISIBLE) {
            circle1_ly.setBackground(getResources().getDrawable(R.drawable.circle));
            circle2_ly.setBackground(getResources().getDrawable(R.drawable.circle));
            circle3_ly.setBackground(getResources().getDrawable(R.drawable.circle_grey));
            circle1_tv.setTextColor(getResources().getColor(R.color.white));
            circle2_tv.setTextColor(getResources().getColor(R.color.white));
            circle3_tv.setTextColor(getResources().getColor(R.color.black));
            ly1.setVisibility(View.GONE);
            ly2.setVisibility(View.VISIBLE);
            ly3.setVisibility(View.GONE);
            license_info_text.setVisibility(View.GONE);

        } else if (ly2.getVisibility() == View.VISIBLE) {
            circle1_ly.setBackground(getResources().getDrawable(R.drawable.circle));
            circle2_ly.setBackground(getResources().getDrawable(R.drawable.circle_grey));
            circle3_ly.setBackground(getResources().getDrawable(R.drawable.circle_grey));
            circle1_tv.setTextColor(getResources().getColor(R.color.white));
            circle2_tv.setTextColor(getResources().getColor(R.color.black));
            circle3_tv.setTextColor(getResources().getColor(R.color.black));
            ly1.setVisibility(View.VISIBLE);
            ly2.setVisibility(View.GONE);
            ly3.setVisibility(View.GONE);
            license_info_text.setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }


    /**
     * Shows the existing pDialog, so Cab_api must have created one first, which onCreate ensures.
     * The client timeout of 200000 ms, or 200 seconds, covers the upload of the image parts.
     */
    public void SignupTask(RequestParams reqObject) {

        pDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(200000);
        client.post("https://cabservice.example/driver_app/api/Driver/Signup", reqObject, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.e("", "statusCode==========" + statusCode);
                // The reply bytes are turned into a string with the platform default charset
                // before JSON parsing.
                String SuccessResponse = new String(response);
                pDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(SuccessResponse);
                    int success = object.getInt("success");
                    String text = object.getString("text");

                    // Every reply must carry text and api_key. When either is missing, the
                    // JSONException skips every branch below. The api_key strings replace the
                    // contents of Splash.stringArrayList.
                    JSONArray oauth_token = object.getJSONArray("api_key");
                    Splash.stringArrayList.clear();
                    for (int i = 0; i < oauth_token.length(); i++) {
                        String token_key = oauth_token.getString(i);
                        Splash.stringArrayList.add(token_key);
                    }
                    Log.d("API Key", "" + Splash.stringArrayList);

                    // success 1 stores the driver data and decides the next screen from
                    // otp_status; 0 and 2 only show the server text.
                    if (success == 1) {
                        JSONArray jsonArray = object.getJSONArray("driverinfo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // json_user_id is kept in a field because otp_api sends it as
                            // driver_id after the phone sign-in.
                            json_user_id = jsonObject.getString("driver_id");
                            json_first_name = jsonObject.getString("first_name");
                            json_last_name = jsonObject.getString("last_name");
                            json_email = jsonObject.getString("email_address");
                            json_phn = jsonObject.getString("contact_number");
                            String otp_status = jsonObject.getString("otp_status");
                            json_profileImage = jsonObject.getString("profile_image");
                            String taxi_id = jsonObject.getString("taxi_id");
                            String cab_plate_number = jsonObject.getString("cab_plate_number");
                            String license_no = jsonObject.getString("license_no");
                            String make_id = jsonObject.getString("make_id");
                            String taximodel_id = jsonObject.getString("taximodel_id");
                            String taxicolor_id = jsonObject.getString("taxicolor_id");
                            String passenger = jsonObject.getString("passenger");
                            String start_date = jsonObject.getString("start_date");
                            String expiry_date = jsonObject.getString("expiry_date");
                            String driving_license_image = jsonObject.getString("driving_license_image");

                            String inspection_report_image = jsonObject.getString("inspection_report_image");
                            String inspection_start_date = jsonObject.getString("inspection_start_date");
                            String inspection_expiry_date = jsonObject.getString("inspection_expiry_date");
                            String insurance_policy_image = jsonObject.getString("insurance_policy_image");

                            String oauth_token_one = jsonObject.getString("oauth_token");

                            // Each local table is passed to resetTables before its add call, so
                            // the token, user, cab and license rows are written from this reply.
                            databaseHandler.resetTables("token");
                            databaseHandler.add_token(oauth_token_one);

                            databaseHandler.resetTables("user_info");
                            // The address comes from the local form value str_address, not from
                            // the reply.
                            databaseHandler.Add_User(json_first_name, json_last_name, json_email, taxi_id, "", "", json_phn, "", "", str_address, json_user_id, "", "", "", json_profileImage, "", "", "", "");

                            databaseHandler.resetTables("Cab_info");
                            databaseHandler.Add_Cab_info(taxi_id, make_id, taximodel_id, taxicolor_id, passenger, cab_plate_number, license_no);

                            databaseHandler.resetTables("Lic_info");
                            databaseHandler.Add_Lic_info(license_no, start_date, expiry_date, driving_license_image, inspection_report_image, inspection_start_date, inspection_expiry_date, insurance_policy_image);

                            // otp_status 0 shows the server text and starts a phone-number
                            // sign-in. Its result returns to onActivityResult under RC_SIGN_IN,
                            // which then calls otp_api.
                            if (otp_status.equals("0")) {
                                Toast.makeText(Signup.this, "" + text, Toast.LENGTH_SHORT).show();
                                startActivityForResult(
                                        AuthUI.getInstance()
                                                .createSignInIntentBuilder()
                                                .setAvailableProviders(Arrays.asList(
                                                        new AuthUI.IdpConfig.Builder("phone").build()))
                                                .build(),
                                        RC_SIGN_IN);
                            }

                            // otp_status 1 skips the OTP step, opens the home screen, and closes
                            // every activity in this task with finishAffinity.
                            if (otp_status.equals("1")) {
                                Log.e("Otp Status", "Otp Status====>" + otp_status);
                                Toast.makeText(Signup.this, "" + text, Toast.LENGTH_SHORT).show();

                                Intent goto_home = new Intent(getApplicationContext(), Navigation_Activity.class);
                                startActivity(goto_home);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                finishAffinity();
                            }
                        }

                    } else if (success == 0) {
                        // For 0 and 2 the text is read again and shown for longer; nothing is
                        // stored and the form stays open for another try.
                        String text1 = object.getString("text");
                        Toast.makeText(Signup.this, "" + text1, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String text1 = object.getString("text");
                        Toast.makeText(Signup.this, "" + text1, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                // Maps the HTTP status to a toast: 404 and 500 get their own messages, and
                // anything else, including a status of 0 when no reply arrived, gets the generic
                // connection message.
                Log.e("", "statusCode==========" + statusCode + "   " + throwable.getMessage() + "  " + throwable.toString() + "   " + throwable.getCause());
                pDialog.dismiss();
                // When Http response code is '404'
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running]", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Confirms the driver after phone sign-in. On success it rewrites the token and user rows,
     * opens the home screen and records the login flag; the other success codes store a zero login
     * flag and show the server text.
     */
    private void otp_api() {
        StringRequest otp_api = new StringRequest(Request.Method.POST,
                "https://cabservice.example/driver_app/api/Driver/Verify_OTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    int success = jsonObject.getInt("success");
                    String text = jsonObject.getString("text");

                    // Only success 1 carries Driverinfo; each of its rows repeats the
                    // store-and-navigate sequence.
                    if (success == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Driverinfo");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            json_user_id = object.getString("driver_id");
                            json_first_name = object.getString("first_name");
                            json_last_name = object.getString("last_name");
                            json_email = object.getString("email_address");
                            json_mobile = object.getString("contact_number");
                            String json_address = object.getString("location");
                            String otp_status = object.getString("otp_status");
                            String json_profileImage = object.getString("profile_image");
                            String taxi_id = object.getString("taxi_id");
                            String make_id = object.getString("make_id");
                            String taximodel_id = object.getString("taximodel_id");
                            String taxicolor_id = object.getString("taxicolor_id");
                            String passenger = object.getString("passenger");
                            String cab_plate_number = object.getString("cab_plate_number");
                            String license_no = object.getString("license_no");
                            String oauth_token = object.getString("oauth_token");

                            // The new oauth_token from this reply replaces the one SignupTask
                            // stored.
                            databaseHandler.resetTables("token");
                            databaseHandler.add_token(oauth_token);

                            databaseHandler.resetTables("user_info");
                            databaseHandler.Add_User(json_first_name, json_last_name, json_email, taxi_id, "", "", json_mobile, "", "", json_address, json_user_id, "", "", "", json_profileImage, "", "", "", "");

                            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();

                            // finishAffinity runs before the database writes below, but those
                            // writes still run in this callback.
                            Intent goto_home = new Intent(getApplicationContext(), Navigation_Activity.class);
                            startActivity(goto_home);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finishAffinity();

                            // Copies the is_login value loaded in onResume: 1 writes 1, and any
                            // other value writes 0.
                            if (is_login == 1) {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(1);
                            } else {
                                databaseHandler.resetTables("Login_Check");
                                databaseHandler.login(0);
                            }


                        }

                    } else if (success == 0) {
                        // Codes 0, 2 and 3 store a zero login flag and show the server text
                        // without leaving the screen.
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jsonObject.getString("text");
                        Toast.makeText(getApplicationContext(), "" + text1, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jsonObject.getString("text");
                        Toast.makeText(getApplicationContext(), "" + text1, Toast.LENGTH_LONG).show();
                    } else if (success == 3) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jsonObject.getString("text");
                        Toast.makeText(getApplicationContext(), "" + text1, Toast.LENGTH_LONG).show();
                    } else if (success == 4) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jsonObject.getString("text");
                        Toast.makeText(getApplicationContext(), "" + text1, Toast.LENGTH_LONG).show();

                        // Codes 4 and 5 also clear the task and send the user to the Login screen.
                        Intent goto_home = new Intent(getApplicationContext(), Login.class);
                        startActivity(goto_home);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finishAffinity();
                    } else if (success == 5) {
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);
                        String text1 = jsonObject.getString("text");
                        Toast.makeText(getApplicationContext(), "" + text1, Toast.LENGTH_LONG).show();

                        Intent goto_home = new Intent(getApplicationContext(), Login.class);
                        startActivity(goto_home);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finishAffinity();
                    }

                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                    // Parse failures are also passed to Constant.send_crash_reason_server with
                    // this class name and the current driver id.
                    Constant.send_crash_reason_server(getClass().getName(), json_user_id, e.toString());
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

                // The body is built at send time: a fresh device id, the registration id from
                // preferences, the driver id from SignupTask, and the stored oauth token.
                TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String device_id = TelephonyMgr.getDeviceId();

                String regId = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", null);

                // Walks every token row, so the last row's first column is sent; an empty cursor
                // leaves the token empty.
                String oauth_token = "";
                Cursor c = databaseHandler.get_token_detail();
                if (c != null) {
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        oauth_token = c.getString(0);
                        c.moveToNext();
                    }
                    c.close();
                }

                // The driver_otp value is a fixed literal rather than user input.
                Map<String, String> params = new HashMap<>();
                params.put("driver_otp", "1234");
                params.put("token", regId);
                params.put("device_id", device_id);
                params.put("driver_id", json_user_id);
                params.put("oauth_token", oauth_token);

                return params;
            }
        };

        // 5000 ms is a 5-second socket timeout, with Volley's default retry count and backoff.
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        otp_api.setRetryPolicy(policy);
        otp_api.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(otp_api);
    }

    /**
     * Keeps the watched view so that afterTextChanged can switch on its id; only the after-change
     * callback does any work.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Each case reruns the validator of its field. Ids with no case here, like the
            // inspection dates, are not registered with a watcher in onCreate.
            switch (view.getId()) {

                case R.id.first_name:
                    validate_first_name();
                    break;

                case R.id.last_name:
                    validate_last_name();
                    break;

                case R.id.phn:
                    validate_phn();
                    break;

                case R.id.email:
                    validate_email();
                    break;

                case R.id.address:
                    validate_home_address();
                    break;

                case R.id.pswd:
                    validate_signup_pswd();
                    break;

                case R.id.confirm_pswd:
                    validate_confirm_pswd();
                    break;

                case R.id.license_num:
                    validate_license_num();
                    break;

                case R.id.cab_plate_num:
                    validate_cab_plate_num();
                    break;

                case R.id.driver_license_num:
                    validate_driver_license_num();
                    break;

                case R.id.driver_license_issue_num:
                    validate_driver_license_issue_num();
                    break;

                case R.id.start_dt:
                    validate_start_dt();
                    break;

                case R.id.exp_dt:
                    validate_exp_dt();
                    break;

                case R.id.upload_driver_license:
                    validate_driver_license();
                    break;

                case R.id.inspection_report:
                    validate_inspection_report();
                    break;

                case R.id.insurance_policy:
                    validate_insurance_policy();
                    break;
            }
        }
    }

    /**
     * Empty body; the spinners in this activity use the OnItemSelectedListener instances set in
     * onCreate instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
