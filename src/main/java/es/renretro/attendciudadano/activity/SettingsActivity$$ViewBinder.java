/*
 * Binds the settings screen for ButterKnife. After the base binder runs, it assigns the language
 * spinner and the notifications checkbox from their ids and attaches a debounced listener to the
 * save button that calls onSaveClicked. unbind clears both view fields after the base unbind. A
 * layout missing any of these ids makes the required lookups fail when bind runs.
 */
package es.renretro.attendciudadano.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import es.renretro.attendciudadano.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> extends BaseNavigationUpActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    target.mLanguage = finder.castView(finder.findRequiredView(source, R.id.settings_language, "field 'mLanguage'"), R.id.settings_language, "field 'mLanguage'");
    target.mNotifications = finder.castView(finder.findRequiredView(source, R.id.settings_notifications, "field 'mNotifications'"), R.id.settings_notifications, "field 'mNotifications'");
    view = finder.findRequiredView(source, R.id.btn_settings_save, "method 'onSaveClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSaveClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mLanguage = null;
    target.mNotifications = null;
  }
}
