/*
 * Runs a one-to-one chat screen between the signed-in user, whose id and picture come from the
 * local database, and a rider whose name, id and picture come from the launching Intent. onCreate
 * calls init, wires the two icons, then loads the history with a POST and fills the static
 * chatlist, which the inner ChatAdapter draws. A typed message is added to the list at once and
 * posted in the background. An image goes through a permission check, a camera or gallery chooser,
 * path lookup in onActivityResult, and compression off the main thread, and SendImageServer then
 * uploads it and appends the server's returned chat_list. chat_screenOpen_rider is true from
 * onStart until onDestroy, and add_noti_driver lets outside code push a message into the open
 * list.
 */
package com.lanlelix.android.laddu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.ChatMessage;
import com.lanlelix.android.laddu.model.CommonMethods;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.model.User_function;
import com.lanlelix.android.laddu.utils.Dialog;
import com.nobrain.android.permissions.AndroidPermissions;
import com.nobrain.android.permissions.Checker;
import com.nobrain.android.permissions.Result;
import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Also serves as the click listener for the attach and send icons; onClick dispatches on the view
 * id.
 */
public class ChatRider extends AppCompatActivity implements View.OnClickListener {
    /**
     * Media-store URI made by capture_image before the camera starts; onActivityResult reads it
     * for PICK_Camera_IMAGE, because for that request the result Intent is not used.
     */
    Uri imageUri;
    /**
     * Two distinct request codes let onActivityResult tell a gallery pick from a camera shot.
     */
    private static final int PICK_IMAGE = 1;
    private static final int PICK_Camera_IMAGE = 2;
    /**
     * Every runtime permission request in this class is sent under REQUEST_CODE.
     */
    public static final int REQUEST_CODE = 102;
    public static final int RequestPermissionCode = 1;
    User_function user_function = new User_function();
    /**
     * Public and static so other classes can ask whether this screen exists; it is set in onStart
     * and cleared in onDestroy, not in onStop, so it stays true while the screen is in the
     * background.
     */
    public static boolean chat_screenOpen_rider;
    Toolbar toolbar;
    TextView txt_driver_name;
    /**
     * Static so that add_noti_driver, which has no instance, can reach the adapter that init
     * created.
     */
    public static ChatAdapter chatAdapter;
    /**
     * Shared between this activity, the static add_noti_driver and ChatAdapter. init replaces it
     * with a fresh list before building the adapter, so all three work on the same instance.
     */
    public static List<ChatMessage> chatlist = new ArrayList<>();
    ListView msgListView;
    EditText edt_text;
    DatabaseHandler databaseHandler;
    ImageView img_attch, img_send;
    /**
     * Compressed image file from the Compressor callback in onActivityResult; SendImageServer
     * reads it on its worker thread to build the upload.
     */
    File file_img;
    /**
     * mobile_token ends up holding the first column of the last row in the token table, and stays
     * null when that table is empty.
     */
    String mobile_token, databaselang;
    String str_mess = "", str_time = "";
    PopupWindow popup;
    String strfilepath = "";
    ProgressDialog pDialog;
    AlertDialog noInternet;
    /**
     * Overwritten by getView with each row's file type just before use; it carries nothing from
     * one row to the next.
     */
    String type = "";
    /**
     * Id of the local user from the last user row; it is sent as driver_id in every request,
     * beside rider_id from the Intent.
     */
    String str_driver_id = "";
    /**
     * Picture of the local user, drawn beside the user's own bubbles on the right.
     */
    String strprofile = "";
    String str_rider_name = "";
    String str_rider_id = "";
    String str_rider_image = "";
    /**
     * Set in init. add_noti_driver posts to this activity's UI thread.
     */
    static Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_chat);
        // init must run first: it finds the views, reads the driver id, and creates pDialog and
        // noInternet, which clickListener and getChatData depend on.
        init();
        clickListener();
        // History is fetched only here, so when there is no connection at start the list stays
        // empty until the screen is opened again.
        if (Constant.hasConnection(ChatRider.this)) {
            getChatData();
        } else {
            if (noInternet != null && !noInternet.isShowing()) {
                noInternet.show();
            }
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            // The toolbar up arrow, enabled in init, just closes the screen; any other item
            // returns false so the framework can handle it.
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * Appends a message pushed from outside this screen. Callers may invoke it only after init has
     * set activity and chatAdapter. The add and the adapter notification run on the UI thread
     * because the ListView reads chatlist from that thread.
     */
    public static void add_noti_driver(final String body, String filetypes, final String image, boolean isMine, String get_date, String get_time) {
        // Date and time are joined with one space, the same format getChatData builds, so a pushed
        // message shows its time like a loaded one.
        final ChatMessage chatMessage = new ChatMessage(body, filetypes, image, isMine, get_date + " " + get_time);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatlist.add(chatMessage);
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getChatData() {
        // Shown only if not already visible so repeated calls do not stack dialogs; both the
        // success and the error listener dismiss it.
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }

        // Volley sends the form fields from getParams and calls both listeners back on the main
        // thread, so they can touch views directly.
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://ridehail.example/app/api/Driver/drivertorider_chatList", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Log.e("Chat Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing success key makes getInt throw; the catch only logs it and the
                    // list is left as it was.
                    int success = jObj.getInt("success");
                    if (success == 1) {
                        // Cleared before refilling so that a reload replaces the history instead
                        // of duplicating it.
                        chatlist.clear();
                        // Switches from ALWAYS_SCROLL, set in init, to NORMAL, so later updates
                        // scroll to the bottom only when the last row is already visible.
                        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        JSONArray chat_array = jObj.getJSONArray("chat_list");
                        for (int i = 0; i < chat_array.length(); i++) {
                            JSONObject obj = chat_array.getJSONObject(i);
                            String filetypes = obj.getString("file_type");
                            String message = obj.getString("message");
                            // is_mine is inverted: 0 marks a message as the local user's (isMine
                            // true, right-hand bubble), and any other number marks it as the
                            // rider's.
                            int isfrom = obj.getInt("is_mine");
                            String media = obj.getString("chat_media");
                            String chat_time = obj.getString("chat_time");
                            String get_date = obj.getString("date");
                            ChatMessage chatMessage = new ChatMessage(message, filetypes, media, isfrom == 0, get_date + " " + chat_time);
                            chatlist.add(chatMessage);
                        }
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        // Any success other than 1 shows the server's text field as a toast; if
                        // text is missing, getString throws and the error is only logged.
                        String msg = jObj.getString("text");
                        Toast.makeText(ChatRider.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog and logs; nothing is shown to the user.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Log.e("Error.Response", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // type 0 and is_from 1 are fixed for this screen; send_message and SendImageServer
                // send the same pair with the same driver and rider ids.
                params.put("type", "0");
                params.put("driver_id", str_driver_id);
                params.put("rider_id", str_rider_id);
                params.put("is_from", "1");
                Log.e("Chat List Req", params.toString());
                return params;
            }

        };

        // Volley's response cache is turned off so each opening of the screen fetches the current
        // history.
        jsonReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonReq);

    }

    private void clickListener() {
        img_attch.setOnClickListener(this);
        img_send.setOnClickListener(this);
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        // Created here because onCreate may show it right after init returns.
        noInternet = Dialog.noInternet(ChatRider.this);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because the toolbar was installed on the line
        // before.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = ChatRider.this;
        txt_driver_name = findViewById(R.id.txt_driver_name);
        // Not cancellable, so the user waits until the history load or the image upload dismisses
        // it in its own callback.
        pDialog = new ProgressDialog(ChatRider.this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please Wait..");
        msgListView = findViewById(R.id.msgListView);
        // ALWAYS_SCROLL together with stack-from-bottom makes the first fill land on the newest
        // message.
        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        msgListView.setStackFromBottom(true);
        // A fresh list for each new activity, so messages from an earlier instance are not shown;
        // the adapter built next keeps a reference to this same list.
        chatlist = new ArrayList<ChatMessage>();
        chatAdapter = new ChatAdapter(ChatRider.this, chatlist);
        msgListView.setAdapter(chatAdapter);
        edt_text = findViewById(R.id.edt_text);
        img_attch = findViewById(R.id.img_attch);
        img_send = findViewById(R.id.img_send);
        user_function = new User_function();
        databaseHandler = new DatabaseHandler(ChatRider.this);

        List<User_Detail> data = new ArrayList<User_Detail>();
        // Column indexes 10, 5, 1 and 14 are read as id, name, email and image, so they must match
        // the column order of the table DatabaseHandler returns.
        Cursor cursor = databaseHandler.get_user_detail();
        if (cursor != null) {
            // The loop is bounded by getCount, so with zero rows nothing is read and data stays
            // empty.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                User_Detail user_detail = new User_Detail();
                user_detail.setId(cursor.getString(10));
                user_detail.setName(cursor.getString(5));
                user_detail.setEmail(cursor.getString(1));
                user_detail.setImage(cursor.getString(14));

                data.add(user_detail);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Any of these extras may be null when the launcher did not put them.
        str_rider_name = getIntent().getStringExtra("rider_name");
        str_rider_id = getIntent().getStringExtra("rider_id");
        str_rider_image = getIntent().getStringExtra("rider_image");
        // Skips both an empty name and the literal text "null", leaving the layout's default text
        // in place.
        if (!TextUtils.isEmpty(str_rider_name) && !str_rider_name.equals("null")) {
            txt_driver_name.setText(str_rider_name);
        }

        for (User_Detail user_Detail : data) {
            strprofile = user_Detail.getImage();
        }
        // Each pass overwrites the fields, so with several user rows only the last row's id and
        // picture remain.
        for (User_Detail user_detail : data) {
            databaselang = user_detail.getAddress();
            str_driver_id = user_detail.getId();
            strprofile = user_detail.getImage();
            Log.e("str_driver_id", str_driver_id);
        }

        for (User_Detail item : data) {
            databaselang = item.getAddress();
            Log.e("image", "imageeee" + databaselang);
        }
        //Get Token

        Cursor cursor_token = databaseHandler.get_token_detail();
        if (cursor_token != null) {
            cursor_token.moveToFirst();
            for (int i = 0; i < cursor_token.getCount(); i++) {
                mobile_token = cursor_token.getString(0);
                cursor_token.moveToNext();
            }
            cursor_token.close();
        }
        Log.e("mobile_token", "" + mobile_token);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_attch:
                // CAMERA and WRITE_EXTERNAL_STORAGE are checked together; when held, the chooser
                // popup opens, otherwise they are requested under REQUEST_CODE and
                // onRequestPermissionsResult opens the popup once they are granted.
                AndroidPermissions.check(this).permissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE).hasPermissions(new Checker.Action0() {
                    @Override
                    public void call(String[] permissions) {
                        String str = "Permission has " + permissions[0];
                        Popup();
                    }
                }).noPermissions(new Checker.Action1() {
                    @Override
                    public void call(String[] permissions) {
                        String str = "Permission has no " + permissions[0];
                        ActivityCompat.requestPermissions(ChatRider.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);

                    }
                }).check();

                break;

            case R.id.img_send:

                str_mess = edt_text.getText().toString();
                str_time = CommonMethods.getCurrentDate() + " " + CommonMethods.getCurrentTime();
                // TextUtils.isEmpty rejects only a zero-length string, so a message made of spaces
                // passes and is sent.
                if (TextUtils.isEmpty(str_mess)) {
                    Toast.makeText(ChatRider.this, getString(R.string.emp_msg_error), Toast.LENGTH_SHORT).show();
                } else {
                    // When offline, the typed text stays in the box and the no-internet dialog is
                    // shown.
                    if (Constant.hasConnection(ChatRider.this)) {
                        send_Msg(str_mess);
                    } else {
                        if (noInternet != null && !noInternet.isShowing()) {
                            noInternet.show();
                        }

                    }
                }

                break;

        }
    }

    private void send_Msg(String str_mess) {
        // The local bubble takes its time from the device clock, as date and time joined by a
        // space.
        str_time = CommonMethods.getCurrentDate() + " " + CommonMethods.getCurrentTime();
        // Empty file type and image and isMine true, so getView draws it as a right-hand text
        // bubble.
        ChatMessage chatMessage = new ChatMessage(str_mess, "", "", true, str_time);
        chatMessage.body = str_mess;
        edt_text.setText("");
        // The request is queued first and the bubble is added at once, without waiting for the
        // reply; a rejected send leaves the bubble in place and only shows the server's text.
        send_message(str_mess);
        // chatAdapter.add writes into chatlist, since the adapter holds that same list.
        chatAdapter.add(chatMessage);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * strmessage is final so getParams, which Volley calls later on its own thread, can still read
     * it.
     */
    private void send_message(final String strmessage) {
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://ridehail.example/app/api/Driver/drivertorider_chat", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("SendText:Res", "" + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");
                    if (success == 1) {
                        edt_text.setText("");
                    } else {
                        String msg = jObj.getString("text");
                        Toast.makeText(ChatRider.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", str_driver_id);
                params.put("rider_id", str_rider_id);
                params.put("message", strmessage);
                // Text messages send an empty media field; images travel through SendImageServer
                // as a multipart file instead.
                params.put("media", "");
                params.put("type", "0");
                params.put("is_from", "1");
                Log.e("SendText:Req", params.toString());
                return params;
            }

        };
        req.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Builds a full-screen chooser from image_popup with camera, gallery and cancel buttons; each
     * button first dismisses the popup, and camera and gallery then run their own permission
     * checks.
     */
    private void Popup() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(
                    LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.image_popup, null);
            Button btnCamera = (Button) popupView.findViewById(R.id.camera);
            Button btnGallary = (Button) popupView.findViewById(R.id.gallery);
            Button btnCancel = (Button) popupView.findViewById(R.id.cancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    Realtime_Permission_for_camera();
                }
            });

            btnGallary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    Realtime_Permission_for_gallery();
                }
            });

            // MATCH_PARENT in both directions, so the popup covers the whole screen.
            popup = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popup.update();
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            popup.setFocusable(true);
            // Outside-touchable with a non-null background lets a touch outside the content reach
            // the interceptor below, which closes the popup on ACTION_OUTSIDE.
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popup.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // Shown centred on its own content view; any exception while building or showing is
            // only printed, so the tap then does nothing visible.
            popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs only for REQUEST_CODE (102). When the permissions asked for are granted, it shows
        // the camera/gallery chooser, as a tap on attach does when they are already granted.
        AndroidPermissions.result()
                .addPermissions(REQUEST_CODE, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .putActions(REQUEST_CODE, new Result.Action0() {
                    @Override
                    public void call() {
                        Popup();
                    }
                }, new Result.Action1() {
                    @Override
                    public void call(String[] permissions, String[] denied) {

                    }
                }).result(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RequestPermissionCode:

                if (grantResults.length > 0) {

                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean StoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (CameraPermission && StoragePermission) {

                    } else {

                    }
                }

                break;
        }
    }


    /**
     * The gallery needs only READ_EXTERNAL_STORAGE; when held it opens the picker, otherwise it
     * asks for it under the same REQUEST_CODE the attach button uses.
     */
    private void Realtime_Permission_for_gallery() {

        AndroidPermissions.check(this).permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE).hasPermissions(new Checker.Action0() {
            @Override
            public void call(String[] permissions) {
                String str = "Permission has " + permissions[0];
                Get_Image_Gallery();
            }
        }).noPermissions(new Checker.Action1() {
            @Override
            public void call(String[] permissions) {
                String str = "Permission has no " + permissions[0];
                ActivityCompat.requestPermissions(ChatRider.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);

            }
        }).check();
    }

    /**
     * The camera path asks for CAMERA and WRITE_EXTERNAL_STORAGE, because capture_image creates a
     * new entry in shared image storage.
     */
    private void Realtime_Permission_for_camera() {
        AndroidPermissions.check(this).permissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE).hasPermissions(new Checker.Action0() {
            @Override
            public void call(String[] permissions) {
                String str = "Permission has " + permissions[0];
                capture_image();
            }
        }).noPermissions(new Checker.Action1() {
            @Override
            public void call(String[] permissions) {
                String str = "Permission has no " + permissions[0];
                ActivityCompat.requestPermissions(ChatRider.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);

            }
        }).check();
    }

    /**
     * Inserts an empty image row first and passes its URI as EXTRA_OUTPUT, so the camera app
     * writes the full-size photo there; imageUri keeps it for onActivityResult.
     */
    private void capture_image() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "new-photo-name.jpg");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image captured by camera");
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(cameraIntent, PICK_Camera_IMAGE);
    }

    private void Get_Image_Gallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
        } catch (Exception e) {
            Toast.makeText(ChatRider.this, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // uri stays null for any other request code and for a cancelled pick or shot, and then
        // nothing else happens.
        Uri uri = null;
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    uri = intent.getData();
                } else {
                }
                break;
            case PICK_Camera_IMAGE:
                if (resultCode == RESULT_OK) {
                    uri = imageUri;
                } else {
                    Toast.makeText(ChatRider.this, "Picture Not Taken",
                            Toast.LENGTH_SHORT).show();
                }
                break;

        }

        if (uri != null) {
            try {
                // Kept as a fallback in case the media-store lookup finds no file path.
                String uriPath = uri.getPath();

                String path = getPath(uri);

                // Fall back to the raw URI path when the media store has no file path
                if (path == null) {
                    if (uriPath != null) {
                        path = uriPath;
                    } else {
                        Toast.makeText(ChatRider.this, "Unknown path",
                                Toast.LENGTH_LONG).show();
                        Log.e("Bitmap", "Unknown path");
                        path = null;
                    }
                }

                if (path != null) {
                    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight in
                    // options and allocates no pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    // strfilepath keeps the resolved path of the last picked image.
                    strfilepath = path;

                    File compressFile = new File(path);
                    str_time = CommonMethods.getCurrentDate() + " " + CommonMethods.getCurrentTime();

                    Log.e("filePath", "" + path);

                    // Compression runs on the io scheduler and the callback on the main thread, so
                    // the connection check and SendImageServer.execute both run on the UI thread,
                    // as AsyncTask requires.
                    Compressor.getDefault(this)
                            .compressToFileAsObservable(compressFile)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<File>() {
                                @Override
                                public void call(File file) {
                                    // Set before execute so doInBackground uploads the compressed
                                    // file, not the original.
                                    file_img = file;
                                    if (Constant.hasConnection(ChatRider.this)) {
                                        new SendImageServer().execute();
                                    } else {
                                        if (noInternet != null && !noInternet.isShowing()) {
                                            noInternet.show();
                                        }
                                    }

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A compression failure is only logged; nothing is uploaded
                                    // and the user sees no message.
                                    Log.e("throwable", "===>>>" + throwable.getMessage());
                                }
                            });

                    final int REQUIRED_SIZE = 1024;

                    int width_tmp = options.outWidth, height_tmp = options.outHeight;
                    int scale = 1;
                    // Halves both sides until each is below 1024, doubling scale each time:
                    // 4000x3000 becomes 2000x1500, then 1000x750, so scale is 4; if the bounds
                    // decode failed, outWidth is -1 and scale stays 1.
                    while (width_tmp >= REQUIRED_SIZE || height_tmp >= REQUIRED_SIZE) {
                        width_tmp /= 2;
                        height_tmp /= 2;
                        scale *= 2;
                    }

                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = scale;


                }
            } catch (Exception e) {
                // Any exception while resolving or reading the path ends here with a generic
                // toast.
                Toast.makeText(ChatRider.this, "Internal error",
                        Toast.LENGTH_LONG).show();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Activity End", "");
        // Set on every start, including a return from the background.
        chat_screenOpen_rider = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Activity End", "");
        chat_screenOpen_rider = false;
    }

    /**
     * Queries the DATA column, which holds a file-system path for media-store images, through the
     * deprecated activity-managed query. It returns null only when the query returns null; a URI
     * without that column makes getColumnIndexOrThrow throw, and an empty cursor makes getString
     * throw, and onActivityResult's catch turns either into the Internal error toast.
     */
    @SuppressWarnings("deprecation")
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Uploads file_img as a multipart form to the same endpoint send_message posts to, with the
     * same ids and fixed fields; the blocking dialog opens in onPreExecute and closes in
     * onPostExecute, both on the main thread.
     */
    private class SendImageServer extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }

        }

        @Override
        protected String doInBackground(Void... params) {

            MultipartUtility multipart = null;
            // Stays null on any failure, and onPostExecute treats null as an error.
            String response_str = null;

            String charset = "UTF-8";
            try {
                multipart = new MultipartUtility("https://ridehail.example/app/api/Driver/drivertorider_chat", charset);
            } catch (IOException e) {
                e.printStackTrace();
                // Returning null here makes onPostExecute show the failure toast.
                return null;
            }

            multipart.addFormField("type", "0");
            multipart.addFormField("message","");
            multipart.addFormField("is_from","1");
            multipart.addFormField("driver_id", str_driver_id);
            multipart.addFormField("rider_id", str_rider_id);
            try {
                // An IOException here is only printed; finish is still called, so the form goes
                // out with the fields already written.
                multipart.addFilePart("media", file_img);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // If finish throws, response_str stays null and the failure toast follows.
                response_str = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response_str;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Checked before parsing so a failed upload shows a toast instead of throwing inside
            // JSONObject.
            if (result == null) {
                Toast.makeText(ChatRider.this, "Something went wrong try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonResult = new JSONObject(result);
                Log.d("Res Login", result);
                int success = jsonResult.getInt("success");
                if (success == 1) {

                    msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

                    // Unlike getChatData, the list is not cleared first: every entry of the
                    // returned chat_list is appended after what is already shown.
                    JSONArray chat_array = jsonResult.getJSONArray("chat_list");
                    for (int i = 0; i < chat_array.length(); i++) {
                        JSONObject obj = chat_array.getJSONObject(i);

                        String message = obj.getString("message");
                        String filetypes = obj.getString("file_type");
                        String media = obj.getString("chat_media");
                        // The same mapping as the history load: is_mine 0 becomes isMine true.
                        int isfrom = obj.getInt("is_mine");
                        String chat_time = obj.getString("chat_time");
                        String get_date = obj.getString("date");
                        ChatMessage chatMessage = new ChatMessage(message, filetypes, media, isfrom == 0, get_date + " " + chat_time);
                        chatlist.add(chatMessage);
                    }
                    chatAdapter.notifyDataSetChanged();

                } else {

                    Toast.makeText(ChatRider.this, "Something went wrong try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }

            // Logged after the parse, whether it worked or not.
            Log.d("Response", result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("", "onProgressUpdate");
        }
    }

    /**
     * Reads straight from the list given to its constructor, which is chatlist; anything that
     * changes that list must then call notifyDataSetChanged so the ListView redraws.
     */
    private class ChatAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        /**
         * This initial list is replaced in the constructor by the caller's list.
         */
        List<ChatMessage> chatMessageList = new ArrayList<>();

        Context context;

        ChatAdapter(Activity act, List<ChatMessage> chatMessageList) {
            this.chatMessageList = chatMessageList;
            inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Adds to the shared list, so after this call chatlist holds the message as well.
         */
        public void add(ChatMessage message) {
            this.chatMessageList.add(message);
        }

        @Override
        public int getCount() {
            return chatMessageList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final ChatMessage chatMessage = chatMessageList.get(i);

            // A row handed back by the ListView is reused; visibility, bubble background, gravity
            // and text colour are set in both branches below, so a reused row takes them from the
            // current message.
            if (view == null) {
                view = inflater.inflate(R.layout.custom_chatting, null);
            }

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.bubble_layout);
            LinearLayout parent_layout = (LinearLayout) view.findViewById(R.id.bubble_layout_parent);
            ImageView userImage = view.findViewById(R.id.userimage_chat);
            ImageView userImageRight = view.findViewById(R.id.userimage_chat_right);

            // strprofile is dereferenced here, so it must not be null when a row is drawn. The
            // rider's image may be missing from the Intent.
            if (!strprofile.isEmpty()) {
                Picasso.with(ChatRider.this).load(strprofile).into(userImageRight);
            }
            if (!TextUtils.isEmpty(str_rider_image)) {
                Picasso.with(ChatRider.this).load(str_rider_image).into(userImage);
            }


            ImageView mImageView = (ImageView) view.findViewById(R.id.chatimage);
            TextView messageText = (TextView) view.findViewById(R.id.message_text);
            TextView messagetime = (TextView) view.findViewById(R.id.time);

            messageText.setText(chatMessage.body);
            messagetime.setText(chatMessage.time);

            // Read from the row's message each time, so the shared field holds the value for the
            // row being drawn.
            type = chatMessage.filetypes;


            // Own messages go right with the local user's picture and white text; the rider's go
            // left with the rider's picture.
            if (chatMessage.isMine) {
                userImage.setVisibility(View.GONE);
                userImageRight.setVisibility(View.VISIBLE);
                layout.setBackgroundResource(R.drawable.new_right);
                parent_layout.setGravity(Gravity.END);
                messageText.setTextColor(Color.WHITE);
                // Only the exact string Image shows the picture; text rows and any other file type
                // hide it.
                if (type.equals("Image")) {
                    mImageView.setVisibility(View.VISIBLE);
                    Constant.SetImage(ChatRider.this, chatMessage.image, mImageView);
                } else {
                    mImageView.setVisibility(View.GONE);
                }


            } else {

                userImage.setVisibility(View.VISIBLE);
                userImageRight.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.new_bubble1);
                parent_layout.setGravity(Gravity.START);
                messageText.setTextColor(Color.parseColor("#e8e8e9"));
                if (type.equals("Image")) {
                    mImageView.setVisibility(View.VISIBLE);
                    Constant.SetImage(ChatRider.this, chatMessage.image, mImageView);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
            }

            // Set on every row, but only image rows show mImageView; a tap opens Zoom_image with
            // this message's image as the Image_url extra.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), Zoom_image.class);
                    intent.putExtra("Image_url", chatMessage.image);
                    v.getContext().startActivity(intent);
                }
            });


            return view;
        }
    }
}
