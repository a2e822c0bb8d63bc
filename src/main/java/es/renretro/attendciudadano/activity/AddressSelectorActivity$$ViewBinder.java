/*
 * Wires an AddressSelectorActivity to its layout. After the parent binder has bound the toolbar,
 * it looks up the required address field and assigns it to mEdtAdress. It also attaches click
 * listeners that forward the confirm and pin buttons to onConfirmClick and onPinClick. unbind
 * clears the field after the parent's cleanup.
 */
package es.renretro.attendciudadano.activity;

import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import es.renretro.attendciudadano.R;

public class AddressSelectorActivity$$ViewBinder<T extends es.renretro.attendciudadano.activity.AddressSelectorActivity> extends es.renretro.attendciudadano.activity.BaseNavigationUpActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.edt_address, "field 'mEdtAdress'");
    target.mEdtAdress = finder.castView(view, R.id.edt_address, "field 'mEdtAdress'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "method 'onConfirmClick'");
    // DebouncingOnClickListener swallows rapid repeated taps, so a quick double tap runs the
    // handler once rather than confirming or pinning twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onConfirmClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_pin, "method 'onPinClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onPinClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mEdtAdress = null;
  }
}
