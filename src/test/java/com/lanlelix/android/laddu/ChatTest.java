/*
 * Robolectric tests of the driver's chat. They cover reaching ChatRider from the chat list on the
 * main screen, which side each bubble sits on, and sending text. They also cover attaching a
 * gallery photo that is uploaded and opens a zoomed view, the camera and storage permission path,
 * the empty and offline checks on sending, and the log-out prompt after the stored token is
 * replaced. The @Before method signs in once per test and keeps the returned intent in signedIn.
 * Helpers build ChatRider the way the chat list would, poll the conversation ListView for a bubble
 * with a given text, and tap through the attach popup to the gallery picker.
 */
package com.lanlelix.android.laddu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.ralnezo.laddupilot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Intent from the per-test sign-in. Only the tests that start from Navigation_Activity open
     * it; the others open ChatRider directly through chatWith.
     */
    private Intent signedIn;

    @Before
    public void signIn() {
        signedIn = Device.signIn("driver@example.com", "driver123");
    }

    /** ChatRider as a row of the Chat screen opens it. */
    private static ChatRider chatWith(String riderId, String name) {
        // Passes an empty rider_image string. A chat opened with no rider_image extra at all is
        // covered by aChatOpenedWithoutTheRidersImageShowsTheConversation.
        Intent intent = new Intent(Device.app(), ChatRider.class).putExtra("rider_name", name)
                .putExtra("rider_id", riderId).putExtra("rider_image", "");
        return Device.open(intent, ChatRider.class);
    }

    /** The bubble at the bottom of the conversation, once the list shows a message with the given text. */
    private static View bubble(ChatRider chat, String text) {
        ListView list = chat.findViewById(R.id.msgListView);
        // A one-slot array, so the lambda, which can only capture effectively final locals, can
        // hand the row back.
        View[] found = new View[1];
        Device.waitFor("a bubble saying '" + text + "'", () -> {
            // Scans every child on each poll and keeps the last match, so if two rows share the
            // text, the lower one on screen is returned. Rows scrolled out of view are not
            // children of the ListView and can never match.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.message_text)).getText().toString().equals(text)) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean onRight(View bubble) {
        // The tests treat a visible right-side user image as marking a message the driver sent.
        return bubble.findViewById(R.id.userimage_chat_right).getVisibility() == View.VISIBLE;
    }

    /** Taps attach, then the gallery in the chooser, and returns the picker the screen asked for. */
    private static ShadowActivity.IntentForResult galleryPicker(ChatRider chat) {
        chat.findViewById(R.id.img_attch).performClick();
        // The chooser is a popup window, so its gallery button is found through the latest popup's
        // content view rather than through the activity.
        shadowOf(Device.app()).getLatestPopupWindow().getContentView().findViewById(R.id.gallery).performClick();
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    /** A photo in the app's cache, as the gallery hands it back. */
    private static File photo() throws IOException {
        File photo = new File(Device.app().getCacheDir(), "photo.jpg");
        // Writes a 1200 by 900 RGB JPEG with ImageIO. The path is the same on every call, so a
        // second call overwrites the first file.
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    @Test
    public void driverChatsWithARiderFromTheChatScreen() {
        Navigation_Activity home = Device.open(signedIn, Navigation_Activity.class);
        home.findViewById(R.id.chat_ly).performClick();
        View[] row = new View[1];
        // The chat list's RecyclerView may not exist yet when polling starts, hence the null check
        // inside the loop condition.
        Device.waitFor("Ada Byron in the chat list", () -> {
            RecyclerView riders = home.findViewById(R.id.recyclerView);
            for (int i = 0; riders != null && i < riders.getChildCount(); i++) {
                if (((TextView) riders.getChildAt(i).findViewById(R.id.rider_name)).getText().toString().equals("Ada Byron")) {
                    row[0] = riders.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        // The intent that opened the chat is kept, so the same conversation can be opened a second
        // time at the end of the test.
        Intent opened = Device.nextStarted(home);
        ChatRider chat = Device.open(opened, ChatRider.class);

        assertEquals("Ada Byron", ((TextView) chat.findViewById(R.id.txt_driver_name)).getText().toString());
        // Earlier messages: the driver's line sits on the right and the rider's on the left.
        assertTrue(onRight(bubble(chat, "On my way, two minutes.")));
        assertFalse(onRight(bubble(chat, "I'm waiting at the front gate.")));

        // System.nanoTime makes the text unique per run, so the bubble found later cannot be an
        // older message with the same words.
        String text = "Be there at " + System.nanoTime();
        EditText input = chat.findViewById(R.id.edt_text);
        input.setText(text);
        chat.findViewById(R.id.img_send).performClick();
        // The bubble appears and the input clears straight after the tap, before any server
        // answer.
        assertTrue(onRight(bubble(chat, text)));
        assertEquals("", input.getText().toString());
        // Waits until something is logged under SendText:Res, which the test takes as the server's
        // reply to the send.
        Device.waitFor("the server's answer", () -> !ShadowLog.getLogsForTag("SendText:Res").isEmpty());

        // A new ChatRider built from the same intent still shows the message, so it outlived the
        // first screen.
        ChatRider again = Device.open(opened, ChatRider.class);
        assertTrue(onRight(bubble(again, text)));
    }

    @Test
    public void photoFromTheGalleryIsUploadedShownAndOpensZoomed() throws Exception {
        ChatRider chat = chatWith("2", "Ben Carter");
        ShadowActivity.IntentForResult pick = galleryPicker(chat);
        assertEquals("image/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        File photo = photo();
        // Delivers the file's URI as the result for the request the picker was started with.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        View[] image = new View[1];
        ListView list = chat.findViewById(R.id.msgListView);
        Device.waitFor("the photo in the conversation", () -> {
            // Only the last row is inspected; the photo has to arrive as the newest message with
            // its chatimage view visible.
            View last = list.getChildCount() == 0 ? null : list.getChildAt(list.getChildCount() - 1);
            image[0] = last == null ? null : last.findViewById(R.id.chatimage);
            return image[0] != null && image[0].getVisibility() == View.VISIBLE;
        });

        image[0].performClick();
        Intent zoom = Device.nextStarted(chat);
        String url = zoom.getStringExtra("Image_url");
        try (InputStream served = new URL(url).openStream()) {
            // The zoom intent carries a URL under Image_url. The bytes served there must equal
            // those of chat.file_img, so the upload reaches the server unchanged.
            assertArrayEquals(Files.readAllBytes(chat.file_img.toPath()), served.readAllBytes());
        }
        // Opening the zoom screen with that intent checks that it starts without error.
        Device.open(zoom, Zoom_image.class);
    }

    @Test
    public void aPhotoThatCannotReachTheServerIsReportedAsNotSent() throws Exception {
        ChatRider chat = chatWith("2", "Ben Carter");
        ShadowActivity.IntentForResult pick = galleryPicker(chat);
        File photo = photo();

        // The picked photo is delivered inside Device.withoutTheServer, and the failure toast has
        // to appear before that block ends.
        Device.withoutTheServer(() -> {
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            Device.waitFor("the failed upload", () -> "Something went wrong try again.".equals(ShadowToast.getTextOfLatestToast()));
        });
        Device.waitForReplies();
    }

    @Test
    public void grantingCameraAndStorageOnAttachShowsTheChooser() {
        // Both permissions start denied, so tapping attach asks for them instead of showing the
        // chooser.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatRider chat = chatWith("2", "Ben Carter");
        chat.findViewById(R.id.img_attch).performClick();
        String[] asked = shadowOf(chat).getLastRequestedPermission().requestedPermissions;
        shadowOf(Device.app()).clearNextStartedActivities(); // the platform's permission prompt among them
        // Grants whatever set the chat asked for and echoes it back, so the test does not fix the
        // permission list.
        shadowOf(Device.app()).grantPermissions(asked);
        chat.onRequestPermissionsResult(ChatRider.REQUEST_CODE, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(chat).getNextStartedActivityForResult()); // no picker yet: the driver chooses one
        assertNotNull(shadowOf(Device.app()).getLatestPopupWindow().getContentView().findViewById(R.id.gallery));
    }

    @Test
    public void aChatOpenedWithoutTheRidersImageShowsTheConversation() {
        // Only the name and id extras; rider_image is left out, unlike in chatWith.
        Intent intent = new Intent(Device.app(), ChatRider.class).putExtra("rider_name", "Ada Byron").putExtra("rider_id", "1");
        ChatRider chat = Device.open(intent, ChatRider.class);
        assertFalse(onRight(bubble(chat, "I'm waiting at the front gate.")));
    }

    @Test
    public void aMessageNeedsTextAndAConnection() {
        ChatRider chat = chatWith("3", "Cleo Dunn");
        ListView list = chat.findViewById(R.id.msgListView);
        EditText input = chat.findViewById(R.id.edt_text);
        // Tapping send with an empty input gives the emp_msg_error toast.
        chat.findViewById(R.id.img_send).performClick();
        assertEquals(chat.getString(R.string.emp_msg_error), ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network and the Wi-Fi and mobile entries, as BankingTest's offline
        // opener does.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        input.setText("Are you there?");
        chat.findViewById(R.id.img_send).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(chat.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        // The message is neither added to the list nor cleared from the input, so it can be sent
        // again once online.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Are you there?", input.getText().toString());
    }

    @Test
    public void aReplacedSessionAsksToLogOut() {
        Navigation_Activity home = Device.open(signedIn, Navigation_Activity.class);
        // Stores a different token after the main screen is already open, so only the chat page
        // opened next meets it.
        new DatabaseHandler(Device.app()).add_token("replaced-elsewhere");
        home.findViewById(R.id.chat_ly).performClick();
        AlertDialog prompt = Device.waitForDialog("the log-out prompt", "Are You Sure, You Want to Log out");
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping Yes starts Login from the main screen.
        assertEquals(Login.class.getName(), Device.nextStarted(home).getComponent().getClassName());
    }
}
