/*
 * Assigns IssueDetailActivity's pager from the layout after the superclass binder has run, and
 * clears it again on unbind, calling the superclass first in both cases.
 */
package es.renretro.attendciudadano.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;

public class IssueDetailActivity$$ViewBinder<T extends IssueDetailActivity> extends BaseNavigationUpActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    target.mPager = finder.castView(finder.findRequiredView(source, R.id.view_pager, "field 'mPager'"), R.id.view_pager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mPager = null;
  }
}
