/*
 * Pages through an issue collection, with one detail fragment per issue, each created when needed
 * from the issue at that position. setCollection swaps in a new collection and notifies the pager.
 * As a state adapter, it may destroy off-screen pages and rebuild them later through getItem.
 */
package es.renretro.attendciudadano.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import es.renretro.attendciudadano.fragment.IssueDetailFragment;
import es.renretro.attendciudadano.model.IssueCollection;

/**
 * Una pagina de detalle por cada incidencia de la coleccion
 */
public class IssueDetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts empty, so the pager shows no pages until setCollection is called.
     */
    private IssueCollection mCollection = new IssueCollection();

    public IssueDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCollection(IssueCollection collection) {
        mCollection = collection;
        notifyDataSetChanged();
    }

    public IssueCollection getCollection() {
        return mCollection;
    }

    @Override
    public Fragment getItem(int position) {
        return IssueDetailFragment.newInstance(mCollection.get(position));
    }

    @Override
    public int getCount() {
        return mCollection.size();
    }
}
