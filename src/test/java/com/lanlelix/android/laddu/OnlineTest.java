package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ToggleButton;

import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.service.CurrentLocationService;
import com.ralnezo.laddupilot.R;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Being on duty: the online toggle, the position sent to dispatch, a stale session and logging out.
 *  What dispatch hears is watched through a socket.io client of its own, as a rider's app would connect. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    static final String EMAIL = "driver@example.com", PASSWORD = "driver123", DRIVER_ID = "1";

    private static int moves;
    private String at;
    private final List<JSONObject> heard = new CopyOnWriteArrayList<>();
    private Socket rider;

    @Before
    public void listenToDispatch() throws Exception {
        rider = IO.socket(Config.YOUR_SOCKET_URL);
        rider.on("driverList list", args -> heard.add((JSONObject) args[0]));
        rider.connect();
        Device.waitFor("a connection to dispatch", rider::connected);
    }

    @After
    public void hangUp() {
        rider.close();
        // the app's process ends with the test: sockets left open would fill OkHttp's five connections per host
        ((AppController) Device.app()).getSocket().close();
    }

    @Test
    public void eachNewFixReachesDispatch() {
        Navigation_Activity main = onDuty(); // one fix heard

        move(main);

        JSONObject position = heard("login");
        assertEquals(String.valueOf(Device.LONGITUDE), position.optString("longitude"));
        assertEquals("0", position.optString("status"));
    }

    @Test
    public void toggleTellsServerAndDispatch() {
        Navigation_Activity main = onDuty();

        assertEquals("You are offline.", toggle(main));
        assertEquals("1", heard("Logout").optString("status"));
        assertEquals("You are online.", toggle(main));
        assertEquals("0", heard("login").optString("status"));
    }

    @Test
    public void eachFixKeepsOneSetOfSocketListeners() {
        Navigation_Activity main = onDuty();
        Socket socket = ((AppController) Device.app()).getSocket();
        int listeners = socket.listeners(Socket.EVENT_CONNECT).size(); // the app's and socket.io's own

        move(main);
        move(main);
        assertEquals(listeners, socket.listeners(Socket.EVENT_CONNECT).size());
    }

    @Test
    public void toggleStartsAsTheServerHasTheDriver() {
        toggle(onDuty()); // the server has the driver offline
        Navigation_Activity main = Device.open(Device.signIn(EMAIL, PASSWORD), Navigation_Activity.class);
        move(main);
        assertFalse(((ToggleButton) main.findViewById(R.id.on_off)).isChecked());
        assertEquals("1", heard("Logout").optString("status"));

        toggle(main); // online, then the app started again
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main = Device.open(Device.nextStarted(splash), Navigation_Activity.class);
        move(main);
        assertTrue(((ToggleButton) main.findViewById(R.id.on_off)).isChecked());
        assertEquals("0", heard("login").optString("status"));
    }

    @Test
    public void staleSessionAsksToLogOut() {
        Navigation_Activity first = Device.open(Device.signIn(EMAIL, PASSWORD), Navigation_Activity.class);
        Device.signIn(EMAIL, PASSWORD);

        first.findViewById(R.id.on_off).performClick();

        Device.waitForDialog("the logout prompt", "Are You Sure, You Want to Log out");
    }

    @Test
    public void logoutPostsTellsDispatchAndOpensLogin() {
        Navigation_Activity main = onDuty();
        heard.clear();

        main.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(Login.class.getName(), Device.nextStarted(main).getComponent().getClassName());
        assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", heard("Logout").optString("status"));
        Cursor login = new DatabaseHandler(main).get_login_data();
        login.moveToLast();
        assertEquals(0, login.getInt(0));
        login.close();
    }

    /** Signed in, the location service running (as Splash starts it), the toggle turned to on duty, and a fix heard. */
    private Navigation_Activity onDuty() {
        Navigation_Activity main = Device.open(Device.signIn(EMAIL, PASSWORD), Navigation_Activity.class);
        Robolectric.buildService(CurrentLocationService.class).create().startCommand(0, 1);
        move(main);
        if (((ToggleButton) main.findViewById(R.id.on_off)).isChecked()) {
            toggle(main);
        }
        toggle(main);
        move(main);
        heard("login");
        return main;
    }

    /** Turns the on/off toggle and returns the server's answer. */
    private String toggle(Navigation_Activity main) {
        heard.clear();
        ShadowToast.reset();
        main.findViewById(R.id.on_off).performClick();
        Device.waitFor("the answer to the toggle", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new GPS fix, 5 s (the app's update interval) after the last, at a latitude no earlier fix had. */
    private void move(Context context) {
        moves++;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude((51600 + moves) / 1000.0);
        fix.setLongitude(Device.LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(5L * moves));
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Device.idle();
        at = String.valueOf(fix.getLatitude());
    }

    /** What dispatch heard from the driver, of the given type and at the latest fix. */
    private JSONObject heard(String type) {
        JSONObject[] found = new JSONObject[1];
        Device.waitFor("dispatch to hear " + type + " at " + at, () -> {
            for (JSONObject message : heard) {
                if (DRIVER_ID.equals(message.optString("driver_id")) && type.equals(message.optString("type"))
                        && at.equals(message.optString("latitude"))) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
