/*
 * Robolectric tests for the information and settings screens, both reached from the main screen's
 * menu with the test server running. The info test checks the council description, and that a
 * button is visible only when the settings give it a URL; each visible button must open that URL
 * with ACTION_VIEW. The settings tests save a language and the notification choice, then restart
 * the same main screen and check its labels, or check that a refused save shows an error and keeps
 * the language. The helpers are shared: openSettings pauses and stops the main screen as the new
 * screen covers it, and save waits until the settings screen finishes.
 */
package es.renretro.attendciudadano;

import static es.renretro.attendciudadano.MainScreenTest.assertTabs;
import static es.renretro.attendciudadano.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import es.renretro.attendciudadano.activity.BaseActivity;
import es.renretro.attendciudadano.activity.InfoActivity;
import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.activity.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoAndSettingsTest {

    @Rule public ServerRule server = new ServerRule();

    @Test
    public void infoShowsTheCouncilDescriptionAndOnlyTheButtonsWhoseUrlsTheSettingsGive() throws Exception {
        ServerRule.login();
        IssueCollectionActivity main = MainScreenTest.openMainScreen();
        shadowOf(main).clickMenuItem(R.id.action_info);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();

        assertEquals("Ajuntament de Pallejà\nPlaça de l'Ajuntament, 1\n08780 Pallejà",
                text(info.getWindow().getDecorView(), R.id.council_description));
        // The Instagram and YouTube buttons are left INVISIBLE, not GONE, because the settings
        // give them no URL.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.ig_button).getVisibility());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.yt_button).getVisibility());
        // Each remaining button must be visible and open exactly its URL.
        assertOpens(info, R.id.fb_button, "https://www.facebook.com/example.palleja");
        assertOpens(info, R.id.tw_button, "https://twitter.com/example_palleja");
        assertOpens(info, R.id.contact_button, "https://www.example.org/contacto");
        assertOpens(info, R.id.legal_button, "https://www.example.org/aviso-legal");
    }

    @Test
    public void savedLanguageRelabelsTheMainScreenAndNotificationsAreSent() throws Exception {
        AttendApplication app = ServerRule.login();
        ActivityController<IssueCollectionActivity> main = MainScreenTest.mainScreen();
        // The decor view is taken once, because the main screen is restarted below, not rebuilt,
        // so the same views get relabelled.
        View mainScreen = main.get().getWindow().getDecorView();

        SettingsActivity settings = openSettings(main);
        Spinner language = (Spinner) settings.findViewById(R.id.settings_language);
        CheckBox notifications = (CheckBox) settings.findViewById(R.id.settings_notifications);
        // The spinner starts on the current language, and notifications start checked.
        assertEquals("Español", language.getSelectedItem());
        assertTrue(notifications.isChecked());
        // Position 2 must save "en", as the next assertion shows.
        language.setSelection(2);
        notifications.setChecked(false);
        save(settings);
        assertEquals("en", app.getManagerLocator().getPreferencesManager().getApplicationLanguage());
        assertFalse(app.getSettings().isNotificationsEnabled()); // as the server has it now
        // Restarting and resuming the same main screen must apply the saved language to its button
        // and tab labels.
        main.restart().resume();
        assertEquals("New issue", text(mainScreen, R.id.btn_add_issue));
        assertTabs(main.get(), "My issues", "All issues");

        settings = openSettings(main); // and back to the language the screen was opened in
        ((Spinner) settings.findViewById(R.id.settings_language)).setSelection(0);
        save(settings);
        main.restart().resume();
        assertEquals("Nueva incidencia", text(mainScreen, R.id.btn_add_issue));
        assertTabs(main.get(), "Mis incidencias", "Todas las incidencias");
    }

    @Test
    public void serverErrorShowsAndTheLanguageIsNotSaved() throws Exception {
        // Without a session the server refuses the options
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.settings_language)).setSelection(1);
        // The save is refused because no session exists, so the error alert must appear.
        settings.findViewById(R.id.btn_settings_save).performClick();
        ServerRule.await(() -> settings.getSupportFragmentManager().findFragmentByTag(BaseActivity.ALERT_DIALOG_FRAGMENT) != null);
        Dialog dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(BaseActivity.ALERT_DIALOG_FRAGMENT)).getDialog();
        assertEquals("No se han podido guardar las opciones", text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertFalse(settings.isFinishing());
        // The refused save leaves the application language at "es".
        assertEquals("es", settings.getManagerLocator().getPreferencesManager().getApplicationLanguage());
    }

    /**
     * Opens settings through the menu item and checks the target class; the main screen is paused
     * and stopped as when another screen covers it, so the test's later restart is valid.
     */
    static SettingsActivity openSettings(ActivityController<IssueCollectionActivity> main) {
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    static void save(SettingsActivity settings) throws Exception {
        settings.findViewById(R.id.btn_settings_save).performClick();
        // Saving goes through the server asynchronously, and the screen finishes only once the
        // save has been accepted.
        ServerRule.await(settings::isFinishing);
    }

    static void assertOpens(InfoActivity info, int button, String url) {
        View view = info.findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        // performClick returns true only when a click listener ran.
        assertTrue(view.performClick());
        Intent opened = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }
}
