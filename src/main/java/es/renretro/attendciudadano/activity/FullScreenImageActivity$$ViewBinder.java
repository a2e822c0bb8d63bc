/*
 * Extends the toolbar binder to also bind the required R.id.image view into mImage. It calls the
 * parent first in both bind and unbind, so the toolbar is set and cleared along with the image.
 */
package es.renretro.attendciudadano.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;

public class FullScreenImageActivity$$ViewBinder<T extends es.renretro.attendciudadano.activity.FullScreenImageActivity> extends es.renretro.attendciudadano.activity.BaseNavigationUpActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mImage = null;
  }
}
