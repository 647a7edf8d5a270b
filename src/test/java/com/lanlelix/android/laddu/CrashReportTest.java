/*
 * A Robolectric test that opens Payment with an empty Constant.request and checks that the
 * resulting JSON error is sent as a crash report. The report has to name the screen class and user
 * 1, and both the request and the reply are read back from the crash_request and crash_response
 * log tags.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertTrue;

import com.lanlelix.android.laddu.model.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** A booking the app can't read (no job_id) is reported to the server with the screen and the driver. */
    @Test
    public void unreadableBookingIsReportedWithTheScreenAndTheDriver() {
        Device.forgetEarlierScreens();
        Device.signIn("driver@example.com", "driver123");
        // An empty object has no job_id, so reading that key fails with org.json's "No value for
        // job_id".
        Constant.request = new JSONObject();
        Robolectric.buildActivity(Payment.class).setup();

        // Waits on the response tag, so the request has already been logged when it is read.
        Device.waitFor("the server's answer to the crash report", () -> !ShadowLog.getLogsForTag("crash_response").isEmpty());
        String sent = ShadowLog.getLogsForTag("crash_request").get(0).msg;
        assertTrue(sent, sent.contains("screen_name=com.lanlelix.android.laddu.Payment"));
        assertTrue(sent, sent.contains("user_id=1"));
        assertTrue(sent, sent.contains("No value for job_id"));
        assertTrue(ShadowLog.getLogsForTag("crash_response").get(0).msg.contains("\"success\":1"));
    }
}
