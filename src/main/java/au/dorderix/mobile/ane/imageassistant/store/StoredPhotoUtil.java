package au.dorderix.mobile.ane.imageassistant.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import au.dorderix.mobile.util.BitmapUtil;
import au.dorderix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads the details of device photos and loads or generates their thumbnails.
 */
public class StoredPhotoUtil {

    private static final String TAG = "dorderix.StoredPhotoUtil";

    /**
     * Reads the size, the EXIF orientation and whether the thumbnail file exists.
     *
     * @return false when the size of the full size image can't be read.
     */
    public static boolean setupPhoto(StoredPhoto photo) {
        String path = photo.getFullSizeLocation();
        // Size is read first. Without it no thumbnail can be sized, so the photo is rejected
        // before EXIF is read.
        photo.originalSize = BitmapUtil.getBitmapSize(path);
        if (photo.originalSize == null) {
            Log.d(TAG, "Could not read size of " + path);
            return false;
        }

        // Unreadable EXIF is not fatal. The photo is kept as ORIENTATION_NORMAL and shown
        // unrotated.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.d(TAG, "Could not read EXIF of " + path);
        }
        photo.setOrientation(orientation);

        String thumb = photo.getThumbLocation();
        // A null thumbnail location counts as no thumbnail rather than failing.
        photo.setThumbnailExists(thumb != null && new File(thumb).exists());
        return true;
    }

    /**
     * Decodes the thumbnail file; null when it can't be decoded.
     */
    public static Bitmap loadPhotoThumbnail(StoredPhoto photo) {
        // decodeFile returns null for a null path or a file it cannot decode.
        return BitmapFactory.decodeFile(photo.getThumbLocation());
    }

    /**
     * Generates a thumbnail filling a square of the given size, turned upright, and with save
     * writes it as JPEG to the thumbnail location.
     */
    public static Bitmap generatePhotoThumbnail(StoredPhoto photo, int size, boolean save) {
        Bitmap thumb = BitmapUtil.generateThumbnail(photo.getFullSizeLocation(), size, size, BitmapUtil.THUMBNAIL_MODE_FILL, photo.originalSize);
        // Rotation comes after scaling to a square, so the result is still size by size.
        thumb = BitmapUtil.fixBitmapOrientation(thumb, photo.getOrientation());

        // A null thumbnail is returned without saving. Save failures are only logged, and the
        // caller still gets the bitmap.
        if (save && thumb != null) {
            File file = new File(photo.getThumbLocation());
            try {
                FileUtil.createFile(file, true);
                FileOutputStream out = new FileOutputStream(file);
                // JPEG quality 90 out of 100.
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "Could not save thumbnail " + file.getPath());
            }
        }
        return thumb;
    }
}
