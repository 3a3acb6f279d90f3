/*
 * Feeds booking pushes to the messaging service and follows the accept path to the end. A push for
 * the signed-in driver opens MainActivity marked "ForegroundNotification", and that launch posts a
 * notification with Accept and Reject actions. The Accept broadcast, given to
 * NotificationButtonListener, removes the notification, assigns the booking to the driver in the
 * stub backend and reopens MainActivity marked "NotificationAccept". That launch then starts
 * CheckBookingStatusService with the driver id, user id and otp.
 */
package com.torvavex.bikerider.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

    /** Plays the push server: a booking request for the given driver. */
    private void push(String driverId) {
        // The action is the one Firebase messaging delivers to its service, and the extras form
        // the data payload the service reads.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("driverid", driverId).putExtra("userid", "13").putExtra("otp", "9876")
                .putExtra("pickup", "Lajpat Nagar").putExtra("drop", "Noida");
        // create followed by startCommand hands the intent over the way the system would.
        Robolectric.buildService(NotificationFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushForThisDriverPostsTheBookingNotification() {
        logIn();
        // The session belongs to driver 1, so a push for driver 2 starts nothing.
        push("2");
        assertNull(nextStarted());

        push("1");
        Intent opened = nextStarted();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ForegroundNotification", opened.getStringExtra("openBy"));
        // Building MainActivity from the started intent is what posts the notification checked
        // below.
        Robolectric.buildActivity(MainActivity.class, opened).setup();

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Pickup: Lajpat Nagar, Drop: Noida", shadowOf(notification).getContentText().toString());
        assertEquals("Accept", notification.actions[0].title.toString());
        // The reject action's pending intent carries "action" set to "reject" and a bundle holding
        // the user id from the push.
        Intent reject = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals("reject", reject.getStringExtra("action"));
        assertEquals("13", reject.getBundleExtra("bundle").getString("userid"));
    }

    @Test
    public void acceptConfirmsTheBookingAndStartsTheStatusPoll() throws Exception {
        logIn();
        Bundle data = new Bundle();
        data.putString("driverid", "1");
        data.putString("userid", "13");
        data.putString("otp", "9876");
        // Builds the same launch that a push would produce, without going through the service.
        Intent opened = new Intent(app, MainActivity.class).putExtra("openBy", "ForegroundNotification").putExtra("data", data);
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // Clears the earlier starts so the wait below ends only on the listener's start.
        shadowOf(app).clearNextStartedActivities();

        new NotificationButtonListener().onReceive(app, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The listener's request writes driver 1 into the third booking of the stub backend.
        assertEquals("1", backend.bookings.get(2).get("driverid").getAsString());
        Intent main = nextStarted();
        assertEquals("NotificationAccept", main.getStringExtra("openBy"));

        // Clears earlier service starts, so the next started service is the poll started by this
        // launch.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent poll = shadowOf(app).getNextStartedService();
        assertEquals(CheckBookingStatusService.class.getName(), poll.getComponent().getClassName());
        assertEquals("1", poll.getStringExtra("driverId"));
        assertEquals("13", poll.getStringExtra("userId"));
        assertEquals("9876", poll.getStringExtra("otp"));
    }
}
