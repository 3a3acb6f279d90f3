/*
 * Shows the full detail of one booking, taken from the "details" extra as a Gson JSON string (the
 * list screen writes it when a row is tapped). onCreate binds all views and then calls setData.
 * setData decodes the record and fills the action bar title and each field in order. One try
 * covers the whole fill, so the first exception stops it and leaves the remaining views as the
 * layout defines them.
 */
package com.torvavex.bikerider.pilot;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BookingHistoryProfileActivity extends AppCompatActivity {

    ActionBar actionBar;
    TextView textViewBHPStatus, textViewBHPBookingNo, textViewBHPAmount, textViewBHPUserName, textViewBHPVehicle, textViewBHPPickupTime, textViewBHPFrom, textViewDropTime,
            textViewBHPDrop, textViewBHPDistance;
    RelativeLayout relativeLayoutBHPUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history_profile);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        textViewBHPStatus = findViewById(R.id.textViewBHPStatus);
        relativeLayoutBHPUser = findViewById(R.id.relativeLayoutBHPUser);
        textViewBHPBookingNo = findViewById(R.id.textViewBHPBookingNo);
        textViewBHPAmount = findViewById(R.id.textViewBHPAmount);
        textViewBHPUserName = findViewById(R.id.textViewBHPUserName);
        textViewBHPVehicle = findViewById(R.id.textViewBHPVehicle);
        textViewBHPPickupTime = findViewById(R.id.textViewBHPPickupTime);
        textViewBHPFrom = findViewById(R.id.textViewBHPFrom);
        textViewDropTime = findViewById(R.id.textViewDropTime);
        textViewBHPDrop = findViewById(R.id.textViewBHPDrop);
        textViewBHPDistance = findViewById(R.id.textViewBHPDistance);

        // setData writes to every view field, so it must run after all the findViewById calls
        // above.
        setData();
    }

    private void setData() {
        try {
            Bundle bundle = getIntent().getExtras();
            // If the activity is started without extras, nothing is filled and the title stays the
            // default.
            if (bundle != null) {
                String details = bundle.getString("details");
                Gson gson = new Gson();
                // Gson rebuilds the record from the field names it was written with. A missing
                // "details" key or a malformed string surfaces as an exception caught below.
                BookingHistory bookingHistory = gson.fromJson(details, BookingHistory.class);

                String bookingHistoryFromDate = bookingHistory.getBookingDate();
                String hour = bookingHistory.getBookingTime();
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(bookingHistoryFromDate);
                bookingHistoryFromDate = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
                Date dt = new SimpleDateFormat("H:mm:ss", Locale.US).parse(hour);
                hour = new SimpleDateFormat("h:mm a", Locale.US).format(dt);
                // The title combines both reformatted parts, e.g. a time of "14:05:00" ends in ",
                // 2:05 PM".
                SpannableString spannableStringTitle = new SpannableString(bookingHistoryFromDate + ", " + hour);
                TypefaceSpan typefaceSpan = new TypefaceSpan(this, MyConfig.FONT);
                spannableStringTitle.setSpan(typefaceSpan, 0, spannableStringTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                actionBar.setTitle(spannableStringTitle);

                textViewBHPBookingNo.setText(bookingHistory.getBookingNumber());

                // Status rules differ from the list row: here a zero ride or a zero completed
                // value shows "Running...", while the list shows "Booked" only for a zero ride.
                if (bookingHistory.getBookingStatus().equalsIgnoreCase("0")) {
                    textViewBHPStatus.setVisibility(View.VISIBLE);
                    textViewBHPStatus.setText("Cancelled");
                    textViewBHPStatus.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else if (bookingHistory.getRide().equalsIgnoreCase("0") || bookingHistory.getCompleted().equalsIgnoreCase("0")) {
                    textViewBHPStatus.setVisibility(View.VISIBLE);
                    textViewBHPStatus.setText("Running...");
                    textViewBHPStatus.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    // Finished bookings hide the status label entirely and clear its text.
                    textViewBHPStatus.setVisibility(View.GONE);
                    textViewBHPStatus.setText("");
                }

                String currency = getResources().getString(R.string.rupees);
                // Unlike the list row, the amount is shown whatever the status, including for
                // cancelled bookings.
                textViewBHPAmount.setText(currency + " " + bookingHistory.getAmount());
                textViewBHPAmount.setTextColor(ContextCompat.getColor(this, R.color.myBlackTextColor));

                textViewBHPUserName.setText(bookingHistory.getUserName());

                // A code outside these four cases leaves the vehicle view with its layout text.
                switch (bookingHistory.getVehicle()) {
                    case "PIAGGIO":
                        textViewBHPVehicle.setText("Piaggio");
                        break;
                    case "TATAACE":
                        textViewBHPVehicle.setText("Tata Ace");
                        break;
                    case "TATA407":
                        textViewBHPVehicle.setText("Tata 407");
                        break;
                    case "PICKUP":
                        textViewBHPVehicle.setText("Pickup");
                        break;
                }

                String pickupTime = bookingHistory.getPickupTime();
                // The literal zero timestamp is matched first and replaced by the label, so it
                // never reaches the date parser.
                if (pickupTime.equalsIgnoreCase("0000-00-00 00:00:00")) {
                    textViewBHPPickupTime.setText("Pick Up");
                } else {
                    Date d = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.US).parse(pickupTime);
                    // Time now comes before the date, e.g. 14:05:00 on a given day becomes "2:05
                    // PM" followed by the day, short month and year.
                    String pickupDateTime = new SimpleDateFormat("h:mm a dd MMM yyyy", Locale.US).format(d);
                    textViewBHPPickupTime.setText(pickupDateTime);
                }

                textViewBHPFrom.setText(bookingHistory.getFrom());

                String dropTime = bookingHistory.getDropTime();
                // The same zero-timestamp rule as for pickup, with its own label.
                if (dropTime.equalsIgnoreCase("0000-00-00 00:00:00")) {
                    textViewDropTime.setText("Drop Off");
                } else {
                    Date d = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.US).parse(dropTime);
                    String dropDateTime = new SimpleDateFormat("h:mm a dd MMM yyyy", Locale.US).format(d);
                    textViewDropTime.setText(dropDateTime);
                }

                textViewBHPDrop.setText(bookingHistory.getDrop());

                // The distance string is shown exactly as received, with no unit added.
                textViewBHPDistance.setText(bookingHistory.getDistance());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
