/*
 * Robolectric tests for the issue detail pager, opened by tapping a row on the main screen with
 * the test server running. They check that the pager starts at the tapped issue with a subtitle
 * giving its position and id, that the fields and journal load, and that settings can hide the
 * subject or description. They also check that the issue picture and a journal attachment open
 * full screen at full size, and that adding journal text sends it while an empty entry sends
 * nothing. StreetGeocoder makes the Geocoder present and answers every lookup with one fixed
 * street line, so the address text is predictable. Other helpers upload a picture to an issue
 * directly, or count an issue's journal entries on the server.
 */
package es.renretro.attendciudadano;

import static es.renretro.attendciudadano.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import es.renretro.attendciudadano.activity.FullScreenImageActivity;
import es.renretro.attendciudadano.activity.IssueCollectionActivity;
import es.renretro.attendciudadano.activity.IssueDetailActivity;
import es.renretro.attendciudadano.fragment.IssueDetailFragment;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.utils.HttpClientUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IssueDetailTest.StreetGeocoder.class)
public class IssueDetailTest {

    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available, so the detail screen resolves addresses through
            // getFromLocation below.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Carrer Major, 1, Pallejà");
            return Collections.singletonList(address);
        }
    }

    @Rule public ServerRule server = new ServerRule();

    @Test
    public void tappedRowOpensThePagerAtThatIssueWithItsDataAndJournal() throws Exception {
        ServerRule.login();
        IssueDetailActivity detail = openDetail(1);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
        // Row 1 opens the pager at index 1; the subtitle reads as position (counted from one) over
        // page count, then the issue id.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2 - 55", detail.getSupportActionBar().getSubtitle());

        View page = page(detail, "55");
        assertEquals("Farola apagada", text(page, R.id.issue_subject));
        assertEquals("Alumbrado", text(page, R.id.issue_type));
        assertEquals("La farola de la esquina de la calle Major no enciende desde hace días.",
                text(page, R.id.issue_additional_data));
        assertEquals("Carrer Major, 1, Pallejà", text(page, R.id.issue_address));
        ViewGroup journal = (ViewGroup) page.findViewById(R.id.issue_journal_container);
        // The journal loads asynchronously; this issue has three entries.
        ServerRule.await(() -> journal.getChildCount() == 3);
        assertEquals("05/03/2026 12:30\nSe ha cambiado la lámpara. La farola ya funciona.", text(journal.getChildAt(0), R.id.text));
        assertEquals("02/03/2026 09:40\nAviso recibido, se envía a la brigada de alumbrado.", text(journal.getChildAt(1), R.id.text));
        assertEquals("03/03/2026 08:10\nSigue apagada esta mañana.", text(journal.getChildAt(2), R.id.text));

        pager.setCurrentItem(0);
        // Switching pages updates the subtitle to the new position and id.
        assertEquals("1/2 - 57", detail.getSupportActionBar().getSubtitle());
        assertEquals("-", text(page(detail, "57"), R.id.issue_address)); // no coordinates
    }

    @Test
    public void subjectAndDescriptionHiddenWhenTheSettingsSaySo() throws Exception {
        // The Settings object returned at login is changed in place, and each newly opened detail
        // reads it.
        Settings settings = ServerRule.login().getSettings();
        settings.setShowSubject(false);
        View page = page(openDetail(0), "57");
        assertEquals(View.GONE, page.findViewById(R.id.issue_subject_container).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.issue_additional_data_container).getVisibility());

        settings.setShowSubject(true);
        settings.setShowDescription(false);
        page = page(openDetail(0), "57");
        assertEquals(View.VISIBLE, page.findViewById(R.id.issue_subject_container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.issue_additional_data_container).getVisibility());
    }

    @Test
    public void pictureAndJournalAttachmentOpenFullScreenWhole() throws Exception {
        // The picture is uploaded to the server before the detail opens, so the page loads it
        // along with the journal.
        attachPicture(ServerRule.login(), "57");
        IssueDetailActivity detail = openDetail(0);
        View page = page(detail, "57");
        ImageView picture = (ImageView) page.findViewById(R.id.issue_image);
        awaitPicture(picture);
        picture.performClick();
        assertFullScreenPicture(shadowOf(detail).getNextStartedActivity());

        ViewGroup journal = (ViewGroup) page.findViewById(R.id.issue_journal_container);
        ServerRule.await(() -> journal.getChildCount() == 2);
        // After the upload the journal has two entries: the first has no attachment, the second is
        // the uploaded picture.
        View plain = journal.getChildAt(0), withAttachment = journal.getChildAt(1);
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, withAttachment.findViewById(R.id.image).getVisibility());
        plain.performClick();
        // Tapping an entry without an attachment starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        withAttachment.performClick();
        assertFullScreenPicture(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void typedJournalEntryIsAddedWithItsDateAndAnEmptyOneSendsNothing() throws Exception {
        AttendApplication app = ServerRule.login();
        View page = page(openDetail(0), "57");
        ViewGroup journal = (ViewGroup) page.findViewById(R.id.issue_journal_container);
        ServerRule.await(() -> journal.getChildCount() == 1);
        EditText entry = (EditText) page.findViewById(R.id.issue_journal_entry_text);
        View add = page.findViewById(R.id.btn_add_journal_entry);

        // Counts the dialogs shown so far, because a real send would show a progress dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no progress: nothing sent
        assertEquals(1, journal.getChildCount());
        // The empty entry did not reach the server either: it still holds one entry.
        assertEquals(1, journalOnServer(app, "57"));

        entry.setText("Ya lo han vaciado");
        add.performClick();
        ServerRule.await(() -> journal.getChildCount() == 2);
        // The new entry is shown with a day/month/year hour:minute stamp, a line break, then the
        // typed text.
        assertTrue(text(journal.getChildAt(1), R.id.text).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d\nYa lo han vaciado"));
        // The input field is cleared after a successful add.
        assertEquals("", entry.getText().toString());
        assertEquals(2, journalOnServer(app, "57"));
    }

    /**
     * Builds the main screen, waits for its two rows, taps the given row and builds the detail
     * from the intent it started.
     */
    static IssueDetailActivity openDetail(int row) throws Exception {
        IssueCollectionActivity main = MainScreenTest.openMainScreen();
        MainScreenTest.awaitRows(main, 2).getChildAt(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IssueDetailActivity.class, intent).setup().get();
    }

    static View page(IssueDetailActivity detail, String id) {
        // Pages are matched by issue id, not by index, since the fragment list order is not tied
        // to pager positions.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IssueDetailFragment && id.equals(((IssueDetailFragment) fragment).getIssue().getId())) {
                return fragment.getView();
            }
        }
        // No page for the issue means its fragment was never created.
        throw new AssertionError("no page for issue " + id);
    }

    static void assertFullScreenPicture(Intent intent) throws Exception {
        assertEquals(FullScreenImageActivity.class.getName(), intent.getComponent().getClassName());
        FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
        ImageView image = (ImageView) full.findViewById(R.id.image);
        awaitPicture(image);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
        // Height 3 matches the 4x3 picture from attachPicture, so the full-screen view gets the
        // whole picture at its own size; FIT_CENTER shows it uncropped.
        assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    static void awaitPicture(ImageView view) throws Exception {
        ServerRule.await(() -> view.getDrawable() != null);
    }

    static void attachPicture(AttendApplication app, String issueId) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a blank 4x3 RGB PNG in memory with ImageIO.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // A multipart form naming the issue id and carrying the PNG as a file part.
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("entity.entityId", issueId)
                .addFormDataPart("newPathFile", "foto.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                .build();
        Request request = new Request.Builder().url(app.getString(R.string.ws_base_url) + "/crud/MobileAttachment.action").post(body).build();
        // Posts through the application's own HTTP client; the server's reply must begin with
        // "OK:".
        assertTrue(HttpClientUtils.buildHttpClient(app).newCall(request).execute().body().string().startsWith("OK:"));
    }

    static int journalOnServer(AttendApplication app, String issueId) {
        // An Issue with only its id set is enough for loadIssueAdditionalData, whose list size
        // gives the journal count on the server.
        Issue issue = new Issue();
        issue.setId(issueId);
        return app.getManagerLocator().getIssueManager().loadIssueAdditionalData(issue).size();
    }
}
