/*
 * Turns a Firebase data message that describes a booking into a Bundle and, when the message names
 * the signed-in driver, brings MainActivity forward with it. Each known field is copied from the
 * message data into the bundle. MainActivity receives the bundle under "data", with openBy set to
 * "ForegroundNotification". Messages with no data payload, or addressed to another driver, open
 * nothing.
 */
package com.torvavex.bikerider.pilot;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // A message with an empty data map is skipped entirely.
            if (remoteMessage.getData().size() > 0) {

                String otp=remoteMessage.getData().get("otp");
                String userid = remoteMessage.getData().get("userid");
                String userName = remoteMessage.getData().get("userName");
                String driverid = remoteMessage.getData().get("driverid");
                String title = remoteMessage.getData().get("title");
                String pickup = remoteMessage.getData().get("pickup");
                String drop = remoteMessage.getData().get("drop");
                String userLat = remoteMessage.getData().get("userlat");
                String userLng = remoteMessage.getData().get("userlng");
                String dropLat = remoteMessage.getData().get("dropLat");
                String dropLng = remoteMessage.getData().get("dropLng");
                String goodsType = remoteMessage.getData().get("goodsType");
                final String quantity = remoteMessage.getData().get("quantity");
                String sederContact = remoteMessage.getData().get("sederContact");
                String receiverContact = remoteMessage.getData().get("receiverContact");


                Bundle bundle = new Bundle();
                bundle.putString("otp",otp);
                bundle.putString("userid", userid);
                bundle.putString("userName", userName);
                bundle.putString("driverid", driverid);
                bundle.putString("pickup", pickup);
                bundle.putString("drop", drop);
                // The key case changes here: the message uses "userlat"/"userlng" and the bundle
                // uses "userLat"/"userLng". Absent fields are stored as null.
                bundle.putString("userLat", userLat);
                bundle.putString("userLng", userLng);
                bundle.putString("dropLat", dropLat);
                bundle.putString("dropLng", dropLng);
                bundle.putString("goodsType", goodsType);
                bundle.putString("quantity", quantity);
                bundle.putString("sederContact", sederContact);
                bundle.putString("receiverContact", receiverContact);


                //if the request is for this driver then open the main screen with the booking
                if(driverid.equals(SessionManager.getId())){

                    // The activity is started from a service, so NEW_TASK is required. ACTION_MAIN
                    // with the launcher category and an explicit component targets MainActivity
                    // directly.
                    Intent in = new Intent();
                    in.putExtra("openBy", "ForegroundNotification");
                    in.putExtra("data", bundle);

                    in.setAction(Intent.ACTION_MAIN);
                    in.addCategory(Intent.CATEGORY_LAUNCHER);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.setComponent(new ComponentName(this, MainActivity.class));

                    startActivity(in);
                }
            }
        } catch (Exception e) {
            // A missing driverid makes the comparison above throw. That failure, like any other,
            // ends here with only a stack trace, so no screen opens.
            e.printStackTrace();
        }
    }
}
