/*
 * Robolectric tests of how MainActivity behaves on start. Logged out, it finishes and opens
 * LoginActivity. Logged in, it asks for fine location and starts MyLocationService only after that
 * permission is granted. It shows the location and booking broadcasts in its text views. A
 * suspension broadcast ends the session and opens login again.
 */
package com.torvavex.bikerider.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    @Test
    public void loggedOutStartOpensLogin() {
        // setup() drives the activity through create, start and resume, so any redirect made
        // during start-up has already happened here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggedInStartRunsLocationAndShowsTheBroadcasts() {
        logIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the permission result arrives, no service has been started.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // This hands the activity a granted result by calling it directly, as the system would
        // after the dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.sendBroadcast(new Intent("MyLocationService").putExtra("lat", 28.5).putExtra("lng", 77.25));
        broadcasts.sendBroadcast(new Intent("CheckBookingStatus").putExtra("bookingId", "BK1003").putExtra("bookingStatus", "1"));
        // LocalBroadcastManager delivers through a handler on the main looper, so the looper must
        // be idled before the views show the broadcast values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your location: 28.5, 77.25", text(activity, R.id.textViewMainLocation));
        assertEquals("Booking BK1003, status 1", text(activity, R.id.textViewMainBooking));

        // Clearing the recorded activity starts means the next check sees only the start caused by
        // the suspension broadcast.
        shadowOf(app).clearNextStartedActivities();
        broadcasts.sendBroadcast(new Intent("AccountSuspended"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the AccountSuspended broadcast, the session is no longer logged in.
        assertFalse(new SessionManager(app).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
