/*
 * Robolectric tests of sign-in, covering a successful sign-in, the order of checks the Login
 * button makes before it sends, a rejected password, phone verification through the FirebaseUI
 * phone screen, and the forgot-password screen. Each test builds its own Login activity, either
 * directly or through openLogin and login. It drives the activity by clicking views and reading
 * toasts, field errors and the intent it started next. Results that depend on the server's reply
 * are polled with Device.waitFor until the expected text appears, rather than asserted straight
 * after the click.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.PhoneSignInActivity;
import com.ralnezo.laddupilot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void forgetEarlierScreens() {
        // Runs before every test in this class, so each test starts from the same point whatever
        // order JUnit runs them in.
        Device.forgetEarlierScreens();
    }

    /** The Login screen once its push token has arrived. */
    private static Login openLogin() {
        // Device.ready is called before the activity is built, and runStartedServices is called
        // after setup. The checks test below leaves out the second call and then expects the
        // missing-ID toast, so a Login that can send needs both calls.
        Device.ready();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Device.runStartedServices();
        return login;
    }

    /** The Login screen with the two fields filled in. */
    private static Login login(String email, String password) {
        Login login = openLogin();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    /**
     * Returns the layout's error with surrounding whitespace trimmed, or null when no error is
     * set, so callers can use assertNull for a cleared error.
     */
    private static String error(Login login, int layout) {
        CharSequence error = ((TextInputLayout) login.findViewById(layout)).getError();
        return error == null ? null : error.toString().trim();
    }

    @Test
    public void signInOpensTheMainScreen() {
        // Device.signIn hands back the intent that sign-in started, so the check is on its target
        // class name, not on an opened activity.
        Intent next = Device.signIn("driver@example.com", "driver123");

        assertEquals(Navigation_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginChecksTheFieldsThePushTokenAndTheConnectionBeforeSending() {
        Device.ready();
        // Unlike openLogin, runStartedServices is not called here, which is the state in which the
        // third click below is expected to stop at the missing-ID toast.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText email = login.findViewById(R.id.email);

        // Both fields are empty, so the email check fails first. The setText calls that follow are
        // asserted without another click, so the email error must update as the text changes: text
        // without @ keeps the error and a valid address clears it to null.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter your email address correctly", error(login, R.id.i_l_email));
        email.setText("driver.example.com");
        assertEquals("Please enter your email address correctly", error(login, R.id.i_l_email));
        email.setText("driver@example.com");
        assertNull(error(login, R.id.i_l_email));
        // With a valid email, the next check to fail is the password, which shows the error on its
        // own layout.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please Enter password.", error(login, R.id.i_l_pswd));

        ((EditText) login.findViewById(R.id.password)).setText("driver123");
        login.findViewById(R.id.login).performClick();
        // Both fields are valid, so the click reaches the push-ID check and stops there with a
        // toast.
        assertEquals("GCM ID not found.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and both the Wi-Fi and mobile entries leaves the
        // connectivity shadow reporting no connection, and the click is then expected to show the
        // no-internet dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        login.findViewById(R.id.login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());

        // After pending work has run, no activity has been started, so none of the failed clicks
        // got past the Login screen.
        Device.idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersText() {
        Login login = login("driver@example.com", "wrong-password");
        login.findViewById(R.id.login).performClick();

        // The toast carries the server's text and appears only once the reply has arrived, so it
        // is polled, and afterwards no screen may have been started.
        Device.waitFor("the server's answer", () -> "Incorrect password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unverifiedPhoneIsVerifiedBeforeTheMainScreenOpens() {
        // A device ID is set on the telephony shadow before Login is built. This account is
        // expected to lead to phone verification rather than to the main screen.
        shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Login login = login("verify@example.com", "verify123");
        login.findViewById(R.id.login).performClick();

        Intent verify = Device.nextStarted(login);
        assertEquals(AuthUI.ACTION_SIGN_IN, verify.getAction());
        // The phone screen is opened with a copy of the intent, and the original verify intent is
        // what receiveResult below matches to the request Login made.
        PhoneSignInActivity phone = Device.open(new Intent(verify), PhoneSignInActivity.class);
        // The form is reached by position: the content view's first child is the form, its child 0
        // is the number field and its child 1 is the submit button, so any change to that screen's
        // layout breaks these lookups.
        ViewGroup form = (ViewGroup) ((ViewGroup) phone.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("+445550400");
        form.getChildAt(1).performClick();
        // The phone screen's result code and data are handed back to Login as if the system
        // returned them. Only after this does Login start the main screen.
        shadowOf(login).receiveResult(verify, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());

        assertEquals(Navigation_Activity.class.getName(), Device.nextStarted(login).getComponent().getClassName());
        assertEquals("Your phone number is verified.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordChecksTheAddressAndShowsTheServersText() {
        Login login = openLogin();
        login.findViewById(R.id.forgot_pswd).performClick();
        Intent next = Device.nextStarted(login);
        assertEquals(ForgotPassword.class.getName(), next.getComponent().getClassName());
        // The forgot-password link starts ForgotPassword, which is opened here from the intent
        // Login recorded.
        ForgotPassword forgot = Device.open(next, ForgotPassword.class);
        EditText email = forgot.findViewById(R.id.email);

        // An address without @ is rejected on the screen itself and shown as the email layout's
        // error.
        email.setText("forgot.example.com");
        forgot.findViewById(R.id.send).performClick();
        assertEquals("Please enter your email address correctly",
                ((TextInputLayout) forgot.findViewById(R.id.i_l_email)).getError().toString().trim());

        email.setText("nobody@example.com");
        forgot.findViewById(R.id.send).performClick();
        Device.waitFor("the server's answer",
                () -> "This e-mail address is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        // An unregistered address gets the server's refusal, and the screen stays open so the
        // driver can correct it.
        assertFalse(forgot.isFinishing());

        email.setText("forgot@example.com");
        forgot.findViewById(R.id.send).performClick();
        Device.waitFor("the server's answer",
                () -> "A new password has been sent to your e-mail address.".equals(ShadowToast.getTextOfLatestToast()));
        // A registered address gets the confirmation toast, and the screen finishes itself.
        assertTrue(forgot.isFinishing());
    }
}
