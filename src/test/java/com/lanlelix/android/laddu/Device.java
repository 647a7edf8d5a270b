package com.lanlelix.android.laddu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralnezo.laddupilot.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.function.BooleanSupplier;

/** What the device and the platform do around the app in the tests: permissions granted, a GPS fix,
 *  the services the app starts run, and the main looper turned while the app waits on the backend stand-in. */
final class Device {
    static final double LATITUDE = 51.5033, LONGITUDE = -0.1196;

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runtime permissions granted and the GPS provider on with a fix, as a driver's phone has them. */
    static void ready() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts the services the app asked for, as the platform would. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the main looper (where Volley and the app's handlers deliver) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity the given one started, waiting for it. */
    static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in through the app's Login screen, keeping the driver signed in, and returns the intent it opened next. */
    static Intent signIn(String email, String password) {
        ready();
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        runStartedServices();
        ((EditText) login.get().findViewById(R.id.email)).setText(email);
        ((EditText) login.get().findViewById(R.id.password)).setText(password);
        ((CheckBox) login.get().findViewById(R.id.keep_me)).setChecked(true);
        login.get().findViewById(R.id.login).performClick();
        return nextStarted(login.get());
    }

    /** Runs the steps with the backend out of reach: every connection goes to a proxy that isn't there. */
    static void withoutTheServer(Runnable steps) {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    /** Waits until the latest alert dialog shows this message, and returns that dialog. */
    static AlertDialog waitForDialog(String what, String message) {
        waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until every progress dialog the app showed while it talked to the backend has closed. */
    static void waitForReplies() {
        waitFor("the backend's replies", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    /** Taps a drawer item of the main screen and returns the fragment it opened, once its requests are answered. */
    static Fragment drawer(Navigation_Activity main, int item) {
        waitForReplies();
        main.findViewById(item).performClick();
        idle();
        waitForReplies();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Robolectric resets the platform's statics between tests, not the support library's: LocalBroadcastManager would
     * keep every earlier test's Login registered, and each of those, finding no push token in its old test's
     * preferences, starts the token service again on every token broadcast (runStartedServices then never ends).
     */
    static void forgetEarlierScreens() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
