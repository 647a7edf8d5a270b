/*
 * Collects an e-mail address and posts it to the forgot-password endpoint. The field is
 * revalidated on every edit and again when send is tapped, and a request goes out only if the
 * address is valid and a connection exists. The server's text is shown for any success code, and
 * code 1 also closes the screen with the back-slide animation.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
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
import com.lanlelix.android.laddu.utils.Dialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a password reset for the entered e-mail address.
 */
public class ForgotPassword extends AppCompatActivity {

    private Toolbar toolbar;
    EditText email;
    TextInputLayout i_l_email;
    Button send;
    String str_email;
    AlertDialog noInternet;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        noInternet = Dialog.noInternet(ForgotPassword.this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; tapping it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        email = (EditText) findViewById(R.id.email);
        i_l_email = (TextInputLayout) findViewById(R.id.i_l_email);
        email.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every change, so the error appears or clears as the driver types.
            public void afterTextChanged(Editable editable) {
                validate_email();
            }
        });

        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validating again here covers a tap before any typing, when the watcher has not
                // run yet.
                if (validate_email()) {
                    if (Constant.hasConnection(ForgotPassword.this)) {
                        Forgot_Password_Api();
                    } else {
                        // The no-internet dialog is shown only if it is not already on screen.
                        if (noInternet != null && !noInternet.isShowing())
                            noInternet.show();
                    }
                }
            }
        });
    }

    /**
     * Returns true only for non-empty text matching Patterns.EMAIL_ADDRESS, and keeps the trimmed
     * value in str_email for the request.
     */
    private boolean validate_email() {
        str_email = email.getText().toString().trim();

        if (str_email.isEmpty() || !isValidEmail(str_email)) {
            i_l_email.setError("      Please enter your email address correctly");
            requestFocus(email);
            return false;
        } else {
            i_l_email.setErrorEnabled(false);
            return true;
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void Forgot_Password_Api() {
        pDialog = new ProgressDialog(ForgotPassword.this);
        pDialog.setMessage("please wait...");
        pDialog.setCancelable(false);
        // The dialog cannot be cancelled, so both listeners dismiss it.
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, Config.YOUR_API_URL + "Forgot_Password", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Responsesearch", response);
                try {
                    JSONObject object = new JSONObject(response);
                    int success = object.getInt("success");
                    // "text" is read before the success branch, so if it is missing nothing is
                    // shown and the screen stays open, even for code 1.
                    String text = object.getString("text");
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    if (success == 1) {
                        // Only code 1 closes the screen; other codes leave the form open for
                        // another try.
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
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
                Map<String, String> params = new HashMap<String, String>();
                // str_email holds the trimmed address from the last validation.
                params.put("email_address", str_email);
                params.put("is_from", "1");
                return params;
            }
        };
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes the screen with the same animation as a successful send.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;

            default:
                // Returning false leaves other menu items to default handling.
                return false;
        }
    }
}
