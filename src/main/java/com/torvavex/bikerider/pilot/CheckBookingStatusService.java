/*
 * Polls bookingstatus.php in a loop on the service's Handler, posting driverId, userId and otp.
 * When the first element of the JSON reply has code "success", its booking_id and booking_status
 * are sent as a local broadcast with action "CheckBookingStatus". Polling starts in onCreate;
 * onStartCommand only updates the three values that later polls send. onDestroy removes the
 * pending callback to stop the loop.
 */
package com.torvavex.bikerider.pilot;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckBookingStatusService extends Service {

    /**
     * Created during construction, so the Handler is bound to the thread that creates the service,
     * and the poll loop runs there.
     */
    private Handler handler = new Handler();
    /**
     * These start empty. onCreate fires the first poll before onStartCommand has read the intent,
     * so that first request carries empty values.
     */
    String driverId = "", userId = "", otp = "";
    String url = MyConfig.URL + "bookingstatus.php";
    Runnable runnable = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    getDataFromUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block reschedules even after an exception, and it runs as soon
                    // as the request is queued. Polls therefore start every 5,000 ms without
                    // waiting for the previous reply.
                    handler.postDelayed(runnable, 5000);
                }
            }
        };
        // The first poll runs at once, on the thread running onCreate, and then reschedules
        // itself.
        runnable.run();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            // Each start with extras replaces all three values, and the next poll uses them.
            driverId = bundle.getString("driverId");
            userId = bundle.getString("userId");
            otp = bundle.getString("otp");
        }

        // The service asks to be restarted if killed. After a restart it keeps polling with the
        // fields' initial empty values until a new start carries extras.
        return Service.START_STICKY;
    }

    public void getDataFromUrl() {

        try {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("CheckBookingService", response);

                    try {
                        JSONArray array = new JSONArray(response);
                        JSONObject jsonObjectCode = array.getJSONObject(0);
                        String code = jsonObjectCode.getString("code");
                        if (code.equalsIgnoreCase("success")) {
                            // This reads element 0 again, so the booking fields come from the same
                            // object that carried the code.
                            JSONObject jsonObjectSuccess = array.getJSONObject(0);
                            String bookingId = jsonObjectSuccess.getString("booking_id");
                            String bookingStatus = jsonObjectSuccess.getString("booking_status");
                            //pass data to broadcast reciever
                            Intent bookingStatusIntent = new Intent("CheckBookingStatus");
                            bookingStatusIntent.putExtra("bookingId", bookingId);
                            bookingStatusIntent.putExtra("bookingStatus", bookingStatus);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(bookingStatusIntent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("driverId", driverId);
                    params.put("userId", userId);
                    params.put("otp", otp);
                    return params;
                }
            };
            MySingleton.myGetMySingleton(this).myAddToRequest(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This cancels only the next scheduled run. A request already queued can still reply and
        // broadcast.
        handler.removeCallbacks(runnable);
    }
}
