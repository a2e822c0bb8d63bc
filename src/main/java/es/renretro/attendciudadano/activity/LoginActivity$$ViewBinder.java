/*
 * Wires LoginActivity's two text fields, title view and register button from the layout, and
 * attaches click listeners that call registerClicked, loginClicked and rememberPasswordClicked.
 * Unlike the binders of the other screens, it implements ButterKnife.ViewBinder directly, matching
 * LoginActivity's BaseActivity parent, so there is no superclass binding to run first. unbind
 * clears the fields but leaves the listeners on the views.
 */
package es.renretro.attendciudadano.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import es.renretro.attendciudadano.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.mUserName = finder.castView(finder.findRequiredView(source, R.id.login_user_name, "field 'mUserName'"), R.id.login_user_name, "field 'mUserName'");
    target.mPassword = finder.castView(finder.findRequiredView(source, R.id.login_password, "field 'mPassword'"), R.id.login_password, "field 'mPassword'");
    target.mAppTitle = finder.castView(finder.findRequiredView(source, R.id.titulo_app, "field 'mAppTitle'"), R.id.titulo_app, "field 'mAppTitle'");
    // A single lookup serves both the field and its click handler, because the register button is
    // bound both ways.
    view = finder.findRequiredView(source, R.id.login_register_button, "field 'mRegisterButton' and method 'registerClicked'");
    target.mRegisterButton = finder.castView(view, R.id.login_register_button, "field 'mRegisterButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.registerClicked(p0);
      }
    });
    // The login and reminder buttons have no fields, only click handlers, so they are looked up
    // just to attach listeners. Each listener ignores taps in quick succession, so one burst of
    // taps does not start two tasks.
    view = finder.findRequiredView(source, R.id.login_button, "method 'loginClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.loginClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.remember_password_button, "method 'rememberPasswordClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // rememberPasswordClicked takes no argument, so the clicked view is not passed on.
        target.rememberPasswordClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mUserName = null;
    target.mPassword = null;
    target.mAppTitle = null;
    target.mRegisterButton = null;
  }
}
