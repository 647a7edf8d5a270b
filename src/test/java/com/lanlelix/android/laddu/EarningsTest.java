/*
 * Tests the Payment screen of the signed-in main screen through Robolectric. Each test reaches the
 * screen through DashboardTest.mainScreen and a tap on the payment row. It then drives the Today,
 * Weekly or Yearly tab by clicks, and reads the totals and the first row of the list that
 * DashboardTest.rows finds. The yearly range is set with pick, which works the same
 * DatePickerDialog a driver sees. The Cancelled box and a trip row each start a new activity, and
 * Device.nextStarted waits for its intent. Toasts and dialogs are read from Robolectric's
 * latest-shown records, so each check must follow the action that produces it.
 */
package com.lanlelix.android.laddu;

import static com.lanlelix.android.laddu.DashboardTest.mainScreen;
import static com.lanlelix.android.laddu.DashboardTest.rows;
import static com.lanlelix.android.laddu.DashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/** The drawer's "Payment" screen (job 15): the Today, Weekly and Yearly tabs and the cancelled trips they
 *  open, for the seeded driver 1, whose bookings in stubs/backend/data.json are dated in days before today. */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    /**
     * The tabs exist only once the payment fragment has been committed and laid out. waitFor turns
     * the main looper until that happens, so a direct findViewById right after the click could
     * still return null.
     */
    private static Navigation_Activity paymentScreen() {
        Navigation_Activity nav = mainScreen();
        nav.findViewById(R.id.payment_ly).performClick();
        Device.waitFor("the payment tabs", () -> nav.findViewById(R.id.yearly_tab) != null);
        return nav;
    }

    /**
     * Reads only the first laid-out child of the list. The caller must make sure at least one row
     * is shown, or getChildAt returns null and this throws a NullPointerException.
     */
    private static String row(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** Picks a day in the date field's picker, as the driver does. */
    private static DatePickerDialog pick(Activity activity, int field, LocalDate day) {
        activity.findViewById(field).performClick();
        // Takes the latest dialog to be the picker the field's click opened; any other dialog
        // shown in between would make this cast fail.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so a LocalDate in March (3) is set as month 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button hands the chosen day to the screen's listener; the idle after it
        // runs any work that listener posted.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        return picker;
    }

    private static Navigation_Activity yearlyTab() {
        Navigation_Activity nav = paymentScreen();
        nav.findViewById(R.id.yearly_tab).performClick();
        // The OK button belongs to the yearly tab's content, so its presence shows that the tab
        // has switched.
        Device.waitFor("the yearly tab", () -> nav.findViewById(R.id.ok) != null);
        return nav;
    }

    private static void ok(Activity activity) {
        activity.findViewById(R.id.ok).performClick();
    }

    @Test
    public void todayAndWeeklyTabsShowTheirTripsAndARowOpensTripDetails() {
        Navigation_Activity nav = paymentScreen();
        RecyclerView today = rows(nav);
        // today: 101 and 102 completed (12.64 + 8.69), 103 cancelled
        assertEquals("21.33$", text(nav, R.id.amount));
        assertEquals("2", text(nav, R.id.completed_trip));
        assertEquals("1", text(nav, R.id.cancel_trip));
        assertEquals(2, today.getAdapter().getItemCount());
        assertEquals("Ben", row(today, R.id.driver_name));
        assertEquals("10:05", row(today, R.id.time));

        nav.findViewById(R.id.weekly_tab).performClick();
        // The amount is filled only when the week's reply arrives, so waiting for the weekly view
        // alone could read the Today tab's total.
        Device.waitFor("the week's totals", () -> nav.findViewById(R.id.weekly_trips) != null && !text(nav, R.id.amount).isEmpty());
        RecyclerView week = rows(nav);
        // the last 7 days add 104 and 106 (17.60 + 7.48) and the cancelled 105
        assertEquals("46.41$", text(nav, R.id.amount));
        assertEquals("4", text(nav, R.id.completed_trip));
        assertEquals("2", text(nav, R.id.cancel_trip));
        // The first weekly row is a trip from today that costs 8.69, the same trip 102 that the
        // click below opens.
        assertEquals(LocalDate.now().toString(), row(week, R.id.date));
        assertEquals("$8.69", row(week, R.id.currency));
        assertEquals("Wallet", row(week, R.id.card));

        week.getChildAt(0).performClick();
        Intent started = Device.nextStarted(nav);
        assertEquals(TripDetails.class.getName(), started.getComponent().getClassName());
        assertEquals("102", started.getStringExtra("id"));
    }

    @Test
    public void todayAnsweredAfterTheScreenTurnedLeavesTheNewScreenWorking() {
        ActivityController<Navigation_Activity> main = Robolectric.buildActivity(Navigation_Activity.class,
                Device.signIn("driver@example.com", "driver123")).setup();
        Device.waitForReplies();
        main.get().findViewById(R.id.payment_ly).performClick();
        Device.waitFor("the today tab", () -> main.get().findViewById(R.id.today_trips) != null);

        // Destroys and rebuilds the activity while the Today request is still pending, so its
        // reply lands after the first screen is gone.
        main.recreate(); // turned while the tab waits for its answer
        Device.waitForReplies();
        // Passing means the late reply neither crashed the app nor stopped the recreated screen
        // from filling its own count.
        assertEquals("6", text(main.get(), R.id.trips_num));
    }

    @Test
    public void yearlyAsksForBothDatesThenShowsTheTripsOfTheRange() {
        Navigation_Activity nav = yearlyTab();

        // With no dates chosen, OK only shows a toast asking for the start date.
        ok(nav);
        assertEquals("Please select start date.", ShadowToast.getTextOfLatestToast());
        DatePickerDialog picker = pick(nav, R.id.from, LocalDate.now().minusDays(50));
        // days after today cannot be picked
        assertEquals(LocalDate.now(), Instant.ofEpochMilli(picker.getDatePicker().getMaxDate()).atZone(ZoneId.systemDefault()).toLocalDate());
        ok(nav);
        assertEquals("Please select end date.", ShadowToast.getTextOfLatestToast());
        // A range from 50 to 10 days ago holds trips 107 to 109; 48.14 + 20.69 = 68.83.
        pick(nav, R.id.to, LocalDate.now().minusDays(10));
        ok(nav);

        RecyclerView list = rows(nav);
        // 107 and 109 completed (48.14 + 20.69), 108 cancelled
        assertEquals("68.83$", text(nav, R.id.amount));
        assertEquals("2", text(nav, R.id.completed_trip));
        assertEquals("1", text(nav, R.id.cancel_trip));
        assertEquals(LocalDate.now().minusDays(20).toString(), row(list, R.id.date));
        assertEquals("Ada", row(list, R.id.driver_name));
        assertEquals("Card", row(list, R.id.card));
    }

    @Test
    public void theCancelledBoxListsTheCancelledTripsOfTheRange() {
        Navigation_Activity nav = yearlyTab();
        pick(nav, R.id.from, LocalDate.now().minusDays(50));
        pick(nav, R.id.to, LocalDate.now().minusDays(10));
        // OK is never pressed here; the Cancelled box starts its activity with the two picked days
        // alone.
        nav.findViewById(R.id.cancelled).performClick();

        Cancel_Trips cancelled = Device.open(Device.nextStarted(nav), Cancel_Trips.class);
        RecyclerView list = rows(cancelled);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(LocalDate.now().minusDays(45).toString(), row(list, R.id.date));
        assertEquals("21:10", row(list, R.id.time));
        assertEquals("Lakeside Hotel", row(list, R.id.source_address));
        assertEquals("Old Town", row(list, R.id.desti_address));
        assertEquals("Ben Carter", row(list, R.id.rider_name));
        assertEquals("SUV", row(list, R.id.rider_address));
        assertEquals("Wallet", row(list, R.id.cash));
        // The label and the charge are shown run together in one text view, with the charge
        // printed as a double.
        assertEquals("Cancellation Charge$4.0", row(list, R.id.currency));
    }

    @Test
    public void aRangeWithoutTripsShowsNoTripsAndNoCancelHistory() {
        Navigation_Activity nav = yearlyTab();
        pick(nav, R.id.from, LocalDate.now().minusDays(100));
        // Nothing is booked between 100 and 90 days ago.
        pick(nav, R.id.to, LocalDate.now().minusDays(90));
        ok(nav);

        Device.waitFor("the no-trips text", () -> nav.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // An empty range still shows two decimals.
        assertEquals("0.00$", text(nav, R.id.amount));
        assertEquals("0", text(nav, R.id.completed_trip));

        nav.findViewById(R.id.cancelled).performClick();
        Device.open(Device.nextStarted(nav), Cancel_Trips.class);
        // The toast comes after the cancelled-trips reply, so it is waited for rather than read at
        // once.
        Device.waitFor("the no-history toast", () -> "Cancel History not available.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tripDetailsWithoutAConnectionShowsTheNoInternetDialog() {
        ConnectivityManager manager = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).clearAllNetworks();
        // With no networks and no active network, the app's connectivity check finds no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        TripDetails details = Device.open(new Intent(Device.app(), TripDetails.class).putExtra("id", "101"), TripDetails.class);

        // The dialog is already shown when setup returns, and since no request was made the
        // rider's name stays empty.
        assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", text(details, R.id.rider_name));
    }
}
