/*
 * Fragment that acts as the dashboard host with two tabs. A child container shows either
 * MyDashboard or LatestTrips. The two header labels swap which indicator view is visible and
 * replace the child page, which starts as MyDashboard. Logout_Alert asks for confirmation, clears
 * the local login state and returns the user to Login.
 */
package com.lanlelix.android.laddu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.adapter.Dashboard_Adapter;
import com.lanlelix.android.laddu.model.Dashboard_Details;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;
import com.lanlelix.android.laddu.model.User_function;

import java.util.ArrayList;
import java.util.List;

public class Dashboard extends Fragment
{

    View viewDashboard,viewLatestTrips;
    FragmentManager fragmentManager;
    TextView trips_payment_num,trips_num,distance_num,total_commission,pay_commission,latestTrips,myDashboard,nav_header_email,nav_header_name;
    RatingBar rb;
    User_function userFunction;
    AlertDialog noInternet;
    GPSTracker gps;
    String strlong,strlat;
    ImageView nav_header_user_image;
    String str_user_id,str_nav_header_name,str_nav_header_email,str_nav_header_img,str_token;
    TextView latest_trips;

    private Dashboard_Adapter mAdapter;



    DatabaseHandler databaseHandler;
    private List<User_Detail> feeditem = new ArrayList<>();
    private List<Dashboard_Details> feeditem2 = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * This holds the current child page. It is set to a MyDashboard before either click listener
     * is attached and is never set back to null, so the null checks in the listeners always pass.
     */
    Fragment fragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        viewDashboard = rootView.findViewById(R.id.view_dashboard);
        viewLatestTrips = rootView.findViewById(R.id.view_latest_trips);
        latestTrips = (TextView)rootView.findViewById(R.id.latest_trps_dashboard);
        myDashboard = (TextView)rootView.findViewById(R.id.my_dashboard);


        // The pages live in this fragment's own container, so they go with it when the drawer
        // replaces it.
        fragmentManager = getChildFragmentManager();
        // The starting state shows the dashboard indicator and hides the latest-trips one,
        // matching the MyDashboard page added below.
        viewDashboard.setVisibility(View.VISIBLE);
        viewLatestTrips.setVisibility(View.GONE);

        fragment = new MyDashboard();
        // The first page is added to the child back stack, as is every tab switch below.
        fragmentManager.beginTransaction().add(R.id.container_dashboard, fragment).addToBackStack(null).commit();


        latestTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {

                    // Each tap builds a new LatestTrips and pushes another back-stack entry, even
                    // when that tab is already showing. For example, two taps on Latest leave two
                    // LatestTrips transactions on the stack.
                    fragment = new LatestTrips();
                    viewDashboard.setVisibility(View.GONE);
                    viewLatestTrips.setVisibility(View.VISIBLE);
                    fragmentManager.beginTransaction().replace(R.id.container_dashboard, fragment).addToBackStack(null).commit();
                }
                // The toast appears on every tap, whether or not the page changed.
                Toast.makeText(getActivity(), "Latest", Toast.LENGTH_SHORT).show();
            }
        });


        myDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (fragment != null)
                {

                    viewDashboard.setVisibility(View.VISIBLE);
                    viewLatestTrips.setVisibility(View.GONE);
                    // Like the Latest tab, this builds a fresh MyDashboard on each tap, so the
                    // page's views are rebuilt rather than reused.
                    fragment = new MyDashboard();
                    fragmentManager.beginTransaction().replace(R.id.container_dashboard, fragment).addToBackStack(null).commit();
                }

                Toast.makeText(getActivity(), "MYDashboard", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    // Logout confirmation dialog
    private void Logout_Alert()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder.setMessage("Are You Sure, You Want to Log out");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                // Yes clears the Login_Check table and sets the login flag to 0 before Login is
                // started, so the stored logged-in state is gone by the time the user reaches
                // Login.
                databaseHandler.resetTables("Login_Check");
                databaseHandler.login(0);

                Intent intent= new Intent(getActivity(),Login.class);
                startActivity(intent);
                // The slide transition has to follow startActivity so it applies to this switch.
                // finishAffinity then closes the hosting activity and those below it in the task.
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                getActivity().finishAffinity();

            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
