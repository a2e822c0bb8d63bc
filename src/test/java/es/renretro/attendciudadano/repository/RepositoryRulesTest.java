/*
 * Checks rules that the repository layer shares: BaseParser's protected helpers through the Rules
 * subclass, SettingsParser on a parameters document, BaseRepository's checks on OK: and ERROR:
 * answer bodies, and the persistent cookie store. A new ServerRule runs for each test, and only
 * the last test logs in.
 */
package es.renretro.attendciudadano.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.ServerRule;
import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.repository.parser.BaseParser;
import es.renretro.attendciudadano.repository.parser.SettingsParser;

@RunWith(RobolectricTestRunner.class)
public class RepositoryRulesTest {

    @Rule public ServerRule server = new ServerRule();

    /** Opens BaseParser's protected rules to the test. */
    static class Rules extends BaseParser {
        void skipTag(XmlPullParser parser) throws Exception { skip(parser); }
        String trim(XmlPullParser parser) { return trimValue(parser); }
        boolean yes(String value) { return toBooleanValue(value); }
    }

    @Test
    public void baseParserSkipsWholeTagTrimsTextAndReadsOnlySiAsTrue() throws Exception {
        Rules rules = new Rules();
        XmlPullParser parser = Xml.newPullParser();
        // After two nextTag calls the parser stands on the start of b. skip has to consume the
        // nested c elements, including the empty one, and stop on b's end tag.
        parser.setInput(new StringReader("<a><b><c>x</c><c/></b><d>  v  </d></a>"));
        parser.nextTag();
        parser.nextTag();
        rules.skipTag(parser);
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("b", parser.getName());
        parser.nextTag();
        assertEquals("", rules.trim(parser)); // a start tag has no text
        // This uses next, not nextTag, so the parser stops on the text event, and the spaces
        // around that text are trimmed.
        parser.next();
        assertEquals("v", rules.trim(parser));

        // Only the exact word with the accent counts as true. Without the accent, or with null,
        // the result is false and no exception is thrown.
        assertTrue(rules.yes("Sí"));
        assertFalse(rules.yes("No"));
        assertFalse(rules.yes("Si"));
        assertFalse(rules.yes(null));
    }

    @Test
    public void settingsParserReadsContactUrlImageSizeAndBooleans() {
        // The CONTACT_URL nested inside other must not become the contact URL. The top-level one
        // is used with its spaces trimmed, and Sí and No set the booleans.
        Settings settings = new SettingsParser().parse("<parameters>\n"
                + "<other><elt key=\"CONTACT_URL\">wrong</elt></other>\n"
                + "<elt key=\"CONTACT_URL\"> https://www.example.org/contacto </elt>\n"
                + "<elt key=\"IMAGE_MAX_SIZE\">800</elt>\n"
                + "<elt key=\"SHOW_SUBJECT\">Sí</elt>\n"
                + "<elt key=\"MAPVIEW_COUNCIL\">No</elt>\n"
                + "<elt key=\"WANT_NOTIFICATIONS\">Sí</elt>\n"
                + "</parameters>\n");
        assertEquals("https://www.example.org/contacto", settings.getContactUrl());
        assertEquals(800, settings.getImageSize());
        assertTrue(settings.isShowSubject());
        assertFalse(settings.isMapViewCouncil());
        assertTrue(settings.isNotificationsEnabled());
    }

    @Test
    public void bodyChecksTellOkFromErrorAndReadTheErrorCode() {
        // An anonymous subclass with no overrides, so only BaseRepository's own checks run.
        BaseRepository repository = new BaseRepository(RuntimeEnvironment.getApplication()) { };
        // bodyError returns the text after "ERROR: ", and falls back to ERROR for an OK answer or
        // for null.
        assertEquals("emailExists", repository.bodyError("ERROR: emailExists"));
        assertEquals("ERROR", repository.bodyError("OK:"));
        assertEquals("ERROR", repository.bodyError(null));

        assertTrue(repository.bodyContainsError("ERROR: userNotFound"));
        // A null body counts as an error, while bodyIsOk needs the OK: prefix.
        assertTrue(repository.bodyContainsError(null));
        assertFalse(repository.bodyContainsError("OK:12"));

        assertTrue(repository.bodyIsOk("OK:12"));
        assertFalse(repository.bodyIsOk("ERROR: emptyField"));
        assertFalse(repository.bodyIsOk(null));
    }

    @Test
    public void sessionCookieOutlivesNewStoreAndClientUntilRemoveAll() {
        AttendApplication app = ServerRule.login();
        // Login leaves a JSESSIONID cookie that a newly built store reads back, so a settings
        // request still gets an answer.
        assertEquals("JSESSIONID", new PersistentCookieStore(app).getCookies().get(0).getName());
        // each call builds a new OkHttpClient with a new store, read from the saved cookies
        assertNotNull(new SettingsRepositoryImpl(app).getAll());

        // After removeAll no cookie is left, and getAll then returns null.
        assertTrue(new PersistentCookieStore(app).removeAll());
        assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
        assertNull(new SettingsRepositoryImpl(app).getAll());
    }
}
