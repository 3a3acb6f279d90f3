package com.torvavex.bikerider.pilot;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class MySingleton {

    private static MySingleton mySingleton;
    private final RequestQueue requestQueue;

    private MySingleton(Context context) {
        // The application context, so the queue does not keep a screen alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MySingleton myGetMySingleton(Context context) {
        if (mySingleton == null) {
            mySingleton = new MySingleton(context);
        }
        return mySingleton;
    }

    public <T> void myAddToRequest(Request<T> request) {
        requestQueue.add(request);
    }
}
