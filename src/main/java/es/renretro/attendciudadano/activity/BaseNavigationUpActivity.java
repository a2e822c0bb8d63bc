package es.renretro.attendciudadano.activity;

import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import butterknife.Bind;

import es.renretro.attendciudadano.R;

public abstract class BaseNavigationUpActivity extends BaseActivity {

    private static final String TAG = "NavigationUpActivity";

    @Bind(R.id.toolbar) Toolbar mToolbar;

    /**
     * Sets the bound toolbar as the action bar and enables up navigation on it.
     */
    protected void initializeToolbar() {
        initializeToolbar(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionsItemSelected");

        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the bound toolbar as the action bar.
     *
     * @param homeAsUpEnabled True to show the back button on the toolbar, False otherwise.
     */
    protected void initializeToolbar(boolean homeAsUpEnabled) {
        /* Create the ActionBar */
        setSupportActionBar(mToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            if (homeAsUpEnabled) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    /**
     * Sets the toolbar's title.
     *
     * @param resId The resource identifier.
     */
    protected void setActionBarTitle(@StringRes int resId) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(resId);
        }
    }

    /**
     * Sets the toolbar's title.
     *
     * @param title The title.
     */
    protected void setActionBarTitle(String title) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }


    /**
     * Sets the toolbar's subtitle.
     *
     * @param subtitle The subtitle.
     */
    protected void setActionBarSubTitle(String subtitle) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }
}
