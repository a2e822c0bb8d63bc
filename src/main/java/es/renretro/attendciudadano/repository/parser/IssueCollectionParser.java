/*
 * Parses a paged XML list of issues into an IssueCollection. parse prepares the pull parser, and
 * parseCollection reads the page element's totalPage attribute and each row. readIssue builds one
 * Issue per row, and readCol maps a column's value to an Issue field by the column's position.
 * Failures degrade instead of propagating: a bad totalPage becomes 1, a failing row is logged and
 * dropped, and any other error yields an empty collection.
 */
package es.renretro.attendciudadano.repository.parser;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Xml;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.utils.NumberUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IssueCollectionParser extends BaseParser {

    /**
     * These are zero-based positions of col elements inside a row. Positions 0, 4, 8, 9 and
     * anything past 13 have no constant, so their values are read but ignored.
     */
    public static final int COL_COUNT_STATUS = 1;
    public static final int COL_COUNT_SOURCE = 2;
    public static final int COL_COUNT_DATE = 3;
    public static final int COL_COUNT_SUBJECT = 5;
    public static final int COL_ADDITIONAL_DATA = 6;
    public static final int COL_OWNER = 7;
    public static final int COL_COUNT_TYPE = 10;
    public static final int COL_COUNT_IMAGE = 11;
    public static final int COL_COUNT_LATITUDE = 12;
    public static final int COL_COUNT_LONGITUDE = 13;

    private static final String TAG = "IssueCollectionParser";

    public IssueCollection parse(String body) {
        try {
            Log.v(TAG, "parse XML: " + body);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(body));
            parser.nextTag();
            return parseCollection(parser);
        } catch (Exception ex) {
            Log.e(TAG, "Error while parsing issue collection response for XML: " + body, ex);
            // The caller always gets a collection, empty when the XML cannot be read, never null.
            return new IssueCollection();
        }
    }

    @NonNull
    private IssueCollection parseCollection(XmlPullParser parser) throws IOException, XmlPullParserException {
        IssueCollection issueCollection = new IssueCollection();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "page");
        // Parse total pages
        try {
            // A missing attribute gives null, and parseInt(null) also throws
            // NumberFormatException. So an absent value and a non-numeric one such as
            // totalPage="abc" both fall back to one page.
            issueCollection.setTotalPages(Integer.parseInt(parser.getAttributeValue(NAMESPACE, "totalPage")));
        } catch (NumberFormatException e) {
            Log.w(TAG, "Cannot parse totalPage attribute. Setting 1 as total");
            issueCollection.setTotalPages(1);
        }
        // One iteration per row (issue). Order is important
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("row")) {
                Log.v(TAG, "Parsing row2");
                // A row that throws is logged and left out, and the loop resumes from wherever the
                // parser stopped inside that row.
                try {
                    Issue issue = readIssue(parser);
                    issueCollection.add(issue);
                    Log.v(TAG, "Row parsed: " + issue);
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.getMessage(), e);
                }
            } else {
                Log.w(TAG, "**** SKIP PARSER");
                skip(parser);
            }
        }
        Log.i(TAG, "**** RETURNING COLLECTION WITH " + issueCollection.size() + " elements");
        return issueCollection;
    }

    private Issue readIssue(XmlPullParser parser) throws IOException, XmlPullParserException {
        Issue issue = new Issue();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "row");
        // The issue id comes from the row's id attribute and is null when the attribute is absent.
        issue.setId(parser.getAttributeValue(NAMESPACE, "id"));
        int colCount = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("col")) {
                // colCount advances only for col children, so other elements between cols do not
                // shift the positions. For example, the sixth col (index 5) becomes the subject.
                readCol(parser, colCount, issue);
                colCount++;
            } else {
                skip(parser);
            }
        }
        return issue;
    }

    // Parses the contents of a col. If it encounters a value tag, stores its text in the field of that column.
    // Else, skips the tag
    private void readCol(XmlPullParser parser, int colCount, Issue issue) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("value")) {
                // next() steps onto the value's text before trimValue reads it. toEndTag below
                // must then leave the parser on the value's end tag, so that this loop ends at the
                // col's end tag.
                parser.next();
                String value = trimValue(parser);
                if (colCount == COL_COUNT_STATUS) {// Status
                    issue.setStatus(value);
                } else if (colCount == COL_COUNT_SOURCE) { // Source
                    issue.setSource(value);
                } else if (colCount == COL_COUNT_DATE) {// Date
                    issue.setDate(value);
                } else if (colCount == COL_COUNT_SUBJECT) {// Subject
                    issue.setSubject(value);
                } else if (colCount == COL_ADDITIONAL_DATA) {// Text
                    issue.setAdditionalData(value);
                } else if (colCount == COL_OWNER) {// Owner
                    issue.setOwner(value);
                } else if (colCount == COL_COUNT_TYPE) {// Issue type
                    issue.setType(value);
                } else if (colCount == COL_COUNT_IMAGE) {// Image
                    issue.setImage(value);
                } else if (colCount == COL_COUNT_LATITUDE) { // Latitude
                    // Latitude and longitude go through NumberUtils.parseCoordinate, while the
                    // other fields keep the raw trimmed text. If a col holds several value
                    // elements, each one overwrites the same field, so the last one wins.
                    issue.setLatitude(NumberUtils.parseCoordinate(value));
                } else if (colCount == COL_COUNT_LONGITUDE) {// Longitude
                    issue.setLongitude(NumberUtils.parseCoordinate(value));
                }
                toEndTag(parser);
            } else {
                skip(parser);
            }
        }
    }
}
