/*
 * Stand-in for Google Play services' FusedLocationProviderApi (not served here): hands on Android's
 * own LocationManager updates from the enabled gps and network providers, on the main looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String TAG = "FusedLocationStandIn";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Forwarder> mForwarders = new HashMap<LocationListener, Forwarder>();

    FusedLocationProviderApi() {
    }

    /**
     * Registers the listener for updates from every enabled gps/network provider at the request's
     * interval, replacing any earlier registration of the same listener, and posts the newest last
     * known fix of those providers to it if there is one. A missing permission is logged and ignored.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            Log.w(TAG, "No LocationManager; no updates");
            return;
        }
        final Forwarder forwarder = new Forwarder(manager, listener);
        mForwarders.put(listener, forwarder);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.GPS_PROVIDER.equals(provider) && !LocationManager.NETWORK_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "No location permission for " + provider, e);
            }
        }
        if (last != null) {
            final Location fix = last;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped if the listener was removed or registered again meanwhile.
                    if (mForwarders.get(forwarder.mListener) == forwarder) {
                        forwarder.mListener.onLocationChanged(fix);
                    }
                }
            });
        }
    }

    /** Stops the updates registered for this listener; does nothing if there are none. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = mForwarders.remove(listener);
        if (forwarder != null) {
            forwarder.mManager.removeUpdates(forwarder);
        }
    }

    private static class Forwarder implements android.location.LocationListener {
        final LocationManager mManager;
        final LocationListener mListener;

        Forwarder(LocationManager manager, LocationListener listener) {
            mManager = manager;
            mListener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            mListener.onLocationChanged(location);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
