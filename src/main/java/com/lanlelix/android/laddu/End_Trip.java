package com.lanlelix.android.laddu;

/**
 * Third in-trip screen (trip status 4): the trip is running; the button opens Payment, which reads
 * job_id from the same Constant.request.
 */
public class End_Trip extends TripStep {

    public End_Trip() {
        super("End Trip", Payment.class);
    }
}
