/*
 * Robolectric tests of the driver sign-up screen, which the @Before step reaches by tapping
 * sign-up on Login. Signup is a three-step form: next1 submits the account step and reveals ly2,
 * next2 submits the cab step and reveals ly3, and next3 submits the documents. Tests fill each
 * step through the helpers and check which layout becomes visible and which toast or field error
 * appears. Several spinners fill in only after a choice has been made, so each selection is
 * followed by a wait until the dependent spinners have more than one entry. Photos are supplied by
 * answering the app's camera or gallery request with a small generated JPEG.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.ralnezo.laddupilot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    private Signup signup;

    @Before
    public void openSignupFromLogin() {
        Device.ready();
        // The device ID is set on the telephony shadow before Login is built, as in the
        // phone-verification sign-in test.
        shadowOf((TelephonyManager) Device.app().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Device.runStartedServices();
        login.findViewById(R.id.sign_up).performClick();
        // The intent that Login started on the sign-up tap is opened as the Signup activity.
        signup = Device.open(Device.nextStarted(login), Signup.class);
        Device.runStartedServices();
        // A count above one means there is at least one entry beyond position 0, and the tests
        // only ever choose positions from 1 up.
        Device.waitFor("taxi types and colours", () -> signup.spinner1.getCount() > 1 && signup.spinner3.getCount() > 1);
    }

    @Test
    public void registersVerifiesThePhoneAndOpensTheMainScreen() throws IOException {
        // A fresh address taken from the clock's nanoseconds, so the second registration below
        // does not get the already-registered reply that the first one receives.
        String email = "signup." + System.nanoTime() + "@example.com";
        photo(signup.driver_image, false);
        accountStep("+447700900123", "driver@example.com", "secret1", "secret1");
        // A valid account step hides nothing else and shows ly2, the cab step.
        assertEquals(View.VISIBLE, signup.ly2.getVisibility());

        // The taxi type picked in spinner1 loads the makes, and the make loads models (spinner2)
        // and capacities (spinner4). spinner3 was already filled in @Before.
        choose(signup.spinner1, 1);
        Device.waitFor("makes of the taxi type", () -> signup.car_make_sp.getCount() > 1);
        choose(signup.car_make_sp, 1);
        Device.waitFor("models and capacities of the make", () -> signup.spinner2.getCount() > 1 && signup.spinner4.getCount() > 1);
        choose(signup.spinner2, 1);
        choose(signup.spinner3, 1);
        choose(signup.spinner4, 1);
        type(R.id.license_num, "LIC-42");
        type(R.id.cab_plate_num, "CAB 123");
        signup.next2.performClick();
        assertEquals(View.VISIBLE, signup.ly3.getVisibility());

        type(R.id.driver_license_num, "DL-7788");
        pickToday(signup.start_dt);
        pickToday(signup.exp_dt);
        photo(signup.upload_driver_license, true);
        photo(signup.inspection_report, false);
        pickToday(signup.inspection_start_date);
        pickToday(signup.inspection_expiry_date);
        photo(signup.insurance_policy, false);
        // The four image file fields are set only some time after the photos are delivered, so the
        // test waits until all four are non-null before it submits.
        Device.waitFor("the photos compressed", () -> signup.driver_profile_img_file != null && signup.driver_license_img_file != null
                && signup.driver_inspection_img_file != null && signup.driver_insurance_img_file != null);

        // The first next3 click is made with the terms box unchecked and must stop at the terms
        // toast. The second click, with the box checked, is the one that sends.
        signup.next3.performClick();
        assertEquals("Please select terms and conditions", ShadowToast.getTextOfLatestToast());
        signup.tnc.setChecked(true);
        signup.next3.performClick();
        Device.waitFor("the server's answer", () -> "This e-mail address is already registered.".equals(ShadowToast.getTextOfLatestToast()));

        // Two back presses return from step three to the account step, where the fresh email is
        // entered. The cab and document choices made earlier are kept, which is why next2 and
        // next3 go through without filling them again.
        signup.onBackPressed();
        signup.onBackPressed();
        accountStep("+447700900123", email, "secret1", "secret1");
        signup.next2.performClick();
        signup.next3.performClick();

        Intent verify = Device.nextStarted(signup);
        // On success the next started intent is the phone verification request, and resolving it
        // through the package manager confirms that it reaches PhoneSignInActivity.
        assertEquals(PhoneSignInActivity.class.getName(), Device.app().getPackageManager().resolveActivity(verify, 0).activityInfo.name);
        PhoneSignInActivity phone = Robolectric.buildActivity(PhoneSignInActivity.class, new Intent(verify)).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) phone.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("+447700900123");
        form.getChildAt(1).performClick();
        // The phone screen's result is handed back to Signup, which then starts the main screen
        // and shows the verified toast.
        shadowOf(signup).receiveResult(verify, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());

        assertEquals(Navigation_Activity.class.getName(), Device.nextStarted(signup).getComponent().getClassName());
        assertEquals("Your phone number is verified.", ShadowToast.getTextOfLatestToast());
        // The licence row stored after sign-up holds the uploaded image's URL in column 3.
        // Downloading it and comparing bytes with the compressed local file shows that this exact
        // file was uploaded.
        Cursor licence = new DatabaseHandler(Device.app()).get_lic_info_detail();
        HttpURLConnection uploaded = (HttpURLConnection) new URL(licence.getString(3)).openConnection();
        assertArrayEquals(Files.readAllBytes(signup.driver_license_img_file.toPath()), uploaded.getInputStream().readAllBytes());
    }

    @Test
    public void accountStepStopsBadInputAndCabStepNeedsATaxiType() throws IOException {
        // next1 with nothing filled in stops first at the missing profile image, before any text
        // field is checked.
        signup.next1.performClick();
        assertEquals("Please select profile image.", ShadowToast.getTextOfLatestToast());
        photo(signup.driver_image, false);

        // Each call changes a single input, so each assertion isolates one check: a phone without
        // a leading +, an email without a dot after @, and a confirmation that differs from the
        // password.
        accountStep("12345", "asha@example.com", "secret1", "secret1");
        assertError(signup.i_l_phn, "Please enter valid mobile number");
        accountStep("+447700900123", "asha@example", "secret1", "secret1");
        assertError(signup.i_l_email, "Please enter your email address correctly");
        accountStep("+447700900123", "asha@example.com", "secret1", "secret2");
        assertError(signup.i_l_confirm_pswd, "Password do not match.");

        accountStep("+447700900123", "asha@example.com", "secret1", "secret1");
        // The account step is valid, but no taxi type has been chosen, so the cab step refuses to
        // continue and ly3 stays gone.
        signup.next2.performClick();
        assertEquals("Please Select Taxi name.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signup.ly3.getVisibility());
    }

    @Test
    public void anotherMakeWithoutModelsAsksForTheModelAgain() throws IOException {
        photo(signup.driver_image, false);
        accountStep("+447700900123", "asha@example.com", "secret1", "secret1");
        // Type 3 is chosen because its makes list must have more than two entries, so that a
        // second make can be picked at position 2 later.
        choose(signup.spinner1, 3);
        Device.waitFor("makes of the taxi type", () -> signup.car_make_sp.getCount() > 2);
        choose(signup.car_make_sp, 1);
        Device.waitFor("models and capacities of the make", () -> signup.spinner2.getCount() > 1 && signup.spinner4.getCount() > 1);
        choose(signup.spinner2, 1);
        choose(signup.spinner3, 1);
        choose(signup.spinner4, 1);
        // Switching to the second make, which has no models, is expected to drop the model chosen
        // for the first make, so next2 must ask for a model again even though spinner2 was set.
        choose(signup.car_make_sp, 2);
        Device.waitFor("the server's answer", () -> "No models found for this make.".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.license_num, "LIC-42");
        type(R.id.cab_plate_num, "CAB 123");
        signup.next2.performClick();

        assertEquals("Please Select Car Model.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signup.ly3.getVisibility());
    }

    @Test
    public void termsTextOpensTheTermsPageTheServerServes() throws IOException {
        signup.txt_terms.performClick();
        // Tapping the terms text starts Terms_Conditions, which is opened from the recorded
        // intent.
        Terms_Conditions terms = Device.open(Device.nextStarted(signup), Terms_Conditions.class);

        String url = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl();
        // The app's literal starts with a space, which the WebView drops as every URL parser does.
        assertEquals("https://taxi-backend.example/drivertermcondition", url.trim());
        // The URL the WebView loaded is fetched for real, and the test checks that the server
        // answers 200 with an HTML page.
        HttpURLConnection page = (HttpURLConnection) new URL(url.trim()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
    }

    /**
     * Fills all seven account fields, using fixed names and address plus the given values, and
     * then taps next1. The caller reads the outcome.
     */
    private void accountStep(String phone, String email, String password, String confirm) {
        type(R.id.first_name, "Asha");
        type(R.id.last_name, "Rao");
        type(R.id.phn, phone);
        type(R.id.email, email);
        type(R.id.address, "1 Main St");
        type(R.id.pswd, password);
        type(R.id.confirm_pswd, confirm);
        signup.next1.performClick();
    }

    private void assertError(TextInputLayout field, String error) {
        // String.valueOf makes a missing error compare as the text "null" instead of throwing. The
        // second check confirms that a field error keeps the form off step two.
        assertEquals(error, String.valueOf(field.getError()));
        assertFalse(signup.ly2.getVisibility() == View.VISIBLE);
    }

    private void type(int id, String text) {
        ((EditText) signup.findViewById(id)).setText(text);
    }

    /** Selects as the user's tap does (the one-argument setSelection also calls the listener at once under Robolectric). */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        // Idling afterwards lets the listener's work run before the caller's next wait or
        // selection.
        Device.idle();
    }

    /**
     * Opens the date field's picker and confirms the date it starts with, without changing it.
     */
    private static void pickToday(View field) {
        field.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the field, picks camera or gallery in the app's popup and answers with a small JPEG, as the phone would. */
    private void photo(View field, boolean camera) throws IOException {
        field.performClick();
        // The app keeps its camera-or-gallery popup in the popup field, and tapping either button
        // starts the request that is answered below.
        signup.popup.getContentView().findViewById(camera ? R.id.camera : R.id.gallery).performClick();
        Intent request = shadowOf(signup).getNextStartedActivity();
        File jpeg = File.createTempFile("photo", ".jpg", Device.app().getCacheDir());
        // For the camera, the photo must be written where the media store row behind the request's
        // EXTRA_OUTPUT Uri points, and the result carries no data. The gallery instead gets the
        // temp file's Uri as data.
        if (camera) {
            // The camera app saves the photo to the file of the media store entry the app gave it.
            try (Cursor entry = Device.app().getContentResolver().query(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                entry.moveToFirst();
                jpeg = new File(entry.getString(0));
            }
            // The directory of that path may not exist in the test's file system, so it is created
            // before writing.
            jpeg.getParentFile().mkdirs();
        }
        // A 64 by 48 RGB image, all black because its pixels are never set, is encoded as JPEG
        // into the chosen file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(signup).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(jpeg)));
    }
}
