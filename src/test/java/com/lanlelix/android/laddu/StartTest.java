/*
 * Robolectric tests of the Splash screen's start-up routing. With nobody signed in it opens Login,
 * and with a signed-in driver it opens the main screen. Without a connection, or when the status
 * check cannot reach the server, it shows the no-internet dialog and starts nothing. Each test
 * builds Splash with setup and then advances the main looper by three seconds before reading what
 * was started. One test walks through the runtime permission round trip by pausing the activity,
 * granting the permission and resuming it.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralnezo.laddupilot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void forgetEarlierScreens() {
        Device.forgetEarlierScreens();
    }

    @Test
    public void splashWithNobodySignedInOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // This test does no Device setup of its own, so it grants the needed permissions and
        // enables GPS directly on the shadows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advancing the main looper three seconds runs anything Splash posted with a delay of up
        // to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithASignedInDriverChecksTheStatusAndOpensTheMainScreen() {
        Device.signIn("driver@example.com", "driver123");

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A signed-in driver is sent to the main screen, which is reached only after the status
        // check answers.
        assertEquals(Navigation_Activity.class.getName(), Device.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void permissionsAllowedInTheSystemDialogCheckTheStatusOnce() {
        Device.signIn("driver@example.com", "driver123");
        // The phone-state permission is withdrawn after sign-in, so Splash has to ask for it
        // through the system's dialog.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the system's dialog covers the screen; the driver allows and the screen comes back
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // The pause mirrors the system dialog covering the activity. The grant is set before the
        // result callback so that any later permission check sees it.
        controller.pause();
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits for the status check's reply before the screens started are read.
        Device.waitForReplies();

        assertEquals(Navigation_Activity.class.getName(), Device.nextStarted(splash).getComponent().getClassName());
        // Exactly one main-screen start is allowed: the result callback and the resume must not
        // each check the status.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashWithoutAConnectionShowsTheNoInternetDialog() {
        // Device.ready is called but nobody signs in, and then the connectivity shadow is cleared
        // so that no network of any type is reported.
        Device.ready();
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void statusCheckThatCannotReachTheServerShowsTheNoInternetDialog() {
        Device.signIn("driver@example.com", "driver123");

        // Everything inside runs under Device.withoutTheServer. The dialog appears only once the
        // status call fails, so it is waited for rather than read at once.
        Device.withoutTheServer(() -> {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AlertDialog dialog = Device.waitForDialog("the no-internet dialog", splash.getString(R.string.no_internet));

            assertTrue(dialog.isShowing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        });
    }
}
