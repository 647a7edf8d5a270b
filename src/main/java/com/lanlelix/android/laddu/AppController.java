/*
 * Keeps app-wide networking objects on the Application. onCreate publishes the instance
 * statically, and the synchronized accessors create one Volley request queue and one socket.io
 * Socket on first use, then hand back those same objects afterwards. getInstance returns null if
 * called before onCreate has run.
 */
package com.lanlelix.android.laddu;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

/**
 * The application: holds the single Volley request queue and the single socket.io client.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private Socket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public synchronized <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            // Built from the application context, so the queue does not hold on to any activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    public synchronized Socket getSocket() {
        if (mSocket == null) {
            try {
                mSocket = IO.socket(Config.YOUR_SOCKET_URL);
            } catch (URISyntaxException e) {
                // A malformed socket URL surfaces as an unchecked exception from this call instead
                // of a null socket.
                throw new RuntimeException(e);
            }
        }
        return mSocket;
    }
}
