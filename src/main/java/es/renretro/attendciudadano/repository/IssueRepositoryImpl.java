/*
 * Talks to the incident server over HTTP form posts: listing issues, fetching an issue's diary
 * entries, posting new diary entries and issues, uploading an issue's photo and loading issue
 * types. Every call builds a request, runs it synchronously on a client from buildHttpClient,
 * reads the whole body as a string and hands it to a parser; empty bodies and any exception end in
 * null. Creating a diary entry or an issue takes two posts to the same action: the first returns a
 * blank entity whose fields are echoed back as entity.* parameters in the second, together with
 * the user's data. add then chains addIssueFinishRequest and, when the issue has an image path,
 * uploadPicture, which may rotate and resize the photo before a multipart upload.
 */
package es.renretro.attendciudadano.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import es.renretro.attendciudadano.model.Entity;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.model.JournalEntry;
import es.renretro.attendciudadano.model.LoggedUser;
import es.renretro.attendciudadano.repository.parser.EntityParser;
import es.renretro.attendciudadano.repository.parser.IssueCollectionParser;
import es.renretro.attendciudadano.repository.parser.IssueTypesParser;
import es.renretro.attendciudadano.repository.parser.JournalParser;
import es.renretro.attendciudadano.utils.LocaleUtils;
import es.renretro.attendciudadano.utils.NumberUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Every method runs its request with execute, which blocks the calling thread until the server
 * answers, and turns failures into a null result instead of throwing.
 */
public class IssueRepositoryImpl extends BaseRepository implements IssueRepository {

    /**
     * Action paths handed to buildRequestUrl; ACTION_GET_ATTACHMENT ends in selectionCode= so
     * getImageUrl can append an image id straight after it.
     */
    public static final String ACTION_MOBILE_VIEW = "/MobileView.action";
    public static final String ACTION_GET_ATTACHMENT = "/crud/Attachment.action?_attachmentOpen&clazz=attend.entity.Attachment&selectionCode=";
    public static final String ACTION_GET_ADDITIONAL_DATA = "/MobileIncidentDiaries.action";
    public static final String ACTION_ADD_ADITIONAL_DATA = "/crud/MobileDiary.action";
    public static final String ACTION_ADD_ISSUE = "/crud/MobileIncident.action";
    public static final String ACTION_ADD_ATTACHMENT = "/crud/MobileAttachment.action";
    public static final String ACTION_GET_ISSUE_TYPES = "/MobileTypology.action";

    public IssueRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public IssueCollection getAll() {
        RequestBody formBody = new FormEncodingBuilder()
                .add("_getAll", "1")
                .add("tabViewStatus.view", "incidentMapMobileCitizen")
                .build();

        return getIssueCollection(formBody, false);
    }

    @Override
    public IssueCollection getByUser(int page) {
        RequestBody formBody = new FormEncodingBuilder()
                .add("actualPage", String.valueOf(page))
                .add("_get", String.valueOf(page))
                .add("tabViewStatus.view", "incidentListMobileCitizen")
                .build();

        return getIssueCollection(formBody, false);
    }

    @Nullable
    private IssueCollection getIssueCollection(RequestBody formBody, boolean logResponse) {
        String url = buildRequestUrl(ACTION_MOBILE_VIEW);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            Log.v(TAG, "executing HTTP POST to: " + url + " and params " + formBody);
            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();
            if (TextUtils.isEmpty(body)) {
                Log.w(TAG, "Received empty response body");
                return null;
            }
            // The body goes to debug only when logResponse is true.
            if (logResponse) {
                debug(body);
            }

            // Header names and cookie names are only logged; they do not affect the result.
            Headers headers = response.headers();
            for (String name : headers.names()) {
                Log.d(TAG, "Found header " + name);
            }

            // The cast expects the client's cookie handler to be a CookieManager; any other
            // handler throws here, and the catch below turns that into a null result.
            CookieManager manager = (CookieManager) httpClient.getCookieHandler();
            for (HttpCookie cookie : manager.getCookieStore().getCookies()) {
                Log.d(TAG, "Cookie: " + cookie.getName());
            }

            Log.d(TAG, "Parsing XML for request " + response.request().urlString());
            IssueCollectionParser parser = new IssueCollectionParser();
            return parser.parse(body);
        } catch (Exception e) {
            Log.e(TAG, "Error executing request", e);
        }

        return null;
    }

    @Override
    public String getImageUrl(Issue issue) {
        String imageId = issue.getImage();
        if (!TextUtils.isEmpty(imageId) && !imageId.trim().equals("null")) {
            return buildRequestUrl(ACTION_GET_ATTACHMENT) + imageId;
        }
        return null;
    }

    @Override
    public List<JournalEntry> getAdditionalData(Issue issue) {
        Log.v(TAG, "Getting additional data for issue with id: " + issue.getId());

        String url = buildRequestUrl(ACTION_GET_ADDITIONAL_DATA);
        RequestBody formBody = new FormEncodingBuilder()
                .add("entity.code", issue.getId()).add("clazz", "attend.entity.Incident")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            Log.v(TAG, "executing HTTP POST to: " + url);

            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();
            if (TextUtils.isEmpty(body)) {
                Log.w(TAG, "Received empty response body");
                return null;
            }
            JournalParser parser = new JournalParser();
            return parser.parse(body);
        } catch (Exception e) {
            Log.e(TAG, "Error while getting additional data", e);
        }

        return null;
    }

    @Override
    public String addAdditionalData(Issue issue, JournalEntry journalEntry) {
        // This form sends the id through longId, while the attachment upload sends shortId.
        String issueId = NumberUtils.longId(issue.getId());
        Log.v(TAG, "additional data 1nd request. Issue id: " + issueId);
        Log.v(TAG, "Entry: " + journalEntry.getText());

        String parserUrl = buildRequestUrl(ACTION_ADD_ADITIONAL_DATA);

        RequestBody formBody = new FormEncodingBuilder()
                .add("originEntity", "attend.entity.Incident")
                .add("clazz", "attend.entity.Diary")
                .add("createFromEntity", "true")
                .add("originCode", issueId)
                .build();
        Request request = new Request.Builder()
                .url(parserUrl)
                .post(formBody)
                .build();

        try {
            Log.v(TAG, "executing HTTP POST to: " + parserUrl);

            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();
            if (TextUtils.isEmpty(body)) {
                Log.w(TAG, "Received empty response body");
                return null;
            }

            EntityParser parser = new EntityParser();
            Entity entity = parser.parse(body);
            // A null entity means the first response was not understood; no second post is made
            // and null is returned.
            if (entity != null) {
                return addAdditionalFinishRequest(entity, journalEntry, issueId);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while adding additional data", e);
        }

        return null;
    }

    /**
     * Second post: every field of the blank diary entity is sent back prefixed with entity., then
     * the incident id and the entry text are added. On success it returns date_entry taken from
     * the first-step entity, not from this response, which is only checked for errors.
     */
    private String addAdditionalFinishRequest(Entity entity, JournalEntry journalEntry, String issueId) {
        Log.v(TAG, "additional data 2nd request");
        String url = buildRequestUrl(ACTION_ADD_ADITIONAL_DATA);

        Log.v(TAG, "executing HTTP POST to: " + url);

        Log.v(TAG, "params:");

        FormEncodingBuilder builder = new FormEncodingBuilder();

        // Entity keys are added in the entity's own order; e.g. a key date_entry becomes the
        // parameter entity.date_entry.
        for(Entity.Entry e : entity.getEntries()) {
            String key = "entity." + e.getKey();
            Log.v(TAG, "&" + key + "=" + e.getValue());
            builder.add(key, e.getValue());
        }
        builder.add("clazz", "attend.entity.Diary");
        builder.add("create", "create");
        builder.add("originCode", issueId);
        builder.add("entity.incident", issueId);
        builder.add("entity.observation", journalEntry.getText());

        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();
            if (TextUtils.isEmpty(body)) {
                Log.w(TAG, "Received empty response body");
                return null;
            }

            if (bodyContainsError(body)) {
                return null;
            }

            return entity.getValue("date_entry");
        } catch (Exception e) {
            Log.e(TAG, "Error while getting additional data second request", e);
        }

        return null;
    }

    @Override
    public Issue add(Issue issue) throws IssueRepositoryException {
        String issueId = NumberUtils.longId(issue.getId());
        // The owner is set on the passed issue only when the logged user has an id; otherwise it
        // is left as it was.
        if (LoggedUser.getInstance().hasUserId()) {
            issue.setOwner(LoggedUser.getInstance().getUserId());
        }

        Log.v(TAG, "additional data 1nd request. Issue id: " + issueId);

        String parserUrl = buildRequestUrl(ACTION_ADD_ISSUE);

        // Only clazz is posted; the reply is parsed as an Entity whose fields the second step
        // echoes back.
        RequestBody formBody = new FormEncodingBuilder()
                .add("clazz", "attend.entity.Incident")
                .build();
        Request request = new Request.Builder()
                .url(parserUrl)
                .post(formBody)
                .build();

        try {
            Log.v(TAG, "executing HTTP POST to: " + parserUrl);

            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();
            if (TextUtils.isEmpty(body)) {
                Log.w(TAG, "Received empty response body");
                return null;
            }
            debug(body);

            EntityParser parser = new EntityParser();
            Entity entity = parser.parse(body);
            if (entity != null) {
                Issue finalIssue = addIssueFinishRequest(entity, issue);
                if (finalIssue != null) {
                    // A non-empty image path sends the created issue on to the upload;
                    // uploadPicture returns the same issue whatever the upload outcome.
                    if (!TextUtils.isEmpty(finalIssue.getImage())) {
                        return uploadPicture(finalIssue);
                    } else {
                        return finalIssue;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while adding issue", e);
        }

        return null;
    }

    /**
     * Uploads the photo at the issue's image path as a multipart attachment of the incident. A
     * missing or unreadable file skips the upload. When the image size setting is positive the
     * photo is rotated by its EXIF tag and scaled so its longer side matches that setting; any
     * failure there leaves the original file to be sent. Always returns the same issue, even if
     * the upload fails.
     */
    private Issue uploadPicture(Issue issue) {
        String issueId = NumberUtils.shortId(issue.getId());
        Log.v(TAG, "Issue with id: " + issueId + " has image. Uploading " + issue.getImage());

        File uploadFile = new File(issue.getImage());
        if (!uploadFile.exists()) {
            return issue;
        } else if (!uploadFile.canRead()) {
            return issue;
        }
        Log.v(TAG, "Original image size: " + uploadFile.length());

        // A size of zero or less disables resizing and the file is uploaded as is.
        if (getCustomApplication().getSettings().getImageSize() > 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();

                // If decoding fails, the null bitmap throws on the next line and the outer catch
                // keeps the original file.
                Bitmap bitmap = BitmapFactory.decodeFile(uploadFile.getAbsolutePath(), options);

                Log.v(TAG, "Current size: " + bitmap.getWidth() + "," + bitmap.getHeight());

                // apply the EXIF orientation to the bitmap
                try {
                    ExifInterface exif = new ExifInterface(uploadFile.getAbsolutePath());
                    // Only the 90, 180 and 270 tags rotate; other values, including the mirrored
                    // ones, leave an identity matrix.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.d(TAG, "Image orientation: " + orientation);
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                            .getHeight(), matrix, true); // rotating bitmap
                } catch (Throwable ex) {
                    // An EXIF read or rotation failure is only logged; the unrotated bitmap
                    // continues to the scaling step.
                    Log.e(TAG, "Error: " + ex.getMessage(), ex);
                }

                int actualWidth = bitmap.getWidth();
                int actualHeight = bitmap.getHeight();

                Log.v(TAG, "Rotated size: " + actualWidth + "," + actualHeight);

                double scaleFactor;
                // The longer side sets the factor, so the result fits a square of the configured
                // size; e.g. size 1024 on 4000x3000 gives 0.256 and 1024x768. Smaller photos are
                // enlarged the same way: 800x600 becomes 1024x768.
                if (actualWidth >= actualHeight) {
                    scaleFactor =
                        (double) getCustomApplication().getSettings().getImageSize() / (double) actualWidth;
                } else {
                    scaleFactor =
                        (double) getCustomApplication().getSettings().getImageSize() / (double) actualHeight;
                }

                // The casts truncate, so a side can come out one pixel short of the exact product.
                int newHeight = (int) (actualHeight * scaleFactor);
                int newWidth = (int) (actualWidth * scaleFactor);

                Log.v(TAG, "New size: " + newWidth + "," + newHeight);

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                // The resized JPEG overwrites the original when it is writable, otherwise goes to
                // a new file in the public Pictures directory; uploadFile changes only after the
                // write completes.
                File resizeFile = uploadFile.canWrite() ? uploadFile : createTempImageFile();
                try (OutputStream fOut = new BufferedOutputStream(new FileOutputStream(resizeFile))) {
                    // JPEG quality 85 applies whatever the source format was; the part is declared
                    // image/jpeg below in every case.
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                }
                uploadFile = resizeFile;
                Log.v(TAG, "Resized image size: " + resizeFile.length());
            } catch (Throwable e) {
                Log.e(TAG, "Error resizing image: " + e.getMessage());
            }
        }

        String parserUrl = buildRequestUrl(ACTION_ADD_ATTACHMENT);

        // The file part is named newPathFile and keeps the file name, so a temp copy uploads under
        // its JPEG_ timestamp name.
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("entity.entityClassName", "attend.entity.Incident")
                .addFormDataPart("entity.upload", "n")
                .addFormDataPart("originEntity", "attend.entity.Incident")
                .addFormDataPart("entity.entityId", issueId)
                .addFormDataPart("originCode", issueId)
                .addFormDataPart("image", "false")
                .addFormDataPart("entity.description", "from Android")
                .addFormDataPart("clazz", "attend.entity.Attachment")
                .addFormDataPart("create", "create")
                .addFormDataPart("entity.visibility", "01")
                .addFormDataPart("entity.link", "0")
                .addFormDataPart("newPathFile", uploadFile.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), uploadFile))
                .build();

        Request request = new Request.Builder()
                .url(parserUrl)
                .post(requestBody)
                .build();

        try {
            Log.v(TAG, "executing HTTP POST to: " + parserUrl);
            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            // The response is read only to log an empty body; its content is not checked.
            String body = response.body().string();
            if (TextUtils.isEmpty(body)) {
                Log.w(TAG, "Received empty response body");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while adding issue", e);
        }
        // Deletes the upload file only when it differs from the original path, that is a temp
        // copy; an original overwritten in place is kept.
        if (!uploadFile.equals(new File(issue.getImage()))) {
            uploadFile.delete();
        }

        return issue;
    }

    /**
     * Creates an empty file named JPEG_, a yyyyMMdd_HHmmss stamp formatted with
     * LocaleUtils.getDefaultLocale(), an underscore and a generated suffix, ending in .jpg in the
     * public Pictures directory; returns null if creation fails, which makes the write in
     * uploadPicture throw and fall back to the original.
     */
    private File createTempImageFile() {
        try {
            // Create an image file name
            String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss",LocaleUtils.getDefaultLocale()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            Log.e(TAG, "Error while creating picture file", e);
        }

        return null;
    }

    /**
     * Submits the blank Incident entity from add with the issue's data. When bodyIsOk accepts the
     * reply, the issue takes its id from formattedCode and its status from the trimmed stateLabel
     * of the first-step entity, not of this response. Otherwise, if the reply parses to an entity
     * with errors, the first error is stored on the issue and the issue is returned, so callers
     * must check its error message; anything else gives null.
     */
    public Issue addIssueFinishRequest(Entity entity, Issue issue) throws IssueRepositoryException {
        Log.v(TAG, "addIssueFinishRequest");
        String url = buildRequestUrl(ACTION_ADD_ISSUE);

        Log.v(TAG, "executing HTTP POST to: " + url);

        Log.v(TAG, "params:");

        FormEncodingBuilder builder = new FormEncodingBuilder();

        for(Entity.Entry e : entity.getEntries()) {
            String key = "entity." + e.getKey();
            // originCode from the blank entity is skipped here and sent below with the fixed value
            // 06, so that parameter appears once.
            if (!key.equals("entity.originCode")) {
                Log.v(TAG, "&" + key + "=" + e.getValue());
                builder.add(key, e.getValue());
            }
        }

        builder.add("saveandexit", "true");

        builder.add("clazz", "attend.entity.Incident");
        builder.add("create", "1");
        builder.add("originCall", "061");

        // Coordinates are posted only when the issue has them, as String.valueOf of each value.
        if (issue.hasCoordinates()) {
            builder.add("geoLocation.coordLat", String.valueOf(issue.getLatitude()));
            builder.add("geoLocation.coordLong", String.valueOf(issue.getLongitude()));
        }

        Log.v(TAG, "entity.typology=" + (issue.getType() != null ? issue.getType() : ""));
        if (!TextUtils.isEmpty(issue.getType())) {
            builder.add("entity.typology", issue.getType());
        }
        builder.add("entity.originCode", "06");
        builder.add("entity.subjInc", issue.getSubject());

        // An empty description falls back to the subject, so entity.description carries text
        // whenever the subject does.
        String subj = issue.getDescription();
        if (TextUtils.isEmpty(subj)) {
            subj = issue.getSubject();
        }
        builder.add("entity.description", subj);

        builder.add("originCall", "061");

        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();
            if (TextUtils.isEmpty(body)) {
                Log.w(TAG, "Received empty response body");
                return null;
            }

            if (bodyIsOk(body)) {
                String id = entity.getValue("formattedCode");
                issue.setId(id);

                String status = entity.getValue("stateLabel");
                if (status != null) {
                    status = status.trim();
                }

                issue.setStatus(status);

                return issue;
            } else {
                Log.w(TAG, "body NOT OK?");

                EntityParser parser = new EntityParser();
                Entity result = parser.parse(body);
                if (result != null && result.hasErrors()) {
                    issue.setErrorMessage(result.getErrors().get(0));
                    return issue;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while adding issue second request ", e);
        }
        return null;
    }

    @Override
    public IssueTypes getIssueTypes() {
        Log.v(TAG, "getIssueTypes");
        String url = buildRequestUrl(ACTION_GET_ISSUE_TYPES);

        Log.v(TAG, "executing HTTP POST to: " + url);

        RequestBody formBody = new FormEncodingBuilder()
                .add("_getAll", "1").add("id", "typologyMobile").add("arg", "typCitizen")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            OkHttpClient httpClient = buildHttpClient();
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();
            if (TextUtils.isEmpty(body)) {
                Log.w(TAG, "Received empty response body");
                return null;
            }
            debug(body);
            if (bodyContainsError(body)) {
                return null;
            }
            IssueTypesParser parser = new IssueTypesParser();
            return parser.parse(body);
        } catch (Exception e) {
            Log.e(TAG, "Error while getting additional data second request", e);
        }

        return null;
    }
}
