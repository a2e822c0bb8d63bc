/*
 * Lets the user pick a location on a Google map and returns it to the caller as an address string
 * plus a LatLng. init finds the map fragment, and the async callback stores the map. From then on,
 * each camera move reverse-geocodes the map centre into the text field and mSelectedCoords, and
 * autocomplete picks move the camera. Pressing pin snapshots the current text and coordinates as a
 * single marker, and confirm returns that snapshot with RESULT_OK. Location updates from the
 * parent class centre the map once, then keep saving the current zoom for the next visit.
 */
package es.renretro.attendciudadano.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.renretro.attendciudadano.Constants;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.AutoCompleteAdapter;
import es.renretro.attendciudadano.utils.AddressUtils;

public class AddressSelectorActivity extends LocationAwareActivity implements OnMapReadyCallback {

    private static final String TAG = "AddressSelectorActivity";

    /**
     * Keys of the result intent: the address is stored as a String and the coordinates as a LatLng
     * parcelable.
     */
    public static String EXTRA_ADDRESS = "address";
    public static String EXTRA_COORDINATES = "coordinates";


    @Bind(R.id.edt_address) AppCompatAutoCompleteTextView mEdtAdress;

    private AutoCompleteAdapter mAdapter;
    private GoogleMap mMap;
    /**
     * Centre of the camera, replaced on every camera change; it stays null until the map has moved
     * at least once.
     */
    private LatLng mSelectedCoords;
    /**
     * Set after the first location fix that finds the map ready has centred the camera; later
     * fixes only persist the zoom.
     */
    private boolean mInitialized = false;
    /**
     * Confirm refuses to return anything until a pin has been placed.
     */
    private boolean mPinned = false;
    private MarkerOptions mPin = null;
    /**
     * Snapshot taken when pinning, so panning the map afterwards does not change what confirm
     * returns.
     */
    private String mPinAddress = null;
    private LatLng mPinCoords = null;



    /**
     * On OK the caller receives the result in onActivityResult under reqCode, with both EXTRA_
     * keys set.
     */
    public static void startForResult(BaseActivity activity, int reqCode) {
        activity.startActivityForResult(new Intent(activity, AddressSelectorActivity.class), reqCode);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_selector);
        // Binding must happen before init, because init attaches the adapter to mEdtAdress.
        ButterKnife.bind(this);

        init();
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // From Marshmallow on, both location permissions must be granted at runtime before the
        // my-location layer is enabled. If either is missing, both are requested and
        // onRequestPermissionsResult enables the layer later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                mMap.setMyLocationEnabled(true);
            }
            else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            }
        }
        else {
            mMap.setMyLocationEnabled(true);
        }

        // Every camera move reverse-geocodes the new centre and overwrites the text field,
        // including the animations started by onLocationChanged and moveToAddress. Typed text is
        // therefore replaced as soon as the map moves.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition position) {
                mSelectedCoords = new LatLng(position.target.latitude, position.target.longitude);
                String address = AddressUtils.getLocationAddress(AddressSelectorActivity.this, mSelectedCoords.latitude, mSelectedCoords.longitude);
                mEdtAdress.setText(address);
            }
        });
    }



    @Override
    public void onLocationChanged(final Location location) {
        Log.d(TAG, "onLocationChanged...");

        // The first fix that arrives with a ready map centres the camera at the saved zoom, or at
        // DEFAULT_MAP_ZOOM when none is saved. Fixes that come before onMapReady leave
        // mInitialized false, so a later fix still does the centring.
        if (! mInitialized && mMap != null) {
            LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());

            SharedPreferences prefs = getSharedPreferences("attend.preferences", MODE_PRIVATE);
            float zoom = prefs.getFloat("attend.zoom", Constants.DEFAULT_MAP_ZOOM);

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
            Log.d(TAG, "onLocationChanged... ZOOM default: " + zoom);

            mInitialized = true;
        }
        else {
            // Each later fix stores the current zoom, so the next opening of this screen starts at
            // the zoom the user last left.
            if (mMap != null) {
                SharedPreferences prefs = getSharedPreferences("attend.preferences", MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat("attend.zoom", mMap.getCameraPosition().zoom);
                editor.commit();

                Log.d(TAG, "onLocationChanged... ZOOM: " + mMap.getCameraPosition().zoom);
            }
        }
    }



    @OnClick(R.id.btn_confirm)
    public void onConfirmClick() {
        // Without a pin nothing is returned, and both dialog buttons just dismiss the dialog.
        if (! mPinned) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.issue_detail_pin_address)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
        else {
            Intent i = new Intent();
            i.putExtra(AddressSelectorActivity.EXTRA_ADDRESS, mPinAddress);
            i.putExtra(AddressSelectorActivity.EXTRA_COORDINATES, mPinCoords);

            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }



    @OnClick(R.id.btn_pin)
    public void onPinClick() {
        // Pinning needs non-empty text and a centre from at least one camera change; that change
        // also means mMap has already been set.
        if (! TextUtils.isEmpty(mEdtAdress.getText()) && mSelectedCoords != null) {
            mPinned = true;

            // clear removes every marker, so only one pin is ever visible; the first pin skips the
            // clear.
            if (mPin != null) {
                mMap.clear();
            }

            mPin = new MarkerOptions().position(mSelectedCoords);
            mPinAddress = mEdtAdress.getText().toString();
            mPinCoords = mSelectedCoords;

            mMap.addMarker(mPin);
        }
    }



    private void init() {
        initializeToolbar();
        setActionBarTitle(R.string.issue_detail_modify_address);

        //ADDRESS
        mAdapter = new AutoCompleteAdapter(this);
        mEdtAdress.setAdapter(mAdapter);
        mEdtAdress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hideKeyboard();

                // Items of AutoCompleteAdapter are cast to Address, whose latitude and longitude
                // drive the camera move.
                Address address = (Address) mAdapter.getItem(i);
                moveToAddress(address);
            }
        });

        // The map arrives asynchronously, so mMap stays null until onMapReady runs.
        SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null)
            mapFragment.getMapAsync(this);
        else
            Log.e(TAG, "SupportMapFragment not found in layout");
    }



    private void moveToAddress(final Address address) {
        Log.d(TAG, "moveToAddress...");

        if (mMap != null) {
            LatLng pos = new LatLng(address.getLatitude(), address.getLongitude());

            //Only move if different from current coordinates
            if (! pos.equals(mSelectedCoords)) {
                // The zoom is kept as it is. The resulting camera change refills the text field
                // from the geocoder, not from the chosen suggestion.
                mMap.animateCamera(CameraUpdateFactory.newLatLng(pos));

                Log.d(TAG, "moveToAddress... ZOOM: " + mMap.getCameraPosition().zoom);
            }
        }
    }



    @SuppressWarnings("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                     @NonNull String[] permissions,
                                     @NonNull int[] grantResults) {

        // Only the first grant result is checked, so both permissions are re-checked before the
        // layer is enabled.
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Permissions granted
                if (mMap != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            
                            mMap.setMyLocationEnabled(true);
                        }
                    }
                }
            }
        }
    }
}
