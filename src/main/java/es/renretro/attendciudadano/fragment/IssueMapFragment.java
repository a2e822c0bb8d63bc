/*
 * Displays issues that have coordinates as map markers, and centers the map once on the first
 * location received. The map arrives asynchronously: onMapReady stores it, applies any location
 * that came in earlier and requests issues through FindMapIssuesTask, whose result comes back in
 * onCompleted. onCompleted clears the map and rebuilds both the markers and mShownIssues, tagging
 * each marker with its issue's index so onMarkerClick can open the detail screen at that index.
 * Requests, centering and result handling are all skipped while the map is null.
 */
package es.renretro.attendciudadano.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.renretro.attendciudadano.Constants;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.activity.IssueDetailActivity;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.FindMapIssuesTask;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;

/**
 * Mapa con todas las incidencias que tienen coordenadas. Al pulsar un marcador se abre el detalle
 * de su incidencia; la primera posicion recibida centra el mapa.
 */
public class IssueMapFragment extends BaseIssueCollectionFragment implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, BaseAsyncTask.BaseAsyncTaskCallback<IssueCollection> {

    private GoogleMap mMap;
    /**
     * Incidencias con coordenadas; la etiqueta de cada marcador es su posicion aqui
     */
    private IssueCollection mShownIssues = new IssueCollection();
    /**
     * Holds only the first location received; later ones never replace it.
     */
    private Location mFirstLocation;
    /**
     * Set once the camera has moved, so later locations or a repeated onMapReady never recenter
     * the map.
     */
    private boolean mCentered = false;

    public static IssueMapFragment newInstance() {
        return new IssueMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_issue_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map is a child fragment declared in this layout, so it is looked up in the child
        // fragment manager once the view exists.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        centerOnFirstLocation();
        requestIssues();
    }

    @Override
    public void addIssue(Issue issue) {
        // The issue manager empties its cache when an issue is added, so this asks the server again
        requestIssues();
    }

    @Override
    public void onLocationChanged(Location location) {
        // If the map is not ready yet, the stored location waits, and onMapReady applies it.
        if (mFirstLocation == null) {
            mFirstLocation = location;
        }
        centerOnFirstLocation();
    }

    @Override
    public void onCompleted(IssueCollection result) {
        // The task can finish after the fragment is detached or before the map exists; in either
        // case the result is dropped.
        if (!isAdded() || mMap == null) {
            return;
        }
        if (result == null) {
            // A null result means the load failed; the markers already shown are kept and a
            // snackbar reports the error.
            snackbar(getView(), R.string.error_loading);
            return;
        }
        mMap.clear();
        mShownIssues = new IssueCollection();
        for (int i = 0; i < result.size(); i++) {
            Issue issue = result.get(i);
            if (issue.hasCoordinates()) {
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(issue.getLatitude(), issue.getLongitude()))
                        .title(issue.getSubject())
                        .snippet(issue.getType()));
                // The tag is read before add, so the first marker with coordinates gets 0, the
                // next gets 1, and so on, matching their indices in mShownIssues. Issues without
                // coordinates are skipped and take no index.
                marker.setTag(mShownIssues.size());
                mShownIssues.add(issue);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        IssueDetailActivity.start(getActivity(), mShownIssues, (Integer) marker.getTag());
        // Returning true consumes the click, so the map's default info window and camera move do
        // not run.
        return true;
    }

    private void requestIssues() {
        // getActivity is null while the fragment is detached, so no task is started then.
        if (mMap != null && getActivity() != null) {
            new FindMapIssuesTask(getActivity(), this).execute();
        }
    }

    private void centerOnFirstLocation() {
        if (!mCentered && mMap != null && mFirstLocation != null) {
            LatLng position = new LatLng(mFirstLocation.getLatitude(), mFirstLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, Constants.DEFAULT_MAP_ZOOM));
            mCentered = true;
        }
    }
}
