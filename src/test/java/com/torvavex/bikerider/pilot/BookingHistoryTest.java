/*
 * Checks the booking history screens against the stub backend and against bodies fixed with
 * replyWith. The list activity loads the signed-in driver's bookings into a ListView through
 * BookingHistoryAdapter, and a tapped row hands its booking to BookingHistoryProfileActivity as
 * Gson JSON in the "details" extra. Some tests skip the network and build BookingHistory objects
 * directly for the detail screen or the adapter. The list request depends on the session's driver
 * id: id 1 gets two seeded bookings and id 2 none.
 */
package com.torvavex.bikerider.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

public class BookingHistoryTest extends AppTest {

    /**
     * Only the driver id is filled; the other session fields stay empty. setup runs the whole
     * create-resume cycle, so the request is already on its way when this returns, and callers
     * must wait for the reply with waitFor.
     */
    private BookingHistoryListActivity history(String driverId) throws Exception {
        SessionManager session = new SessionManager(app);
        session.createLoginSession(driverId, "", "", "", "", "", "");
        return Robolectric.buildActivity(BookingHistoryListActivity.class).setup().get();
    }

    /**
     * Reads the text that the adapter wrote into one TextView of a row view.
     */
    private static String row(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyRowsOpenTheirDetail() throws Exception {
        ListView list = history("1").findViewById(R.id.listViewBookingHistory);
        // Polls the main looper until the reply is parsed and the adapter holds driver 1's two
        // bookings.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // A null convertView makes the adapter inflate a fresh row, so the checks see only what it
        // writes for this position. The date and time read as "dd MMM yyyy, h:mm a", and vehicle
        // and booking number are joined by " . ".
        View done = list.getAdapter().getView(0, null, list);
        assertEquals("05 Mar 2017, 2:05 PM", row(done, R.id.textViewHistoryDataTime));
        assertEquals("Tata Ace . BK1001", row(done, R.id.textViewHistoryVehicleBookingNo));
        assertEquals("Karol Bagh", row(done, R.id.textViewHistoryFrom));
        // A completed booking shows its amount after the rupee sign, while the cancelled one below
        // shows "Cancelled" in the same view.
        assertEquals("₹ 450", row(done, R.id.textViewCancelORAmount));
        View cancelled = list.getAdapter().getView(1, null, list);
        assertEquals("06 Mar 2017, 9:15 AM", row(cancelled, R.id.textViewHistoryDataTime));
        assertEquals("Piaggio . BK1002", row(cancelled, R.id.textViewHistoryVehicleBookingNo));
        assertEquals("Cancelled", row(cancelled, R.id.textViewCancelORAmount));

        // The click goes through the list's item-click listener. The started intent is read back
        // from the shadow application and used to build the detail activity, so the "details"
        // extra travels the same way as on a device.
        list.performItemClick(done, 0, 0);
        Intent detail = nextStarted();
        assertEquals(BookingHistoryProfileActivity.class.getName(), detail.getComponent().getClassName());
        BookingHistoryProfileActivity activity = Robolectric.buildActivity(BookingHistoryProfileActivity.class, detail).setup().get();
        // The detail title repeats the row's date text. The status label is hidden for this
        // completed booking, and pickup and drop times read time first, then date.
        assertEquals("05 Mar 2017, 2:05 PM", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewBHPStatus).getVisibility());
        assertEquals("BK1001", text(activity, R.id.textViewBHPBookingNo));
        assertEquals("Tata Ace", text(activity, R.id.textViewBHPVehicle));
        assertEquals("2:30 PM 05 Mar 2017", text(activity, R.id.textViewBHPPickupTime));
        assertEquals("3:10 PM 05 Mar 2017", text(activity, R.id.textViewDropTime));
        assertEquals("12 km", text(activity, R.id.textViewBHPDistance));
    }

    /**
     * Serialises the booking with Gson into the "details" extra, the same form the list passes
     * when a row is tapped.
     */
    private BookingHistoryProfileActivity detail(String status, String ride, String completed) {
        Intent intent = new Intent(app, BookingHistoryProfileActivity.class).putExtra("details", new Gson().toJson(booking(status, ride, completed)));
        return Robolectric.buildActivity(BookingHistoryProfileActivity.class, intent).setup().get();
    }

    /**
     * Fixes the date, time, number, vehicle code and amount, so only status, ride and completed
     * vary between cases. The test below checks that these pickup and drop values show as the
     * labels "Pick Up" and "Drop Off".
     */
    private static BookingHistory booking(String status, String ride, String completed) {
        BookingHistory booking = new BookingHistory();
        booking.setBookingDate("2017-03-07");
        booking.setBookingTime("18:40:00");
        booking.setBookingNumber("BK1003");
        booking.setVehicle("PICKUP");
        booking.setAmount("520");
        booking.setBookingStatus(status);
        booking.setRide(ride);
        booking.setCompleted(completed);
        booking.setPickupTime("0000-00-00 00:00:00");
        booking.setDropTime("0000-00-00 00:00:00");
        return booking;
    }

    @Test
    public void labelsFollowTheBookingState() {
        // The arguments are status, ride and completed. Status "0" reads as cancelled even though
        // ride and completed are "1". The vehicle code "PICKUP" is shown as "Pickup".
        BookingHistoryProfileActivity cancelled = detail("0", "1", "1");
        assertEquals("Cancelled", text(cancelled, R.id.textViewBHPStatus));
        assertEquals("₹ 520", text(cancelled, R.id.textViewBHPAmount));
        assertEquals("Pickup", text(cancelled, R.id.textViewBHPVehicle));
        assertEquals("Pick Up", text(cancelled, R.id.textViewBHPPickupTime));
        assertEquals("Drop Off", text(cancelled, R.id.textViewDropTime));

        // Status "1", ride "1" and completed "0" make the status label visible with "Running...".
        BookingHistoryProfileActivity running = detail("1", "1", "0");
        assertEquals(View.VISIBLE, running.findViewById(R.id.textViewBHPStatus).getVisibility());
        assertEquals("Running...", text(running, R.id.textViewBHPStatus));

        // The running activity serves only as the adapter's context. Status "1" with ride "0"
        // shows "Booked", and the date "2017-03-07" with time "18:40:00" becomes "07 Mar 2017,
        // 6:40 PM".
        View booked = new BookingHistoryAdapter(running, Collections.singletonList(booking("1", "0", "0"))).getView(0, null, null);
        assertEquals("Booked", row(booked, R.id.textViewCancelORAmount));
        assertEquals("Pickup . BK1003", row(booked, R.id.textViewHistoryVehicleBookingNo));
        assertEquals("07 Mar 2017, 6:40 PM", row(booked, R.id.textViewHistoryDataTime));
    }

    @Test
    public void aDriverWithoutBookingsSeesTheEmptyLabel() throws Exception {
        // For driver 2 the activity adds a second child to its root layout, a TextView holding the
        // empty message, so the wait counts children rather than list rows.
        RelativeLayout layout = history("2").findViewById(R.id.activity_booking_history_list);
        waitFor(() -> layout.getChildCount() == 2);
        assertEquals("No any booking received by you", ((TextView) layout.getChildAt(1)).getText().toString());
    }

    @Test
    public void anUnknownCodeEmptiesTheListAndSaysSo() throws Exception {
        // A reply whose only element carries an unrecognised code leads to the generic error
        // dialog, and the list gets no adapter.
        replyWith("[{\"code\":\"failed\"}]");
        ListView list = history("1").findViewById(R.id.listViewBookingHistory);
        waitFor(() -> "Sorry, Something went wrong. Please try after sometimes.".equals(dialogMessage()));
        assertNull(list.getAdapter());
    }

    /** A full booking record, or one without its rating when rating is "". */
    private static String record(String rating) {
        // The rating argument is spliced in just before the closing brace, either as a leading
        // comma plus the field or as nothing.
        return "{\"id\":\"9\",\"booking_id\":\"BK7\",\"booking_date\":\"2017-03-08\",\"booking_time\":\"10:00:00\",\"user_name\":\"Asha\","
                + "\"vehicle\":\"TATA407\",\"goods\":\"Boxes\",\"quantity\":\"1\",\"sender_contact\":\"1\",\"receiver_contact\":\"2\",\"from\":\"Rohini\","
                + "\"drop\":\"Saket\",\"pickup_time\":\"\",\"drop_time\":\"\",\"distance\":\"9\",\"amount\":\"300\",\"booking_status\":\"1\","
                + "\"ride\":\"1\",\"completed\":\"1\"" + rating + "}";
    }

    @Test
    public void aRecordMissingAKeyKeepsTheListInStepWithItsRows() throws Exception {
        // The reply has a success header, one full record and one record without "rating". The
        // test expects the error dialog and a list of one row, so the rows shown stay equal to the
        // records read before the failure.
        replyWith("[{\"code\":\"success\"}," + record(",\"rating\":\"5\"") + "," + record("") + "]");
        ListView list = history("1").findViewById(R.id.listViewBookingHistory);
        waitFor(() -> "Sorry, Something went wrong. Please try after sometimes.".equals(dialogMessage()));
        // Moves the looper clock one more second so any pending layout runs before the list's
        // children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void aRecycledRowWithABadDateShowsNoneOfTheOldRow() {
        BookingHistory bad = booking("1", "1", "1");
        // "soon" cannot be parsed as a date, which sends this row through the adapter's failure
        // path.
        bad.setBookingDate("soon");
        BookingHistoryAdapter adapter = new BookingHistoryAdapter(detail("1", "1", "1"), Arrays.asList(booking("1", "1", "1"), bad));
        // Row 0's view is passed back as convertView for position 1, so the adapter reuses it. The
        // bad row must then come back with the vehicle and amount views emptied instead of still
        // holding row 0's text.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", row(row, R.id.textViewHistoryVehicleBookingNo));
        assertEquals("", row(row, R.id.textViewCancelORAmount));
    }

    @Test
    public void rotatingWhileTheListLoadsClosesTheOldScreensDialogAndRequest() throws Exception {
        // The fixed server reads this field when each request arrives, so replies are held back
        // until the count-down below, keeping the first request open while the activity is
        // recreated.
        replyGate = new CountDownLatch(1);
        replyWith("[{\"code\":\"failed\"}]");
        new SessionManager(app).createLoginSession("1", "", "", "", "", "", "");
        ActivityController<BookingHistoryListActivity> controller = Robolectric.buildActivity(BookingHistoryListActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // recreate destroys the first instance and builds a second one that starts its own
        // request. The first instance's loading dialog must already be closed when recreate
        // returns.
        controller.recreate();
        assertFalse(loading.isShowing());
        // Releases the held replies of both instances together.
        replyGate.countDown();
        waitFor(() -> "Sorry, Something went wrong. Please try after sometimes.".equals(dialogMessage()));
        // The sleep lets the released replies reach the client side, and idle then delivers their
        // callbacks on the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Three shown dialogs are expected, which fits the two loading dialogs plus a single error
        // dialog, so the old screen's request may add no error dialog of its own.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }
}
