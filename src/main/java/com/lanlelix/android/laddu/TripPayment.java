/*
 * Builds the payment history screen from three tab labels and three indicator views, and shows one
 * page fragment at a time in container_trip_payment through the child fragment manager. Today is
 * added when the view is created. Each tab's click hides the other two indicators, shows its own
 * and replaces the container's page with a new instance, so tapping the current tab again rebuilds
 * that page.
 */
package com.lanlelix.android.laddu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;

/**
 * Payment history (drawer "Payment"). Three tabs switch the Today, Weekly and Yearly pages in
 * container_trip_payment, the way Dashboard switches its two.
 */
public class TripPayment extends Fragment
{

    /**
     * One indicator per tab; after onCreateView and after each click exactly one is VISIBLE,
     * marking the page shown.
     */
    View viewToday,viewWeekly,viewYearly;
    TextView today,weekly,yearly;
    FragmentManager fragmentManager;
    /**
     * The page last put into the container; each click assigns a new object rather than reusing an
     * earlier one.
     */
    Fragment fragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_trip_payment, container, false);

        viewToday = rootView.findViewById(R.id.view_today);
        viewWeekly = rootView.findViewById(R.id.view_weekly);
        viewYearly = rootView.findViewById(R.id.view_yearly);
        today = (TextView)rootView.findViewById(R.id.today_tab);
        weekly = (TextView)rootView.findViewById(R.id.weekly_tab);
        yearly = (TextView)rootView.findViewById(R.id.yearly_tab);

        // The pages live in this fragment's own container, so they go with it when the drawer
        // replaces it.
        fragmentManager = getChildFragmentManager();
        viewToday.setVisibility(View.VISIBLE);
        viewWeekly.setVisibility(View.GONE);
        viewYearly.setVisibility(View.GONE);

        fragment = new Today();
        // Add rather than replace, since the container is empty on first creation; the clicks use
        // replace, so the old page is removed before the new one goes in.
        fragmentManager.beginTransaction().add(R.id.container_trip_payment, fragment).commit();

        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewToday.setVisibility(View.VISIBLE);
                viewWeekly.setVisibility(View.GONE);
                viewYearly.setVisibility(View.GONE);
                fragment = new Today();
                // commit is asynchronous, so the new page appears on a later main-thread pass, not
                // inside the click itself.
                fragmentManager.beginTransaction().replace(R.id.container_trip_payment, fragment).commit();
            }
        });

        weekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewToday.setVisibility(View.GONE);
                viewWeekly.setVisibility(View.VISIBLE);
                viewYearly.setVisibility(View.GONE);
                fragment = new Weekly();
                fragmentManager.beginTransaction().replace(R.id.container_trip_payment, fragment).commit();
            }
        });

        yearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewToday.setVisibility(View.GONE);
                viewWeekly.setVisibility(View.GONE);
                viewYearly.setVisibility(View.VISIBLE);
                fragment = new Yearly();
                fragmentManager.beginTransaction().replace(R.id.container_trip_payment, fragment).commit();
            }
        });

        return rootView;
    }
}
