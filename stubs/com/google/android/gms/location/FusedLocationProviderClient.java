// Stand-in for play-services-location's FusedLocationProviderClient, backed by the platform LocationManager: the last
// fix is the newest one its providers know; updates come from the provider of the request's priority (GPS for high
// accuracy, else network) on the given looper and stop after the request's number of updates. Without the location
// permission both throw SecurityException, as the platform does.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.manager = context.getSystemService(LocationManager.class);
    }

    private void checkPermission() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("the app holds no location permission");
        }
    }

    /** The newest fix the enabled providers know, or null. */
    public Task<Location> getLastLocation() {
        checkPermission();
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        checkPermission();
        LocationListener listener = new LocationListener() {
            private int count;

            @Override
            public void onLocationChanged(Location location) {
                if (++count >= request.getNumUpdates()) {
                    removeLocationUpdates(callback);
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        manager.requestLocationUpdates(request.provider(), request.getInterval(), 0f, listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
