package com.lanlelix.android.laddu;

/**
 * First in-trip screen (trip status 1): the driver is on the way to the rider; the button opens Start_trip.
 */
public class Arrived extends TripStep {

    public Arrived() {
        super("Arrived", Start_trip.class);
    }
}
