/*
 * Sends the driver's live position and login/logout state to the server over the Socket.IO
 * connection owned by AppController. updateSocketData reads the driver id and taxi id from the
 * local database. It then emits at once if the socket is connected; otherwise it registers
 * listeners and connects, and onConnect emits later. emitData sends a "driverList list" event only
 * when the latitude changed or a status change was flagged. After a Logout event it disconnects.
 * All state is static, so every caller shares the same socket, ids and last latitude.
 */
package com.lanlelix.android.laddu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.service.CurrentLocationService;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketUpdate {
    private static AppController app;
    private static Socket mSocket;
    /**
     * Both ids default to "", so the payload still carries the keys when no user row exists.
     */
    private static String str_driver_id = "";
    private static String str_taxi_id = "";
    /**
     * Last latitude sent or seen; starts at 0.0 and is compared in emitData to skip emits when the
     * position has not moved.
     */
    private static Double lastlat = 0.0;

    /**
     * Refreshes the ids from the database on every call, then either emits directly or starts a
     * connection whose connect event emits.
     */
    public static void updateSocketData(Context context){
        DatabaseHandler databaseHandler = new DatabaseHandler(context);

        List<User_Detail> feeditem = new ArrayList<>();
        try {

            Cursor cursor = databaseHandler.get_user_detail();
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    User_Detail borrowItems = new User_Detail();
                    // Column 10 becomes the driver id and column 3 is stored as the address, which
                    // is sent as taxi_id.
                    borrowItems.setId(cursor.getString(10));
                    borrowItems.setAddress(cursor.getString(3));
                    feeditem.add(borrowItems);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // Each row overwrites both fields, so the last row's values are the ones emitted.
            for (User_Detail cn : feeditem) {

                str_driver_id = cn.getId();
                str_taxi_id = cn.getAddress();
            }

            // Because app is static, a null context keeps the AppController from an earlier call.
            if (context != null) {
                app = (AppController) context.getApplicationContext();
            }
            mSocket = app.getSocket();

            System.out.println(mSocket.connected() + "emit_data=" + mSocket);
            if (mSocket.connected()) {
                emitData();
            } else {
                socket_location();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static synchronized locks on the class, so two threads cannot interleave the off/on calls
     * and register a listener twice.
     */
    private static synchronized void socket_location() {

        // Taken off first, so that calling this again does not add each listener a second time.
        mSocket.off(Socket.EVENT_CONNECT, onConnect);
        mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
        mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        mSocket.off("driverList list", onNewMessage);
        mSocket.on(Socket.EVENT_CONNECT, onConnect);
        mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        // A connect timeout is routed to the same handler as a connect error.
        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        mSocket.on("driverList list", onNewMessage);
        // connect() starts the connection and returns; emitting is left to onConnect once the
        // socket reports it is connected.
        mSocket.connect();

        System.out.println("emit_data on" + mSocket.connected());
    }
    private static Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            System.out.println("emit_data disconnect" + mSocket.connected());
        }
    };
    private static Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            System.out.println("emit_data onConnectError" + args.toString());
        }
    };
    /**
     * Listens on the same event name this class emits on; it only logs.
     */
    private static Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            System.out.println("emit_data onNewMessage" + mSocket.connected());

        }
    };
    /**
     * Runs each time the socket reports a connection, so a position is sent as soon as the link is
     * up.
     */
    private static Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            System.out.println("Driver Emitter Connected");
            emitData();
        }
    };




    /**
     * Decides whether to emit, turns Constant.str_status into a login or logout type, builds the
     * payload and, after a Logout event, shuts the socket down.
     */
    @SuppressLint("NewApi")
    public static void emitData() {
        System.out.println(Objects.equals(lastlat, CurrentLocationService.strlat)+"emit_data result="+ Constant.str_status);
        try {
            // Example: lastlat 12.5, strlat 12.5 and no pending click sends nothing; the same
            // values with changeStatusClicked true send once.
            if (!Objects.equals(lastlat, CurrentLocationService.strlat) || Navigation_Activity.changeStatusClicked) {
                JSONObject data = new JSONObject();
                // The flag is cleared before the payload is built, so one status click forces only
                // one emit.
                Navigation_Activity.changeStatusClicked = false;
                try {

                    // "0" or empty becomes status "0" with type login and re-registers the
                    // listeners; any other value, such as "1", becomes status "1" with type
                    // Logout.
                    if (Constant.str_status.compareTo("0") == 0 || TextUtils.isEmpty(Constant.str_status)) {

                        Constant.str_status = "0";
                        Constant.str_type = "login";
                        socket_location();

                    } else {
                        Constant.str_status = "1";
                        Constant.str_type = "Logout";

                    }
                    System.out.println(Constant.str_status + "STAR_TYPE=" + Constant.str_type);

                    System.out.println("emit_data 1data" + Constant.str_status);

                    // All numeric values are sent as strings produced by String.valueOf.
                    data.put("latitude", String.valueOf(CurrentLocationService.strlat));
                    data.put("longitude", String.valueOf(CurrentLocationService.strlong));
                    data.put("driver_id", str_driver_id);
                    data.put("type", Constant.str_type);
                    data.put("status", Constant.str_status);
                    data.put("taxi_id", str_taxi_id);
                    data.put("bearing", String.valueOf(CurrentLocationService.bearing));
                    data.put("accuracy", String.valueOf(CurrentLocationService.accuracy));
                    System.out.println("emit_data data" + data.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSocket.emit("driverList list", data);


                Log.d("emit_data", data.toString());
                // A Logout emit is followed by offSocket, so no further location events go out
                // until a new connect.
                if (Constant.str_type.equals("Logout")) {
                    offSocket();
                }
            }

            // Updated on every call, even when nothing was emitted, so the next comparison is
            // against the latest latitude.
            lastlat = CurrentLocationService.strlat;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only while connected; it disconnects first and then removes every listener. If the
     * socket is not connected, nothing changes and the listeners stay registered.
     */
    public static void offSocket() {
        System.out.println("emit_data off" );

        try{
            if (mSocket.connected()) {
                mSocket.disconnect();
                mSocket.off(Socket.EVENT_CONNECT, onConnect);
                mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
                mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
                mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
                mSocket.off("driverList list", onNewMessage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
