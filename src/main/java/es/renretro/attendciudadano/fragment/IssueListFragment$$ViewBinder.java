/*
 * Looks up IssueListFragment's recycler view, progress view and swipe-refresh layout by id through
 * ButterKnife's Finder and stores them in the fragment's fields. bind must run before the fragment
 * uses them, and unbind nulls the same three fields.
 */
package es.renretro.attendciudadano.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;

public class IssueListFragment$$ViewBinder<T extends es.renretro.attendciudadano.fragment.IssueListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted field name goes into that error
    // message.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress_view, "field 'mProgressView'");
    // Kept as a plain View, so no cast is needed.
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.swiperefresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swiperefresh, "field 'mSwipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mProgressView = null;
    target.mSwipeRefreshLayout = null;
  }
}
