/*
 * Binds InfoActivity's description text, its legal and contact buttons and its four social icons
 * to the activity's fields, after the parent binder has bound the toolbar. unbind clears them all.
 * Every lookup goes through findRequiredView, so a layout missing any of these ids fails at bind
 * time instead of leaving a null field. No click listeners are attached here.
 */
package es.renretro.attendciudadano.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import es.renretro.attendciudadano.R;

public class InfoActivity$$ViewBinder<T extends es.renretro.attendciudadano.activity.InfoActivity> extends es.renretro.attendciudadano.activity.BaseNavigationUpActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The toolbar is bound first, so mToolbar is set before any field specific to this screen.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.council_description, "field 'mCouncilDescription'");
    target.mCouncilDescription = finder.castView(view, R.id.council_description, "field 'mCouncilDescription'");
    view = finder.findRequiredView(source, R.id.yt_button, "field 'mYtButton'");
    target.mYtButton = finder.castView(view, R.id.yt_button, "field 'mYtButton'");
    view = finder.findRequiredView(source, R.id.ig_button, "field 'mIgButton'");
    target.mIgButton = finder.castView(view, R.id.ig_button, "field 'mIgButton'");
    view = finder.findRequiredView(source, R.id.tw_button, "field 'mTwButton'");
    target.mTwButton = finder.castView(view, R.id.tw_button, "field 'mTwButton'");
    view = finder.findRequiredView(source, R.id.fb_button, "field 'mFbButton'");
    target.mFbButton = finder.castView(view, R.id.fb_button, "field 'mFbButton'");
    view = finder.findRequiredView(source, R.id.legal_button, "field 'mLegalButton'");
    target.mLegalButton = finder.castView(view, R.id.legal_button, "field 'mLegalButton'");
    view = finder.findRequiredView(source, R.id.contact_button, "field 'mContactButton'");
    target.mContactButton = finder.castView(view, R.id.contact_button, "field 'mContactButton'");
  }

  @Override
  public void unbind(T target) {
    // The parent clears mToolbar first; then the seven fields of this screen are nulled.
    super.unbind(target);

    target.mCouncilDescription = null;
    target.mYtButton = null;
    target.mIgButton = null;
    target.mTwButton = null;
    target.mFbButton = null;
    target.mLegalButton = null;
    target.mContactButton = null;
  }
}
