/*
 * Turns an XML settings document received as a string into a Settings object. parse sets up a pull
 * parser without namespace processing and moves to the first tag. It then hands over to
 * parseSettings, which requires a "parameters" root and reads the "key" attribute and the value of
 * each "elt" child. Known keys are mapped onto Settings setters and unknown keys are ignored. Any
 * failure is logged, and a fresh Settings is returned instead of an exception.
 */
package es.renretro.attendciudadano.repository.parser;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Xml;

import es.renretro.attendciudadano.model.Settings;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser de los settings recibidos desde el servidor
 */
public class SettingsParser extends BaseParser {

    private static final String TAG = "SettingsParser";

    public Settings parse(String xmlContent) {
        try {
            Log.d(TAG, "parse settings xml: " + xmlContent);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xmlContent));
            // Moves past the XML declaration and whitespace to the first start tag, so that
            // parseSettings can require it.
            parser.nextTag();
            return parseSettings(parser);
        } catch (Throwable exception) {
            Log.e(TAG, "Error while parsing issue collection response: " + xmlContent, exception);
            return new Settings();
        }
    }

    @NonNull
    private Settings parseSettings(XmlPullParser parser) throws IOException, XmlPullParserException {
        Settings settings = new Settings();
        Log.v(TAG, "parseSettings");
        // Throws XmlPullParserException unless the current event is a "parameters" start tag; the
        // loop then runs until next() returns an END_TAG at this level.
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "parameters");
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("elt")) {
                String key = parser.getAttributeValue(NAMESPACE, "key");
                //Now, reads value inside elt tag
                parser.next();
                // A missing key attribute gives null, which matches none of the keys below, so the
                // value is read but dropped.
                String value = trimValue(parser);
                Log.v(TAG, "parseSettings. key: " + key + " value: " + value);
                // This check stands outside the chain below; since the keys are distinct, at most
                // one branch can match either way.
                if ("COUNCIL_DESCRIPTION".equals(key)) {
                    settings.setCouncilDescription(value);
                }
                if ("FACEBOOK_URL".equals(key)) {
                    settings.setFacebookUrl(value);
                } else if ("TWITTER_URL".equals(key)) {
                    settings.setTwitterUrl(value);
                } else if ("INSTAGRAM_URL".equals(key)) {
                    settings.setInstagramUrl(value);
                } else if ("YOUTUBE_URL".equals(key)) {
                    settings.setYoutubeUrl(value);
                } else if ("SHOW_SUBJECT".equals(key)) {
                    // Flags go through toBooleanValue; the other keys store the value exactly as
                    // trimValue returned it.
                    settings.setShowSubject(toBooleanValue(value));
                } else if ("SHOW_DESCRIPTION".equals(key)) {
                    settings.setShowDescription(toBooleanValue(value));
                } else if ("MAPVIEW_MYTICKETS".equals(key)) {
                    settings.setMapViewMyTickets(toBooleanValue(value));
                } else if ("MAPVIEW_OTHERS".equals(key)) {
                    settings.setMapViewOthers(toBooleanValue(value));
                } else if ("MAPVIEW_COUNCIL".equals(key)) {
                    settings.setMapViewCouncil(toBooleanValue(value));
                } else if ("APP_TITLE".equals(key)) {
                    settings.setAppTitle(value);
                } else if ("LISTVIEW_LABEL".equals(key)) {
                    settings.setMyTicketsTitle(value);
                } else if ("MAPVIEW_LABEL".equals(key)) {
                    settings.setAllTicketsTitle(value);
                } else if ("REGISTER_USER".equals(key)) {
                    settings.setRegisterEnabled(toBooleanValue(value));
                } else if ("CONTACT_URL".equals(key)) {
                    settings.setContactUrl(value);
                } else if ("LEGAL_NOTICE_URL".equals(key)) {
                    settings.setLegalUrl(value);
                } else if ("WANT_NOTIFICATIONS".equals(key)) {
                    settings.setNotificationsEnabled(toBooleanValue(value));
                } else if ("URL_POLICY".equals(key)) {
                    settings.setPolicyUrl(value);
                } else if ("IMAGE_MAX_SIZE".equals(key)) {
                    // If Integer.parseInt rejects the value, NumberFormatException leaves this
                    // method, so parse returns an empty Settings and every key read so far is
                    // lost.
                    settings.setImageSize(Integer.parseInt(value));
                }
                // Advances to the end tag of this elt, so the next loop step starts at the
                // following sibling.
                toEndTag(parser);
            } else {
                // Any tag other than elt is handed to skip, and none of its content is read.
                skip(parser);
            }
        }
        // Steps past the closing parameters tag.
        parser.next();
        Log.v(TAG, "end parseSettings");
        return settings;
    }

}
