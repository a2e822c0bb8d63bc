/*
 * Common base for the app's activities. It applies the saved language in onCreate and offers
 * helpers for snackbars, hiding the soft keyboard, and showing alert and progress dialog fragments
 * under fixed tags. It also exposes the AttendApplication and its ManagerLocator, whose
 * preferences manager supplies the language.
 */
package es.renretro.attendciudadano.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.dialog.CustomAlertDialogFragment;
import es.renretro.attendciudadano.dialog.ProgressDialogFragment;
import es.renretro.attendciudadano.manager.ManagerLocator;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

  private static final String TAG = "BaseActivity";

  /**
   * Fixed tags let hideProgressDialog find the fragment that showProgressDialog added.
   */
  public static final String ALERT_DIALOG_FRAGMENT = "alertDialog";
  public static final String PROGRESS_DIALOG_FRAGMENT = "progressDialog";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs right after super.onCreate, so subclasses that call setContentView afterwards inflate
    // their layouts with the chosen locale.
    loadApplicationLanguage();
  }

  public void snackbar(View view, @StringRes int text) {
    Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
  }

  public void snackbar(View view, String text) {
    Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
  }

  /**
   * Does nothing when no view has focus, since the window token comes from the focused view.
   */
  public void hideKeyboard() {
    View view = getCurrentFocus();
    if (view != null) {
      InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public void showProgressDialog() {
    ProgressDialogFragment.newInstance().show(getSupportFragmentManager(), PROGRESS_DIALOG_FRAGMENT);
  }

  /**
   * Uses the info string as the dialog title; showErrorDialog uses the error string instead.
   */
  public void showAlertDialog(@StringRes int message) {
    showAlertDialog(getString(R.string.info), this.getString(message));
  }

  public void showErrorDialog(@StringRes int message) {
    showErrorDialog(this.getString(message));
  }

  public void showErrorDialog(String message) {
    showAlertDialog(this.getString(R.string.error), message);
  }

  public void showAlertDialog(String title, String message) {
    CustomAlertDialogFragment fragment = CustomAlertDialogFragment.newInstance(title, message);
    fragment.show(getSupportFragmentManager(), ALERT_DIALOG_FRAGMENT);
  }

  public void hideProgressDialog() {
    ProgressDialogFragment fragment =
        (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_FRAGMENT);
    // getDialog is null before the fragment has created its dialog. dismissAllowingStateLoss lets
    // the dismiss go through even after the state has been saved, and any remaining exception is
    // ignored.
    if (fragment != null && fragment.getDialog() != null) {
      try {
        fragment.dismissAllowingStateLoss();
      } catch (Exception e) {
        // ignore
      }
    } else {
      Log.w(TAG, "Nothing to hide for " + fragment);
    }
  }

  public AttendApplication getBaseApplication() {
    // The cast requires the process's Application object to be an AttendApplication.
    return (AttendApplication) this.getApplication();
  }

  public ManagerLocator getManagerLocator() {
    return getBaseApplication().getManagerLocator();
  }

  /**
   * Load application language, if any.
   */
  protected void loadApplicationLanguage() {
    String language = getManagerLocator().getPreferencesManager().getApplicationLanguage();
    Log.v(TAG, "Retrieved saved language " + language);

    // A null or empty saved language leaves the system locale untouched. A value such as "ES"
    // becomes locale "es", is applied to the resources, and is made the JVM default so formatting
    // follows it too.
    if (!TextUtils.isEmpty(language)) {
      Resources resources = getResources();
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      Configuration configuration = resources.getConfiguration();
      configuration.locale = new Locale(language.toLowerCase());
      resources.updateConfiguration(configuration, displayMetrics);
      Locale.setDefault(configuration.locale);
    }
  }
}
