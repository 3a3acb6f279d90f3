/*
 * Robolectric tests that run the location service and the booking-status service against the
 * in-memory backend, and record the local broadcasts those services send. Each test calls
 * listenFor for one action, so intents of that action collect in the broadcasts list. It then
 * starts a service and feeds it input: a simulated GPS fix, or a change to a booking held by the
 * backend. waitFor polls until the expected broadcast or backend change shows up. The asserts then
 * read the recorded intents' extras and the driver's stored fields.
 */
package com.torvavex.bikerider.pilot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ServicesTest extends AppTest {

    /**
     * Receivers from listenFor append here in the order they arrive. JUnit 4 creates a new
     * instance for each test method, so each test starts with an empty list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /**
     * The receiver is registered on the application's LocalBroadcastManager and is never
     * unregistered during a test.
     */
    private void listenFor(String action) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(action));
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix to the listeners registered for the GPS
        // provider, which is how the location service receives it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void aLocationFixIsBroadcastAndStored() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        logIn();
        listenFor("MyLocationService");
        Robolectric.setupService(MyLocationService.class);
        fix(28.6139, 77.209);
        // The test waits on the backend's state rather than on the broadcast, because the update
        // to the driver record is the slower step.
        waitFor(() -> backend.drivers.get(0).has("latitude"));
        assertEquals(28.6139, broadcasts.get(0).getDoubleExtra("lat", 0), 1e-9);
        assertEquals(77.209, broadcasts.get(0).getDoubleExtra("lng", 0), 1e-9);
        // The backend stores the form value exactly as posted, so the latitude comes back as the
        // string "28.6139" and not as a number.
        assertEquals("28.6139", backend.drivers.get(0).get("latitude").getAsString());
    }

    @Test
    public void aSuspendedDriversFixBroadcastsTheSuspension() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This logs in as driver "2" through SessionManager directly, instead of using logIn().
        new SessionManager(app).createLoginSession("2", "Suresh Pal", "9123456780", "", "CAR", "", "");
        listenFor("AccountSuspended");
        Robolectric.setupService(MyLocationService.class);
        fix(28.5, 77.1);
        waitFor(() -> broadcasts.size() == 1);
        // For a suspended driver, the backend's updateLocation replies account_suspended and
        // stores nothing, so this driver still has no latitude.
        assertEquals(false, backend.drivers.get(1).has("latitude"));
    }

    @Test
    public void statusPollBroadcastsTheBookingStatus() throws Exception {
        listenFor("CheckBookingStatus");
        Intent start = new Intent(app, CheckBookingStatusService.class)
                .putExtra("driverId", "1").putExtra("userId", "11").putExtra("otp", "4321");
        // startCommand passes the start intent to onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(CheckBookingStatusService.class, start).create().startCommand(0, 1);
        waitFor(() -> !broadcasts.isEmpty());
        // The backend matches a booking only on all three of driverid, userid and otp. Its
        // booking_id and booking_status reach the broadcast as bookingId and bookingStatus.
        assertEquals("BK1001", broadcasts.get(0).getStringExtra("bookingId"));
        assertEquals("1", broadcasts.get(0).getStringExtra("bookingStatus"));

        // This edits the backend's booking in memory. Only a later poll by the service can then
        // send "0", so the check reads the last broadcast, not the first.
        backend.bookings.get(0).addProperty("booking_status", "0");
        waitFor(() -> "0".equals(broadcasts.get(broadcasts.size() - 1).getStringExtra("bookingStatus")));
    }
}
