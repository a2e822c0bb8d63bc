/*
 * Creates issues through IssueRepositoryImpl against the server that ServerRule provides, logging
 * in before each test. One test checks that an empty description is replaced by the subject. The
 * other uploads pictures of chosen sizes and reads back the width and height of the image the
 * server keeps. The helper mine finds an added issue by id in getUserIssues(1) and fails the test
 * when it is absent.
 */
package es.renretro.attendciudadano.repository;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import com.squareup.okhttp.Request;

import es.renretro.attendciudadano.*;
import es.renretro.attendciudadano.model.*;
import es.renretro.attendciudadano.utils.HttpClientUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IssueCreateTest {

    @Rule public ServerRule server = new ServerRule();
    private AttendApplication app;
    private IssueRepositoryImpl repository;

    @Before
    public void setUp() {
        app = ServerRule.login();
        repository = new IssueRepositoryImpl(app);
    }

    @Test
    public void issueWithoutDescriptionIsSentWithItsSubjectAsDescription() throws Exception {
        repository.add(issue("101", "Farola apagada", ""));
        assertEquals("Farola apagada", mine("58").getAdditionalData());
    }

    @Test
    public void pictureIsUploadedNoLargerThanImageMaxSize() throws Exception {
        assertEquals(800, app.getSettings().getImageSize());
        // With a limit of 800, the longer side is scaled to 800 and the ratio is kept: 2000x1500
        // times 0.4 gives 800x600, and 1200x2000 times 0.4 gives 480x800.
        assertArrayEquals(new int[] {800, 600}, uploaded(2000, 1500));
        assertArrayEquals(new int[] {480, 800}, uploaded(1200, 2000));

        app.getSettings().setImageSize(0);
        // With a size of 0, the picture keeps its own 1000x750.
        assertArrayEquals(new int[] {1000, 750}, uploaded(1000, 750));
    }

    private static Issue issue(String type, String subject, String description) {
        Issue issue = new Issue();
        issue.setType(type);
        issue.setSubject(subject);
        issue.setDescription(description);
        issue.setLatitude(41.4249);
        issue.setLongitude(2.0012);
        return issue;
    }

    private Issue mine(String id) {
        IssueCollection issues = app.getManagerLocator().getIssueManager().getUserIssues(1);
        for (int i = 0; i < issues.size(); i++) {
            if (id.equals(issues.get(i).getId())) return issues.get(i);
        }
        throw new AssertionError("no issue " + id);
    }

    /** Adds an issue with a picture of that size and returns the size of the picture the server keeps. */
    private int[] uploaded(int width, int height) throws Exception {
        File picture = AddIssueDevice.picture(width, height, null);
        Issue issue = issue("102", "Contenedor", "Contenedor roto");
        issue.setImage(picture.getAbsolutePath());
        // Parsing through Long drops leading zeros, so an id such as 0000000057 becomes 57 and can
        // be compared with the ids in the user's list.
        String id = String.valueOf(Long.parseLong(repository.add(issue).getId()));

        String url = repository.getImageUrl(mine(id));
        byte[] bytes = HttpClientUtils.buildHttpClient(app).newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are decoded and no bitmap is built; outWidth and outHeight then hold
        // the stored picture's size.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        return new int[] {bounds.outWidth, bounds.outHeight};
    }
}
