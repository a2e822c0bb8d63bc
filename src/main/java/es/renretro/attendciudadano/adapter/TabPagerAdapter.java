/*
 * Holds the main screen's tab fragments and their titles in two parallel lists, which addFragment
 * fills in tab order. addIssue and onLocationChanged pass each event to every registered fragment
 * in that same order. onDestroy empties both lists, after which getCount returns 0.
 */
package es.renretro.attendciudadano.adapter;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import es.renretro.attendciudadano.fragment.BaseIssueCollectionFragment;
import es.renretro.attendciudadano.model.Issue;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador de las pestañas de la pantalla principal. Reparte las incidencias añadidas y las
 * posiciones recibidas entre todos sus fragmentos.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Entry i here belongs with title i in mTitles; addFragment is the only place that adds to
     * either list, which keeps them in step.
     */
    private final List<BaseIssueCollectionFragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(BaseIssueCollectionFragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    public void addIssue(Issue issue) {
        for (BaseIssueCollectionFragment fragment : mFragments) {
            fragment.addIssue(issue);
        }
    }

    /**
     * Passes the same Location object to each fragment in turn.
     */
    public void onLocationChanged(Location location) {
        for (BaseIssueCollectionFragment fragment : mFragments) {
            fragment.onLocationChanged(location);
        }
    }

    public void onDestroy() {
        mFragments.clear();
        mTitles.clear();
    }
}
