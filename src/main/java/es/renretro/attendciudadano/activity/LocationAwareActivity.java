/*
 * Base for screens that need the device location. It owns a Google API client and a high-accuracy
 * location request, and subscribes itself for fused location updates while in the foreground. The
 * client is built in onCreate, connected in onStart and disconnected in onStop; updates start from
 * onConnected or onResume and stop in onPause, with mRequestingLocationUpdates tracking whether a
 * subscription is active. On API 23 and above, updates start only once both location permissions
 * are granted, and the permissions are requested if needed. Subclasses receive the fixes through
 * onLocationChanged.
 */
package es.renretro.attendciudadano.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Actividad base para todas aquellas que requieran información de geolocalizacion
 */
public abstract class LocationAwareActivity extends BaseNavigationUpActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = "LocationAwareActivity";

    /**
     * Request code matched in onRequestPermissionsResult; it is protected, so subclasses can see
     * it.
     */
    protected static final int REQUEST_PERMISSION_LOCATION = 101;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * True between a successful requestLocationUpdates call and stopLocationUpdates; onResume uses
     * it to avoid subscribing twice.
     */
    private boolean mRequestingLocationUpdates = false;
    /**
     * Set when the user refuses the location permissions, so that onResume does not ask again.
     */
    private boolean mLocationPermissionRefused = false;

    @Override
    protected void onStart() {
        super.onStart();
        // The client already exists here, because onCreate runs before onStart and builds it.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribes whenever the activity leaves the foreground; onResume subscribes again if
        // the client is still connected.
        stopLocationUpdates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeGoogleApiClient();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the connect started in onStart has not completed yet, this is skipped and onConnected
        // starts the updates instead. After a refusal only onConnected asks again.
        if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates && !mLocationPermissionRefused) {
            startLocationUpdates();
        }
    }

    private void createLocationRequest() {
        // The request is built once; later calls keep the existing one.
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            // Asks for a fix every 10000 ms, but accepts fixes as often as every 5000 ms when they
            // become available sooner.
            mLocationRequest.setInterval(10000L);
            mLocationRequest.setFastestInterval(5000L);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }

    private void startLocationUpdates() {
        // Runtime permissions apply from API 23; below that the manifest grant is enough and
        // updates start directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                mRequestingLocationUpdates = true;
            } else {
                // This only asks for the permissions; updates begin in onRequestPermissionsResult
                // once they are granted, and the flag stays false meanwhile.
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        REQUEST_PERMISSION_LOCATION
                );
            }
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            mRequestingLocationUpdates = true;
        }
    }

    private void stopLocationUpdates() {
        try {
            // Any exception from the removal is logged and ignored, so onPause always completes;
            // the flag is cleared either way.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.getLocalizedMessage(), ex);
        }
        mRequestingLocationUpdates = false;
    }

    /**
     * Inicializamos el GoogleApiClient para el control de la localizacion.
     */
    private void initializeGoogleApiClient() {
        // The guard keeps a single client and a single request across repeated calls.
        if (mGoogleApiClient == null) {
            createLocationRequest();
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.v(TAG, "onConnected");
        // Connection completes asynchronously after the connect call in onStart, so this is the
        // first point at which updates can be requested.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.v(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.v(TAG, "onConnectionFailed");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // Only the first grant result is checked, then both permissions are confirmed again
            // before subscribing. A refusal leaves nothing subscribed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                        mRequestingLocationUpdates = true;
                    }
                }
            } else {
                mLocationPermissionRefused = true;
            }
        }
    }
}
