/*
 * Robolectric tests of the trip steps and the Payment screen. A driver signed in mid-trip moves
 * from Arrived through Start_trip and End_Trip to Payment and rates the rider. Which breakdown
 * lines are shown depends on the booking's taxi type, and an expired token brings up a log-out
 * prompt. Payment finds its booking through the static Constant.request, so each payment test sets
 * that JSON before building the activity. The payment helper then waits until the rider line shows
 * the rating prompt, which marks the breakdown as loaded.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.ralnezo.laddupilot.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

    @Before
    public void forgetEarlierScreens() {
        Device.forgetEarlierScreens();
    }

    /** Opens the screen the given one started, checking it is of the given type. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reads the next started intent, fails unless it targets the expected class, and then
        // opens it, so each step of the trip is checked as it is entered.
        Intent intent = Device.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Device.open(intent, type);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Payment for a booking of the signed-in driver, once its fare breakdown is shown. */
    private static Payment payment(String bookingId) throws JSONException {
        // Constant.request is static state shared with the app, so it must be set before
        // buildActivity. Only job_id is given.
        Constant.request = new JSONObject().put("job_id", bookingId);
        Payment payment = Robolectric.buildActivity(Payment.class).setup().get();
        // The rider line reads "Please Rate " followed by the name only once the breakdown has
        // arrived, so any later lookups see the loaded values.
        Device.waitFor("the fare breakdown", () -> text(payment, R.id.rider_name).startsWith("Please Rate "));
        return payment;
    }

    @Test
    public void midTripDriverStepsThroughTheTripToPaymentAndRatesTheRider() {
        Intent afterLogin = Device.signIn("trip@example.com", "driver123");
        // This account signs in straight to Arrived rather than to the main screen, because it has
        // a trip in progress.
        assertEquals(Arrived.class.getName(), afterLogin.getComponent().getClassName());

        // restarted mid-trip, the app asks for the status again and goes back to the same step
        Constant.request = null;
        // With the shared request cleared, Splash can only return to Arrived through the status
        // check.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Arrived arrived = next(splash, Arrived.class);
        assertEquals("Ada Byron", text(arrived, R.id.rider_name));
        assertEquals("Pickup: 4 Harbour Lane", text(arrived, R.id.source_address));

        // Each next_step tap starts the following trip step, and next opens it after checking its
        // class.
        arrived.findViewById(R.id.next_step).performClick();
        Start_trip start = next(arrived, Start_trip.class);
        start.findViewById(R.id.next_step).performClick();
        End_Trip end = next(start, End_Trip.class);
        end.findViewById(R.id.next_step).performClick();
        Payment payment = next(end, Payment.class);

        Device.waitFor("the fare breakdown", () -> text(payment, R.id.rider_name).equals("Please Rate Ada"));
        assertEquals("Fixed distance (5 km)", text(payment, R.id.fixed_distance));
        assertEquals("Cash", text(payment, R.id.payment));

        // Submitting without a rating must stop at the toast without starting anything.
        payment.findViewById(R.id.submit_payment).performClick();
        assertEquals("Please rate your Customer", ShadowToast.getTextOfLatestToast());

        ((RatingBar) payment.findViewById(R.id.rating_bar)).setRating(4);
        payment.findViewById(R.id.submit_payment).performClick();
        assertEquals(Navigation_Activity.class.getName(), Device.nextStarted(payment).getComponent().getClassName());
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentBreakdownFollowsTheTaxiTypesPricing() throws JSONException {
        Device.signIn("driver@example.com", "driver123");

        // Booking 101 hides both status layouts and shows the per-kilometre line with a distance
        // of 5.20 km.
        Payment perUnit = payment("101");
        assertEquals(View.GONE, perUnit.findViewById(R.id.ll_show_status_1).getVisibility());
        assertEquals(View.GONE, perUnit.findViewById(R.id.ll_show_status_2).getVisibility());
        assertEquals("Price Per Km(5.20km)", text(perUnit, R.id.Price_per_km));

        // Booking 107 shows only the second status layout, with its additional distance of 4.50.
        Payment additional = payment("107");
        assertEquals(View.GONE, additional.findViewById(R.id.ll_show_status_1).getVisibility());
        assertEquals(View.VISIBLE, additional.findViewById(R.id.ll_show_status_2).getVisibility());
        assertEquals("Distance (4.50 )km", text(additional, R.id.extra_additional_distance));
    }

    @Test
    public void paymentShowsTheCashChargeOfTheTaxiType() throws JSONException {
        Device.signIn("driver@example.com", "driver123");

        Payment payment = payment("101"); // a Mini, whose cash charge is 1.50
        assertEquals(View.VISIBLE, payment.findViewById(R.id.cash_charge_layout).getVisibility());
        // The cash charge layout is shown and the charge is formatted with a dollar sign and two
        // decimals.
        assertEquals("$1.50", text(payment, R.id.cash_charge));
    }

    @Test
    public void paymentWithAnExpiredSessionOffersToLogOut() throws JSONException {
        // The expired token is stored before Payment is built, so the breakdown request made with
        // it gets the session reply instead of a fare.
        new DatabaseHandler(Device.app()).add_token("expired-token");
        Constant.request = new JSONObject().put("job_id", "201");

        Payment payment = Robolectric.buildActivity(Payment.class).setup().get();
        // ProgressDialog is itself an AlertDialog, so the wait ends only once the latest dialog is
        // something other than the loading one.
        Device.waitFor("the logout prompt", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure, You Want to Log out", shadowOf(prompt).getMessage().toString());

        // Confirming the prompt logs out and starts Login.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), Device.nextStarted(payment).getComponent().getClassName());
    }
}
