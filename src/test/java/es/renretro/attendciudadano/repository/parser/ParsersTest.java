/*
 * Feeds hand-written server answers to each parser and checks the model objects they build: issue
 * pages read column by column, issue types, journal entries with the closing row moved to the
 * front, and entity values or error lists. The row helper writes empty columns as placeholders, so
 * the columns after them keep their positions. A compact answer is parsed on another thread with a
 * time limit. The last two tests cover Encoding's escape decoding and NumberUtils' id padding and
 * coordinate parsing.
 */
package es.renretro.attendciudadano.repository.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import es.renretro.attendciudadano.model.Entity;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.model.JournalEntry;
import es.renretro.attendciudadano.utils.Encoding;
import es.renretro.attendciudadano.utils.NumberUtils;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /** A row as the server writes it: {@code <col/>} for a column without value. */
    private static String row(String id, String... cols) {
        StringBuilder sb = new StringBuilder("<row id=\"" + id + "\">\n");
        // Each column goes on its own line, so whitespace text sits between tags as in an indented
        // answer; the compact test covers answers without it.
        for (String c : cols) sb.append(c == null ? "<col/>\n" : "<col><value>" + c + "</value></col>\n");
        return sb.append("</row>\n").toString();
    }

    @Test
    public void issueCollectionReadsEachColumnIntoItsFieldAndAtLeastOnePage() {
        // Counting columns from 1, the assertions read status from 2, date from 4, subject from 6,
        // additional data from 7, owner from 8, type from 11, image from 12, latitude from 13 and
        // longitude from 14. Column 3 and the empty columns are not checked.
        IssueCollection issues = new IssueCollectionParser().parse("<page totalPage=\"3\">\n"
                + row("57", "0000000057", "Abierta", "App", "18/03/2026 10:00", null, "Contenedor lleno",
                        "Lleno de cajas", "12", null, null, "Limpieza", "7", "41.4236", "1.9986")
                + row("58", "0000000058", "Abierta", "App", "19/03/2026 10:00", null, "Sin sitio",
                        "Texto", "12", null, null, "Ruido", null, "norte", "2,0012")
                + "</page>\n");
        // The totalPage attribute of page gives 3 here.
        assertEquals(3, issues.getTotalPages());
        assertEquals(2, issues.size());
        Issue first = issues.get(0);
        assertEquals(Arrays.asList("57", "Abierta", "18/03/2026 10:00", "Contenedor lleno", "Lleno de cajas", "12", "Limpieza", "7"),
                Arrays.asList(first.getId(), first.getStatus(), first.getDate(), first.getSubject(),
                        first.getAdditionalData(), first.getOwner(), first.getType(), first.getImage()));
        assertEquals(41.4236, first.getLatitude(), 1e-9);
        assertEquals(1.9986, first.getLongitude(), 1e-9);
        Issue second = issues.get(1); // bad coordinates: kept, without a place
        assertEquals("Ruido", second.getType());
        assertNull(second.getImage());
        // The second row has "norte" as latitude, which parseCoordinate cannot read, and a
        // comma-decimal longitude. So the issue has no coordinates, while its other fields are
        // still filled.
        assertFalse(second.hasCoordinates());
        // without a valid totalPage: one page
        assertEquals(1, new IssueCollectionParser().parse("<page>\n</page>\n").getTotalPages());
        // A non-numeric totalPage gives one page, like a missing one, rather than an exception.
        assertEquals(1, new IssueCollectionParser().parse("<page totalPage=\"x\">\n</page>\n").getTotalPages());
    }

    @Test
    public void issueTypesReadEachRowsIdAndDescription() {
        // The second row's first column is empty, so its id 7 can only come from the row's id
        // attribute. The description comes from the second column, trimmed, with the &amp; entity
        // turned into &.
        IssueTypes types = new IssueTypesParser().parse("<page totalPage=\"1\">\n"
                + "<row id=\"101\">\n<col><value>101</value></col>\n<col><value> Alumbrado </value></col>\n"
                + "<col><value>1</value></col>\n</row>\n"
                + "<row id=\"7\"><col/><col><value>Ruido &amp; molestias</value></col><col/></row>\n</page>\n");
        assertEquals(2, types.size());
        assertEquals("101", types.get(0).getId());
        assertEquals("Alumbrado", types.get(0).getDescription());
        assertEquals("7", types.get(1).getId());
        assertEquals("Ruido & molestias", types.get(1).getDescription());

        // An error body that is not XML yields an empty list instead of an exception.
        assertEquals(0, new IssueTypesParser().parse("ERROR: notLogged").size());
    }

    @Test
    public void journalPutsClosingRowsFirstAndReadsVisibilityAndAttachment() {
        // The closing row, id 0, comes last in the answer and holds clsDate and clsDescrip inside
        // its first column. The parser puts it first, and each display text is the date, a
        // newline, then the description.
        List<JournalEntry> journal = new JournalParser().parse("<page totalPage=\"1\">\n"
                + row("1", "1", "02/03/2026 09:40", "Aviso recibido", "visible=1", "Ayuntamiento")
                + row("2", "2", "03/03/2026 08:10", "Nota interna", "visible=0", "Ayuntamiento")
                + row("3", "3", "04/03/2026 10:00", "Imagen adjunta", "visible=1").replace("</row>", "<col><attachment>9</attachment></col>\n</row>")
                + "<row id=\"0\">\n<col>\n<clsDate>05/03/2026 12:30</clsDate>\n<clsDescrip>Arreglada</clsDescrip>\n</col>\n"
                + "<col/>\n<col/>\n<col><value>visible=1</value></col>\n</row>\n</page>\n");
        assertEquals(4, journal.size());
        assertTrue(journal.get(0).isClosing());
        assertTrue(journal.get(0).isVisible());
        assertEquals("05/03/2026 12:30\nArreglada", journal.get(0).getDisplayText());
        assertEquals("02/03/2026 09:40\nAviso recibido", journal.get(1).getDisplayText());
        assertTrue(journal.get(1).isVisible());
        assertFalse(journal.get(1).isClosing());
        assertNull(journal.get(1).getImage());
        // visible=0 marks the second row as not visible. Its index shows that the other rows keep
        // their document order after the closing row.
        assertFalse(journal.get(2).isVisible());
        assertEquals("9", journal.get(3).getImage());
    }

    @Test
    public void entityReadsItsValuesInOrderOrItsErrors() {
        // Values are trimmed and looked up by key, and the entries keep document order.
        Entity entity = new EntityParser().parse("<entityinfo>\n<entity>\n<elt key=\"code\">58</elt>\n"
                + "<elt key=\"stateLabel\"> Abierta </elt>\n</entity>\n</entityinfo>\n");
        assertFalse(entity.hasErrors());
        assertEquals("code", entity.getEntries().get(0).getKey());
        assertEquals("58", entity.getValue("code"));
        assertEquals("Abierta", entity.getValue("stateLabel"));

        // The escaped li tags become literal text once XML entities are decoded, and the expected
        // message has them removed.
        Entity refused = new EntityParser().parse("<entityinfo>\n<errors>\n<error>&lt;li&gt;Debe seleccionar un tipo&lt;/li&gt;</error>\n"
                + "<error>Debe indicar una descripción</error>\n</errors>\n</entityinfo>\n");
        assertTrue(refused.hasErrors());
        assertEquals(Arrays.asList("Debe seleccionar un tipo", "Debe indicar una descripción"), refused.getErrors());
    }

    /** Compact answers, with no whitespace between tags: an empty value keeps the fields after it in place. */
    @Test
    public void compactXmlWithEmptyValuesKeepsEveryFieldInPlace() throws Exception {
        String page = "<page totalPage=\"1\"><row id=\"57\"><col><value>57</value></col>"
                + "<col><value></value></col><col><value>App</value></col><col><value>18/03/2026</value></col></row></page>";
        // on another thread, with a time limit: a misplaced step would loop at the end of the document
        Issue issue = CompletableFuture.supplyAsync(() -> new IssueCollectionParser().parse(page)).get(10, TimeUnit.SECONDS).get(0);
        // The empty status column gives an empty string, and the date is still read from column 4.
        assertEquals("", issue.getStatus());
        assertEquals("18/03/2026", issue.getDate());

        // The first type row has five columns ending in an empty one. The second row must still be
        // read with its own description.
        IssueTypes types = new IssueTypesParser().parse("<page><row id=\"101\"><col><value>101</value></col>"
                + "<col><value>Alumbrado</value></col><col><value>1</value></col><col><value>1</value></col>"
                + "<col><value></value></col></row><row id=\"102\"><col><value>102</value></col><col><value>Limpieza</value></col></row></page>");
        assertEquals(2, types.size());
        assertEquals("Limpieza", types.get(1).getDescription());

        List<JournalEntry> journal = new JournalParser().parse("<page><row id=\"1\"><col><value>1</value></col>"
                + "<col><value>02/03/2026</value></col><col><value></value></col><col><value>visible=1</value></col></row></page>");
        // The empty description column does not shift the visibility column after it.
        assertEquals(1, journal.size());
        assertTrue(journal.get(0).isVisible());

        Entity entity = new EntityParser().parse("<entityinfo><entity><elt key=\"code\"></elt><elt key=\"stateLabel\">Abierta</elt>"
                + "</entity><errors><error>Debe indicar una descripción</error></errors></entityinfo>");
        // An empty elt gives an empty value, and the errors after the entity block are read from
        // the same answer.
        assertEquals("", entity.getValue("code"));
        assertEquals("Abierta", entity.getValue("stateLabel"));
        assertEquals(Arrays.asList("Debe indicar una descripción"), entity.getErrors());
    }

    @Test
    public void encodingKeepsUnknownEscapesAndStopsAtTheEnd() {
        assertEquals("a\\tb é\nc", Encoding.fromUnicodeAndroid("a\\tb \\u00e9\\nc"));
        // A \x escape with two hex digits is decoded, here to a double quote, and a lone backslash
        // at the end is kept.
        assertEquals("\"x\\", Encoding.fromUnicodeAndroid("\\x22x\\"));
        assertEquals("\\u00", Encoding.fromUnicodeAndroid("\\u00"));
    }

    @Test
    public void numberUtilsPadsAndTrimsIdsAndReadsCoordinates() {
        // longId pads digits with zeros to ten characters and leaves non-digits alone. shortId
        // strips the leading zeros and turns null into an empty string.
        assertEquals("0000000057", NumberUtils.longId("57"));
        assertEquals("abc", NumberUtils.longId("abc"));
        assertEquals("57", NumberUtils.shortId("0000000057"));
        assertEquals("abc", NumberUtils.shortId("abc"));
        assertEquals("", NumberUtils.shortId(null));
        // parseCoordinate accepts a sign, and returns null for text or for an empty string.
        assertEquals(-2.5, NumberUtils.parseCoordinate("-2.5"), 1e-9);
        assertNull(NumberUtils.parseCoordinate("norte"));
        assertNull(NumberUtils.parseCoordinate(""));
    }
}
