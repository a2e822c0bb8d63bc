/*
 * Robolectric tests for the address selector screen, using the shadowed device from
 * AddIssueDevice. They check that the map camera follows the first location fix and that each
 * camera move rewrites the address field. They also check that typing in the address field offers
 * matching places and that picking one moves the camera there, even before any fix. Confirming
 * without a pin must show an error and keep the screen open. The open helper grants location
 * permissions on the Robolectric application before building the screen.
 */
package es.renretro.attendciudadano;

import static es.renretro.attendciudadano.AddIssueDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.*;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import es.renretro.attendciudadano.activity.AddressSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * No ServerRule here: the addresses and suggestions come from the helpers in the AddIssueDevice
 * shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddIssueDevice.class)
public class AddressSelectorTest {

    @Test
    public void movingTheMapAndPickingASuggestionFillTheAddress() throws Exception {
        AddressSelectorActivity selector = open();
        GoogleMap map = map(selector.getSupportFragmentManager());
        fix(PLAZA);
        // The first fix centres the map camera on that place and fills the address field.
        assertEquals(latLng(PLAZA), map.getCameraPosition().target);
        assertEquals(PLAZA.getAddressLine(0), address(selector));
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng(RIERA)));
        assertEquals("Avinguda de la Riera, 3, 08780 Pallejà", address(selector)); // every line of the address

        AutoCompleteTextView edit = (AutoCompleteTextView) selector.findViewById(R.id.edt_address);
        edit.setText("major");
        ListAdapter suggestions = edit.getAdapter();
        // Suggestions fill asynchronously; the identity check requires the adapter to hold the
        // very MAJOR Address object.
        ServerRule.await(() -> suggestions.getCount() == 1 && suggestions.getItem(0) == MAJOR);
        assertEquals(MAJOR.getAddressLine(0), ((TextView) suggestions.getView(0, null, null)).getText().toString());
        // Calls the item listener directly for position 0 instead of tapping a dropdown row.
        edit.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(latLng(MAJOR), map.getCameraPosition().target);
        assertEquals(MAJOR.getAddressLine(0), address(selector));
    }

    @Test
    public void suggestionPickedBeforeTheMapMovesIsShown() throws Exception {
        AddressSelectorActivity selector = open();
        GoogleMap map = map(selector.getSupportFragmentManager());
        AutoCompleteTextView edit = (AutoCompleteTextView) selector.findViewById(R.id.edt_address);
        edit.setText("major");
        ServerRule.await(() -> edit.getAdapter().getCount() == 1);
        edit.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(latLng(MAJOR), map.getCameraPosition().target);
    }

    @Test
    public void confirmWithoutPinShowsItsError() {
        AddressSelectorActivity selector = open();
        map(selector.getSupportFragmentManager());
        fix(PLAZA);
        selector.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again, also in later tests
        // The error is a plain Dialog, so the test reads the latest one recorded by ShadowDialog.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(selector.getString(R.string.issue_detail_pin_address), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(selector.isFinishing());
    }

    private static AddressSelectorActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(AddressSelectorActivity.class).setup().get();
    }

    private static String address(AddressSelectorActivity selector) {
        // The address is read from edt_address, the same field the user types a search into.
        return ((TextView) selector.findViewById(R.id.edt_address)).getText().toString();
    }
}
