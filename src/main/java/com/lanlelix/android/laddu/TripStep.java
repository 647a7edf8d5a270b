/*
 * Base for the in-trip screens: a subclass passes the button label and the activity to open next,
 * and this class lays out the shared screen. onCreate reads the driver id from the local user
 * table, then fills the rider name and both addresses from Constant.request, then wires the button
 * to open the next screen and close this one.
 */
package com.lanlelix.android.laddu;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.Constant;
import com.lanlelix.android.laddu.model.DatabaseHandler;
import com.lanlelix.android.laddu.model.User_Detail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * An in-trip screen (Arrived, Start_trip, End_Trip): shows the booking, the "request" object that
 * Login or Splash stored in Constant.request, and one button to the next step of the trip.
 */
public abstract class TripStep extends AppCompatActivity {
    /**
     * Label written onto next_step; next is the activity class started when it is tapped.
     */
    private final String step;
    private final Class<?> next;
    TextView rider_name, source_address, desti_address;
    Button next_step;
    DatabaseHandler databaseHandler;
    /**
     * Stays null when the user table has no rows; it is used only in the crash report below.
     */
    String driver_id;

    private List<User_Detail> feeditem = new ArrayList<User_Detail>();

    TripStep(String step, Class<?> next) {
        this.step = step;
        this.next = next;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_step);

        databaseHandler = new DatabaseHandler(this);
        Cursor c1 = databaseHandler.get_user_detail();
        if (c1 != null) {
            c1.moveToFirst();
            for (int i = 0; i < c1.getCount(); i++) {
                User_Detail item = new User_Detail();
                // Only column 10 of each row is read, and it is taken as the id.
                item.setId(c1.getString(10));
                feeditem.add(item);
                c1.moveToNext();
            }
            c1.close();
        }
        // Each pass overwrites driver_id, so with several rows the last row's id wins.
        for (User_Detail cn : feeditem) {
            driver_id = cn.getId();
        }

        rider_name = (TextView) findViewById(R.id.rider_name);
        source_address = (TextView) findViewById(R.id.source_address);
        desti_address = (TextView) findViewById(R.id.desti_address);
        next_step = (Button) findViewById(R.id.next_step);
        next_step.setText(step);

        // getString throws when a key is missing, so the fields after the failing one keep their
        // layout text; the error is logged and reported with the driver id.
        try {
            rider_name.setText(Constant.request.getString("rider_name"));
            source_address.setText("Pickup: " + Constant.request.getString("pickup_location"));
            desti_address.setText("Destination: " + Constant.request.getString("destination"));
        } catch (JSONException e) {
            Log.e("Error.Response", e.toString());
            e.printStackTrace();
            Constant.send_crash_reason_server(getClass().getName(), driver_id, e.toString());
        }

        next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TripStep.this, next);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // Finishing after the start removes this step from the back stack, so Back from
                // the next step does not return here.
                finish();
            }
        });
    }
}
