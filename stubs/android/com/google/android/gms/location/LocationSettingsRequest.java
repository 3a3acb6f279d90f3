/*
 * Stand-in for Google Play services location (stubs/, see README): the real client only talks to the
 * Play services app on a device, which no host here has. This one hands on to Android's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    public static final class Builder {
        /** The requests only ask for the GPS provider here, so they are not kept. */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        /** There is no settings dialog to show here. */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
