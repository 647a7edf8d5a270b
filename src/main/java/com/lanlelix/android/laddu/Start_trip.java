package com.lanlelix.android.laddu;

/**
 * Second in-trip screen (trip status 2): the driver is at the pickup; the button opens End_Trip.
 */
public class Start_trip extends TripStep {

    public Start_trip() {
        super("Start Trip", End_Trip.class);
    }
}
