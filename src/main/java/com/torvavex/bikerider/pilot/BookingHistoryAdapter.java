/*
 * Renders each BookingHistory in the list it is given as one row of booking_history_layout. The
 * list is held by reference and never copied, so the owning screen changes it in place and then
 * calls notifyDataSetChanged. getView reuses recycled rows, fills the date and time, the vehicle
 * and booking number, the from and drop places, and a status-or-amount field. Server dates and
 * times are reformatted for display, and short vehicle codes are mapped to readable names.
 */
package com.torvavex.bikerider.pilot;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookingHistoryAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * This is the caller's list instance, not a copy, so getCount and getItem always reflect its
     * current contents.
     */
    private List<BookingHistory> bookingHistoryList;

    public BookingHistoryAdapter(Activity activity, List<BookingHistory> bookingHistoryList) {
        this.activity = activity;
        this.bookingHistoryList = bookingHistoryList;
    }

    @Override
    public int getCount() {
        return bookingHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookingHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it stays valid only until the list is next changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up once, on the first row, and kept for later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A recycled row still holds the previous booking's text and colour, which is why every
        // field is rewritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.booking_history_layout, null);
        }

        TextView textViewDateTime = convertView.findViewById(R.id.textViewHistoryDataTime);
        TextView textViewVehicleBookingNo = convertView.findViewById(R.id.textViewHistoryVehicleBookingNo);
        TextView textViewFrom = convertView.findViewById(R.id.textViewHistoryFrom);
        TextView textViewDrop = convertView.findViewById(R.id.textViewHistoryDrop);
        TextView textViewAmount = convertView.findViewById(R.id.textViewCancelORAmount);

        BookingHistory bookingHistory = bookingHistoryList.get(position);

        // A single try covers the whole row. The fields are emptied first, so if any step throws,
        // the fields after it stay empty instead of showing the recycled view's last booking.
        textViewDateTime.setText("");
        textViewVehicleBookingNo.setText("");
        textViewFrom.setText("");
        textViewDrop.setText("");
        textViewAmount.setText("");
        try {
            String bookingHistoryFromDate = bookingHistory.getBookingDate();
            // The date arrives as year-month-day and is shown as day, short month name, year, in
            // the US locale so month names do not change with the device language.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(bookingHistoryFromDate);
            bookingHistoryFromDate = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
            String hour = bookingHistory.getBookingTime();
            Date dt = new SimpleDateFormat("H:mm:ss", Locale.US).parse(hour);
            // The 24-hour time becomes a 12-hour time with an AM/PM marker, e.g. "14:05:00"
            // becomes "2:05 PM".
            hour = new SimpleDateFormat("h:mm a", Locale.US).format(dt);
            textViewDateTime.setText(bookingHistoryFromDate + ", " + hour);

            String vehicle = "";
            // A code outside these four cases leaves the name empty, so the row reads " . "
            // followed by the booking number.
            switch (bookingHistory.getVehicle()) {
                case "PIAGGIO":
                    vehicle = "Piaggio";
                    break;
                case "TATAACE":
                    vehicle = "Tata Ace";
                    break;
                case "TATA407":
                    vehicle = "Tata 407";
                    break;
                case "PICKUP":
                    vehicle = "Pickup";
                    break;
            }
            textViewVehicleBookingNo.setText(vehicle + " . " + bookingHistory.getBookingNumber());

            textViewFrom.setText(bookingHistory.getFrom());
            textViewDrop.setText(bookingHistory.getDrop());

            // Cancellation is checked before ride state, so a cancelled booking shows "Cancelled"
            // whatever its ride value is. Each branch also sets the colour, because a recycled row
            // may still carry the colour from its previous booking.
            if (bookingHistory.getBookingStatus().equalsIgnoreCase("0")) {
                textViewAmount.setText("Cancelled");
                textViewAmount.setTextColor(ContextCompat.getColor(activity, R.color.textDefaultColor));
            } else if (bookingHistory.getRide().equalsIgnoreCase("0")) {
                textViewAmount.setText("Booked");
                textViewAmount.setTextColor(ContextCompat.getColor(activity, R.color.textDefaultColor));
            } else {
                // Only bookings that are neither cancelled nor unstarted show a price: the rupee
                // symbol from resources, a space, then the amount string as the server sent it.
                textViewAmount.setText(convertView.getResources().getString(R.string.rupees) + " " + bookingHistory.getAmount());
                textViewAmount.setTextColor(ContextCompat.getColor(activity, R.color.myBlackTextColor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
