/*
 * Decides at launch whether the user is signed in, sending them to login otherwise. For a
 * signed-in pilot it builds the drawer and listens for local broadcasts from the location and
 * booking services, showing their values or logging out. It starts the location service only once
 * location permission is held. It then branches on the "openBy" extra: it either posts a booking
 * notification with Accept and Reject buttons or starts the booking status service with the ids
 * from the "data" bundle.
 */
package com.torvavex.bikerider.pilot;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * The launcher. Sends a signed-out user to the login; otherwise holds the drawer, runs the
 * location service and shows what the services broadcast. The push service and the accept button
 * open it with "openBy" and the booking under "data".
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The channel is created only on API 26 and above; older versions ignore the id.
     */
    static final String CHANNEL_ID = "booking";
    /**
     * One fixed id, so each new booking notification replaces the previous one instead of
     * stacking.
     */
    static final int BOOKING_NOTIFICATION_ID = 1;

    SessionManager session;
    TextView textViewMainLocation, textViewMainBooking;

    /**
     * Local broadcasts arrive on the main thread. The filter admits only these three actions, so
     * the switch covers every case. A location broadcast without extras shows "0.0, 0.0", because
     * the doubles default to 0.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "MyLocationService":
                    textViewMainLocation.setText("Your location: " + intent.getDoubleExtra("lat", 0) + ", " + intent.getDoubleExtra("lng", 0));
                    break;
                case "CheckBookingStatus":
                    textViewMainBooking.setText("Booking " + intent.getStringExtra("bookingId") + ", status " + intent.getStringExtra("bookingStatus"));
                    break;
                case "AccountSuspended":
                    // logoutUser clears the pilot session and starts login in a cleared task.
                    // finish() then closes this screen as well.
                    session.logoutUser();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        // Returning before setContentView means no views are found and no receiver is registered
        // for a signed-out start.
        if (!session.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);
        NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentNavigation);
        // The drawer fragment is declared in the layout, so it exists once setContentView has run.
        navigationFragment.setUp(R.id.fragmentNavigation, findViewById(R.id.drawerLayoutMain), toolbar);

        textViewMainLocation = findViewById(R.id.textViewMainLocation);
        textViewMainBooking = findViewById(R.id.textViewMainBooking);

        IntentFilter filter = new IntentFilter();
        filter.addAction("MyLocationService");
        filter.addAction("CheckBookingStatus");
        filter.addAction("AccountSuspended");
        // Registered only after both TextViews are found, because the receiver writes into them.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // The service asks for fixes only with the permission, so it starts once that is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, MyLocationService.class));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // A launch from the app icon has no "openBy", so neither branch below runs.
        String openBy = getIntent().getStringExtra("openBy");
        Bundle data = getIntent().getBundleExtra("data");
        if ("ForegroundNotification".equals(openBy)) {
            showBookingNotification(data);
        } else if ("NotificationAccept".equals(openBy)) {
            Intent statusIntent = new Intent(this, CheckBookingStatusService.class);
            // The bundle keys are lower case ("driverid", "userid"). A missing key passes a null
            // extra on to the service.
            statusIntent.putExtra("driverId", data.getString("driverid"));
            statusIntent.putExtra("userId", data.getString("userid"));
            statusIntent.putExtra("otp", data.getString("otp"));
            startService(statusIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, as the only request made uses 1. An empty result array,
        // as on an interrupted request, starts nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, MyLocationService.class));
        }
    }

    /**
     * The booking request, with Accept and Reject buttons handled by NotificationButtonListener.
     */
    private void showBookingNotification(Bundle data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same values has no effect, so calling
        // this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Bookings", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_navigation_history)
                .setContentTitle("New booking")
                .setContentText("Pickup: " + data.getString("pickup") + ", Drop: " + data.getString("drop"))
                .setAutoCancel(true)
                .addAction(0, "Accept", buttonIntent("accept", data))
                .addAction(0, "Reject", buttonIntent("reject", data));
        // Reusing BOOKING_NOTIFICATION_ID replaces any booking notification still showing.
        notificationManager.notify(BOOKING_NOTIFICATION_ID, builder.build());
    }

    private PendingIntent buttonIntent(String action, Bundle data) {
        Intent intent = new Intent(this, NotificationButtonListener.class);
        // Tells the listener which notification holds the button that was pressed.
        intent.putExtra("notificationId", BOOKING_NOTIFICATION_ID);
        intent.putExtra("action", action);
        intent.putExtra("bundle", data);
        // A request code per action, so the two buttons keep their own extras.
        return PendingIntent.getBroadcast(this, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate and stops broadcasts from
        // reaching a destroyed screen's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
