/*
 * Robolectric tests of the My Account screens, each opened through the drawer of a signed-in
 * Navigation_Activity, checking fields, validation errors, toasts and dialogs. Each test begins
 * with signIn, which sets main to a fresh signed-in screen. open and openCabInformation then show
 * a drawer item and reset the toast record, so only that screen's toasts count. Changes go through
 * the update button and are checked by signing in again and reading the stored values back. All
 * tests share one account, so the test that changes the password sets it back.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** My Account: Edit Profile, Cab Information, License Information and Change Password, opened from the drawer
 *  of the signed-in main screen. The driver is the stand-in's account@example.com, which only these tests change. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Credentials of the one driver account used everywhere; changedPasswordIsTheOneThatSignsIn
     * restores PASSWORD at its end so later tests can still sign in.
     */
    static final String EMAIL = "account@example.com", PASSWORD = "account123";

    /**
     * The signed-in screen the helpers read from; every signIn replaces it, so views found before
     * a sign-in belong to the old screen.
     */
    private Navigation_Activity main;

    @Before
    public void spinnersReportSelectionsAsOnADevice() {
        // otherwise Robolectric's spinner reports setSelection at once and again after layout, and Cab Information's
        // chained spinners would each hear their selection twice
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Cleared after each test so the property does not carry into other test classes run in the
     * same JVM.
     */
    @After
    public void spinnersBackToRobolectricDefault() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void signIn() {
        signIn(PASSWORD);
    }

    private void signIn(String password) {
        main = Device.open(Device.signIn(EMAIL, password), Navigation_Activity.class);
    }

    /**
     * The return type is inferred at the call site, so callers use setText or getError without a
     * cast; an id of another view type fails there with ClassCastException.
     */
    private <T extends TextView> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    /**
     * Reads the error text of the TextInputLayout with this id, which is where these screens show
     * field errors.
     */
    private CharSequence error(int layout) {
        return ((TextInputLayout) main.findViewById(layout)).getError();
    }

    /**
     * Returns the selected item rather than its position, so tests compare the shown labels.
     */
    private Object selected(int spinner) {
        return ((Spinner) main.findViewById(spinner)).getSelectedItem();
    }

    /** Opens a drawer item; the toasts counted are then the screen's own. */
    private void open(int item) {
        Device.drawer(main, item);
        ShadowToast.reset();
    }

    /**
     * Waits until the passenger spinner holds more than its first entry and has moved off position
     * 0, the sign that the lists arrived and the stored cab is selected; toasts shown while
     * loading are then reset.
     */
    private void openCabInformation() {
        Device.drawer(main, R.id.cab_info_ly);
        Spinner passengers = main.findViewById(R.id.passenger_capacity_sp);
        Device.waitFor("the cab lists", () -> passengers.getCount() > 1 && passengers.getSelectedItemPosition() > 0);
        ShadowToast.reset();
    }

    /**
     * Reads the stored cab from every spinner and field, changes the plate, saves, then signs in
     * again to see the new plate with the rest unchanged.
     */
    @Test
    public void cabInformationShowsTheStoredCabAndSavesAChange() {
        signIn();
        openCabInformation();
        assertEquals("Mini", selected(R.id.car_type_sp));
        assertEquals("Suzuki", selected(R.id.car_make_sp));
        assertEquals("Swift", selected(R.id.car_model_sp));
        assertEquals("White", selected(R.id.car_color_sp));
        assertEquals("3", selected(R.id.passenger_capacity_sp));
        assertEquals("MK56 ABC", text(R.id.cab_plate_num));

        view(R.id.cab_plate_num).setText("MK56 NEW");
        main.findViewById(R.id.update).performClick();
        Device.waitForReplies();
        assertEquals("Cab information updated.", ShadowToast.getTextOfLatestToast());

        signIn();
        openCabInformation();
        assertEquals("MK56 NEW", text(R.id.cab_plate_num));
        assertEquals("CAB-3003", text(R.id.license_num));
        assertEquals("Swift", selected(R.id.car_model_sp)); // the ids sent were the ones shown
        assertEquals("White", selected(R.id.car_color_sp));
        assertEquals("3", selected(R.id.passenger_capacity_sp));
    }

    /**
     * Without the server the lists never load, yet after an update a fresh sign-in still shows the
     * stored type and capacity.
     */
    @Test
    public void cabInformationUpdatedWithoutItsListsKeepsTheStoredCab() {
        signIn();
        Device.withoutTheServer(() -> open(R.id.cab_info_ly)); // the lists can't be fetched
        main.findViewById(R.id.update).performClick();
        Device.waitForReplies();
        assertEquals("Cab information updated.", ShadowToast.getTextOfLatestToast());

        signIn();
        openCabInformation();
        assertEquals("Mini", selected(R.id.car_type_sp));
        assertEquals("3", selected(R.id.passenger_capacity_sp));
    }

    /**
     * Each missing number shows its own layout error and sends nothing; then a valid update from a
     * screen whose session has ended brings up the logout prompt.
     */
    @Test
    public void cabInformationNeedsBothNumbersAndPromptsLogoutWhenTheSessionIsGone() {
        signIn();
        openCabInformation();
        view(R.id.license_num).setText("");
        main.findViewById(R.id.update).performClick();
        assertEquals("Enter your license number.", error(R.id.i_l_license_num));
        view(R.id.license_num).setText("CAB-3003");
        view(R.id.cab_plate_num).setText("");
        main.findViewById(R.id.update).performClick();
        assertEquals("Enter your cab plate number.", error(R.id.i_l_cab_plate_num));
        Device.waitForReplies();
        assertEquals(0, ShadowToast.shownToastCount()); // nothing was sent

        // The screen opened before the second sign-in is kept, and its update below reaches the
        // server with the ended session.
        Navigation_Activity old = main;
        Device.signIn(EMAIL, PASSWORD); // a new sign-in ends the session this screen holds
        main = old;
        // The plate is made valid again so the request passes the local checks and reaches the
        // server.
        view(R.id.cab_plate_num).setText("MK56 ABC");
        main.findViewById(R.id.update).performClick();
        Device.waitForReplies();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The message is read through the shadow because AlertDialog has no getter for it.
        assertEquals("Are You Sure, You Want to Log out", shadowOf(prompt).getMessage());
    }

    /**
     * After a change the old-password field is cleared, the old password is refused at sign-in and
     * the new one is accepted.
     */
    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        signIn();
        changePassword(PASSWORD, "changed456", "changed456");
        assertEquals("Your password is changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.old_pswd));

        assertEquals("Incorrect password.", refusedSignIn(PASSWORD));
        signIn("changed456");
        changePassword("changed456", PASSWORD, PASSWORD); // back, for the other tests
        assertEquals("Your password is changed.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Empty old, empty new and mismatched confirm each mark their own field and send nothing; a
     * wrong old password then gets the server's refusal and is left in its field.
     */
    @Test
    public void changePasswordChecksTheFieldsAndShowsTheServersRefusal() {
        signIn();
        changePassword("", "x", "x");
        assertEquals("Please enter your old password", view(R.id.old_pswd).getError());
        changePassword("old", "", "");
        assertEquals("Please enter your new passwaord", view(R.id.new_pswd).getError());
        changePassword("old", "new1", "new2");
        assertEquals("password do not match", view(R.id.confirm_pswd).getError());
        Device.waitForReplies();
        assertEquals(0, ShadowToast.shownToastCount()); // nothing was sent

        changePassword("wrong-old", "changed456", "changed456");
        assertEquals("Your old password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertEquals("wrong-old", text(R.id.old_pswd));
    }

    /**
     * Opens Change Password only when container_body does not already hold it, so several calls in
     * one test reuse the same screen and its fields.
     */
    private void changePassword(String old, String password, String confirm) {
        if (!(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof ChangePassword)) {
            open(R.id.change_pass_ly);
        }
        view(R.id.old_pswd).setText(old);
        view(R.id.new_pswd).setText(password);
        view(R.id.confirm_pswd).setText(confirm);
        main.findViewById(R.id.update).performClick();
        // Waits for the server's reply so the toasts and errors asserted afterwards have settled.
        Device.waitForReplies();
    }

    /**
     * Tries a sign-in on a fresh Login screen apart from main and returns the toast it shows,
     * failing if Login started any activity.
     */
    private String refusedSignIn(String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Device.runStartedServices();
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Reset just before the click so the wait below ends only on Login's answer to it.
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        Device.waitFor("Login's answer", () -> ShadowToast.shownToastCount() > 0);
        assertNull(shadowOf(login).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Changes first name and phone, then checks the drawer header at once, and again with the
     * phone after a fresh sign-in.
     */
    @Test
    public void editProfileStoresTheChangeAndShowsItInTheDrawer() {
        signIn();
        open(R.id.edit_profile_ly);
        assertEquals("Max", text(R.id.first_name));
        assertEquals(EMAIL, text(R.id.email));
        assertEquals("5550300", text(R.id.phn));

        view(R.id.first_name).setText("Maxine");
        view(R.id.phn).setText("5550399");
        main.findViewById(R.id.update).performClick();
        Device.waitForReplies();
        assertEquals("Your profile is updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Maxine", text(R.id.nav_header_name));

        signIn();
        assertEquals("Maxine", text(R.id.nav_header_name));
        open(R.id.edit_profile_ly);
        assertEquals("5550399", text(R.id.phn));
    }

    /**
     * Each step makes the previous field valid, so the next check is the one reached; a blank
     * name, an email without an at sign and a five-digit phone are each refused, and nothing is
     * sent.
     */
    @Test
    public void editProfileChecksTheFieldsLikeSignup() {
        signIn();
        open(R.id.edit_profile_ly);
        // A name of only a space is refused like an empty one.
        view(R.id.first_name).setText(" ");
        main.findViewById(R.id.update).performClick();
        assertEquals("Please enter your first name", error(R.id.i_l_f_name));
        view(R.id.first_name).setText("Max");
        view(R.id.last_name).setText("");
        main.findViewById(R.id.update).performClick();
        assertEquals("Please enter your last name", error(R.id.i_l_l_name));
        view(R.id.last_name).setText("Keeper");
        view(R.id.email).setText("account.example.com");
        main.findViewById(R.id.update).performClick();
        assertEquals("Please enter your email address correctly", error(R.id.i_l_email));
        view(R.id.email).setText(EMAIL);
        view(R.id.phn).setText("12345");
        main.findViewById(R.id.update).performClick();
        assertEquals("Please enter valid mobile number", error(R.id.i_l_phn));
        Device.waitForReplies();
        assertEquals(0, ShadowToast.shownToastCount()); // nothing was sent
    }

    /**
     * Checks the stored licence number and the start and expiry dates of the licence and the
     * inspection, then waits for each of the three document images.
     */
    @Test
    public void licenseInformationShowsTheStoredLicence() {
        signIn();
        open(R.id.license_info_ly);
        assertEquals("CAB-3003", text(R.id.license_no));
        assertEquals("2024/4/1", text(R.id.start_date));
        assertEquals("2029/3/31", text(R.id.expiry_date));
        assertEquals("2025/9/1", text(R.id.inspection_start_date));
        assertEquals("2027/8/31", text(R.id.inspection_expiry_date));
        for (int id : new int[] {R.id.driving_license_image, R.id.inspection_report_image, R.id.insurance_policy_image}) {
            ImageView image = main.findViewById(id);
            // Picasso hands its loaded images to the main thread in batches, after a delay on the paused clock
            Device.waitFor("the document image", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // The wait ends once the view's drawable is of class PicassoDrawable, the test's
                // sign that Picasso delivered the image.
                return image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
            });
        }
    }
}
