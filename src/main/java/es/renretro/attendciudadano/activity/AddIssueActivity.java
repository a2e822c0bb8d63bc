/*
 * Screen for composing and sending a new issue report. onCreate fetches issue types in the
 * background behind a progress dialog and fills the spinner with them. The address and
 * mAddressCoords come from the first location fix, from the address picker
 * (REQUEST_SELECT_ADDRESS) or from GPS EXIF data in a gallery photo, and all three set
 * mLocationReceived. A photo comes from the camera (REQUEST_IMAGE_CAPTURE) or the gallery
 * (REQUEST_LOAD_IMAGE) once storage permissions are granted, and its path ends up in
 * mRealPhotoPath. Send builds an Issue from these fields, posts it with AddIssueTask and, on
 * success, returns it to the caller.
 */
package es.renretro.attendciudadano.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import es.renretro.attendciudadano.Constants;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.IssueTypeAdapter;
import es.renretro.attendciudadano.async.AddIssueTask;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.FindIssueTypesTask;
import es.renretro.attendciudadano.dialog.AddPictureDialogFragment;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueType;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.utils.AddressUtils;
import es.renretro.attendciudadano.utils.LocaleUtils;
import es.renretro.attendciudadano.utils.MediaUtils;
import es.renretro.attendciudadano.utils.RequestCodes;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddIssueActivity extends LocationAwareActivity {

    /**
     * Extra key under which the created Issue, with its type id swapped for the type description,
     * goes back to the starting activity.
     */
    public static final String EXTRA_ADDED_ISSUE = "addedIssue";
    private static final String STATE_CURRENT_PHOTO_PATH = "currentPhotoPath";
    private static final String STATE_REAL_PHOTO_PATH = "realPhotoPath";
    private static final String ADD_PICTURE_DIALOG_FRAGMENT = "addPictureDialogFragment";
    /**
     * The two permission request codes let onRequestPermissionsResult tell which picture source to
     * open once access is granted.
     */
    protected static final int REQUEST_PERMISSION_STORAGE = 102;
    protected static final int REQUEST_PERMISSION_CAMARA_ROLL = 103;

    private static final String TAG = "AddIssueActivity";
    private IssueTypeAdapter mAdapter;
    /**
     * Null until FindIssueTypesTask completes, and still null if that task yields null; spinner
     * positions index directly into it.
     */
    private IssueTypes mTypes;

    @Bind(R.id.type_spinner)
    Spinner mTypeSpinner;

    @Bind(R.id.issue_address)
    EditText mEdtAddress;

    @Bind(R.id.issue_subject)
    EditText mEdtSubject;

    @Bind(R.id.issue_description)
    EditText mEdtDescription;

    @Bind(R.id.btn_select_picture)
    ImageView mIvImage;

    /**
     * Coordinates sent with the issue; when null, buildIssue sets no latitude or longitude.
     */
    private LatLng mAddressCoords;

    private String mCurrentPhotoPath;
    /**
     * Plain filesystem path of the captured or picked image; it becomes the issue image and is the
     * file read for EXIF GPS data.
     */
    private String mRealPhotoPath;

    /**
     * Once true, further location fixes no longer overwrite the address the user or a photo
     * supplied.
     */
    private boolean mLocationReceived = false;

    /**
     * The caller receives RESULT_OK and EXTRA_ADDED_ISSUE under this request code in its
     * onActivityResult.
     */
    public static void startForResult(BaseActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddIssueActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_add_issue);

        ButterKnife.bind(this);

        initializeToolbar();
        setActionBarTitle(R.string.issue_collection_add_incidence);

        mAdapter = new IssueTypeAdapter(this);

        mTypeSpinner.setAdapter(mAdapter);
        // Stores the chosen type's description in the adapter's lastSelected; selections made
        // before the types arrive are ignored.
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (mTypes != null) {
                    IssueType selected = mTypes.get(position);
                    Log.d(TAG, "Selected: " + selected.getDescription());
                    mAdapter.lastSelected = selected.getDescription();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The adapter starts with an empty IssueTypes so the spinner has no rows until
        // loadIssueTypes fills it; the dialog shown here is hidden in that task's callback.
        mAdapter.setTypes(new IssueTypes());
        showProgressDialog();
        loadIssueTypes();

        // Restores the camera target path and the chosen picture in case the activity was recreated
        // while the camera app was open.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(STATE_CURRENT_PHOTO_PATH);
            mRealPhotoPath = savedInstanceState.getString(STATE_REAL_PHOTO_PATH);
        }

        // Hidden fields stay empty, so buildIssue sends an empty subject or description for them.
        if (!getBaseApplication().getSettings().isShowSubject()) {
            mEdtSubject.setVisibility(View.GONE);
        }
        if (!getBaseApplication().getSettings().isShowDescription()) {
            mEdtDescription.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString(STATE_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
        outState.putString(STATE_REAL_PHOTO_PATH, mRealPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_info) {
            InfoActivity.start(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: REQUEST_IMAGE_CAPTURE is the camera launched by loadImageFromCamera,
        // REQUEST_SELECT_ADDRESS the AddressSelectorActivity, REQUEST_LOAD_IMAGE the gallery picker.
        // Cancelled results are ignored.
        if (requestCode == RequestCodes.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            loadCapturedImage();

        } else if (requestCode == RequestCodes.REQUEST_SELECT_ADDRESS && resultCode == RESULT_OK) {
            loadSelectedAddress(data);

        } else if (requestCode == RequestCodes.REQUEST_LOAD_IMAGE && resultCode == RESULT_OK) {
            loadSelectedImageFromGallery(data);

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is used, and only if the picker or a photo has not already supplied a
        // location.
        if (!mLocationReceived) {
            Log.v(TAG, "received location changed: " + location);
            mAddressCoords = new LatLng(location.getLatitude(), location.getLongitude());
            mEdtAddress.setText(AddressUtils.getLocationAddress(this,
                    location.getLatitude(), location.getLongitude()));
            mLocationReceived = true;
        }
    }


    @OnClick(R.id.btn_select_picture_container)
    public void showAddPictureDialog() {
        hideKeyboard();
        final AddPictureDialogFragment fragment = AddPictureDialogFragment.newInstance();
        fragment.setDelegate(new AddPictureDialogFragment.PictureDialogDelegate() {
            @Override
            public void onDiskSelected() {

                // Before API 23, permissions are granted at install time, so the picker opens at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        loadImageFromGallery();
                    } else {

                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMARA_ROLL);
                    }
                } else {
                    loadImageFromGallery();
                }
            }

            @Override
            public void onCameraSelected() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // If createImageFile returns null, loadImageFromCamera launches nothing.
                        loadImageFromCamera(AddIssueActivity.this, createImageFile());

                    } else {

                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
                    }
                } else {
                    loadImageFromCamera(AddIssueActivity.this, createImageFile());
                }
            }
        });

        fragment.show(getSupportFragmentManager(), ADD_PICTURE_DIALOG_FRAGMENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull final String permissions[],
                                           @NonNull final int[] grantResults) {
        switch (requestCode) {

            case REQUEST_PERMISSION_STORAGE:
                // Only the first grant result is checked here, so both permissions are checked
                // again before the camera or gallery is opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            loadImageFromCamera(AddIssueActivity.this, createImageFile());
                        }
                    }
                }
                break;
            case REQUEST_PERMISSION_CAMARA_ROLL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            loadImageFromGallery();

                        }
                    }
                }
                break;
            // This request code is not handled here and goes to the superclass unchanged.
            case REQUEST_PERMISSION_LOCATION:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @OnClick(R.id.btn_send)
    public void onSendButtonClick() {
        // The sentinel ISSUE_ID_EMPTY entry means no type, so addIssue receives null and the issue
        // carries no type id.
        // Without loaded types there is nothing to choose, and the issue goes without a type too.
        int position = mTypeSpinner.getSelectedItemPosition();
        IssueType typeSelected = mTypes != null && position >= 0 ? mTypes.get(position) : null;
        showProgressDialog();
        addIssue(typeSelected == null || typeSelected.getId().equals(Constants.ISSUE_ID_EMPTY) ? null : typeSelected);
    }

    @OnClick(R.id.btn_modify_address)
    public void startAddressSelectorActivity() {
        AddressSelectorActivity.startForResult(this, RequestCodes.REQUEST_SELECT_ADDRESS);
    }

    private void addIssue(IssueType type) {
        Issue issue = buildIssue(type);

        AddIssueTask task = new AddIssueTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<Issue>() {

            @Override
            public void onCompleted(Issue issue) {
                hideProgressDialog();
                Log.v(TAG, "AddIssueTask completed");
                String errorMessage;
                Intent intent;

                // A null issue gets a generic error; a non-empty error message from the server is
                // shown with its HTML stripped; otherwise the issue is returned and the screen
                // closes.
                if (issue != null) {
                    errorMessage = issue.getErrorMessage();
                    if (TextUtils.isEmpty(errorMessage)) {
                        intent = new Intent();
                        intent.putExtra(EXTRA_ADDED_ISSUE, fixIssueType(issue));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showErrorDialog(Html.fromHtml(errorMessage).toString());
                    }
                } else {
                    showErrorDialog(R.string.error_loading);
                }
            }
        });

        task.setIssue(issue);
        task.execute();
    }

    /**
     * Swaps the type id in the returned issue for its matching description; with no match, the id
     * stays as it is.
     */
    private Issue fixIssueType(Issue issue) {
        if (mTypes == null) {
            return issue;
        }
        for (IssueType issueType : mTypes.getTypes()) {
            if (issueType.getId().equals(issue.getType())) {
                issue.setType(issueType.getDescription());
                break;
            }
        }

        return issue;
    }

    private Issue buildIssue(IssueType type) {
        Issue issue = new Issue();

        // A blank subject is sent as an empty string instead of whatever the EditText holds.
        if (TextUtils.isEmpty(mEdtSubject.getText())) {
            issue.setSubject("");
        } else {
            issue.setSubject(mEdtSubject.getText().toString());
        }

        if (type != null) {
            issue.setType(type.getId());
        }

        if (mAddressCoords != null) {
            issue.setLatitude(mAddressCoords.latitude);
            issue.setLongitude(mAddressCoords.longitude);
        }
        // Null when no picture was taken or picked.
        issue.setImage(mRealPhotoPath);
        issue.setDescription(mEdtDescription.getText().toString());

        return issue;
    }

    private static void loadImageFromCamera(BaseActivity activity, File photoFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera write the full image into photoFile, so the result
                // is read later from mRealPhotoPath, not from the returned Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                activity.startActivityForResult(intent, RequestCodes.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void loadImageFromGallery() {
        // The picked image's content Uri comes back under REQUEST_LOAD_IMAGE and is turned into a
        // file path by loadSelectedImageFromGallery.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RequestCodes.REQUEST_LOAD_IMAGE);
    }

    private void loadIssueTypes() {
        FindIssueTypesTask task = new FindIssueTypesTask(this, new BaseAsyncTask.BaseAsyncTaskCallback<IssueTypes>() {

            @Override
            public void onCompleted(IssueTypes result) {
                hideProgressDialog();
                // Replaces the empty placeholder set in onCreate; a null result leaves the spinner
                // empty.
                mTypes = result;
                showIssueTypes();
            }
        });

        task.execute();
    }

    private void showIssueTypes() {
        if (mTypes != null) {
            mAdapter.setTypes(mTypes);
        } else {
            Log.w(TAG, "No types found!");
        }
    }

    /**
     * Builds a file name from "JPEG_", a yyyyMMdd_HHmmss timestamp and "_"; createTempFile then
     * adds a unique part and ".jpg" inside the public Pictures folder. It records the file: path
     * before the camera starts and returns null if the file cannot be created; the picture path
     * takes it only once a shot is taken.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", LocaleUtils.getDefaultLocale()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Save a file: path for use with ACTION_VIEW intents
            mCurrentPhotoPath = "file://" + image.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Error while creating picture file", e);
            return null;
        }

        return image;
    }

    /**
     * When the image has EXIF GPS data, those coordinates and their address override any earlier
     * location and stop later location fixes from replacing them; without GPS data nothing
     * changes.
     */
    private void readLoadedImageMetadata() {
        try {
            ExifInterface exif = new ExifInterface(mRealPhotoPath);
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                Log.v(TAG, "GPS coordinates found in photo");
                mAddressCoords = new LatLng(latLong[0], latLong[1]);
                mEdtAddress.setText(AddressUtils.getLocationAddress(this, mAddressCoords.latitude, mAddressCoords.longitude));
                mLocationReceived = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while loading image metadata. path: " + mRealPhotoPath, e);
        }
    }

    private void loadCapturedImage() {
        Log.v(TAG, "onActivityResult");
        // Unlike a gallery pick, a camera capture is not checked for EXIF coordinates.
        mRealPhotoPath = mCurrentPhotoPath.substring("file://".length());
        MediaUtils.loadDiskImageIntoImageView(mIvImage, mRealPhotoPath);
        MediaUtils.galleryAddPic(this, mCurrentPhotoPath);
    }

    /**
     * Marks the location as received so the next location fix does not overwrite the address the
     * user chose.
     */
    private void loadSelectedAddress(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            mLocationReceived = true;
            mEdtAddress.setText(bundle.getString(AddressSelectorActivity.EXTRA_ADDRESS));
            mAddressCoords = bundle.getParcelable(AddressSelectorActivity.EXTRA_COORDINATES);
        }
    }

    private void loadSelectedImageFromGallery(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Queries the MediaStore DATA column to turn the picked content Uri into a filesystem
        // path.
        Cursor imageCursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (imageCursor != null) {
            try {
                // Only the first row is read; the cursor is closed in finally whatever happens.
                imageCursor.moveToFirst();
                int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
                String picturePath = imageCursor.getString(columnIndex);
                Log.v(TAG, "loaded picture from gallery. Path: " + picturePath);
                MediaUtils.loadDiskImageIntoImageView(mIvImage, picturePath);
                mRealPhotoPath = picturePath;
                readLoadedImageMetadata();

            } catch (Throwable error) {
                Log.w(TAG, "Cannot load image: " + error.getLocalizedMessage(), error);
            } finally {
                imageCursor.close();
            }
        }
    }

}
