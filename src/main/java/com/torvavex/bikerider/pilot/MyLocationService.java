/*
 * Runs a background service that tracks the device's position through the Google Play services
 * fused location provider and shares each fix in two ways. onCreate builds the GoogleApiClient and
 * starts connecting. Once connected, getLocation checks the device location settings and, if they
 * allow it and fine-location permission is held, registers this service for high-accuracy updates.
 * Each non-null fix reaches onLocationChanged, which stores it in latLngCurrent, broadcasts it
 * locally under the action "MyLocationService" and starts a SendLocationAsyncTask. That task posts
 * the driver id and coordinates to updatelocation.php, and a reply with code "account_suspended"
 * is re-broadcast locally as "AccountSuspended".
 */
package com.torvavex.bikerider.pilot;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener {

    /**
     * Built once in onCreate; connect, the settings check, the update subscription and disconnect
     * all go through this client.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Recreated on each getLocation call and reused by the settings callback when it subscribes,
     * so the check and the subscription share one priority and interval.
     */
    private LocationRequest mLocationRequest;
    /**
     * Mirrors the client state reported by the callbacks: true after onConnected, false after a
     * suspension or a failure.
     */
    public boolean isConnected;
    /**
     * Last fix received; null until the first non-null location arrives. The upload's getParams
     * reads this field when Volley builds the request body, so it sends the newest fix at that
     * moment.
     */
    LatLng latLngCurrent=null;
    /**
     * Driver id from the session, read once in onCreate; uploads are skipped while it is null.
     */
    String id="";

    String urlSendLocation=MyConfig.URL+"updatelocation.php";


    @Override
    public void onCreate() {
        super.onCreate();
        id=SessionManager.getId();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Only starts the connection; updates are registered later, when onConnected calls
        // getLocation.
        requestLocation();
    }

    /**
     * Both branches end in getLocation: a connected client goes straight there, otherwise
     * connect() is issued and onConnected calls it once the connection is up.
     */
    public void requestLocation() {
        if (mGoogleApiClient.isConnected()) {
            getLocation();
        } else {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        isConnected = true;
        getLocation();
    }

    public void getLocation() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        //update location every 10 sec
        mLocationRequest.setInterval(10*1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // The check runs asynchronously, and its status decides in the callback whether updates
        // are requested.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.setAlwaysShow(true).build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only two status codes are handled. Any other code, such as one that needs user
                // resolution, leaves the service without updates.
                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        // Without fine-location permission the callback returns quietly, so
                        // nothing is subscribed, broadcast or uploaded.
                        if (ActivityCompat.checkSelfPermission(MyLocationService.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }
                        // Registers this service as the LocationListener, so fixes arrive in
                        // onLocationChanged about every 10000 ms (10*1000).
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, MyLocationService.this);
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(MyLocationService.this,"Unable to access location settings.",Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
        // onLocationChanged ignores a null location, so this call produces no broadcast and no
        // upload.
        isConnected = false;
        onLocationChanged(null);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        isConnected = false;
        onLocationChanged(null);
    }

    @Override
    public void onDestroy() {
        // Disconnect is called only when the client is connected or connecting.
        if(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()){
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix is used only while the client is connected, so null fixes and fixes that arrive
        // after a disconnect are dropped.
        if(location!=null && mGoogleApiClient.isConnected()){
            latLngCurrent=new LatLng(location.getLatitude(),location.getLongitude());
            // Only receivers registered in this app through LocalBroadcastManager for this action
            // get the "lat" and "lng" doubles.
            Intent intent=new Intent("MyLocationService");
            intent.putExtra("lat",latLngCurrent.latitude);
            intent.putExtra("lng",latLngCurrent.longitude);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            // Each accepted fix gets its own task, and so its own upload request.
            new SendLocationAsyncTask(latLngCurrent).execute();
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Works only as a started service; binding returns no interface.
        return null;
    }

    /**
     * doInBackground runs on a worker thread but only builds a Volley request and enqueues it, so
     * the network call happens on the queue held by MySingleton.
     */
    class SendLocationAsyncTask extends AsyncTask<String,String,String>{

        LatLng latLng;

        SendLocationAsyncTask(LatLng latLng) {
            this.latLng = latLng;
        }

        @Override
        protected String doInBackground(String... strings) {
            // id starts as an empty string and is then replaced by SessionManager.getId(); a null
            // id skips the upload.
            if(id!=null) {
                StringRequest myRequest = new StringRequest(Request.Method.POST, urlSendLocation, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a JSON array whose first object has a "code" string. A
                            // malformed reply throws and is only printed.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String code = jsonObject.getString("code");
                            if (code.equals("account_suspended")) {
                                Intent intent=new Intent("AccountSuspended");
                                intent.putExtra("suspended",true);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("latitude", String.valueOf(latLngCurrent.latitude));
                        map.put("longitude", String.valueOf(latLngCurrent.longitude));
                        return map;
                    }
                };

                // A 3000 ms timeout with 0 retries drops a slow or failed upload; the next fix,
                // about 10 seconds later, sends fresh coordinates.
                myRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.myGetMySingleton(MyLocationService.this).myAddToRequest(myRequest);
            }
            return null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; tracking then
        // restarts from onCreate, not from here.
        return Service.START_STICKY;
    }
}
