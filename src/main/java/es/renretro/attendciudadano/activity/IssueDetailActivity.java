/*
 * Shows a swipeable pager of issue details, built from an IssueCollection passed in the launch
 * intent and opened at a given position. start packs the collection and position as extras;
 * onCreate binds the pager, and init reads the extras back and builds the adapter. Each page
 * change then updates the subtitle to "n/total - id". When the device has no Geocoder, an alert
 * dialog is shown.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.IssueDetailPagerAdapter;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;

/**
 * Detalle de una incidencia
 */
public class IssueDetailActivity extends BaseNavigationUpActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = "IssueDetailActivity";

    /**
     * Extra keys shared by start and init; both sides must use the same values.
     */
    private static final String EXTRA_ISSUE_COLLECTION = "issueCollection";
    private static final String EXTRA_POSITION = "position";

    @Bind(R.id.view_pager)
    ViewPager mPager;

    /**
     * Collection size set in init. It stays 0 when the extras or the collection are missing, and
     * setCurrentItem then shows no subtitle.
     */
    private int mTotalItems;

    public static void start(Context context, IssueCollection issueCollection, int position) {
        Log.v(TAG, "start");
        Intent intent = new Intent(context, IssueDetailActivity.class);
        intent.putExtra(EXTRA_ISSUE_COLLECTION, issueCollection);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_issue_detail);

        ButterKnife.bind(this);

        init();

        checkGeocoder();
    }

    /**
     * Geocoder.isPresent reports whether the platform has a geocoding backend; without one, only
     * an alert is shown and the screen stays usable.
     */
    private void checkGeocoder() {
        if (!Geocoder.isPresent()) {
            Log.w(TAG, "No geocoder present");

            showAlertDialog(R.string.info_no_geocoder);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                InfoActivity.start(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        initializeToolbar();
        setActionBarTitle(R.string.issue_detail_title);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            IssueCollection issueCollection = extras.getParcelable(EXTRA_ISSUE_COLLECTION);
            if (issueCollection != null) {
                mTotalItems = issueCollection.size();
                // Bundle.getInt returns 0 when the position extra is absent, so the pager then
                // opens at the first issue.
                int position = extras.getInt(EXTRA_POSITION);

                IssueDetailPagerAdapter adapter = new IssueDetailPagerAdapter(getSupportFragmentManager());
                adapter.setCollection(issueCollection);
                mPager.setAdapter(adapter);
                // The listener is added only after this call, so onPageSelected is not fired for
                // the initial page; the subtitle is therefore set explicitly two lines below.
                mPager.setCurrentItem(position);
                mPager.addOnPageChangeListener(this);

                setCurrentItem(position);
            }
        }
    }

    private void setCurrentItem(int position) {
        // With one item or none, no subtitle is set. For example, position 2 in a collection of 5
        // whose issue id is "A" gives "3/5 - A".
        if (mTotalItems > 1) {
            // Starts empty, so the subtitle is still shown when the lookup below fails, for
            // example "3/5 - ".
            String issueId = "";
            try {
                // Any failure here, such as a different adapter type, an out-of-range position or
                // a null issue, is swallowed and leaves issueId empty.
                IssueDetailPagerAdapter adapter = (IssueDetailPagerAdapter) mPager.getAdapter();
                IssueCollection issueCollection = adapter.getCollection();
                Issue current = issueCollection.get(position);
                issueId = current.getId();
            } catch (Exception ex) {
                // Nothing
            }
            setActionBarSubTitle((position + 1) + "/" + mTotalItems + " - " + issueId);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called for every swipe or programmatic page change once init has registered the
        // listener.
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
