/*
 * Handles a tap on a booking notification's action button. Every broadcast cancels the
 * notification whose id it carries, and only an "accept" action (any letter case) goes further. If
 * the nested bundle's driverid matches the signed-in driver, the receiver posts driverid and
 * userid to confirmbooking.php. On a "success" code it opens MainActivity with the booking bundle,
 * or LoginActivity when the session is not logged in. Any other result shows a short toast.
 */
package com.torvavex.bikerider.pilot;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationButtonListener extends BroadcastReceiver {

    String urlConfirm=MyConfig.URL+"confirmbooking.php";

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        Bundle extras = intent.getExtras();
        // getInt returns 0 when the key is absent, so in that case cancel targets notification id
        // 0.
        int notificationId = extras.getInt("notificationId");
        String action = extras.getString("action","");

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancel comes before the action is checked, so a declined or unrecognised action
        // still dismisses the notification.
        notificationManager.cancel(notificationId);

        if (action.equalsIgnoreCase("accept")) {
            final Bundle mBundle = extras.getBundle("bundle");
            final String userid=mBundle.getString("userid");
            final String driverid=mBundle.getString("driverid");

            // A booking addressed to another driver id is ignored, with no request and no
            // feedback.
            if(driverid.equals(SessionManager.getId())){
                StringRequest myRequest = new StringRequest(Request.Method.POST, urlConfirm, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("osanresponeConfirm",response);
                        try {
                            JSONArray jsonArray=new JSONArray(response);
                            JSONObject jsonObject=jsonArray.getJSONObject(0);
                            String code=jsonObject.getString("code");
                            // Only the first object of the reply array is read. A reply that isn't
                            // an array, or has no "code", lands in the JSONException toast.
                            if(code.equals("success")) {


                                Intent in;
                                SessionManager sessionManager=new SessionManager(ctx);
                                if(sessionManager.isLoggedIn()){
                                    in = new Intent(ctx, MainActivity.class);
                                    in.putExtra("openBy", "NotificationAccept");
                                    in.putExtra("data", mBundle);
                                    // CLEAR_TASK together with NEW_TASK replaces any existing task
                                    // of the app, so MainActivity starts fresh with openBy
                                    // "NotificationAccept" and the booking bundle under "data".
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }else{
                                    in = new Intent(ctx, LoginActivity.class);
                                    // started from a receiver context, so a new task is required
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }

                                ctx.startActivity(in);

                            } else{
                                Toast.makeText(ctx,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(ctx,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ctx,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("driverid", driverid);
                        map.put("userid", userid);
                        return map;
                    }
                };

                // A 30000 ms timeout with 0 retries means a slow confirmation fails once and shows
                // the error toast.
                myRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // ctx is captured for the toasts and the activity start, which run when the
                // response arrives after onReceive has returned.
                MySingleton.myGetMySingleton(ctx).myAddToRequest(myRequest);
            }

        }
    }
}
