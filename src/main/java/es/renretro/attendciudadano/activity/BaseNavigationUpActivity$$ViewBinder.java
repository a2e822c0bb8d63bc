/*
 * Binds the required R.id.toolbar view into mToolbar of any BaseNavigationUpActivity and nulls it
 * on unbind. The per-screen binders extend this class and call it first, so the toolbar is always
 * bound before their own views.
 */
package es.renretro.attendciudadano.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;

public class BaseNavigationUpActivity$$ViewBinder<T extends es.renretro.attendciudadano.activity.BaseNavigationUpActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
  }
}
