/*
 * Robolectric tests of the Report Issue and Help panels of the main screen. Each panel is opened
 * through Device.drawer after @Before signs in with AccountTest's credentials and opens the
 * resulting Navigation_Activity. The Report Issue tests cover a message that is sent, a blank one,
 * and a reply that arrives after the screen was recreated. The Help tests cover expanding and
 * collapsing an answer, and a row rebound to another question.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Report Issue and Help, opened from the drawer of the signed-in main screen (the stand-in's account@example.com). */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private Navigation_Activity main;

    @Before
    public void signIn() {
        // The intent returned by sign-in is opened as the main screen that every test drives.
        main = Device.open(Device.signIn(AccountTest.EMAIL, AccountTest.PASSWORD), Navigation_Activity.class);
    }

    @Test
    public void reportIssueSendsTheMessage() {
        Device.drawer(main, R.id.report_issue_ly);
        // Earlier toasts are cleared so that the assertion below sees only the toast from
        // submitting.
        ShadowToast.reset();
        EditText message = main.findViewById(R.id.report_issue);
        message.setText("  The map froze on the dashboard.  ");
        main.findViewById(R.id.submit).performClick();
        Device.waitForReplies();
        assertEquals("Thank you, your issue is reported.", ShadowToast.getTextOfLatestToast());
        // After a successful report the message field is emptied, ready for another.
        assertEquals("", message.getText().toString());
    }

    @Test
    public void reportIssueAnsweredAfterThePhoneIsTurned() {
        // This test has no assertion: it passes when delivering the reply to the replaced screen
        // throws nothing.
        Device.drawer(main, R.id.report_issue_ly);
        ((EditText) main.findViewById(R.id.report_issue)).setText("The map froze on the dashboard.");
        main.findViewById(R.id.submit).performClick();
        main.recreate(); // turned before the server answers: the screen is made anew
        Device.waitForReplies(); // the answer reaches the screen that is gone, and is dropped there
    }

    @Test
    public void reportIssueNeedsAMessage() {
        Device.drawer(main, R.id.report_issue_ly);
        ShadowToast.reset();
        EditText message = main.findViewById(R.id.report_issue);
        // Text made only of spaces counts as empty and gets the field error rather than being
        // sent.
        message.setText("   ");
        main.findViewById(R.id.submit).performClick();
        assertEquals("Please describe app regarding any issue", message.getError());
        Device.waitForReplies();
        assertEquals(0, ShadowToast.shownToastCount()); // nothing was sent
    }

    @Test
    public void helpListsTheQuestionsAndTappingAddShowsTheAnswer() {
        Device.drawer(main, R.id.help_ly);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The adapter holds five questions.
        assertEquals(5, list.getAdapter().getItemCount());
        // The row at position 1 pairs with index 1 of the help_answers array checked below.
        View row = list.getChildAt(1);
        assertEquals("How do I change my password?", ((TextView) row.findViewById(R.id.question)).getText().toString());
        TextView answer = row.findViewById(R.id.answer);
        assertEquals(View.GONE, answer.getVisibility());

        // Tapping add shows the answer and hides add. Tapping less reverses both.
        row.findViewById(R.id.add).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(main.getResources().getStringArray(R.array.help_answers)[1], answer.getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.add).getVisibility());

        row.findViewById(R.id.less).performClick();
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void helpRowReusedForAnotherQuestionStartsClosed() {
        Device.drawer(main, R.id.help_ly);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Row 1 is expanded first, so the rebinding below must reset the open state it had.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        row.itemView.findViewById(R.id.add).performClick();
        list.getAdapter().bindViewHolder(row, 3); // as the list does when scrolling hands the row to another question
        assertEquals(main.getResources().getStringArray(R.array.help_questions)[3],
                ((TextView) row.itemView.findViewById(R.id.question)).getText().toString());
        // Binding a new question must collapse the answer and show add again, whatever state the
        // row held before.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.answer).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.add).getVisibility());
    }
}
