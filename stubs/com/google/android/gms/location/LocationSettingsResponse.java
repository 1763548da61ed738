// Stand-in for play-services-location's LocationSettingsResponse: the answer of a successful
// SettingsClient.checkLocationSettings (stand-in), which the launcher doesn't read.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {}
}
