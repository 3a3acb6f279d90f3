/*
 * Stand-in for Google Play services location (stubs/, see README): the real client only talks to the
 * Play services app on a device, which no host here has. This one hands on to Android's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
