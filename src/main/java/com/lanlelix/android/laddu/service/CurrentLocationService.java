/*
 * Runs as a started service that asks for location fixes from the GPS and network providers,
 * whichever are enabled when it is created, and sends both to one listener. Each fix overwrites
 * the four public statics, then calls SocketUpdate.updateSocketData, so the statics hold the
 * newest fix from either provider. Updates stop in onDestroy.
 */
package com.lanlelix.android.laddu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.lanlelix.android.laddu.SocketUpdate;

/**
 * Follows the device location while it runs, keeps the latest fix in the statics below and
 * sends each new fix to the socket through SocketUpdate.
 */
public class CurrentLocationService extends Service implements LocationListener {

    /**
     * Milliseconds between fixes asked of each provider; with both enabled, two fixes can arrive
     * in one 5 s span.
     */
    private static final long MIN_TIME = 5000;
    /**
     * Zero distance means fixes keep coming even when the device has not moved.
     */
    private static final float MIN_DISTANCE = 0;

    /**
     * These stay null until the first fix arrives, so readers must handle null.
     */
    public static Double strlat;
    public static Double strlong;
    public static Float bearing;
    public static Float accuracy;

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Providers are checked only here; the provider callbacks are empty, so one enabled
            // later is not picked up until the service is created again.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            }
        } catch (SecurityException e) {
            // Location permission not granted: no updates.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the process, the service is recreated, and onCreate registers for
        // updates again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        strlat = location.getLatitude();
        strlong = location.getLongitude();
        bearing = location.getBearing();
        accuracy = location.getAccuracy();
        // The statics are written before this call, so anything it reads from them is this fix.
        SocketUpdate.updateSocketData(getApplicationContext());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // One call unregisters both providers, since the same listener was registered for each.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
