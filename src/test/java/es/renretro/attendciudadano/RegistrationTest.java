/*
 * Covers RegistrationActivity, reached from the login screen's register button. In the first test
 * a new account registers under a saved language. The password is then read from the mail the
 * server prints, and used to log in on the original login screen. The second test checks that the
 * server's errors appear as alerts while the registration screen stays open. Typing, tapping and
 * waiting reuse LoginTest's helpers, and the server comes from ServerRule.
 */
package es.renretro.attendciudadano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.activity.LoginActivity;
import es.renretro.attendciudadano.activity.RegistrationActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Rule public ServerRule server = new ServerRule();

    @Test
    public void newUserRegistersInSavedLanguageThenLogsInWithMailedPassword() throws Exception {
        AttendApplication app = (AttendApplication) RuntimeEnvironment.getApplication();
        // The language is saved before opening so registration sends it. The Catalan title checked
        // at the end depends on it.
        app.getManagerLocator().getPreferencesManager().saveApplicationLanguage("ca");
        LoginActivity login = LoginTest.open();
        LoginTest.click(login, R.id.login_register_button);
        // The tap on the register button must start RegistrationActivity.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        LoginTest.type(registration, R.id.registration_email, "nova@example.org");
        LoginTest.type(registration, R.id.registration_name, "Nova");
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The server prints the registration mail to System.out. Output is captured here and
        // restored in finally.
        System.setOut(new PrintStream(mail, true));
        try {
            LoginTest.click(registration, R.id.btn_register_send);
            // Success finishes the screen, so waiting on isFinishing waits for the server's
            // answer.
            ServerRule.await(registration::isFinishing);
        } finally {
            System.setOut(console);
        }
        // The completion message is shown as a toast and not as an alert.
        assertEquals(registration.getString(R.string.info_registration_completed), ShadowToast.getTextOfLatestToast());

        // The group captures the non-blank token after the address, which is the generated
        // password.
        Matcher password = Pattern.compile("Password for nova@example.org: (\\S+)").matcher(mail.toString());
        assertTrue(password.find());
        // The original login activity is still alive and is reused to sign in with the mailed
        // password.
        LoginTest.logIn(login, "nova@example.org", password.group(1));
        assertEquals(IssueCollectionActivity.class.getName(), LoginTest.awaitStarted(login).getComponent().getClassName());
        // the server answers the user's settings in the language sent at registration
        assertEquals("Les meves incidències", app.getSettings().getMyTicketsTitle());
    }

    @Test
    public void serverErrorIsShownAndTheScreenStays() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        LoginTest.type(registration, R.id.registration_email, "otra@example.org");
        LoginTest.type(registration, R.id.registration_name, "Otra");
        LoginTest.click(registration, R.id.btn_register_send);
        // An address that already has an account comes back as the emailExists message.
        assertEquals(registration.getString(R.string.register_error_emailExists), LoginTest.awaitAlert(registration));

        LoginTest.type(registration, R.id.registration_email, "nueva@example.org");
        // An empty name comes back as the emptyField message.
        LoginTest.type(registration, R.id.registration_name, "");
        LoginTest.click(registration, R.id.btn_register_send);
        assertEquals(registration.getString(R.string.register_error_emptyField), LoginTest.awaitAlert(registration));
        // After an error the screen stays open, so the person can correct the fields.
        assertFalse(registration.isFinishing());
    }
}
