/*
 * Drives LoginActivity end to end against the server that ServerRule starts. It covers prefilled
 * stored credentials and a successful login that saves language and credentials and opens
 * IssueCollectionActivity. It also covers the progress dialog across lifecycle states, a wrong
 * password, and the password reminder's answers. The static helpers at the bottom model what a
 * person taps and sees, and RegistrationTest reuses them. Server calls run in background tasks.
 * The helpers wait on them through ServerRule.await, which pumps the main looper until an alert
 * fragment or a started activity appears.
 */
package es.renretro.attendciudadano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import es.renretro.attendciudadano.activity.BaseActivity;
import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.activity.LoginActivity;
import es.renretro.attendciudadano.manager.PreferencesManager;
import es.renretro.attendciudadano.repository.PersistentCookieStore;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule public ServerRule server = new ServerRule();

    /**
     * JUnit creates a new instance for each test, so these fields point at the application of the
     * running test.
     */
    private final AttendApplication app = (AttendApplication) RuntimeEnvironment.getApplication();
    private final PreferencesManager prefs = app.getManagerLocator().getPreferencesManager();

    @Test
    public void storedAccountAndPasswordFillTheFields() {
        // Saved before open() so the activity finds them when it creates its views.
        prefs.saveAccount(ServerRule.USER);
        prefs.savePassword(ServerRule.PASSWORD);
        LoginActivity login = open();
        assertEquals(ServerRule.USER, ((EditText) login.findViewById(R.id.login_user_name)).getText().toString());
        assertEquals(ServerRule.PASSWORD, ((EditText) login.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void rightPasswordSavesLanguageAndCredentialsLoadsUserSettingsAndOpensMainScreen() throws Exception {
        LoginActivity login = open();
        // logIn only types and taps. The request runs in the background, and awaitStarted polls
        // until a started activity is recorded.
        logIn(login, ServerRule.USER, ServerRule.PASSWORD);

        assertEquals(IssueCollectionActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        // Reads the raw shared-preferences file and key instead of going through
        // PreferencesManager, so the stored names themselves are pinned.
        assertEquals("es", app.getSharedPreferences("attend.preferences", Context.MODE_PRIVATE)
                .getString("attend.language", null));
        assertEquals(ServerRule.USER, prefs.getAccount());
        assertEquals(ServerRule.PASSWORD, prefs.getPassword());
        // WANT_NOTIFICATIONS comes only with the logged-in user's settings, which need the session cookie
        assertTrue(app.getSettings().isNotificationsEnabled());
        // the session itself stays out of the log
        String session = new PersistentCookieStore(app).getCookies().get(0).getValue();
        // Every log entry so far is checked. The message doubles as the assertion text, so a
        // failure shows the offending line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(session));
        }
    }

    @Test
    public void progressHiddenWhileTheScreenIsAwayStaysHidden() {
        // The controller is kept so the lifecycle can be stepped by hand around the hide call.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        for (boolean stopped : new boolean[] {false, true}) { // hidden just after the state is saved, or once stopped
            login.showProgressDialog();
            // Idling commits the dialog's fragment transaction before the screen pauses.
            shadowOf(Looper.getMainLooper()).idle();
            // After saveInstanceState the fragment manager has saved its state. Hiding the dialog
            // from this point on is the case under test.
            controller.pause().saveInstanceState(new Bundle());
            if (stopped) controller.stop();
            login.hideProgressDialog();
            if (!stopped) controller.stop();
            // Coming back and idling lets any deferred dismissal run. The assert then requires
            // that no progress fragment is left over.
            controller.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(login.getSupportFragmentManager().findFragmentByTag(BaseActivity.PROGRESS_DIALOG_FRAGMENT));
        }
    }

    @Test
    public void wrongPasswordShowsAuthenticationError() throws Exception {
        LoginActivity login = open();
        logIn(login, ServerRule.USER, "secreto2");

        assertEquals(login.getString(R.string.error_authentication), awaitAlert(login));
        // No started activity means a failed login never leaves the screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void reminderWithEmptyNameAsksForEmailAndSendsNothing() throws Exception {
        LoginActivity login = open();
        type(login, R.id.login_user_name, "");
        click(login, R.id.remember_password_button);

        // No progress fragment shows that the empty name is rejected before any request is sent.
        assertNull(login.getSupportFragmentManager().findFragmentByTag(BaseActivity.PROGRESS_DIALOG_FRAGMENT));
        assertEquals(login.getString(R.string.error_required_valid_email), awaitAlert(login));
    }

    @Test
    public void reminderTellsDoneOrTheServersError() throws Exception {
        LoginActivity login = open();
        type(login, R.id.login_user_name, "otra@example.org");
        // The server prints the reminder mail to System.out. Output is redirected to a buffer with
        // autoflush and restored in finally, so later console output still reaches the console.
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(mail, true));
        try {
            click(login, R.id.remember_password_button);
            assertEquals(login.getString(R.string.info_remember_password_completed), awaitAlert(login));
        } finally {
            System.setOut(console);
        }
        // The mailed text must carry the password from the server's data for that address.
        assertTrue(mail.toString().contains("Password for otra@example.org: clave2"));

        type(login, R.id.login_user_name, "nadie@example.org");
        click(login, R.id.remember_password_button);
        // An address the server doesn't know comes back as the userNotFound message.
        assertEquals(login.getString(R.string.remember_error_userNotFound), awaitAlert(login));

        // blank: the server answers emptyField, which has no remember.error.* message
        type(login, R.id.login_user_name, " ");
        click(login, R.id.remember_password_button);
        assertEquals(login.getString(R.string.error_usuari_incorrecte), awaitAlert(login));
    }

    // ------------------------------------------------------------------ what a person does and sees

    static LoginActivity open() {
        // setup() runs create, start and resume, so the views exist and the screen is in the
        // foreground.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets the text directly instead of sending keystrokes.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the button and lets the main looper run once (the debouncing listener needs it for the next tap). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void logIn(LoginActivity login, String user, String password) {
        type(login, R.id.login_user_name, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
    }

    static Intent awaitStarted(Activity activity) throws Exception {
        // The started intent is peeked first so it stays queued while waiting, then consumed. A
        // later awaitStarted on the same activity therefore sees only newer starts.
        ServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the alert dialog, reads its message and closes it. */
    static String awaitAlert(AppCompatActivity activity) throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The dialog is added from a background task's callback, so the fragment is polled for by
        // its tag.
        ServerRule.await(() -> fragments.findFragmentByTag(BaseActivity.ALERT_DIALOG_FRAGMENT) != null);
        DialogFragment alert = (DialogFragment) fragments.findFragmentByTag(BaseActivity.ALERT_DIALOG_FRAGMENT);
        // The text is read through the platform's standard message id inside the dialog's view.
        String message = ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
        // Dismissing and then idling commits the removal. Without that, the next awaitAlert would
        // find the old fragment at once and return its stale message.
        alert.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
