/*
 * Tests the main screen opened after a real sign-in through Login. The tests cover the drawer's
 * screens, the driver shown in the drawer header, the wake lock, the upgrade offer and the
 * no-internet dialog. Each test builds Navigation_Activity from the intent that Device.signIn
 * returns. It then checks the fragment in container_body or the dialogs recorded by Robolectric's
 * shadows. A system property enables real spinner selection around every test and is removed
 * afterwards.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/** The main screen: the drawer's screens, the driver in its header, the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String EMAIL = "driver@example.com", PASSWORD = "driver123";

    /** Spinners select as on a device (Cab information's setSelection(-1) selects nothing). */
    @Before
    public void realSpinners() {
        // Robolectric reads this property when spinners are used, so it must be set before the
        // activity is built.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Cleared so that later test classes in the same JVM get Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void drawerOpensEachScreenUnderTheSignedInDriver() {
        Navigation_Activity main = Device.open(Device.signIn(EMAIL, PASSWORD), Navigation_Activity.class);

        assertEquals("Sam", ((TextView) main.findViewById(R.id.nav_header_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) main.findViewById(R.id.nav_header_email)).getText().toString());
        Device.waitFor("the driver's photo", () -> ((ImageView) main.findViewById(R.id.user_image)).getDrawable() != null);
        // Before any drawer tap, the container holds the Dashboard.
        assertEquals(Dashboard.class, shown(main));

        // This array and screens are parallel: the row at index i must open the fragment class at
        // index i, so both must keep the same length and order.
        int[] rows = {R.id.edit_profile_ly, R.id.cab_info_ly, R.id.license_info_ly, R.id.change_pass_ly, R.id.payment_ly,
                R.id.banking_ly, R.id.chat_ly, R.id.help_ly, R.id.report_issue_ly, R.id.dashboard_ly};
        Class<?>[] screens = {EditProfile.class, Cab_Information.class, License_Information.class, ChangePassword.class,
                TripPayment.class, Banking.class, Chat.class, Help.class, ReportIssues.class, Dashboard.class};
        main.findViewById(R.id.my_account_ly).performClick();
        for (int i = 0; i < rows.length; i++) {
            Device.drawer(main, rows[i]); // as a driver can, only once the last screen's replies are in
            assertEquals(screens[i], shown(main));
        }
    }

    @Test
    public void theMainScreenKeepsTheScreenOnUntilItIsDestroyed() {
        ActivityController<Navigation_Activity> main = Robolectric.buildActivity(Navigation_Activity.class,
                Device.signIn(EMAIL, PASSWORD)).setup();
        // The latest wake lock is the one the main screen took while it was set up.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        main.pause().stop().destroy(); // as the system does when the screen turns or the app is closed
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void upgradeIsOfferedOnlyWhenTheServerHasAnotherVersion() {
        Intent next = Device.signIn(EMAIL, PASSWORD);
        Device.open(next, Navigation_Activity.class); // versionName 1.0, as the stand-in answers
        // Lowers the installed versionName in the shadow package manager, so only the second
        // opening sees a version that differs from the server's.
        shadowOf(Device.app().getPackageManager()).getInternalMutablePackageInfo(Device.app().getPackageName()).versionName = "0.9";
        Device.open(next, Navigation_Activity.class);

        Device.waitFor("the upgrade offer", () -> upgradeOffers().size() == 1);
        // Keeps turning the looper for two more seconds after the first offer appears, so that a
        // second, duplicate offer would also have time to show.
        long settle = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < settle) {
            Device.idle();
        }
        List<AlertDialog> offers = upgradeOffers();
        // Exactly one offer is expected: none from the first opening, whose version matched, and
        // only one from the second.
        assertEquals(1, offers.size());
        assertEquals("Upgrade Now", offers.get(0).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void withoutInternetTheMainScreenSaysSo() {
        Intent next = Device.signIn(EMAIL, PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both Wi-Fi and mobile are reported as disconnected, and no network is active either.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Device.open(next, Navigation_Activity.class);

        // Read without waiting, since the dialog is shown while setup runs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(dialog).getMessage().toString());
    }

    private static List<AlertDialog> upgradeOffers() {
        List<AlertDialog> offers = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", which never matches, so dialogs
            // without a message are skipped.
            if (dialog instanceof AlertDialog && "There is a newer version of Driver available."
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                offers.add((AlertDialog) dialog);
            }
        }
        return offers;
    }

    private static Class<?> shown(Navigation_Activity main) {
        // Throws a NullPointerException if no fragment has been put into container_body yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body).getClass();
    }
}
