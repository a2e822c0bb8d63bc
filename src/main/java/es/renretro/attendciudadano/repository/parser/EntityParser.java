/*
 * Reads an XML reply rooted at entityinfo into an Entity. parse sets up a pull parser without
 * namespace processing, and parseEntry walks the root's children. parseEntity turns each elt
 * element into a key/value pair, and parseErrors collects the error messages. Any parsing
 * exception makes parse return null rather than a partial Entity.
 */
package es.renretro.attendciudadano.repository.parser;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import es.renretro.attendciudadano.model.Entity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EntityParser extends BaseParser {

    private static final String TAG = "EntityParser";

    public Entity parse(String body) {
        try {
            Log.v(TAG, "parse");
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(body));
            // nextTag moves to the root start tag, which parseEntry requires to be entityinfo; any
            // other root throws, and parse returns null.
            parser.nextTag();
            return parseEntry(parser);
        } catch (Exception ex) {
            Log.e(TAG, "Error while parsing issue collection response", ex);
            return null;
        }
    }

    private Entity parseEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "entityinfo");
        Entity entity = new Entity();
        // Each loop in this class stops at the first END_TAG at its own depth. Every branch must
        // therefore leave the parser on the end tag of the child it handled; otherwise the
        // parent's end tag would be reached too early.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.v(TAG, "parseEntry name: " + name);
            // Starts by looking for the entity tag
            if (name.equals("entity")) {
                // This replaces the Entity object. Errors from an errors element that came before
                // the entity element are therefore dropped, and only errors that follow the entity
                // element stay on the result.
                entity = parseEntity(parser);
            } else if (name.equals("errors")) {
                entity.setErrors(parseErrors(parser));
            } else {
                skip(parser);
            }
        }
        return entity;
    }

    private List<String> parseErrors(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.v(TAG, "parseErrors");
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "errors");
        List<String> errors = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("error")) {
                parser.next();
                String data = trimValue(parser);
                // List markup is stripped from each message, for example "<li>Name required</li>"
                // becomes "Name required".
                data = TextUtils.replace(data, new String[] {"<li>", "</li>"}, new String[] {"", ""}).toString();
                errors.add(data);
                toEndTag(parser);
            } else {
                skip(parser);
            }
        }
        Log.v(TAG, "Parsed " + errors.size() + " errors");
        return errors;
    }

    private Entity parseEntity(XmlPullParser parser) throws IOException, XmlPullParserException {
        Log.v(TAG, "parseEntity");
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "entity");
        Entity entity = new Entity();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("elt")) {
                // A missing key attribute yields null, and that null is passed to Entity.add as
                // the key.
                String key = parser.getAttributeValue(NAMESPACE, "key");
                parser.next();
                String data = trimValue(parser);
                Log.v(TAG, "Adding to entity. key: " + key + " value: " + data);
                entity.add(key, data);
                toEndTag(parser); // End elt node
            } else {
                skip(parser);
            }
        }
        Log.v(TAG, "end parse entity");
        return entity;
    }
}
