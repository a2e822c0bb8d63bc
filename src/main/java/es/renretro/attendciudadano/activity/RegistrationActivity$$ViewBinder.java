/*
 * Wires the registration screen's views for ButterKnife. bind looks up the e-mail and name fields
 * by id and assigns them to the activity, then attaches a debounced click listener to the send
 * button that calls onSendClicked. unbind clears the two view fields. Each lookup is a required
 * one, so a layout missing any of these ids fails when bind runs.
 */
package es.renretro.attendciudadano.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import es.renretro.attendciudadano.R;

public class RegistrationActivity$$ViewBinder<T extends RegistrationActivity> extends BaseNavigationUpActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so inherited views are bound before these ones.
    super.bind(finder, target, source);

    View view;
    target.mEmail = finder.castView(finder.findRequiredView(source, R.id.registration_email, "field 'mEmail'"), R.id.registration_email, "field 'mEmail'");
    target.mName = finder.castView(finder.findRequiredView(source, R.id.registration_name, "field 'mName'"), R.id.registration_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.btn_register_send, "method 'onSendClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSendClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mEmail = null;
    target.mName = null;
  }
}
