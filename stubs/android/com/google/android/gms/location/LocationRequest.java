/*
 * Stand-in for Google Play services location (stubs/, see README): the real client only talks to the
 * Play services app on a device, which no host here has. This one hands on to Android's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Every priority is served by the GPS provider here. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
