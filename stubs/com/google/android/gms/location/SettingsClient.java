// Stand-in for play-services-location's SettingsClient, backed by the platform LocationManager: the check succeeds
// when location is on and the provider of each request is enabled; otherwise it fails with a ResolvableApiException
// whose resolution opens the system's location settings (Settings.ACTION_LOCATION_SOURCE_SETTINGS).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        boolean satisfied = manager.isLocationEnabled();
        for (LocationRequest locationRequest : request.requests()) {
            satisfied &= manager.isProviderEnabled(locationRequest.provider());
        }
        if (satisfied) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location is off", resolution)));
    }
}
