/*
 * Robolectric tests of the banking form opened from the drawer of Navigation_Activity. The tests
 * drive the form through its views and check the text fields, the bank spinner, toasts and alert
 * dialogs. Each test first builds its screen with openBanking or openBankingOffline, which store
 * it in main; the view helpers field, text, banks and shown all read main, so one of those openers
 * must run before any helper. The offline opener calls Device.waitForReplies and only then clears
 * every network the shadow ConnectivityManager reports, so the drawer click that opens the form
 * comes after the connection is gone.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralnezo.laddupilot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Banking, opened from the drawer of the signed-in main screen (the stand-in's account@example.com). */
@RunWith(RobolectricTestRunner.class)
public class BankingTest {
    /**
     * The screen under test, set by either opener. Every view helper below calls findViewById on
     * it, so a helper called before it is set throws a NullPointerException.
     */
    private Navigation_Activity main;

    private void openBanking() {
        main = Device.open(Device.signIn(AccountTest.EMAIL, AccountTest.PASSWORD), Navigation_Activity.class);
        Device.drawer(main, R.id.banking_ly);
        // Clears the toasts raised while signing in and opening, so getTextOfLatestToast and
        // shownToastCount see only the test's own toasts. bankingChecksTheFormBeforeSaving relies
        // on this when it expects exactly one. openBankingOffline does not do this.
        ShadowToast.reset();
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        // The raw stored text, which can differ from what the field draws (see shown).
        return field(id).getText().toString();
    }

    private Spinner banks() {
        return main.findViewById(R.id.bank_name_sp);
    }

    /** The text as the field draws it. */
    private String shown(int id) {
        TransformationMethod method = field(id).getTransformationMethod();
        // With no transformation method the raw text is what is drawn. Otherwise the method is
        // applied to the current text, so a field that masks its input returns no digits here even
        // though text still holds them.
        return method == null ? text(id) : method.getTransformation(field(id).getText(), field(id)).toString();
    }

    private void openBankingOffline() {
        main = Device.open(Device.signIn(AccountTest.EMAIL, AccountTest.PASSWORD), Navigation_Activity.class);
        // Runs while the network is still present, so only the steps from the drawer click onward
        // see it gone.
        Device.waitForReplies();
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network and both the Wi-Fi and the mobile entries, so a connectivity
        // check through getActiveNetworkInfo or through getNetworkInfo by type finds nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Clicks the drawer entry directly rather than through Device.drawer, then calls
        // Device.idle before the test looks for the no-internet dialog.
        main.findViewById(R.id.banking_ly).performClick();
        Device.idle();
    }

    private CharSequence submitError(int layout) {
        main.findViewById(R.id.submit).performClick();
        // Returns the error on the given TextInputLayout, for example mm_layout after the month
        // was set to 13. A null result means that layout shows no error.
        return ((TextInputLayout) main.findViewById(layout)).getError();
    }

    @Test
    public void bankingShowsTheStoredDetailsAndSavesNewOnes() {
        openBanking();
        assertEquals("Second Stand-in Bank", banks().getSelectedItem());
        assertEquals("Max", text(R.id.first_name));
        assertEquals("5550300", text(R.id.phn_num));
        assertEquals("MK1 1AA", text(R.id.postal_code));
        assertEquals("7 Mill Street", text(R.id.address));
        assertEquals("12345678", text(R.id.acc_num));
        assertEquals("04", text(R.id.mm));

        // Index 3 of the spinner. After reopening, the test expects that entry's name together
        // with the new account number, postal code and month.
        banks().setSelection(3);
        field(R.id.acc_num).setText("87654321");
        field(R.id.postal_code).setText("MK2 2BB");
        field(R.id.mm).setText("11");
        main.findViewById(R.id.submit).performClick();
        // The save's reply has to arrive before the toast can be checked.
        Device.waitForReplies();
        assertEquals("Bank details saved.", ShadowToast.getTextOfLatestToast());

        // Opening the form again from the drawer; the values read below match the ones just
        // entered.
        Device.drawer(main, R.id.banking_ly);
        assertEquals("Third Stand-in Bank", banks().getSelectedItem());
        assertEquals("87654321", text(R.id.acc_num));
        assertEquals("MK2 2BB", text(R.id.postal_code));
        assertEquals("11", text(R.id.mm));
    }

    @Test
    public void bankingMasksTheStoredCardNumberAndSecurityCode() {
        openBanking();
        assertEquals("4111111111111111", text(R.id.credit_card)); // still what a save sends
        // shown applies the field's transformation, so no digit in the drawn text means the whole
        // number is hidden on screen.
        assertFalse(shown(R.id.credit_card).matches(".*[0-9].*"));
        assertEquals("123", text(R.id.cvv));
        assertFalse(shown(R.id.cvv).matches(".*[0-9].*"));
    }

    @Test
    public void bankingWithNoBankChosenYetOffersTheBanks() {
        main = Device.open(Device.signIn("driver@example.com", "driver123"), Navigation_Activity.class);
        Device.drawer(main, R.id.banking_ly); // the stand-in has the driver's details with an empty bank id
        assertEquals("Sam", text(R.id.first_name));
        // Four entries, with the Bank Name entry still selected because no stored bank was picked.
        assertEquals(4, banks().getCount());
        assertEquals("Bank Name", banks().getSelectedItem());
    }

    @Test
    public void bankingChecksTheFormBeforeSaving() {
        openBanking();
        // Each broken field is put right before the next one is broken, so each submit has exactly
        // one fault. The layout passed to submitError is the one for that field: a five-digit
        // phone, month 13, a four-digit year, a two-digit cvv.
        field(R.id.phn_num).setText("12345");
        assertEquals("Please enter your mobile number with country code", submitError(R.id.i_l_phn_num));
        field(R.id.phn_num).setText("5550300");
        field(R.id.mm).setText("13");
        assertEquals("Please enter MM", submitError(R.id.mm_layout));
        field(R.id.mm).setText("04");
        field(R.id.yy).setText("2029");
        assertEquals("Please enter YY", submitError(R.id.yy_layout));
        field(R.id.yy).setText("29");
        field(R.id.cvv).setText("12");
        assertEquals("Please enter cvv", submitError(R.id.cvv_layout));
        // Lets any reply arrive, so a save sent by mistake would have raised its toast before the
        // count is taken.
        Device.waitForReplies();
        assertEquals(0, ShadowToast.shownToastCount()); // nothing was sent

        // Index 0 is the Bank Name entry. With every field valid, the missing bank is the only
        // fault left, and it is reported by a toast rather than on a layout.
        banks().setSelection(0);
        main.findViewById(R.id.submit).performClick();
        Device.waitForReplies();
        assertEquals("Please select bank name.", ShadowToast.getTextOfLatestToast());
        // One toast in total, so the four rejected submits raised none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void bankingOffersOnlyLogoutWhenTheSessionHasEnded() {
        openBanking();
        // Keeps the screen opened under the first session; the intent returned by the sign-in
        // below is discarded.
        Navigation_Activity old = main;
        Device.signIn(AccountTest.EMAIL, AccountTest.PASSWORD); // a new sign-in ends the session the screen holds
        main = old;
        // Submitting under the ended session brings up the log-out prompt instead of saving.
        main.findViewById(R.id.submit).performClick();
        Device.waitForReplies();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure, You Want to Log out", shadowOf(prompt).getMessage());
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // Yes only
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping Yes starts Login from this screen.
        assertEquals(Login.class.getName(), Device.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void bankingWithoutInternetShowsTheNoInternetDialog() {
        openBankingOffline();
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noInternet.isShowing());
        // Compares against the app's no_internet string resource, so the check follows any change
        // to its wording.
        assertEquals(main.getString(R.string.no_internet), shadowOf(noInternet).getMessage());
    }

    @Test
    public void bankingOpenedOfflineAsksForTheBankOnSubmit() {
        openBankingOffline(); // no bank list was loaded
        field(R.id.first_name).setText("Max");
        field(R.id.last_name).setText("Keeper");
        field(R.id.postal_code).setText("MK1 1AA");
        field(R.id.phn_num).setText("5550300");
        main.findViewById(R.id.submit).performClick();
        // The toast is read straight after the click, with no wait for replies.
        assertEquals("Please select bank name.", ShadowToast.getTextOfLatestToast());
    }
}
