/*
 * Process-wide static state and helpers shared across the app. It checks network connectivity,
 * tests whether a string parses as a number, loads images with Picasso, and posts a crash report
 * through the app's Volley queue. The static fields are shared by any code that reads or writes
 * them. Of those, only device_name and device_version are written here, by
 * send_crash_reason_server just before it queues its request.
 */
package com.lanlelix.android.laddu.model;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.AppController;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Constant {
    public static boolean socketStatus;
    public static String assign = "";
    public static String LATITUDE;
    public static String LONGITUDE;
    /**
     * Default map zoom level, starting at 15.
     */
    public static int map_zoom = 15;
    public static String reg_Id = "";
    public static String device_name = "";
    public static String device_version = "";

    public static int status;
    public static String str_status = "";
    public static String ride_booking_id = "";
    public static JSONObject request;
    public static String str_type="";


    /**
     * Checks Wi-Fi first, then mobile, then whichever network is active, and returns true at the
     * first one that is connected. It returns false only when none of the three is connected.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Double.parseDouble throws NullPointerException for null and NumberFormatException for bad
     * text. Catching Exception turns both into false. So "3.5" and " 2 " give true, while "" and
     * "abc" give false; the special values "NaN" and "Infinity" also give true.
     */
    public static boolean isDouble(String value) {
        try {
            double l = Double.parseDouble(value);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The dummy icon shows while the image loads and stays if loading fails. Picasso does the work
     * off the main thread and then fills the view.
     */
    public static void SetImage(Activity mActivity, String url, ImageView sprofile_image) {
        Picasso.with(mActivity).load(url)
                .error(R.drawable.dummy_icon)
                .placeholder(R.drawable.dummy_icon)
                .into(sprofile_image);
    }

    /**
     * The static device fields are filled first because getParams reads them later, when Volley
     * builds the request body. A second call made before the first request is sent therefore
     * overwrites the values the first request posts.
     */
    public static void send_crash_reason_server(final String screen_name, final String user_id, final String comment) {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            device_name = manufacturer + " " + model;
            Log.e("device_name", device_name);

            String systemVersion = Build.VERSION.RELEASE;
            device_version = systemVersion;
            Log.e("system_version", device_version);

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest strRequest2 = new StringRequest(StringRequest.Method.POST, "https://rides.example/app/api/Driver/rider/cresh",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        Log.e("crash_response", response1);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error.Response", error.toString());

                    }
                }
        ) {
            // These become a form-encoded POST body. The "type" field is always "1", and the other
            // values come from the arguments and the static device fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("device_name", device_name);
                params.put("device_version", device_version);
                params.put("comment", comment);
                params.put("type", "1");
                params.put("screen_name", screen_name);
                Log.e("crash_request", params.toString());
                return params;
            }
        };
        strRequest2.setShouldCache(false);
        // Waits 30000 ms per attempt and allows one retry, with Volley's default backoff
        // multiplier.
        strRequest2.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strRequest2.setShouldCache(false);
        // Queued on the shared app-wide request queue; the response or error is only logged.
        AppController.getInstance().addToRequestQueue(strRequest2);
    }

}
