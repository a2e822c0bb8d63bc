/*
 * Turns a latitude and longitude into one readable address line through the platform Geocoder. The
 * result is "-" when there are no coordinates, no geocoder, no match, an error or an empty
 * address.
 */
package es.renretro.attendciudadano.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import es.renretro.attendciudadano.model.Issue;

import java.util.List;

public class AddressUtils {

    private static final String TAG = "AddressUtils";

    /**
     * Geocodes the issue's position when it has coordinates; otherwise it returns "-" at once
     * without touching the Geocoder.
     */
    public static String getIssueAddress(Context ctx, Issue item) {
        if (item.hasCoordinates()) {
            return getLocationAddress(ctx, item.getLatitude(), item.getLongitude());
        } else {
            return "-";
        }
    }

    @Nullable
    public static String getLocationAddress(Context ctx, Double latitude, Double longitude) {
        String locAddress = null;
        if (Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(ctx);
            Log.v(TAG, "Geocoder is present");
            try {
                // Asks for at most one match and uses only the first; the lookup runs
                // synchronously on the calling thread.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    Log.v(TAG, "Address is " + address.toString());
                    locAddress = "";
                    Log.v(TAG, "getMaxAddressLineIndex=" + address.getMaxAddressLineIndex());
                    // getMaxAddressLineIndex is -1 when the address has no lines, so the loop runs
                    // zero times and leaves "" for the fallback below.
                    int lineCount = address.getMaxAddressLineIndex() + 1;
                    for (int i = 0; i < lineCount; i++) {
                        // Lines are joined with ", ": "Calle Mayor 1" and "Madrid" give "Calle
                        // Mayor 1, Madrid".
                        if ("".equals(locAddress)) {
                            locAddress = locAddress + address.getAddressLine(i);
                        } else {
                            locAddress = locAddress + ", " + address.getAddressLine(i);
                        }
                    }
                    Log.v(TAG, "Final Address value=" + locAddress);
                }
            } catch (Exception exception) {
                Log.w(TAG, "Error while geocoding: " + exception.getMessage(), exception);
            }
        } else {
            Log.w(TAG, "Geocoder is not present");
        }
        // Covers null (no geocoder, no match, exception) and empty text alike, so the method
        // returns "-" rather than null.
        if (TextUtils.isEmpty(locAddress)) {
            locAddress = "-";
        }
        return locAddress;
    }

}
