/*
 * Shows an image file in an ImageView at roughly the view's size, turned upright according to its
 * EXIF orientation, and asks the media scanner to index a saved file. loadDiskImageIntoImageView
 * first reads only the image bounds and derives a sample size from them and the view's current
 * size. It then decodes the downsampled bitmap and rotates it. EXIF errors are logged and leave
 * the image unrotated.
 */
package es.renretro.attendciudadano.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

public class MediaUtils {

    private static final String TAG = "MediaUtils";

    public static void loadDiskImageIntoImageView(ImageView imageView, String imagePath) {
        // Get the dimensions of the View
        int targetWidth = imageView.getWidth();
        int targetHeight = imageView.getHeight();
        Log.d(TAG, "ImagView size: " + targetWidth + "," + targetHeight);
        // Before layout the view reports a zero size, which would make the scale factor unbounded;
        // the view is left unchanged.
        if(targetHeight==0 || targetWidth==0) {
            Log.w(TAG, "Image size is zero for path " + imagePath);
            return;
        }
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in; no pixels are allocated.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoWidth = bmOptions.outWidth;
        int photoHeight = bmOptions.outHeight;
        Log.d(TAG, "Image size: " + photoWidth + "," + photoHeight);
        //Read orientation to get the size of the rotated image.
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d(TAG, "Image orientation: " + orientation);

            // Swapping makes the scale match the shape the image has after rotation; if EXIF
            // cannot be read, the raw dimensions are kept.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                //In this case, swap height and width. Images are rotated.
                int aux = photoWidth;
                photoWidth = photoHeight;
                photoHeight = aux;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error: " + t.getMessage(), t);
        }
        Log.d(TAG, "Rotated Image size: " + photoWidth + "," + photoHeight);
        // Determine how much to scale down the image
        int scaleFactor = (int) Math.max(Math.ceil(((double) photoWidth)/targetWidth), Math.ceil(((double) photoHeight)/targetHeight));
        Log.d(TAG, "Scale factor: " + scaleFactor);
        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // BitmapFactory may round the sample size down to a power of two, so the bitmap can come
        // out larger than the view.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        Log.d(TAG, "Bitmap size: " + bitmap.getWidth() + "," + bitmap.getHeight());

        //Rotate image.
        try {
            // EXIF is read again here; any failure keeps the unrotated, downsampled bitmap.
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d(TAG, "Image orientation: " + orientation);
            Matrix matrix = new Matrix();

            if(orientation==ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if(orientation==ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if(orientation==ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // For normal orientation the matrix is the identity, so the size does not change.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Throwable t) {
            Log.e(TAG, "Error: " + t.getMessage(), t);
        }
        Log.d(TAG, "Rotated bitmap size: " + bitmap.getWidth() + "," + bitmap.getHeight());
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Asks the media scanner to scan the file at the given path so it shows up in the gallery.
     */
    public static void galleryAddPic(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
