/*
 * Shows the signed-in driver's booking history. onCreate binds the adapter to this screen's own
 * list and then posts the driver id to bookinghistory.php. The reply is a JSON array: element 0
 * carries a code, and the elements after it are booking records. On "success" the list is refilled
 * in place and the adapter notified. Tapping a row then sends that record, serialised with Gson,
 * to BookingHistoryProfileActivity. "empty_list" adds a centred message, and any other code or a
 * parse failure shows an error dialog.
 */
package com.torvavex.bikerider.pilot;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingHistoryListActivity extends AppCompatActivity {

    private ListView listViewBookingHistory;
    private RelativeLayout activity_booking_history_list;
    private BookingHistoryAdapter adapter;
    /**
     * The adapter keeps this exact instance, so it must only be cleared and refilled, never
     * reassigned. A new list would leave the adapter drawing the old one.
     */
    private List<BookingHistory> bookingHistoryList = new ArrayList<BookingHistory>();
    private ProgressDialog progressDialog;
    private StringRequest stringRequest;
    /**
     * Loaded in onCreate and used only for the empty-list message added in the response handler.
     */
    Typeface typeface;
    String url = MyConfig.URL + "bookinghistory.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString spannableStringTitle = new SpannableString("Booking History");
        // The span covers the whole title, from 0 to its length, so every character uses the app
        // font.
        TypefaceSpan typefaceSpan = new TypefaceSpan(this, MyConfig.FONT);
        spannableStringTitle.setSpan(typefaceSpan, 0, spannableStringTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(spannableStringTitle);

        activity_booking_history_list = findViewById(R.id.activity_booking_history_list);
        listViewBookingHistory = findViewById(R.id.listViewBookingHistory);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/" + MyConfig.FONT);

        // The adapter must exist before the request is sent, because the response handler calls
        // notifyDataSetChanged on it.
        adapter = new BookingHistoryAdapter(BookingHistoryListActivity.this, bookingHistoryList);
        listViewBookingHistory.setAdapter(adapter);

        // The request is sent on every creation, so a rotation or other recreation fetches the
        // history again.
        getBookingHistory();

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

    @Override
    protected void onDestroy() {
        // A closed screen needs no reply; a recreated one asks again.
        stringRequest.cancel();
        // This relies on getBookingHistory having run in onCreate, which assigns both
        // stringRequest and progressDialog.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Builds one POST request, shows a blocking dialog, and queues the request. The listeners run
     * later, when the reply or error arrives.
     */
    public void getBookingHistory() {
        // The dialog cannot be cancelled by the user. Both the success and error listeners dismiss
        // it, and onDestroy does when the screen goes first.
        progressDialog = ProgressDialog.show(this, null, "processing...", false, false);

        // Request a string response from the provided URL.
        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The whole response body is written to the error log under the tag
                // "bookingHistory".
                Log.e("bookingHistory", response);
                progressDialog.dismiss();
                try {
                    // Element 0 holds only the status code. A body that is not a JSON array, or an
                    // empty array, throws here and lands in the JSONException handler.
                    JSONArray array = new JSONArray(response);
                    JSONObject jsonObjectCode = array.getJSONObject(0);
                    String code = jsonObjectCode.getString("code");
                    if (code.equalsIgnoreCase("success")) {

                        // Clearing first means a repeated successful load replaces the rows rather
                        // than appending duplicates.
                        bookingHistoryList.clear();//Clear bookingHistoryList

                        // The loop starts at 1 to skip the code element, so an array of four
                        // elements yields three bookings.
                        for (int i = 1; i < array.length(); i++) {
                            JSONObject jsonObjectSuccess = array.getJSONObject(i);
                            BookingHistory bookingHistory = new BookingHistory();
                            // getString throws JSONException for any missing key. The catch
                            // then shows the error dialog over the records read so far.
                            bookingHistory.setId(jsonObjectSuccess.getString("id"));
                            bookingHistory.setBookingNumber(jsonObjectSuccess.getString("booking_id"));
                            bookingHistory.setBookingDate(jsonObjectSuccess.getString("booking_date"));
                            bookingHistory.setBookingTime(jsonObjectSuccess.getString("booking_time"));
                            bookingHistory.setUserName(jsonObjectSuccess.getString("user_name"));
                            bookingHistory.setVehicle(jsonObjectSuccess.getString("vehicle"));
                            bookingHistory.setGoods(jsonObjectSuccess.getString("goods"));
                            bookingHistory.setQuantity(jsonObjectSuccess.getString("quantity"));
                            bookingHistory.setSenderContact(jsonObjectSuccess.getString("sender_contact"));
                            bookingHistory.setReceiverContact(jsonObjectSuccess.getString("receiver_contact"));
                            bookingHistory.setFrom(jsonObjectSuccess.getString("from"));
                            bookingHistory.setDrop(jsonObjectSuccess.getString("drop"));
                            bookingHistory.setPickupTime(jsonObjectSuccess.getString("pickup_time"));
                            bookingHistory.setDropTime(jsonObjectSuccess.getString("drop_time"));
                            bookingHistory.setDistance(jsonObjectSuccess.getString("distance"));
                            bookingHistory.setAmount(jsonObjectSuccess.getString("amount"));
                            bookingHistory.setBookingStatus(jsonObjectSuccess.getString("booking_status"));
                            bookingHistory.setRide(jsonObjectSuccess.getString("ride"));
                            bookingHistory.setCompleted(jsonObjectSuccess.getString("completed"));
                            bookingHistory.setRating(jsonObjectSuccess.getString("rating"));
                            bookingHistoryList.add(bookingHistory);
                        }
                        adapter.notifyDataSetChanged();

                        //open profile on clicking an item
                        listViewBookingHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                BookingHistory bookingHistory = bookingHistoryList.get(position);
                                Intent intent = new Intent(getApplicationContext(), BookingHistoryProfileActivity.class);
                                Gson gson = new Gson();
                                String details = gson.toJson(bookingHistory);
                                intent.putExtra("details", details);
                                startActivity(intent);
                            }
                        });


                    } else if (code.equalsIgnoreCase("empty_list")) {
                        // A new TextView is added on each empty_list reply. The list keeps
                        // whatever it held before, and no click listener is set.
                        TextView textViewEmptyList = new TextView(BookingHistoryListActivity.this);
                        textViewEmptyList.setText("No any booking received by you");
                        textViewEmptyList.setTextColor(ContextCompat.getColor(BookingHistoryListActivity.this, R.color.textDefaultColor));
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        textViewEmptyList.setLayoutParams(layoutParams);
                        textViewEmptyList.setTypeface(typeface);
                        activity_booking_history_list.addView(textViewEmptyList);
                    } else {
                        // The list is emptied and the adapter detached, so the ListView shows no
                        // rows.
                        bookingHistoryList.clear();
                        listViewBookingHistory.setAdapter(null);
                        MyConfig.myDialogDisplay(BookingHistoryListActivity.this, "Error!", "Sorry, Something went wrong. Please try after sometimes.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The handler notifies the adapter, so records added before the failing one
                    // still appear behind the dialog.
                    adapter.notifyDataSetChanged();
                    MyConfig.myDialogDisplay(BookingHistoryListActivity.this, "Error!", "Sorry, Something went wrong. Please try after sometimes.");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network failures and timeouts land here. The dialog wording differs from the
                // parse-error dialog ("Failed!" vs "Error!").
                MyConfig.myDialogDisplay(BookingHistoryListActivity.this, "Failed!", "Sorry, Something went wrong. Please try again");
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("driverid", SessionManager.getId());
                return parameters;
            }
        };

        //Set the retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        MySingleton.myGetMySingleton(this).myAddToRequest(stringRequest);
    }
}
