/*
 * Parses an issue's journal XML into a list of JournalEntry. parseJournal walks the rows under
 * page, readEntry builds one entry per row from its col children, and readCol fills the entry from
 * value, clsDate, clsDescrip and attachment elements. Entries marked as closing are moved to the
 * front of the list, while the others keep document order. Any parsing error discards everything
 * parsed so far and returns an empty list.
 */
package es.renretro.attendciudadano.repository.parser;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Xml;

import es.renretro.attendciudadano.model.JournalEntry;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JournalParser extends BaseParser {

    /**
     * These are zero-based col positions; unlike in the other parsers, column 0 holds the id here.
     */
    public static final int COL_COUNT_ID = 0;
    public static final int COL_COUNT_DATE = 1;
    public static final int COL_COUNT_TEXT = 2;
    public static final int COL_COUNT_VISIBLE = 3;
    public static final int COL_COUNT_USER = 4;

    private static final String TAG = "IssueCollectionParser";

    public List<JournalEntry> parse(String body) {
        try {
            Log.v(TAG, "parse");
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(body));
            parser.nextTag();
            return parseJournal(parser);
        } catch (Exception ex) {
            Log.e(TAG, "Error while parsing issue diary response for XML: " + body, ex);
            return new ArrayList<>();
        }
    }

    @NonNull
    private List<JournalEntry> parseJournal(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<JournalEntry> journal = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "page");
        String name;
        // One iteration per row (entry). Order is important
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();
            if (name.equals("row")) {
                JournalEntry entry = readEntry(parser);
                // Each closing entry is inserted at index 0, so closing entries end up ahead of
                // the rest in reverse document order. For example, rows A (normal), B (closing)
                // and C (closing) give [C, B, A].
                if (entry.isClosing()) {
                    // Add all closing messages at top position
                    journal.add(0, entry);
                } else {
                    journal.add(entry);
                }
                Log.v(TAG, "Parsing row: " + journal.size());
            } else {
                skip(parser);
            }
        }
        return journal;
    }

    private JournalEntry readEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        JournalEntry entry = new JournalEntry();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "row");
        // No id attribute is read from the row; the id comes only from column 0.
        int colCount = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("col")) {
                readCol(parser, colCount, entry);
                colCount++;
            } else {
                skip(parser);
            }
        }
        return entry;
    }

    // Parses the contents of a col. Value, closing and attachment tags are stored in the entry.
    // Else, skips the tag
    private void readCol(XmlPullParser parser, int colCount, JournalEntry entry) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.v(TAG, "readCol name: " + name);
            if (name.equals("value")) {
                parser.next();
                String value = trimValue(parser);
                if (colCount == COL_COUNT_ID) { // ID
                    entry.setId(value);
                } else if (colCount == COL_COUNT_DATE) { // Date
                    Log.v(TAG, "Setting date " + value);
                    entry.setDate(value);
                } else if (colCount == COL_COUNT_TEXT) { // Text
                    entry.setText(value);
                } else if (colCount == COL_COUNT_VISIBLE) {// Visible
                    // Only the exact text visible=1, ignoring case, makes the entry visible. For
                    // example, "VISIBLE=1" gives true, while "1" or "visible=0" gives false.
                    entry.setVisible("visible=1".equalsIgnoreCase(value));
                } else if (colCount == COL_COUNT_USER) { // Journal user
                    // The user column's value is only logged; it is not stored on the entry.
                    Log.v(TAG, "diaryUserName = " + value);
                    Log.v(TAG, "name = " + name);
                }
                toEndTag(parser);
            } else if (name.equals("clsDate")) {
                parser.next();
                String value = trimValue(parser);
                entry.setClosing(true);
                entry.setDate(value);
                toEndTag(parser);
            } else if (name.equals("clsDescrip")) {
                parser.next();
                String value = trimValue(parser);
                entry.setClosing(true);
                entry.setText(value);
                toEndTag(parser);
            } else if (name.equals("attachment")) {
                parser.next();
                String text = trimValue(parser);
                entry.setImage(text);
                toEndTag(parser);
            } else {
                skip(parser);
            }
        }
    }
}
