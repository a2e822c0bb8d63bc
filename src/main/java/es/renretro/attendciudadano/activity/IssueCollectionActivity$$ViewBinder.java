/*
 * Connects IssueCollectionActivity's annotated fields to the views in its layout and routes clicks
 * on the add button to onAddIssueButtonClicked; unbind nulls the same fields again. The superclass
 * binder runs first in both directions, so the fields of BaseNavigationUpActivity are handled too.
 */
package es.renretro.attendciudadano.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import es.renretro.attendciudadano.R;

public class IssueCollectionActivity$$ViewBinder<T extends IssueCollectionActivity> extends BaseNavigationUpActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing from the layout; the string names the field in
    // that error.
    target.mPager = finder.castView(finder.findRequiredView(source, R.id.view_pager, "field 'mPager'"), R.id.view_pager, "field 'mPager'");
    target.mTabLayout = finder.castView(finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'"), R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.btn_add_issue, "field 'mAddButton' and method 'onAddIssueButtonClicked'");
    target.mAddButton = finder.castView(view, R.id.btn_add_issue, "field 'mAddButton'");
    // The debouncing listener ignores taps that arrive in quick succession, so a double tap does
    // not start AddIssueActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAddIssueButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mPager = null;
    target.mTabLayout = null;
    target.mAddButton = null;
  }
}
