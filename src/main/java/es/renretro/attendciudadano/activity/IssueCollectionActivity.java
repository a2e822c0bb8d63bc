/*
 * Hosts the main screen: a two-tab pager holding an issue list and an issue map, a button to add
 * issues, and a menu for settings, info and logout. onCreate binds the views, records the current
 * app language and builds the tabs. onResume compares the stored language with that recorded value
 * and relabels the button and tabs when they differ. A newly added issue comes back through
 * onActivityResult under REQUEST_ADD_ISSUE and is pushed into the adapter, and location fixes
 * inherited from LocationAwareActivity are forwarded to the same adapter.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.TabPagerAdapter;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.LogoutTask;
import es.renretro.attendciudadano.fragment.IssueListFragment;
import es.renretro.attendciudadano.fragment.IssueMapFragment;
import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.utils.RequestCodes;

/**
 * Actividad principal de la aplicación
 */
public class IssueCollectionActivity extends LocationAwareActivity {

    private static final String TAG = "IssueCollectionActivity";

    @Bind(R.id.view_pager)
    ViewPager mPager;

    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;

    @Bind(R.id.btn_add_issue)
    Button mAddButton;

    /**
     * Pager adapter that owns both tab fragments. It is created in initializeTabs and used by
     * onActivityResult, onLocationChanged and onDestroy, so those rely on onCreate having run
     * first.
     */
    private TabPagerAdapter mAdapter;

    /**
     * Language code read in onCreate and again whenever onResume relabels; onResume compares the
     * stored preference against it to decide whether labels must be reset.
     */
    private String currentLang;

    /**
     * Launches this screen with a plain intent that carries no extras or flags.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, IssueCollectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_issue_collection);

        // Binding must follow setContentView, because it looks up the pager, tab layout and add
        // button in the inflated layout; initializeTabs on the next lines needs them.
        ButterKnife.bind(this);

        currentLang = getManagerLocator().getPreferencesManager().getApplicationLanguage();

        initializeToolbar(false);
        initializeTabs();
    }

    @Override
    protected void onPause() {
        hideProgressDialog();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult");
        // REQUEST_ADD_ISSUE is the same request code that onAddIssueButtonClicked passes to
        // AddIssueActivity.startForResult; other codes and non-OK results are ignored.
        if (requestCode == RequestCodes.REQUEST_ADD_ISSUE) {
            if (resultCode == RESULT_OK) {
                // The issue arrives as a Parcelable under EXTRA_ADDED_ISSUE; a missing extra or a
                // null parcel leaves the adapter unchanged.
                if (data != null && data.hasExtra(AddIssueActivity.EXTRA_ADDED_ISSUE)) {
                    Issue added = data.getParcelableExtra(AddIssueActivity.EXTRA_ADDED_ISSUE);
                    Log.v(TAG, "data has extra. Issue != null: " + (added != null));
                    if (added != null) {
                        mAdapter.addIssue(added);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Three menu resources are inflated into the same menu, so their items appear in this
        // order: settings, info, logout.
        inflater.inflate(R.menu.menu_settings, menu);
        inflater.inflate(R.menu.menu_info, menu);
        inflater.inflate(R.menu.menu_logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; any other item is passed to the
        // base class.
        switch (item.getItemId()) {
            case R.id.action_settings:
                SettingsActivity.start(this);
                return true;
            case R.id.action_info:
                InfoActivity.start(this);
                return true;
            case R.id.action_logout:
                logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final PreferencesManager preferencesManager = getManagerLocator().getPreferencesManager();
        // Texts are reset only when the language changed since they were last set, so getString
        // below returns the strings for the new setting.
        if (!preferencesManager.getApplicationLanguage().equals(currentLang)) {
            Log.d(TAG, "*********** RELOAD!");
            currentLang = preferencesManager.getApplicationLanguage();

            mAddButton.setText(getString(R.string.issue_collection_add_incidence));

            // Same title rule as initializeTabs: the default string resources, each replaced by
            // the matching settings title when that title is non-empty. For example, an empty
            // my-tickets title and an all-tickets title "X" give the default first title and "X"
            // as the second.
            String tabTitle1 = getString(R.string.issue_collection_my_issues);
            String tabTitle2 = getString(R.string.issue_collection_all_issues);
            if (getBaseApplication().getSettings() != null) {
                if (!TextUtils.isEmpty(getBaseApplication().getSettings().getMyTicketsTitle())) {
                    tabTitle1 = getBaseApplication().getSettings().getMyTicketsTitle();
                }
                if (!TextUtils.isEmpty(getBaseApplication().getSettings().getAllTicketsTitle())) {
                    tabTitle2 = getBaseApplication().getSettings().getAllTicketsTitle();
                }
            }

            // Tab 0 is the list and tab 1 the map, matching the order in which initializeTabs
            // added the fragments.
            mTabLayout.getTabAt(0).setText(tabTitle1);
            mTabLayout.getTabAt(1).setText(tabTitle2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against the adapter never having been created.
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @OnClick(R.id.btn_add_issue)
    public void onAddIssueButtonClicked() {
        AddIssueActivity.startForResult(this, RequestCodes.REQUEST_ADD_ISSUE);
    }

    /**
     * Builds the adapter with the list fragment at index 0 and the map fragment at index 1,
     * attaches it to the pager, and lets the tab layout take its tabs and titles from the pager.
     */
    private void initializeTabs() {
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        String tabTitle1 = getString(R.string.issue_collection_my_issues);
        String tabTitle2 = getString(R.string.issue_collection_all_issues);
        // When getSettings returns null, the default resource titles are kept.
        if (getBaseApplication().getSettings() != null) {
            if (!TextUtils.isEmpty(getBaseApplication().getSettings().getMyTicketsTitle())) {
                tabTitle1 = getBaseApplication().getSettings().getMyTicketsTitle();
            }
            if (!TextUtils.isEmpty(getBaseApplication().getSettings().getAllTicketsTitle())) {
                tabTitle2 = getBaseApplication().getSettings().getAllTicketsTitle();
            }
        }
        mAdapter.addFragment(IssueListFragment.newInstance(), tabTitle1);
        mAdapter.addFragment(IssueMapFragment.newInstance(), tabTitle2);
        mPager.setAdapter(mAdapter);
        // Must run after setAdapter, so the tab layout can create one tab per adapter page using
        // the titles passed to addFragment.
        mTabLayout.setupWithViewPager(mPager);
    }

    private void logout() {
        // The progress dialog stays up until the task's callback runs; onPause also hides it if
        // the screen is left first.
        showProgressDialog();

        new LogoutTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                // The Boolean result is not inspected, so the cache is cleared and the login
                // screen shown on every completion.
                hideProgressDialog();

                // Eliminamos el cache de las incidencias
                getManagerLocator().getIssueManager().flush();

                // LoginActivity.start adds FLAG_ACTIVITY_CLEAR_TOP, so an existing login screen in
                // the back stack comes forward and the activities above it are removed.
                LoginActivity.start(IssueCollectionActivity.this);
            }
        }).execute();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Forwards every fix delivered by LocationAwareActivity's location updates to the adapter.
        mAdapter.onLocationChanged(location);
    }
}
