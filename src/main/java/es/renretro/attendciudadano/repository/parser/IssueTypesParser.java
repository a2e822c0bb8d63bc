/*
 * Parses an XML page of issue types into IssueTypes. parseCollection reads each row under the page
 * element, and readIssueType builds an IssueType from the row's id attribute and its col children.
 * readCol then assigns each column's value by position. Unlike the issue list parser, a failing
 * row is not caught on its own, so one bad row makes parse return an empty IssueTypes.
 */
package es.renretro.attendciudadano.repository.parser;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Xml;

import es.renretro.attendciudadano.model.IssueType;
import es.renretro.attendciudadano.model.IssueTypes;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IssueTypesParser extends BaseParser {

    /**
     * These are zero-based col positions; column 0 and any column past 6 are read but not stored.
     */
    public static final int COL_COUNT_DESCRIPTION = 1;
    public static final int COL_COUNT_SELECT = 2;
    public static final int COL_COUNT_LEVEL = 3;
    public static final int COL_COUNT_PARENT_ID = 4;
    public static final int COL_COUNT_HAS_CHILD = 5;
    public static final int COL_COUNT_ICON = 6;
    /**
     * Log output from this parser appears under the IssueCollectionParser tag.
     */
    private static final String TAG = "IssueCollectionParser";

    public IssueTypes parse(String body) {
        try {
            Log.v(TAG, "parse");
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(body));
            parser.nextTag();
            return parseCollection(parser);
        } catch (Exception ex) {
            Log.e(TAG, "Error while parsing issue collection response: " + body, ex);
            return new IssueTypes();
        }
    }

    @NonNull
    private IssueTypes parseCollection(XmlPullParser parser) throws IOException, XmlPullParserException {
        IssueTypes issueTypes = new IssueTypes();
        // The root must be page; no paging attribute is read here, only rows.
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "page");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("row")) {
                issueTypes.add(readIssueType(parser));
            } else {
                skip(parser);
            }
        }
        return issueTypes;
    }

    private IssueType readIssueType(XmlPullParser parser) throws IOException, XmlPullParserException {
        IssueType issueType = new IssueType();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "row");
        // The id comes from the row's attribute, null if it is missing, and not from a column.
        issueType.setId(parser.getAttributeValue(NAMESPACE, "id"));
        int colCount = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("col")) {
                // Only col elements advance colCount. For example, the second col (index 1)
                // becomes the description, and an unknown element between cols leaves the
                // numbering unchanged.
                readCol(parser, colCount, issueType);
                colCount++;
            } else {
                skip(parser);
            }
        }
        return issueType;
    }

    // Parses the contents of a col. If it encounters a value tag, stores its text in the field of that column.
    // Else, skips the tag
    private void readCol(XmlPullParser parser, int colCount, IssueType issueType) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("value")) {
                parser.next();
                String value = trimValue(parser);
                // Every field, including level, parentId and hasChild, is stored as trimmed text
                // with no conversion. A second value element in the same col overwrites the first.
                if (colCount == COL_COUNT_DESCRIPTION) { // description
                    issueType.setDescription(value);
                } else if (colCount == COL_COUNT_SELECT) { // select
                    issueType.setSelect(value);
                } else if (colCount == COL_COUNT_LEVEL) { // level
                    issueType.setLevel(value);
                } else if (colCount == COL_COUNT_PARENT_ID) { // parentId
                    issueType.setParentId(value);
                } else if (colCount == COL_COUNT_HAS_CHILD) { // hasChild
                    issueType.setHasChild(value);
                } else if (colCount == COL_COUNT_ICON) { // icon
                    issueType.setIcon(value);
                }
                toEndTag(parser);
            } else {
                skip(parser);
            }
        }
    }
}
