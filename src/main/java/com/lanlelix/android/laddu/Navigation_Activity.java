/*
 * Hosts the main signed-in screen of a driver app: a drawer of custom menu rows that swaps
 * fragments into one container, plus an online/offline toggle, a logout flow, and an app version
 * check. onCreate reads the stored user and token from the local database, builds the drawer
 * header and initial fragment, then starts the version request and takes a screen-dim wake lock.
 * Menu clicks flow through onClick, which restyles the rows and hands the chosen fragment to
 * closeDrawer for commit. The toggle and the logout dialog post to the server through Volley and
 * share global state in Constant with the socket helper SocketUpdate.
 */
package com.lanlelix.android.laddu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.utils.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the click listener for every drawer row and as the NavigationView item
 * listener, so onClick must tell rows apart by comparing the clicked view against the fields bound
 * in onCreate.
 */
public class Navigation_Activity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    static {
        // Runs in a static block so vector drawables from resources are allowed before any layout
        // of this class is inflated; the menu icons and the toolbar navigation icon may depend on
        // it.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds the fragment most recently chosen; closeDrawer commits whatever this holds, so callers
     * must assign it before calling closeDrawer.
     */
    Fragment fragment = null;
    String title = "";
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    LinearLayout dashboard_ly, my_account_ly, dashboard_view, my_account_view, payment_ly, banking_ly, chat_ly, payment_view, banking_view,
            chat_view, help_ly, help_view, expanded_ly, edit_profile_ly, cab_info_ly, license_info_ly, change_pass_ly, report_issue_ly, report_view, logout;
    ImageView dashboard_img, my_account_img, payment_img, banking_img, chat_img, help_img, report_img;
    TextView online_offline, txt_version;
    /**
     * These header views are public static, so they can be reached without an instance of this
     * activity; each onCreate overwrites them with the views of the newest instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView nav_header_email;
    @SuppressLint("StaticFieldLeak")
    public static TextView nav_header_name;
    @SuppressLint("StaticFieldLeak")
    public static ImageView user_image;
    /**
     * Decides which fragment onCreate shows first: true opens the chat fragment with the chat row
     * highlighted, false opens the dashboard.
     */
    public static boolean showChat;
    /**
     * Filled in onCreate from the card column of the last user row read from the local database;
     * stays null if that table is empty.
     */
    public static String taxi_id;
    ToggleButton on_off;
    DatabaseHandler databaseHandler;
    ProgressDialog pDialog;
    PackageInfo pInfo;
    /**
     * str_user_id and str_token are sent with every status and logout request; str_token starts as
     * an empty string, so with no token row the requests carry an empty token rather than null.
     * status is "0" for online and "1" for offline, set by the toggle before On_Off runs.
     */
    String str_user_id, str_token = "", str_nav_header_img, str_nav_header_name, str_nav_header_email, status, str_version_name;
    /**
     * Acquired at the end of onCreate and released in onBackPressed or onDestroy, so the screen
     * stays at least dimly lit while this activity lives.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Built once in onCreate and reused, so repeated connectivity failures show the same dialog
     * instead of stacking new ones.
     */
    AlertDialog noInternet;
    TextView dashboard_text, my_account_text, payment_text, banking_text, chat_text, help_text, report_text, action_bar_text;
    /**
     * All four drawer callbacks are empty, so registering this listener adds no behaviour on
     * slide, open, close or state change.
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };
    /**
     * Set to true just before each SocketUpdate.emitData() call made here, both on a toggle change
     * and on a successful logout.
     */
    public static boolean changeStatusClicked;
    private Toolbar mToolbar;
    /**
     * Receives one User_Detail per row of the user table; onCreate then copies the fields of the
     * last entry into the header and request fields.
     */
    private List<User_Detail> feeditem = new ArrayList<>();

    /**
     * Hides the soft keyboard using the window decor view's token, so it works even when no view
     * has focus; a null activity, window or decor view makes it a no-op.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Commits the current fragment into the container, replacing whatever was there, and then
     * closes the start drawer. Because onCreate always assigns a fragment, every call after
     * startup re-commits the latest choice.
     */
    private void closeDrawer() {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit(); // save the changes
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_);
        // FLAG_FULLSCREEN hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Resets the global type and status to the logged-in online state; the status is
        // overwritten a few lines below from the saved preference, while the type stays "login"
        // until the toggle or logout changes it.
        Constant.str_type = "login";
        Constant.str_status = "0";

        ButterKnife.bind(this);

        noInternet = Dialog.noInternet(this);

        databaseHandler = new DatabaseHandler(this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        action_bar_text = (TextView) findViewById(R.id.action_bar_text);
        action_bar_text.setText("Dashboard");
        action_bar_text.setGravity(Gravity.CENTER);

        // The saved online flag uses "0" for online and "1" for offline, defaulting to "1"
        // (offline) when nothing has been stored.
        SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String onlineStatus = prefs.getString("is_online", "1");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is only synced, not registered as a drawer listener; the toolbar icon is
        // replaced with a fixed menu drawable further down.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, mToolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(mDrawerListener);
        toggle.syncState();

        // Reads the stored user row(s) by fixed column index: 10 for the id, 0 for the name, 2 for
        // the email, 14 for the image and 3 for the card. A changed table layout will silently map
        // the wrong columns.
        Cursor cursor = databaseHandler.get_user_detail();
        if (cursor != null) {
            cursor.moveToFirst();

            // Iterates exactly getCount() rows after moveToFirst; with an empty result the loop
            // body never runs and feeditem stays empty.
            for (int j = 0; j < cursor.getCount(); j++) {
                User_Detail feedItem = new User_Detail();
                feedItem.setId(cursor.getString(10));
                feedItem.setName(cursor.getString(0));
                feedItem.setEmail(cursor.getString(2));
                feedItem.setImage(cursor.getString(14));
                feedItem.setCard(cursor.getString(3));

                feeditem.add(feedItem);
                cursor.moveToNext();
            }
            {
                cursor.close();
            }
        }

        // Each pass overwrites the same fields, so with several stored rows the last row wins;
        // with none, the id, header texts, image and taxi_id all stay null.
        for (User_Detail feedItem : feeditem) {
            str_user_id = feedItem.getId();
            str_nav_header_img = feedItem.getImage();
            str_nav_header_name = feedItem.getName();
            str_nav_header_email = feedItem.getEmail();
            taxi_id = feedItem.getCard();
        }

        // Reads the token table the same way; only column 0 of the last row is kept, and str_token
        // keeps its empty default if no row exists.
        Cursor cursor1 = databaseHandler.get_token_detail();
        if (cursor1 != null) {
            cursor1.moveToFirst();

            for (int j = 0; j < cursor1.getCount(); j++) {
                str_token = cursor1.getString(0);

                cursor1.moveToNext();
            }
            {
                cursor1.close();
            }
        }

        logout = (LinearLayout) findViewById(R.id.logout);

        nav_header_email = (TextView) findViewById(R.id.nav_header_email);
        nav_header_name = (TextView) findViewById(R.id.nav_header_name);
        user_image = (ImageView) findViewById(R.id.user_image);

        nav_header_name.setText(str_nav_header_name);
        nav_header_email.setText(str_nav_header_email);
        // Loads the user image with a circular crop; any exception here is swallowed, leaving the
        // image view as laid out.
        try {
            Glide.with(getApplicationContext())
                    .load(str_nav_header_img)
                    .apply(RequestOptions.circleCropTransform())
                    .into(user_image);
        } catch (Exception e) {
        }

        dashboard_img = (ImageView) findViewById(R.id.dashboard_img);
        my_account_img = (ImageView) findViewById(R.id.my_account_img);
        payment_img = (ImageView) findViewById(R.id.payment_img);
        banking_img = (ImageView) findViewById(R.id.banking_img);
        chat_img = (ImageView) findViewById(R.id.chat_img);
        help_img = (ImageView) findViewById(R.id.help_img);
        report_img = (ImageView) findViewById(R.id.report_img);

        dashboard_text = (TextView) findViewById(R.id.dashboard_text);
        my_account_text = (TextView) findViewById(R.id.my_account_text);
        payment_text = (TextView) findViewById(R.id.payment_text);
        banking_text = (TextView) findViewById(R.id.banking_text);
        chat_text = (TextView) findViewById(R.id.chat_text);
        help_text = (TextView) findViewById(R.id.help_text);
        report_text = (TextView) findViewById(R.id.report_text);

        dashboard_ly = (LinearLayout) findViewById(R.id.dashboard_ly);
        dashboard_view = (LinearLayout) findViewById(R.id.dashboard_view);
        my_account_ly = (LinearLayout) findViewById(R.id.my_account_ly);
        my_account_view = (LinearLayout) findViewById(R.id.my_account_view);
        expanded_ly = (LinearLayout) findViewById(R.id.expanded_ly);
        edit_profile_ly = (LinearLayout) findViewById(R.id.edit_profile_ly);
        cab_info_ly = (LinearLayout) findViewById(R.id.cab_info_ly);
        license_info_ly = (LinearLayout) findViewById(R.id.license_info_ly);
        change_pass_ly = (LinearLayout) findViewById(R.id.change_pass_ly);
        payment_ly = (LinearLayout) findViewById(R.id.payment_ly);
        payment_view = (LinearLayout) findViewById(R.id.payment_view);
        banking_ly = (LinearLayout) findViewById(R.id.banking_ly);
        chat_ly = (LinearLayout) findViewById(R.id.chat_ly);
        banking_view = (LinearLayout) findViewById(R.id.banking_view);
        chat_view = (LinearLayout) findViewById(R.id.chat_view);
        help_ly = (LinearLayout) findViewById(R.id.help_ly);
        help_view = (LinearLayout) findViewById(R.id.help_view);
        report_issue_ly = (LinearLayout) findViewById(R.id.report_issue_ly);
        report_view = (LinearLayout) findViewById(R.id.report_view);
        on_off = (ToggleButton) findViewById(R.id.on_off);
        online_offline = (TextView) findViewById(R.id.online_offline);
        txt_version = (TextView) findViewById(R.id.txt_version);
        // Reads this app's own package info to show its version name in the drawer.
        try {
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;
        Log.e("version", "code" + versionName);
        txt_version.setText("Version :-" + versionName);

        // Restores the toggle from the saved flag before its listener is attached, so this
        // setChecked call does not fire a status request on startup. Example: a saved "0" checks
        // the toggle and sets the global status to "0".
        if (onlineStatus.compareTo("0") == 0) {
            Constant.str_status = "0";
            on_off.setChecked(true);
        } else {
            Constant.str_status = "1";
            on_off.setChecked(false);
        }

        // Every user flip of the toggle updates the global type and status, posts the new status
        // through On_Off, then notifies the socket helper. Checked maps to status "0" and type
        // "login"; unchecked maps to status "1" and type "Logout".
        on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    online_offline.setText("ON");
                    status = "0";
                    Constant.str_type = "login";
                    Constant.str_status = "0";
                    On_Off();
                } else {
                    online_offline.setText("OFF");
                    status = "1";
                    Constant.str_type = "Logout";
                    Constant.str_status = "1";
                    On_Off();
                }
                // The flag is set and the socket emit happens right after On_Off queues its
                // request, without waiting for the server reply.
                changeStatusClicked = true;
                SocketUpdate.emitData();
            }
        });

        dashboard_ly.setOnClickListener(this);
        my_account_ly.setOnClickListener(this);
        edit_profile_ly.setOnClickListener(this);
        cab_info_ly.setOnClickListener(this);
        license_info_ly.setOnClickListener(this);
        change_pass_ly.setOnClickListener(this);
        payment_ly.setOnClickListener(this);
        banking_ly.setOnClickListener(this);
        chat_ly.setOnClickListener(this);
        help_ly.setOnClickListener(this);
        report_issue_ly.setOnClickListener(this);
        logout.setOnClickListener(this);

        mToolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        // When chat is requested, the chat row is drawn as selected and the other rows are reset
        // before the chat fragment is chosen; the banking row is not touched here.
        if (showChat) {
            chat_ly.setBackgroundColor(getResources().getColor(R.color.white));
            chat_text.setTextColor(getResources().getColor(R.color.dark_pink));
            chat_img.setColorFilter(getResources().getColor(R.color.dark_pink));
            chat_view.setVisibility(View.VISIBLE);
            payment_ly.setBackgroundColor(getResources().getColor(R.color.white));
            payment_text.setTextColor(getResources().getColor(R.color.black));
            payment_img.setColorFilter(getResources().getColor(R.color.black));
            payment_view.setVisibility(View.GONE);
            dashboard_ly.setBackgroundColor(getResources().getColor(R.color.white));
            dashboard_text.setTextColor(getResources().getColor(R.color.black));
            dashboard_img.setColorFilter(getResources().getColor(R.color.black));
            dashboard_view.setVisibility(View.GONE);
            my_account_ly.setBackgroundColor(getResources().getColor(R.color.white));
            my_account_text.setTextColor(getResources().getColor(R.color.black));
            my_account_img.setColorFilter(getResources().getColor(R.color.black));
            my_account_view.setVisibility(View.GONE);
            report_issue_ly.setBackgroundColor(getResources().getColor(R.color.white));
            report_text.setTextColor(getResources().getColor(R.color.black));
            report_img.setColorFilter(getResources().getColor(R.color.black));
            report_view.setVisibility(View.GONE);
            help_ly.setBackgroundColor(getResources().getColor(R.color.white));
            help_text.setTextColor(getResources().getColor(R.color.black));
            help_img.setColorFilter(getResources().getColor(R.color.black));
            help_view.setVisibility(View.GONE);
            fragment = new Chat();
            title = "";
            action_bar_text.setText(getResources().getText(R.string.chat));
        } else {
            fragment = new Dashboard();
            title = "";
            action_bar_text.setText("Dashboard");
        }

        // Commits the initial fragment directly instead of through closeDrawer, since the drawer
        // is not open yet at startup.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit(); // save the changes
        }
        // Marks the dashboard row as selected for the default start. Unlike a click on the row, it
        // keeps a white background here.
        if (!showChat) {
            dashboard_ly.setBackgroundColor(getResources().getColor(R.color.white));
            dashboard_text.setTextColor(getResources().getColor(R.color.dark_pink));
            dashboard_img.setColorFilter(getResources().getColor(R.color.dark_pink));
            dashboard_view.setVisibility(View.VISIBLE);
        }

        // The sub-menu under My Account needs its natural height for the expand animation, which
        // is only measurable after layout. The listener removes itself on first use so this setup
        // runs once, then hides the panel.
        expanded_ly.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                expanded_ly.getViewTreeObserver().removeOnPreDrawListener(this);
                expanded_ly.setVisibility(View.GONE);

                // UNSPECIFIED specs let the panel measure to its full content height with no
                // parent limit; the size value 0 is ignored in this mode.
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                expanded_ly.measure(widthSpec, heightSpec);

                // Stores the expand animator in the field, running from height 0 to the measured
                // height; expand() reuses this same animator on every open.
                mAnimator = slideAnimator(0, expanded_ly.getMeasuredHeight());
                return true;
            }
        });

        // Does nothing if no view has focus at this point.
        hideSoftKeyboard();

        try {
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // str_version_name is what the server version is compared against in updateversion_api.
        str_version_name = pInfo.versionName;
        Log.e("version", "code" + str_version_name);

        // Checks connectivity first; the version request is only queued when
        // Constant.hasConnection reports a connection, otherwise the shared no-internet dialog is
        // shown if it is not already visible.
        if (Constant.hasConnection(Navigation_Activity.this)) {
            updateversion_api();
        } else {
            if (noInternet != null) {
                if (!noInternet.isShowing()) {
                    noInternet.show();
                }
            }
        }

        // A SCREEN_DIM_WAKE_LOCK keeps the screen on at low brightness; it is held from here until
        // release in onBackPressed or onDestroy.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My wake look");
        wakeLock.acquire();
    }

    /**
     * The standard NavigationView menu only closes the drawer; returning true marks the item as
     * handled. Real navigation goes through the custom rows in onClick.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        item.getItemId();
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each branch compares v against one row field, and a view matches at most one, so only one
     * branch runs. Top-level rows highlight themselves (grey background, dark pink text and icon,
     * indicator visible), reset the others to white and black with indicators hidden, pick a
     * fragment and set the toolbar title through closeDrawer.
     */
    @Override
    public void onClick(View v) {
        if (v == dashboard_ly) {
            if (expanded_ly.getVisibility() == View.VISIBLE) {
                expanded_ly.setVisibility(View.GONE);
            }
            dashboard_ly.setBackgroundColor(getResources().getColor(R.color.grey));
            dashboard_text.setTextColor(getResources().getColor(R.color.dark_pink));
            dashboard_img.setColorFilter(getResources().getColor(R.color.dark_pink));
            dashboard_view.setVisibility(View.VISIBLE);
            my_account_ly.setBackgroundColor(getResources().getColor(R.color.white));
            my_account_text.setTextColor(getResources().getColor(R.color.black));
            my_account_img.setColorFilter(getResources().getColor(R.color.black));
            my_account_view.setVisibility(View.GONE);
            payment_ly.setBackgroundColor(getResources().getColor(R.color.white));
            payment_text.setTextColor(getResources().getColor(R.color.black));
            payment_img.setColorFilter(getResources().getColor(R.color.black));
            payment_view.setVisibility(View.GONE);
            banking_ly.setBackgroundColor(getResources().getColor(R.color.white));
            banking_text.setTextColor(getResources().getColor(R.color.black));
            banking_img.setColorFilter(getResources().getColor(R.color.black));
            banking_view.setVisibility(View.GONE);
            chat_ly.setBackgroundColor(getResources().getColor(R.color.white));
            chat_text.setTextColor(getResources().getColor(R.color.black));
            chat_img.setColorFilter(getResources().getColor(R.color.black));
            chat_view.setVisibility(View.GONE);
            help_ly.setBackgroundColor(getResources().getColor(R.color.white));
            help_text.setTextColor(getResources().getColor(R.color.black));
            help_img.setColorFilter(getResources().getColor(R.color.black));
            help_view.setVisibility(View.GONE);
            report_issue_ly.setBackgroundColor(getResources().getColor(R.color.white));
            report_text.setTextColor(getResources().getColor(R.color.black));
            report_img.setColorFilter(getResources().getColor(R.color.black));
            report_view.setVisibility(View.GONE);
            fragment = new Dashboard();
            title = "";
            action_bar_text.setText("Dashboard");
            closeDrawer();
        }
        // My Account only toggles its sub-menu with the height animation and highlights itself; it
        // does not change the fragment or close the drawer, so the user can pick a sub-item next.
        if (v == my_account_ly) {
            if (expanded_ly.getVisibility() == View.GONE) {
                expand();
            } else {
                collapse();
            }
            my_account_ly.setBackgroundColor(getResources().getColor(R.color.grey));
            my_account_text.setTextColor(getResources().getColor(R.color.dark_pink));
            my_account_img.setColorFilter(getResources().getColor(R.color.dark_pink));
            my_account_view.setVisibility(View.VISIBLE);
            dashboard_ly.setBackgroundColor(getResources().getColor(R.color.white));
            dashboard_text.setTextColor(getResources().getColor(R.color.black));
            dashboard_img.setColorFilter(getResources().getColor(R.color.black));
            dashboard_view.setVisibility(View.GONE);
            payment_ly.setBackgroundColor(getResources().getColor(R.color.white));
            payment_text.setTextColor(getResources().getColor(R.color.black));
            payment_img.setColorFilter(getResources().getColor(R.color.black));
            payment_view.setVisibility(View.GONE);
            chat_ly.setBackgroundColor(getResources().getColor(R.color.white));
            chat_text.setTextColor(getResources().getColor(R.color.black));
            chat_img.setColorFilter(getResources().getColor(R.color.black));
            chat_view.setVisibility(View.GONE);
            banking_ly.setBackgroundColor(getResources().getColor(R.color.white));
            banking_text.setTextColor(getResources().getColor(R.color.black));
            banking_img.setColorFilter(getResources().getColor(R.color.black));
            banking_view.setVisibility(View.GONE);
            help_ly.setBackgroundColor(getResources().getColor(R.color.white));
            help_text.setTextColor(getResources().getColor(R.color.black));
            help_img.setColorFilter(getResources().getColor(R.color.black));
            help_view.setVisibility(View.GONE);
            report_issue_ly.setBackgroundColor(getResources().getColor(R.color.white));
            report_text.setTextColor(getResources().getColor(R.color.black));
            report_img.setColorFilter(getResources().getColor(R.color.black));
            report_view.setVisibility(View.GONE);
        }
        // The four My Account sub-items swap the fragment and title and close the drawer without
        // changing any row highlight, so My Account stays highlighted.
        if (v == edit_profile_ly) {
            fragment = new EditProfile();
            title = "";
            action_bar_text.setText("Edit profile");
            closeDrawer();
        }
        if (v == cab_info_ly) {
            fragment = new Cab_Information();
            title = "";
            action_bar_text.setText("Cab Information");
            closeDrawer();
        }
        if (v == license_info_ly) {
            fragment = new License_Information();
            title = "";
            action_bar_text.setText("License Information");
            closeDrawer();
        }
        if (v == change_pass_ly) {
            fragment = new ChangePassword();
            title = "";
            action_bar_text.setText("Change Password");
            closeDrawer();
        }
        if (v == payment_ly) {
            if (expanded_ly.getVisibility() == View.VISIBLE) {
                expanded_ly.setVisibility(View.GONE);
            }
            payment_ly.setBackgroundColor(getResources().getColor(R.color.grey));
            payment_text.setTextColor(getResources().getColor(R.color.dark_pink));
            payment_img.setColorFilter(getResources().getColor(R.color.dark_pink));
            payment_view.setVisibility(View.VISIBLE);
            dashboard_ly.setBackgroundColor(getResources().getColor(R.color.white));
            dashboard_text.setTextColor(getResources().getColor(R.color.black));
            dashboard_img.setColorFilter(getResources().getColor(R.color.black));
            dashboard_view.setVisibility(View.GONE);
            my_account_ly.setBackgroundColor(getResources().getColor(R.color.white));
            my_account_text.setTextColor(getResources().getColor(R.color.black));
            my_account_img.setColorFilter(getResources().getColor(R.color.black));
            my_account_view.setVisibility(View.GONE);
            chat_ly.setBackgroundColor(getResources().getColor(R.color.white));
            chat_text.setTextColor(getResources().getColor(R.color.black));
            chat_img.setColorFilter(getResources().getColor(R.color.black));
            chat_view.setVisibility(View.GONE);
            banking_ly.setBackgroundColor(getResources().getColor(R.color.white));
            banking_text.setTextColor(getResources().getColor(R.color.black));
            banking_img.setColorFilter(getResources().getColor(R.color.black));
            banking_view.setVisibility(View.GONE);
            help_ly.setBackgroundColor(getResources().getColor(R.color.white));
            help_text.setTextColor(getResources().getColor(R.color.black));
            help_img.setColorFilter(getResources().getColor(R.color.black));
            help_view.setVisibility(View.GONE);
            report_issue_ly.setBackgroundColor(getResources().getColor(R.color.white));
            report_text.setTextColor(getResources().getColor(R.color.black));
            report_img.setColorFilter(getResources().getColor(R.color.black));
            report_view.setVisibility(View.GONE);
            fragment = new TripPayment();
            title = "";
            action_bar_text.setText("Payment");
            closeDrawer();
        }
        if (v == banking_ly) {
            if (expanded_ly.getVisibility() == View.VISIBLE) {
                expanded_ly.setVisibility(View.GONE);
            }
            banking_ly.setBackgroundColor(getResources().getColor(R.color.grey));
            banking_text.setTextColor(getResources().getColor(R.color.dark_pink));
            banking_img.setColorFilter(getResources().getColor(R.color.dark_pink));
            banking_view.setVisibility(View.VISIBLE);
            payment_ly.setBackgroundColor(getResources().getColor(R.color.white));
            payment_text.setTextColor(getResources().getColor(R.color.black));
            payment_img.setColorFilter(getResources().getColor(R.color.black));
            payment_view.setVisibility(View.GONE);
            dashboard_ly.setBackgroundColor(getResources().getColor(R.color.white));
            dashboard_text.setTextColor(getResources().getColor(R.color.black));
            dashboard_img.setColorFilter(getResources().getColor(R.color.black));
            dashboard_view.setVisibility(View.GONE);
            my_account_ly.setBackgroundColor(getResources().getColor(R.color.white));
            my_account_text.setTextColor(getResources().getColor(R.color.black));
            my_account_img.setColorFilter(getResources().getColor(R.color.black));
            my_account_view.setVisibility(View.GONE);
            help_ly.setBackgroundColor(getResources().getColor(R.color.white));
            help_text.setTextColor(getResources().getColor(R.color.black));
            help_img.setColorFilter(getResources().getColor(R.color.black));
            help_view.setVisibility(View.GONE);
            report_issue_ly.setBackgroundColor(getResources().getColor(R.color.white));
            report_text.setTextColor(getResources().getColor(R.color.black));
            report_img.setColorFilter(getResources().getColor(R.color.black));
            report_view.setVisibility(View.GONE);
            fragment = new Banking();
            title = "";
            action_bar_text.setText("Banking");
            closeDrawer();
        }
        if (v == help_ly) {
            if (expanded_ly.getVisibility() == View.VISIBLE) {
                expanded_ly.setVisibility(View.GONE);
            }
            help_ly.setBackgroundColor(getResources().getColor(R.color.grey));
            help_text.setTextColor(getResources().getColor(R.color.dark_pink));
            help_img.setColorFilter(getResources().getColor(R.color.dark_pink));
            help_view.setVisibility(View.VISIBLE);
            banking_ly.setBackgroundColor(getResources().getColor(R.color.white));
            banking_text.setTextColor(getResources().getColor(R.color.black));
            banking_img.setColorFilter(getResources().getColor(R.color.black));
            banking_view.setVisibility(View.GONE);
            chat_ly.setBackgroundColor(getResources().getColor(R.color.white));
            chat_text.setTextColor(getResources().getColor(R.color.black));
            chat_img.setColorFilter(getResources().getColor(R.color.black));
            chat_view.setVisibility(View.GONE);
            payment_ly.setBackgroundColor(getResources().getColor(R.color.white));
            payment_text.setTextColor(getResources().getColor(R.color.black));
            payment_img.setColorFilter(getResources().getColor(R.color.black));
            payment_view.setVisibility(View.GONE);
            dashboard_ly.setBackgroundColor(getResources().getColor(R.color.white));
            dashboard_text.setTextColor(getResources().getColor(R.color.black));
            dashboard_img.setColorFilter(getResources().getColor(R.color.black));
            dashboard_view.setVisibility(View.GONE);
            my_account_ly.setBackgroundColor(getResources().getColor(R.color.white));
            my_account_text.setTextColor(getResources().getColor(R.color.black));
            my_account_img.setColorFilter(getResources().getColor(R.color.black));
            my_account_view.setVisibility(View.GONE);
            report_issue_ly.setBackgroundColor(getResources().getColor(R.color.white));
            report_text.setTextColor(getResources().getColor(R.color.black));
            report_img.setColorFilter(getResources().getColor(R.color.black));
            report_view.setVisibility(View.GONE);
            fragment = new Help();
            title = "";
            action_bar_text.setText("Help");
            closeDrawer();
        }
        if (v == report_issue_ly) {
            if (expanded_ly.getVisibility() == View.VISIBLE) {
                expanded_ly.setVisibility(View.GONE);
            }
            report_issue_ly.setBackgroundColor(getResources().getColor(R.color.grey));
            report_text.setTextColor(getResources().getColor(R.color.dark_pink));
            report_img.setColorFilter(getResources().getColor(R.color.dark_pink));
            report_view.setVisibility(View.VISIBLE);
            payment_ly.setBackgroundColor(getResources().getColor(R.color.white));
            payment_text.setTextColor(getResources().getColor(R.color.black));
            payment_img.setColorFilter(getResources().getColor(R.color.black));
            payment_view.setVisibility(View.GONE);
            dashboard_ly.setBackgroundColor(getResources().getColor(R.color.white));
            dashboard_text.setTextColor(getResources().getColor(R.color.black));
            dashboard_img.setColorFilter(getResources().getColor(R.color.black));
            dashboard_view.setVisibility(View.GONE);
            my_account_ly.setBackgroundColor(getResources().getColor(R.color.white));
            my_account_text.setTextColor(getResources().getColor(R.color.black));
            my_account_img.setColorFilter(getResources().getColor(R.color.black));
            my_account_view.setVisibility(View.GONE);
            chat_ly.setBackgroundColor(getResources().getColor(R.color.white));
            chat_text.setTextColor(getResources().getColor(R.color.black));
            chat_img.setColorFilter(getResources().getColor(R.color.black));
            chat_view.setVisibility(View.GONE);
            help_ly.setBackgroundColor(getResources().getColor(R.color.white));
            help_text.setTextColor(getResources().getColor(R.color.black));
            help_img.setColorFilter(getResources().getColor(R.color.black));
            help_view.setVisibility(View.GONE);
            fragment = new ReportIssues();
            title = "";
            action_bar_text.setText("REPORT ISSUE");
            closeDrawer();
        }
        if (v == chat_ly) {
            if (expanded_ly.getVisibility() == View.VISIBLE) {
                expanded_ly.setVisibility(View.GONE);
            }
            chat_ly.setBackgroundColor(getResources().getColor(R.color.grey));
            chat_text.setTextColor(getResources().getColor(R.color.dark_pink));
            chat_img.setColorFilter(getResources().getColor(R.color.dark_pink));
            chat_view.setVisibility(View.VISIBLE);
            payment_ly.setBackgroundColor(getResources().getColor(R.color.white));
            payment_text.setTextColor(getResources().getColor(R.color.black));
            payment_img.setColorFilter(getResources().getColor(R.color.black));
            payment_view.setVisibility(View.GONE);
            dashboard_ly.setBackgroundColor(getResources().getColor(R.color.white));
            dashboard_text.setTextColor(getResources().getColor(R.color.black));
            dashboard_img.setColorFilter(getResources().getColor(R.color.black));
            dashboard_view.setVisibility(View.GONE);
            my_account_ly.setBackgroundColor(getResources().getColor(R.color.white));
            my_account_text.setTextColor(getResources().getColor(R.color.black));
            my_account_img.setColorFilter(getResources().getColor(R.color.black));
            my_account_view.setVisibility(View.GONE);
            report_issue_ly.setBackgroundColor(getResources().getColor(R.color.white));
            report_text.setTextColor(getResources().getColor(R.color.black));
            report_img.setColorFilter(getResources().getColor(R.color.black));
            report_view.setVisibility(View.GONE);
            help_ly.setBackgroundColor(getResources().getColor(R.color.white));
            help_text.setTextColor(getResources().getColor(R.color.black));
            help_img.setColorFilter(getResources().getColor(R.color.black));
            help_view.setVisibility(View.GONE);
            fragment = new Chat();
            title = "";
            action_bar_text.setText("CHAT");
            closeDrawer();
        }
        // Logout only opens the confirmation dialog; the request is sent from its Yes button.
        if (v == logout) {
            Alert();
        }
    }

    /**
     * Posts an empty form to the version endpoint and expects JSON with a "version" string. A
     * malformed reply is logged and reported to the crash-report helper in Constant along with the
     * user id; a network error is only logged.
     */
    private void updateversion_api() {
        final StringRequest verification = new StringRequest(Request.Method.POST,
                "https://taxi.example/app/api/Driver/appupdateversion_android_driver",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Responsesearch", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String serverVersion = jsonObject.getString("version");
                            Log.e("version", serverVersion);
                            // The comparison is an exact string match, so any difference prompts
                            // an update, even a server value older than the installed one.
                            // Example: installed "1.2" and server "1.3" show the dialog; "1.3" and
                            // "1.3" do not.
                            if (!str_version_name.equals(serverVersion)) {
                                showAlertDialog();
                            }
                        } catch (JSONException e) {
                            Log.e("Error.Response", e.toString());
                            e.printStackTrace();
                            Constant.send_crash_reason_server(getClass().getName(), str_user_id, e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", error.toString());
            }
        }) {
            // Builds an empty parameter map, so the request carries no form fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.e("Insertttt", params.toString());
                return params;
            }
        };

        // A 5-second socket timeout with Volley's default retry count and backoff multiplier.
        int socketTimeout = 5000; // 5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        verification.setRetryPolicy(policy);
        verification.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(verification);
    }

    /**
     * Shows a non-cancelable prompt, so the user must tap a button; "Upgrade Now" opens this
     * package's store page and "Later" only dismisses.
     */
    private void showAlertDialog() {
        String AppName = getString(R.string.app_name);
        String msg = "There is a newer version of " + AppName + " available.";
        final AlertDialog.Builder alert = new AlertDialog.Builder(Navigation_Activity.this);
        alert.setMessage(msg).setCancelable(false)
                .setPositiveButton("Upgrade Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Builds the store link from the installed package name in pInfo, set in
                        // onCreate.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pInfo.packageName));
                        startActivity(intent);
                    }
                });
        alert.setNegativeButton("Later ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        AlertDialog alert1 = alert.create();
        alert1.setTitle("Upgrade " + AppName);
        alert1.show();
    }

    /**
     * Confirmation shared by the logout row and by a status reply with success code 11; Yes sends
     * the logout request when a connection is available, No only dismisses.
     */
    private void Alert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are You Sure, You Want to Log out");
        builder.setCancelable(false);
        // Add the buttons
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The global type and status switch to logout and offline before the request is
                // sent, and they stay so even if there is no connection or the server refuses.
                Constant.str_type = "Logout";
                Constant.str_status = "1";
                if (Constant.hasConnection(Navigation_Activity.this)) {
                    Log_Out_Api();
                } else {
                    if (noInternet != null) {
                        if (!noInternet.isShowing()) {
                            noInternet.show();
                        }
                    }
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs for every touch before the view hierarchy sees it, and always passes the event on after
     * the check. The keyboard is hidden only on ACTION_UP or ACTION_MOVE while an EditText that is
     * not a WebView input has focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();

        // Hide the keyboard when touching outside the focused EditText
        if (view != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
                && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            view.getLocationOnScreen(scrcoords);
            // Turns the raw screen touch into the focused view's parent coordinates: raw minus the
            // view's screen position gives an offset inside the view, and adding the view's left
            // and top shifts it into the parent. Example: left 40, screen x 140, rawX 400 gives
            // 400 + 40 - 140 = 300.
            float x = event.getRawX() + view.getLeft() - scrcoords[0];
            float y = event.getRawY() + view.getTop() - scrcoords[1];

            // Hides the keyboard only for touches outside the view's bounds in its parent.
            // Continuing the example with right 240, x = 300 is outside; rawX 200 gives 100, which
            // lies between 40 and 240 and keeps the keyboard.
            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
                hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Unlike the static hideKeyboard, this uses the focused view's token and does nothing when no
     * view has focus.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Back does not step through fragments. It closes the drawer if open, releases the wake lock,
     * turns the socket off and closes every activity in the task, then applies the exit
     * transition.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        wakeLock.release();
        SocketUpdate.offSocket();
        // finishAffinity closes this activity and all below it in the same task, so back leaves
        // the app rather than returning to a previous screen.
        finishAffinity();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Checks isHeld before releasing because onBackPressed may already have released the lock, and
     * releasing an unheld reference-counted wake lock throws.
     */
    @Override
    protected void onDestroy() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        SocketUpdate.offSocket();
        super.onDestroy();
    }

    /**
     * Holds the expand animator built in the pre-draw listener; collapse uses its own local
     * animator and never replaces this one.
     */
    ValueAnimator mAnimator;

    /**
     * The panel must be VISIBLE before the height animation starts, or the growing heights would
     * not be drawn; it starts from the height 0 that collapse leaves behind.
     */
    private void expand() {
        expanded_ly.setVisibility(View.VISIBLE);
        mAnimator.start();
    }

    /**
     * Animates from the panel's current on-screen height down to 0, then hides it, so the next
     * expand starts from a collapsed panel.
     */
    private void collapse() {
        int finalHeight = expanded_ly.getHeight();

        // This local animator shadows the field, so each collapse builds a fresh animator while
        // the stored expand animator stays unchanged.
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);

        // Height 0 still leaves the panel in layout, so the end callback sets it to GONE; the
        // start, cancel and repeat callbacks do nothing.
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                expanded_ly.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Creates an integer animator between two pixel heights whose update listener writes each
     * frame's value into the panel's layout height; callers choose the direction by the order of
     * start and end.
     */
    private ValueAnimator slideAnimator(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                // Setting the layout params again is what triggers a new layout pass; only
                // changing the height field would not resize the panel.
                ViewGroup.LayoutParams layoutParams = expanded_ly.getLayoutParams();
                layoutParams.height = value;
                expanded_ly.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Shows a blocking progress dialog and posts the driver id, token and source flag "1" to the
     * logout endpoint; both the success and error listeners dismiss the dialog.
     */
    private void Log_Out_Api() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://taxi.example/app/api/Driver/logout", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    // Only code 1 logs the user out; codes 0, 2, 3 and 7 show the server's "text"
                    // as a toast, and any other code does nothing visible. A missing field or bad
                    // JSON goes to the catch block, which reports it to the crash-report helper in
                    // Constant.
                    int success = jObj.getInt("success");
                    if (success == 1) {
                        changeStatusClicked = true;
                        SocketUpdate.emitData();
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                        // Clears the login-check table and records a logged-out state locally
                        // before opening the login screen, so the local database no longer reports
                        // a login.
                        databaseHandler.resetTables("Login_Check");
                        databaseHandler.login(0);

                        Intent intent = new Intent(getApplicationContext(), Login.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        // Opens the login screen and closes every other activity in the task, so
                        // back from login cannot return here.
                        finishAffinity();
                    } else if (success == 0) {
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    } else if (success == 3) {
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    } else if (success == 7) {
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();

                    Constant.send_crash_reason_server(getClass().getName(), str_user_id, e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", str_user_id);
                params.put("oauth_token", str_token);
                params.put("is_from", "1");
                return params;
            }
        };

        // Uses a 30-second timeout with one retry and multiplier 1.0, so the retry also waits 30
        // seconds and a dead server can keep the progress dialog up for about a minute.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the toggle's status with the driver id, token and source flag "1", behind a
     * non-cancelable progress dialog that both the success and error listeners dismiss.
     */
    private void On_Off() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://taxi.example/app/api/Driver/driverstatusupdate", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.e("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    int success = jObj.getInt("success");
                    if (success == 1) {
                        // Only a confirmed switch to offline (status "1") turns the socket off; a
                        // confirmed switch to online leaves the socket as it is.
                        if (status.equals("1")) {
                            SocketUpdate.offSocket();
                        }
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    } else if (success == 0) {
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    } else if (success == 3) {
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    } else if (success == 11) {
                        Alert();
                    } else if (success == 7) {
                        String text = jObj.getString("text");
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e("Error.Response", e.toString());
                    e.printStackTrace();

                    Constant.send_crash_reason_server(getClass().getName(), str_user_id, e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("Error.Response", error.toString());
            }
        }) {

            // getParams runs when Volley builds the request body, so it reads status as set by the
            // toggle listener just before On_Off was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", str_user_id);
                params.put("oauth_token", str_token);
                params.put("status", status);
                params.put("is_from", "1");
                return params;
            }
        };

        // Same timing as logout: one retry at a 30-second timeout, so up to about a minute before
        // the error listener clears the dialog.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
