/*
 * Robolectric tests for the add-issue screen, run against the test server from ServerRule and the
 * device helpers in AddIssueDevice. Each test builds the screen and waits until the issue types
 * arrive. It then feeds in location fixes, gallery picks, camera results and permission answers as
 * shadow activity results. Finally it sends the issue and checks the result intent, the issues
 * stored on the server or the screens that follow. The helpers build on each other: click idles
 * the main looper around every tap, pictureDialog opens the add-picture dialog that
 * pickFromGallery and the camera tests press, and send picks a type, fills the description and
 * waits for the screen to finish.
 */
package es.renretro.attendciudadano;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static es.renretro.attendciudadano.AddIssueDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import es.renretro.attendciudadano.activity.*;
import es.renretro.attendciudadano.fragment.IssueMapFragment;
import es.renretro.attendciudadano.model.*;
import es.renretro.attendciudadano.repository.PersistentCookieStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.time.Duration;
import java.util.*;

/**
 * AddIssueDevice is installed as a shadow class for every test in this class, so the fix, place
 * and map helpers imported from it act on the same shadowed device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddIssueDevice.class)
public class AddIssueTest {

    /**
     * A new rule instance backs each test; failedSendKeepsTheScreenAndSaysWhy stops it partway
     * through to make the next send fail.
     */
    @Rule public ServerRule server = new ServerRule();
    /**
     * Application returned by login; tests use it to grant or deny permissions, change settings
     * and read the user's issues back from the server.
     */
    private AttendApplication app;

    @Before
    public void setUp() {
        // Logging in before any screen is built lets the screen load the issue types with a
        // session; withoutLoadedTypesTheIssueIsSentWithoutAType clears the cookies again to undo
        // this.
        app = ServerRule.login();
        // With all four permissions granted up front, a screen starts without a permission
        // request; tests that need the request deny permissions first.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Registers the Media provider under the "media" authority so the Uris that
        // pickFromGallery hands back as picked data can be resolved by the screen.
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    @Test
    public void typeListStartsWithNoTypeAndFieldsFollowSettings() throws Exception {
        // The first entry is the empty placeholder type and is the one selected at start; the five
        // server types follow it.
        AddIssueActivity a = open(null);
        Spinner types = (Spinner) a.findViewById(R.id.type_spinner);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < types.getCount(); i++) {
            ids.add(((IssueType) types.getItemAtPosition(i)).getId());
        }
        assertEquals(Arrays.asList(Constants.ISSUE_ID_EMPTY, "101", "102", "103", "104", "105"), ids);
        assertEquals(a.getString(R.string.issue_type_empty), text(types.getSelectedView()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.issue_subject).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.issue_description).getVisibility());

        // The changed settings are checked on a newly opened screen, not on the one already open.
        app.getSettings().setShowSubject(false);
        app.getSettings().setShowDescription(false);
        a = open(null);
        assertEquals(View.GONE, a.findViewById(R.id.issue_subject).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.issue_description).getVisibility());
    }

    @Test
    public void firstLocationFixGivesThePlace() throws Exception {
        AddIssueActivity a = open(null);
        fix(PLAZA);
        assertEquals(PLAZA.getAddressLine(0), address(a));
        // Advances the main looper by 11 seconds before the second fix; the address must still be
        // the first place afterwards, and so must the coordinates sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        fix(MAJOR);
        assertEquals(PLAZA.getAddressLine(0), address(a));
        assertAt(PLAZA, send(a, "Papelera rota"));
    }

    @Test
    public void modifyAddressBringsBackThePinnedPlace() throws Exception {
        AddIssueActivity a = open(null);
        click(a.findViewById(R.id.btn_modify_address));
        // Modify address must start the selector for a result so its answer comes back to this
        // screen.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddressSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        AddressSelectorActivity selector = Robolectric.buildActivity(AddressSelectorActivity.class, started.intent).setup().get();
        GoogleMap map = map(selector.getSupportFragmentManager());
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng(MAJOR)));
        click(selector.findViewById(R.id.btn_pin));
        // Pinning puts a single marker at the camera target, MAJOR here.
        assertEquals(latLng(MAJOR), map.getMarkers().get(0).getPosition());
        click(selector.findViewById(R.id.btn_confirm));
        assertTrue(selector.isFinishing());

        // Delivers the selector's result code and intent to the add screen, as the system would
        // once the selector finishes.
        shadowOf(a).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // A fix arriving after the chosen place must not replace it: the address and the sent
        // coordinates stay at MAJOR.
        fix(PLAZA);
        assertEquals(MAJOR.getAddressLine(0), address(a));
        assertAt(MAJOR, send(a, "Acera levantada"));
    }

    @Test
    public void pictureDialogOffersCameraAndGalleryAfterStoragePermission() throws Exception {
        addCamera();
        AddIssueActivity a = open(null);
        for (int button : new int[] {R.id.btn_from_disk, R.id.btn_from_camera}) {
            // Denied again at the start of each pass, because the previous pass granted both
            // permissions.
            shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
            pictureDialog(a).findViewById(button).performClick();
            IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
            // Robolectric models a runtime permission request as an activity started for a result,
            // so the request is checked through its action and its extra holding the requested
            // names.
            assertEquals(ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
            String[] asked = request.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
            assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)));

            shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
            // Answers the request with the names it asked for and two grants; only then may the
            // picker or the camera start.
            shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED}));
            // The gallery button must lead to ACTION_PICK and the camera button to
            // ACTION_IMAGE_CAPTURE.
            assertEquals(button == R.id.btn_from_disk ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE,
                    shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        }
    }

    @Test
    public void galleryPictureIsShownAndItsGpsDataGiveThePlace() throws Exception {
        AddIssueActivity a = open(null);
        // The fix comes first so the test shows that the picture's GPS data replaces a place
        // already set by location.
        fix(PLAZA);
        // The third argument puts RIERA's coordinates in the picture's GPS data.
        pickFromGallery(a, picture(400, 300, RIERA));
        assertShowsPicture(a);
        assertEquals("Avinguda de la Riera, 3, 08780 Pallejà", address(a)); // every line of the address
        assertAt(RIERA, send(a, "Farola caída"));
    }

    @Test
    public void cameraShotGoesToANewFileInPicturesAndIsShown() throws Exception {
        addCamera();
        ActivityController<AddIssueActivity> screen = Robolectric.buildActivity(AddIssueActivity.class).setup();
        pictureDialog(screen.get()).findViewById(R.id.btn_from_camera).performClick();
        IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The camera is told where to write through EXTRA_OUTPUT; the test turns that Uri back
        // into a file.
        File shot = Media.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), shot.getParentFile());
        // The file is already created before the camera runs, but is still empty.
        assertEquals(0, shot.length());

        AddIssueActivity a = screen.recreate().get(); // the screen may be rebuilt while the camera is open
        // The picture is written only after the rebuild, and the result carries no data, so the
        // screen must find the shot through the output file it kept across the rebuild.
        write(shot, 400, 300);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertShowsPicture(a);
    }

    @Test
    public void cancelledCameraAndEmptyPickKeepThePickedPictureAlsoOnARebuiltScreen() throws Exception {
        addCamera();
        ActivityController<AddIssueActivity> screen = Robolectric.buildActivity(AddIssueActivity.class).setup();
        File picked = picture(400, 300, null);
        // The gallery pick sets the picture that both later answers must leave in place.
        pickFromGallery(screen.get(), picked);
        pictureDialog(screen.get()).findViewById(R.id.btn_from_camera).performClick();
        // A cancelled camera must not clear or replace the picked picture.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        pictureDialog(screen.get()).findViewById(R.id.btn_from_disk).performClick();
        // An OK gallery answer whose Uri is Media.GONE must also leave the picked picture in
        // place.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Media.GONE));

        AddIssueActivity a = screen.recreate().get();
        // The rebuilt screen loads the types again, and send needs them before it can pick one.
        ServerRule.await(() -> ((Spinner) a.findViewById(R.id.type_spinner)).getCount() > 0);
        // The picture is checked on what is sent, by the absolute path of the file that was
        // picked.
        assertEquals(picked.getAbsolutePath(), send(a, "Banco roto").getImage());
    }

    @Test
    public void refusedLocationIsNotAskedForAgainOnReturn() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ActivityController<AddIssueActivity> screen = Robolectric.buildActivity(AddIssueActivity.class).setup();
        // Idles so that the location request posted during setup actually starts.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult ask = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        // The denial arrives while the screen is paused, as when the system permission dialog
        // covers it.
        screen.pause();
        shadowOf(screen.get()).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, ask.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PERMISSION_DENIED, PERMISSION_DENIED}));
        screen.resume();
        // Resuming after the refusal must start no second request.
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
    }

    @Test
    public void sentIssueIsCreatedWithItsPictureAndShowsOnTheMainScreen() throws Exception {
        IssueCollectionActivity main = Robolectric.buildActivity(IssueCollectionActivity.class).setup().get();
        click(main.findViewById(R.id.btn_add_issue));
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        // Opens the add screen with the intent the main screen started, so its result can later be
        // handed back to the main screen.
        AddIssueActivity a = open(add.intent);
        fix(PLAZA);
        pickFromGallery(a, picture(1600, 1200, null));
        ((TextView) a.findViewById(R.id.issue_subject)).setText("Farola apagada");
        Issue added = send(a, "La farola de la plaza no enciende");
        // The issue handed back carries the id in the zero-padded form seen on creation, while the
        // stored issue below has the plain number.
        assertEquals("0000000058", added.getId());
        assertEquals("Abierta", added.getStatus());
        assertEquals("Alumbrado", added.getType());

        // Reads the user's issues back from the server; the new issue is the first one in the
        // list.
        Issue stored = app.getManagerLocator().getIssueManager().getUserIssues(1).get(0);
        assertEquals("58", stored.getId());
        assertEquals("Farola apagada", stored.getSubject());
        assertEquals("La farola de la plaza no enciende", stored.getAdditionalData());
        assertEquals("Alumbrado", stored.getType());
        assertAt(PLAZA, stored);
        assertNotNull(stored.getImage());

        // Hands the add screen's result intent to the main screen, which must then show the new
        // issue.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Three rows: the two issues the server starts with, as failedSendKeepsTheScreenAndSaysWhy
        // counts them, plus the new one.
        ServerRule.await(() -> list.getAdapter().getItemCount() == 3);
        // Lets posted work on the main looper run before row 0 is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("58", text(list.getChildAt(0).findViewById(R.id.issue_id)));

        // The map lives in the IssueMapFragment tab, and its GoogleMap is reached through that
        // tab's child fragment manager.
        Fragment mapTab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof IssueMapFragment).findFirst().get();
        GoogleMap map = map(mapTab.getChildFragmentManager());
        // Markers arrive asynchronously, so the test waits for the one at PLAZA; tapping it must
        // open the issue detail.
        ServerRule.await(() -> marker(map) != null);
        map.click(marker(map));
        IssueDetailActivity detail = Robolectric.buildActivity(IssueDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Tapping the issue picture must open the full-screen picture, which loads asynchronously.
        detail.findViewById(R.id.issue_image).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), opened.getComponent().getClassName());
        ImageView image = (ImageView) Robolectric.buildActivity(FullScreenImageActivity.class, opened).setup().get().findViewById(R.id.image);
        ServerRule.await(() -> image.getDrawable() != null);
    }

    @Test
    public void failedSendKeepsTheScreenAndSaysWhy() throws Exception {
        AddIssueActivity a = open(null);
        ((Spinner) a.findViewById(R.id.type_spinner)).setSelection(1);
        click(a.findViewById(R.id.btn_send));
        assertEquals("Debe indicar una descripción", alert(a));
        // The refused send created nothing: the user still has the two issues the server starts
        // with.
        assertEquals(2, app.getManagerLocator().getIssueManager().getUserIssues(1).size());

        // With the server down, a send that passes validation fails on the network instead.
        server.stop();
        ((TextView) a.findViewById(R.id.issue_description)).setText("Ruido por la noche");
        click(a.findViewById(R.id.btn_send));
        assertEquals(a.getString(R.string.error_loading), alert(a));
        // The failure leaves the screen open, keeping what was typed.
        assertFalse(a.isFinishing());
    }

    @Test
    public void withoutLoadedTypesTheIssueIsSentWithoutAType() throws Exception {
        // Without session cookies the type request fails and the spinner stays empty.
        new PersistentCookieStore(app).removeAll();
        AddIssueActivity a = Robolectric.buildActivity(AddIssueActivity.class).setup().get();
        // Waits for the progress dialog to close, so the type load has ended before the count is
        // checked.
        ServerRule.await(() -> a.getSupportFragmentManager().findFragmentByTag("progressDialog") == null);
        assertEquals(0, ((Spinner) a.findViewById(R.id.type_spinner)).getCount());

        // Logging in again lets the send reach validation, which reports the missing type.
        ServerRule.login();
        ((TextView) a.findViewById(R.id.issue_description)).setText("Ruido por la noche");
        click(a.findViewById(R.id.btn_send));
        assertEquals("Debe seleccionar un tipo de incidencia", alert(a));
    }

    /**
     * Builds the screen with the given intent, or with none for null, and waits because the types
     * load asynchronously from the server.
     */
    private static AddIssueActivity open(Intent intent) throws Exception {
        AddIssueActivity a = Robolectric.buildActivity(AddIssueActivity.class, intent).setup().get();
        ServerRule.await(() -> ((Spinner) a.findViewById(R.id.type_spinner)).getCount() > 0);
        return a;
    }

    /** Idles first: ButterKnife ignores a click until the main looper has run since the last one. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        // A second idle runs the work the click posted, so callers can assert right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String address(AddIssueActivity a) {
        return text(a.findViewById(R.id.issue_address));
    }

    /** Picks the first type, writes the description, sends and returns the issue handed back. */
    private static Issue send(AddIssueActivity a, String description) throws Exception {
        ((Spinner) a.findViewById(R.id.type_spinner)).setSelection(1);
        ((TextView) a.findViewById(R.id.issue_description)).setText(description);
        click(a.findViewById(R.id.btn_send));
        // The send runs asynchronously, and the screen finishes only when the server has accepted
        // the issue.
        ServerRule.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result intent carries the created issue as a Parcelable under EXTRA_ADDED_ISSUE.
        return shadowOf(a).getResultIntent().getParcelableExtra(AddIssueActivity.EXTRA_ADDED_ISSUE);
    }

    /**
     * Compares coordinates within 1e-5 degrees, about a metre of latitude, so small rounding on
     * the way to the server passes.
     */
    private static void assertAt(Address place, Issue issue) {
        assertEquals(place.getLatitude(), issue.getLatitude(), 1e-5);
        assertEquals(place.getLongitude(), issue.getLongitude(), 1e-5);
    }

    private static String alert(AddIssueActivity a) throws Exception {
        // The alert is a DialogFragment tagged "alertDialog" that shows up asynchronously after a
        // send.
        ServerRule.await(() -> a.getSupportFragmentManager().findFragmentByTag("alertDialog") != null);
        DialogFragment alert = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("alertDialog");
        String message = text(alert.getDialog().findViewById(android.R.id.message));
        // Dismisses the alert and idles so the fragment is gone before the next send looks for a
        // new one.
        alert.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static Marker marker(GoogleMap map) {
        // Returns the marker placed exactly at PLAZA, or null while the map has not added it yet,
        // so it can serve as an await condition.
        return map.getMarkers().stream().filter(m -> m.getPosition().equals(latLng(PLAZA))).findFirst().orElse(null);
    }

    private static View pictureDialog(AddIssueActivity a) {
        // Taps the picture area and returns the decor view of the "addPictureDialogFragment"
        // dialog, where the gallery and camera buttons are found.
        click(a.findViewById(R.id.btn_select_picture_container));
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("addPictureDialogFragment")).getDialog().getWindow().getDecorView();
    }

    private static void pickFromGallery(AddIssueActivity a, File picture) {
        pictureDialog(a).findViewById(R.id.btn_from_disk).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Answers the gallery request with the content Uri that Media.add gives for the file.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Media.add(picture)));
    }

    /** A camera app that takes ACTION_IMAGE_CAPTURE. */
    private void addCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        // One name, "camera", serves as both package and activity name; the entry is registered
        // for a bare ACTION_IMAGE_CAPTURE intent.
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The picture (blue) in place of the add-picture icon. */
    private static void assertShowsPicture(AddIssueActivity a) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.btn_select_picture)).getDrawable()).getBitmap();
        // Samples the centre pixel and passes only if it is strongly blue (blue above 220, red and
        // green below 30); the hex value becomes the failure message.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 220 && Color.red(pixel) < 30 && Color.green(pixel) < 30);
    }
}
