// Stand-in for play-services-location's LocationRequest: the priority and the number of updates that
// FusedLocationProviderClient (stand-in) reads; the intervals are kept as asked.
package com.google.android.gms.location;

import android.location.LocationManager;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int numUpdates = Integer.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }
    public LocationRequest setInterval(long millis) { this.interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { this.fastestInterval = millis; return this; }
    public LocationRequest setNumUpdates(int numUpdates) { this.numUpdates = numUpdates; return this; }
    public int getPriority() { return priority; }
    public long getInterval() { return interval; }
    public int getNumUpdates() { return numUpdates; }

    /** The platform provider for this priority: GPS for high accuracy, else the network one. */
    String provider() {
        return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
