/*
 * Robolectric tests of the main screen's dashboard: the My Dashboard totals, the Latest Trips tab
 * and the trip details a row opens. The totals and the trip list are also checked with every
 * location provider off. Other tests cover the page count after reopening from the drawer, a
 * recreate while the tab waits for its answer, and the log-out prompt for a stale stored token.
 * Static helpers read a TextView's text (empty when the view is missing), wait for trip rows, open
 * the signed-in main screen, and count dashboard pages through nested fragment managers.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.ralnezo.laddupilot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

/** The main screen's dashboard (jobs 7 and the latest trips tab) for the seeded driver 1, whose totals
 *  come from its six completed bookings in stubs/backend/data.json (fares worked out from the taxi rates). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    static String text(Activity activity, int id) {
        // Returns an empty string for a missing view, so waitFor conditions can poll before the
        // layout holding the id exists instead of throwing.
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static RecyclerView rows(Activity activity) {
        // Waits until the list exists and has at least one child, so callers can read
        // getChildAt(0).
        Device.waitFor("trip rows", () -> activity.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return activity.findViewById(R.id.recyclerView);
    }

    static Navigation_Activity mainScreen() {
        return Device.open(Device.signIn("driver@example.com", "driver123"), Navigation_Activity.class);
    }

    /** The main screen of a driver whose phone has no location (GPS and network location off). */
    private static Navigation_Activity mainScreenWithoutALocation() {
        Intent next = Device.signIn("driver@example.com", "driver123");
        LocationManager manager = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers off; the tests using this screen expect the same totals and rows as with
        // a location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return Device.open(next, Navigation_Activity.class);
    }

    /** The dashboard pages (My Dashboard, Latest Trips) held by the manager and the fragments under it. */
    private static int pages(FragmentManager manager) {
        int pages = 0;
        for (Fragment fragment : manager.getFragments()) {
            // A MyDashboard or LatestTrips counts as one page and is not looked into. Any other
            // fragment adds the pages found in its child manager, so a host fragment holding one
            // dashboard page gives 1.
            pages += fragment instanceof MyDashboard || fragment instanceof LatestTrips ? 1 : pages(fragment.getChildFragmentManager());
        }
        return pages;
    }

    @Test
    public void myDashboardShowsTheTotalsOfTheDriversCompletedTrips() {
        Navigation_Activity nav = mainScreen();
        Device.waitFor("the totals", () -> !text(nav, R.id.trips_num).isEmpty());

        assertEquals("6", text(nav, R.id.trips_num));
        // 12.64 + 8.69 + 17.60 + 7.48 + 48.14 + 20.69
        assertEquals("$115.24", text(nav, R.id.trips_payment_num));
        assertEquals("39.00 km", text(nav, R.id.distance_num));
        // 10% of $115.24 is $11.524, shown as $11.52.
        assertEquals("$11.52", text(nav, R.id.total_commission));
        // 10% of the four trips whose commission is unpaid (101, 102, 104, 106)
        assertEquals("$4.64", text(nav, R.id.pay_commission));
        // the average of 5, 4, 4, 3 and 5 is 4.2, shown in half stars
        assertEquals(4.0f, ((RatingBar) nav.findViewById(R.id.ratingBar)).getRating(), 0);
    }

    @Test
    public void myDashboardShowsTheTotalsWithoutALocation() {
        Navigation_Activity nav = mainScreenWithoutALocation();
        Device.waitFor("the totals", () -> !text(nav, R.id.trips_num).isEmpty());

        assertEquals("6", text(nav, R.id.trips_num));
    }

    @Test
    public void openingTheDashboardAgainShowsOnePage() {
        Navigation_Activity nav = mainScreen();
        Device.drawer(nav, R.id.dashboard_ly);

        // A count of 1 means opening the dashboard again did not stack a second page.
        assertEquals(1, pages(nav.getSupportFragmentManager()));
    }

    @Test
    public void latestTripsListsTheTripsAndARowOpensTheTripsDetails() {
        Navigation_Activity nav = mainScreen();
        nav.findViewById(R.id.latest_trps_dashboard).performClick();
        RecyclerView list = rows(nav);

        // Once rows are present, tv_no_trips holds the heading Latest Trips.
        assertEquals("Latest Trips", text(nav, R.id.tv_no_trips));
        assertEquals("$115.24", text(nav, R.id.trips_payment_num));
        assertEquals(6, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.driver_name);
        TextView time = list.getChildAt(0).findViewById(R.id.time);
        TextView price = list.getChildAt(0).findViewById(R.id.currency);
        TextView card = list.getChildAt(0).findViewById(R.id.card);
        assertEquals("Ben Carter", name.getText().toString());
        // Uses LocalDate.now() in ISO form, so the first trip is expected to be dated the day the
        // test runs.
        assertEquals(LocalDate.now() + " 10:05", time.getText().toString());
        assertEquals("$8.69", price.getText().toString());
        assertEquals("Wallet", card.getText().toString());

        list.getChildAt(0).performClick();
        Intent started = Device.nextStarted(nav);
        // The first row is trip 102, passed to TripDetails as a string extra named id.
        assertEquals("102", started.getStringExtra("id"));
        TripDetails details = Device.open(started, TripDetails.class);
        Device.waitFor("the trip's details", () -> !text(details, R.id.rider_name).isEmpty());
        assertEquals("Ben", text(details, R.id.rider_name));
        assertEquals("Pickup: 9 High Street", text(details, R.id.source_address));
        assertEquals("Destination: Central Station", text(details, R.id.desti_address));
        assertEquals("$8.69", text(details, R.id.fare));
        assertEquals("3.40 km", text(details, R.id.total_distance));
        assertEquals("Trip Time 11 min", text(details, R.id.trip_time));
        assertEquals("Wallet", text(details, R.id.payment));
    }

    @Test
    public void latestTripsListsTheTripsWithoutALocation() {
        Navigation_Activity nav = mainScreenWithoutALocation();
        Device.waitForReplies();
        nav.findViewById(R.id.latest_trps_dashboard).performClick();

        assertEquals(6, rows(nav).getAdapter().getItemCount());
    }

    @Test
    public void noLatestTripsAnsweredAfterTheScreenTurnedLeavesTheNewScreenWorking() {
        ActivityController<Navigation_Activity> main = Robolectric.buildActivity(Navigation_Activity.class,
                Device.signIn("account@example.com", "account123")).setup(); // a driver without trips
        Device.waitForReplies();
        main.get().findViewById(R.id.latest_trps_dashboard).performClick();
        // Waits only for the tab's view, not for its answer, so the recreate below happens while
        // the request is still outstanding.
        Device.waitFor("the latest trips tab", () -> main.get().findViewById(R.id.tv_no_trips) != null);

        main.recreate(); // turned while the tab waits for its answer
        Device.waitForReplies();
        // The recreated screen still fills its totals; this driver has zero trips.
        assertEquals("0", text(main.get(), R.id.trips_num));
    }

    @Test
    public void aStaleTokenOnTheDashboardAsksToLogOutAndYesOpensLogin() {
        Intent next = Device.signIn("driver@example.com", "driver123");
        // The stale token is stored before the main screen opens, so the prompt comes while the
        // dashboard loads rather than after a tap.
        new DatabaseHandler(Device.app()).add_token("stale-token");
        Navigation_Activity nav = Device.open(next, Navigation_Activity.class);

        AlertDialog prompt = Device.waitForDialog("the logout prompt", "Are You Sure, You Want to Log out");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Login.class.getName(), Device.nextStarted(nav).getComponent().getClassName());
    }
}
