/*
 * Models the device in the AddIssue tests as a Robolectric shadow of Geocoder plus static helpers.
 * The geocoder shadow looks addresses up among three fixed places through find, so every Geocoder
 * the app creates gets the same answers. fix feeds a GPS location to LocationManager listeners,
 * map fetches the GoogleMap of the map fragment, and picture writes a JPEG with optional EXIF GPS
 * data. Media is a content provider that maps file paths to numbered content Uris and back. fix
 * and map idle the main looper so that posted callbacks run before they return.
 */
package es.renretro.attendciudadano;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.*;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;
import java.util.function.Predicate;

/**
 * The device around the app in the AddIssue tests: a Geocoder that knows three places (Robolectric's
 * ShadowGeocoder answers per instance; the app makes a new Geocoder each time), fixes, maps, MediaStore.
 */
@Implements(Geocoder.class)
public class AddIssueDevice {

    public static final Address PLAZA = place("Plaça de l'Ajuntament, 1", 41.4231, 1.9983);
    public static final Address MAJOR = place("Carrer Major, 14", 41.4249, 2.0012);
    /**
     * Only RIERA gets a second address line, set in the static block below; getFromLocationName
     * looks at the first line only.
     */
    public static final Address RIERA = place("Avinguda de la Riera, 3", 41.4215, 1.9958);
    static {
        RIERA.setAddressLine(1, "08780 Pallejà");
    }

    private static Address place(String line, double latitude, double longitude) {
        // The address takes the default locale; only the first address line and the coordinates
        // are set.
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, line);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    public static LatLng latLng(Address place) {
        return new LatLng(place.getLatitude(), place.getLongitude());
    }

    /** A gps fix at the place, handed on to the listeners. */
    public static void fix(Address place) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(place.getLatitude());
        fix.setLongitude(place.getLongitude());
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper runs the listener callbacks posted by simulateLocation before fix
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map of the SupportMapFragment with id map. */
    public static GoogleMap map(FragmentManager fragments) {
        // A one-element array lets the lambda store the map; it is still null if the callback has
        // not run after idling.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** A blue JPEG in the Pictures folder, with the place's GPS data when one is given. */
    public static File picture(int width, int height, Address gps) throws Exception {
        // The file is created in the public Pictures folder with a unique name starting IMG_.
        File file = File.createTempFile("IMG_", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        write(file, width, height);
        if (gps != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // EXIF stores each coordinate as three rationals for degrees, minutes and seconds.
            // Here the whole value goes into degrees with a denominator of one million, so PLAZA's
            // latitude 41.4231 becomes 41423100/1000000,0/1,0/1.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Math.round(gps.getLatitude() * 1e6) + "/1000000,0/1,0/1");
            // The references are fixed at N and E, which fits the three places, whose coordinates
            // are all positive.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Math.round(gps.getLongitude() * 1e6) + "/1000000,0/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        return file;
    }

    public static void write(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the single-colour bitmap of the given size as a JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A scanned file (Android scans the camera's file Uri) gets a content Uri, which answers its DATA path. */
    public static class Media extends ContentProvider {
        /**
         * Shared across tests and never cleared; a file's index in this list is the last path
         * segment of its Uri.
         */
        private static final List<String> FILES = new ArrayList<>();
        /** A picture gone from the gallery: its query has no row. */
        public static final Uri GONE = Uri.parse("content://media/external/images/media/gone");

        public static Uri add(File file) {
            FILES.add(file.getAbsolutePath());
            // The first file added gets last segment 0, the next gets 1, and the same file added
            // twice gets two Uris.
            return Uri.parse("content://media/external/images/media/" + (FILES.size() - 1));
        }

        public static File file(Uri uri) {
            return new File(FILES.get(Integer.parseInt(uri.getLastPathSegment())));
        }

        /**
         * Treats arg as a file path, registers it, and returns its new content Uri under
         * EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        /**
         * Returns a one-column DATA cursor holding the file path, or an empty cursor for GONE. Any
         * other Uri must end in an index handed out by add, or parseInt or the list lookup throws.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (!GONE.equals(uri)) cursor.addRow(new Object[] {file(uri).getPath()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Implementation
    protected static boolean isPresent() {
        // Under this shadow, Geocoder.isPresent always reports true.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // A place matches when both coordinates are within 1e-4 degrees of the query, so a fix
        // taken at a place finds it. PLAZA at 41.4231, 1.9983 is not matched from MAJOR's 41.4249,
        // 2.0012, since the latitudes differ by 0.0018.
        return find(a -> Math.abs(a.getLatitude() - latitude) < 1e-4 && Math.abs(a.getLongitude() - longitude) < 1e-4, maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        // Case-insensitive substring match on the first address line: major finds MAJOR, and an
        // empty name finds every place.
        return find(a -> a.getAddressLine(0).toLowerCase().contains(name.toLowerCase()), maxResults);
    }

    private static List<Address> find(Predicate<Address> near, int maxResults) {
        List<Address> found = new ArrayList<>();
        // Places are checked in the order PLAZA, MAJOR, RIERA, and at most maxResults are kept.
        // With maxResults 1, a name matching two places yields the first of them, and maxResults 0
        // yields an empty list.
        for (Address a : new Address[] {PLAZA, MAJOR, RIERA}) {
            if (near.test(a) && found.size() < maxResults) found.add(a);
        }
        return found;
    }
}
