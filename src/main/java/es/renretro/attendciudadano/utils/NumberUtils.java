/*
 * Parses coordinate strings and converts ids between a ten-digit zero-padded form and a plain
 * form. Input that is not a number is logged and returned as is, or as null for coordinates.
 */
package es.renretro.attendciudadano.utils;

import android.text.TextUtils;
import android.util.Log;

public class NumberUtils {

    private static final String TAG = "NumberUtils";

    /**
     * Returns null instead of throwing when the text is not a number.
     */
    public static Double parseCoordinate(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Pads a numeric id with zeros up to ten digits (e. g. 57 becomes 0000000057).
     * Non numeric ids are returned unchanged.
     */
    public static String longId(String id) {
        try {
            // Only values in int range are padded; larger ids such as 3000000000 fail parseInt and
            // come back unchanged.
            return String.format("%010d", Integer.parseInt(id));
        } catch (NumberFormatException e) {
            Log.w(TAG, "Not a number: " + id);
            return id;
        }
    }


    /**
     * Drops leading zeros, so 0000000057 gives 57; a null or empty id gives an empty string.
     */
    public static String shortId(String id) {
        try {
            Long value = Long.valueOf(id);
            return String.valueOf(value);
        } catch (NumberFormatException exception) {
            Log.w(TAG, "Not a number: " + id, exception);
            return TextUtils.isEmpty(id) ? "" : id;
        }
    }


}
