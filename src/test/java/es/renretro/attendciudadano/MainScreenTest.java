/*
 * Drives IssueCollectionActivity after logging in directly through ServerRule.login, without the
 * login screen. It covers the my-issues list and its tab titles, an issue added through an
 * activity result after a rotation, paging by scrolling, pull-to-refresh, and a failed page. It
 * also covers the map's markers and camera, and logout. mainScreen clears the shared issue cache
 * and grants location permissions before building the activity, so each screen starts from the
 * server's data and not from rows that earlier tests cached. The helpers lay the RecyclerView out
 * by hand at a fixed size, so rows exist as child views to read and scrolling has a viewport to
 * move through.
 */
package es.renretro.attendciudadano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import es.renretro.attendciudadano.activity.AddIssueActivity;
import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.activity.IssueDetailActivity;
import es.renretro.attendciudadano.activity.LoginActivity;
import es.renretro.attendciudadano.fragment.IssueMapFragment;
import es.renretro.attendciudadano.manager.IssueManager;
import es.renretro.attendciudadano.model.Issue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule public ServerRule server = new ServerRule();

    @Test
    public void myIssuesTabListsTheUsersIssuesUnderTheSettingsTitles() throws Exception {
        // Authorizes the seed user and loads that user's settings, so the screen opens already
        // logged in.
        AttendApplication app = ServerRule.login();
        IssueCollectionActivity activity = openMainScreen();
        // Waits for exactly two rows, the seed user's issues, then lays the list out so getChildAt
        // has rows to return.
        RecyclerView list = awaitRows(activity, 2);
        View row = list.getChildAt(0);
        // Issue 57 sits above 55, so the list's order puts the higher id first.
        assertEquals("57", text(row, R.id.issue_id));
        assertEquals("18/03/2026 10:00", text(row, R.id.issue_date));
        assertEquals("Contenedor lleno", text(row, R.id.issue_subject));
        assertEquals("Abierta", text(row, R.id.issue_status));
        assertEquals("Limpieza", text(row, R.id.issue_type));
        assertEquals("55", text(list.getChildAt(1), R.id.issue_id));
        // The tab titles come from the logged-in user's settings.
        assertTabs(activity, "Mis incidencias", "Todas las incidencias");

        app.getSettings().setAllTicketsTitle(null); // settings without a label: the default string
        // A second screen is opened so the tabs are built again from the changed settings.
        assertTabs(openMainScreen(), "Mis incidencias", "Mapa");
    }

    @Test
    public void afterTurningThePhoneASentIssueShowsAtTheTopOfMyIssues() throws Exception {
        AttendApplication app = ServerRule.login();
        // The controller is kept so the configuration change can be applied to it later.
        ActivityController<IssueCollectionActivity> controller = mainScreen();
        awaitRows(controller.get(), 2);
        // Switching to landscape and calling configurationChange recreates the activity. The
        // returned instance is the one whose list must keep working.
        RuntimeEnvironment.setQualifiers("+land");
        IssueCollectionActivity activity = controller.configurationChange().get();

        shadowOf(Looper.getMainLooper()).idle();
        // The add button starts an activity for result. The test skips that screen, creates the
        // issue through IssueManager, and hands back the same result extra that AddIssueActivity
        // uses.
        activity.findViewById(R.id.btn_add_issue).performClick();
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        Issue issue = new Issue();
        issue.setType("102");
        issue.setSubject("Aviso");
        Issue sent = app.getManagerLocator().getIssueManager().addIssue(issue);
        // The recorded request intent is passed back so the request code matches the one the
        // activity asked with.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra(AddIssueActivity.EXTRA_ADDED_ISSUE, sent));
        // With three rows, the issue just sent is first and carries the next id after 57.
        assertEquals("58", text(awaitRows(activity, 3).getChildAt(0), R.id.issue_id));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageWhileThereIsOneAndPullToRefreshReloadsPageOne() throws Exception {
        AttendApplication app = ServerRule.login();
        // The seed user's 2 issues plus these 10 make 12, so the server answers a first page of 10
        // and a second page of 2.
        addIssues(app, 10); // 12 issues: server pages of 10
        IssueCollectionActivity activity = openMainScreen();
        RecyclerView list = awaitRows(activity, 10);
        View progress = activity.findViewById(R.id.progress_view);
        // Scrolling to the end asks for page 2, and the progress view shows while that page loads.
        scrollToEnd(list);
        assertEquals(View.VISIBLE, progress.getVisibility());
        awaitRows(activity, 12);
        assertEquals(View.GONE, progress.getVisibility());
        scrollToEnd(list); // page 2 of 2: nothing more to ask for
        assertEquals(View.GONE, progress.getVisibility());
        // The last row is 55, the older of the seed issues, once both pages have been appended.
        assertEquals("55", text(list.getChildAt(list.getChildCount() - 1), R.id.issue_id));

        addIssues(app, 1); // issue 68, newest first
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true); // the pull gesture, then its listener
        // The listener is read from the private field mListener by reflection and called as the
        // gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        ServerRule.await(() -> !swipe.isRefreshing());
        // A refresh reloads only page one, so the list drops back to 10 rows with the new issue
        // among them.
        awaitRows(activity, 10);
        list.scrollToPosition(0);
        // Scrolling back to the top and laying out again makes child 0 the first row.
        layout(list);
        assertEquals("68", text(list.getChildAt(0), R.id.issue_id));
    }

    @Test
    public void failedPageSaysSoAndStepsBackSoTheSamePageIsAskedForAgain() throws Throwable {
        addIssues(ServerRule.login(), 10);
        IssueCollectionActivity activity = openMainScreen();
        RecyclerView list = awaitRows(activity, 10);

        // With the server stopped, the request for page 2 fails.
        server.stop();
        scrollToEnd(list);
        ServerRule.await(() -> snackbar(activity) != null);
        assertEquals("No se han podido cargar los datos", snackbar(activity));
        // The failed page appends nothing, so the adapter still holds the first 10 rows.
        assertEquals(10, list.getAdapter().getItemCount());

        server.before(); // back, fresh from its data: the same 12 issues once added again
        // The restarted server has no session and none of the added issues, so the login and the
        // ten issues are repeated to get 12 again.
        addIssues(ServerRule.login(), 10);
        scrollToEnd(list);
        // Scrolling again asks for the same page 2, which now succeeds.
        awaitRows(activity, 12);
    }

    @Test
    public void mapShowsIssuesWithCoordinatesOpensTheTappedOneAndCentresOnTheFirstFix() throws Exception {
        ServerRule.login();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the GPS provider lets the test feed location fixes to the screen.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IssueCollectionActivity activity = openMainScreen();
        GoogleMap map = map(activity);
        ServerRule.await(() -> map.getMarkers().size() == 3); // 56, 55, 54; 57 has no place

        // Index 1 is issue 55, the second of the three markers.
        Marker farola = map.getMarkers().get(1);
        assertEquals("Farola apagada", farola.getTitle());
        assertEquals(41.4236, farola.getPosition().latitude, 1e-9);
        assertEquals(1.9986, farola.getPosition().longitude, 1e-9);
        // click returning true means the marker's click was handled.
        assertTrue(map.click(farola));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The subtitle reads as the position among the three mapped issues and then the issue id:
        // marker 2 of 3, issue 55.
        assertEquals("2/3 - 55", Robolectric.buildActivity(IssueDetailActivity.class, detail).setup().get()
                .getSupportActionBar().getSubtitle());

        shadowOf(locations).simulateLocation(fix(41.40, 1.98));
        // The first fix centres the camera on it at the default zoom.
        ServerRule.await(() -> map.getCameraPosition().zoom == Constants.DEFAULT_MAP_ZOOM);
        assertEquals(41.40, map.getCameraPosition().target.latitude, 1e-9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the request's interval
        // A later fix, past the update interval, must leave the camera where the first fix put it.
        shadowOf(locations).simulateLocation(fix(41.50, 2.10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(41.40, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(1.98, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void logoutEndsTheSessionEmptiesTheIssueCacheAndShowsTheLoginScreen() throws Exception {
        AttendApplication app = ServerRule.login();
        IssueCollectionActivity activity = openMainScreen();
        GoogleMap map = map(activity);
        ServerRule.await(() -> map.getMarkers().size() == 3); // the map's list is now cached

        // Logging out from the menu starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        ServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Neither the cache nor the server (no session any more) hands out issues
        assertEquals(0, app.getManagerLocator().getIssueManager().getAllIssues().size());
    }

    // On a device where the person has let the app have the location
    static ActivityController<IssueCollectionActivity> mainScreen() {
        // A throwaway IssueManager is built only to call flush on the cache that all instances
        // share.
        new IssueManager(RuntimeEnvironment.getApplication(), null).flush(); // static: left by earlier tests
        // Permissions are granted before setup, so the activity already has them when it is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(IssueCollectionActivity.class).setup();
    }

    static IssueCollectionActivity openMainScreen() {
        return mainScreen().get();
    }

    /**
     * Each issue is sent through IssueManager to the server under the session from the earlier
     * login.
     */
    static void addIssues(AttendApplication app, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Issue issue = new Issue();
            issue.setType("102");
            issue.setSubject("Aviso " + i);
            app.getManagerLocator().getIssueManager().addIssue(issue);
        }
    }

    static RecyclerView awaitRows(IssueCollectionActivity activity, int count) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The count must match exactly. A different count waits out the twenty seconds and fails.
        ServerRule.await(() -> list.getAdapter().getItemCount() == count);
        layout(list);
        return list;
    }

    static void layout(View view) {
        // Exact 480 by 800 specs give the list a fixed viewport. layout then creates child views
        // for the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    static void scrollToEnd(RecyclerView list) {
        layout(list);
        list.scrollBy(0, -1);
        // The large downward scroll stops at the end of the content and runs the list's scroll
        // listeners.
        list.scrollBy(0, 100000);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void assertTabs(IssueCollectionActivity activity, String first, String second) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(first, tabs.getTabAt(0).getText());
        assertEquals(second, tabs.getTabAt(1).getText());
    }

    static GoogleMap map(IssueCollectionActivity activity) throws Exception {
        // A one-element array lets the lambda store the map, because a lambda may capture only
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IssueMapFragment) {
                ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
            }
        }
        // The map arrives through a callback on the main looper, which await pumps until the slot
        // is filled.
        ServerRule.await(() -> map[0] != null);
        return map[0];
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both wall-clock and elapsed-realtime stamps are set, so each fix carries current times.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static String snackbar(Activity activity) {
        // The id comes from the support design library's snackbar layout. It returns null while no
        // snackbar is showing.
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
