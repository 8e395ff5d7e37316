/*
 * Produces a size-limited JPEG of a device image on a background thread and reports it to the
 * listener. doInBackground looks up the image's media store id from its path and bucket, then
 * takes one of three routes. It returns the original when it already fits within maxWidth by
 * maxHeight, reuses a readable file at destFolder/albumId_id.jpg, or generates and writes that
 * file. The result carries success, details on failure, or path, width and height, and is passed
 * with the type given at construction to onProcessingComplete.
 */
package au.dorderix.mobile.ane.imageassistant.store;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.util.BitmapUtil;
import au.dorderix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Async job to generate thumbnails and other image presets.
 */
public class ProcessImageTask extends AsyncTask<ProcessImageTask.ProcessingParams, Void, DorderixEventData> {

    private static final String TAG = "dorderix.ProcessImgTsk";

    /**
     * The caller fills these fields before execute, and doInBackground reads only the first
     * element of its varargs.
     */
    public static class ProcessingParams {
        public int maxWidth;
        public int maxHeight;
        public int quality;
        public String imagePath;
        public String albumId;
        public String destFolder;
        public boolean isThumbnail;
        public ContentResolver contentResolver;
    }

    public interface ProcessImageTaskListener {
        void onProcessingComplete(String eventName, DorderixEventData data);
    }

    private ProcessImageTaskListener _listener;
    /**
     * The event name is passed back unchanged with the result, so one listener can tell the kinds
     * of job apart.
     */
    private String _type;

    public ProcessImageTask(ProcessImageTaskListener listener, String type) {
        _listener = listener;
        _type = type;
    }

    protected DorderixEventData doInBackground(ProcessingParams... params) {
        Log.d(TAG, "Doing a background task....");

        DorderixEventData data = new DorderixEventData();
        ProcessingParams p = params[0];

        // Null when the file is missing, when the query gives no cursor, or when no row matches
        // both the path and the bucket; each of these ends the task with success false.
        String id = getImageId(p.contentResolver, p.imagePath, p.albumId);

        if (id == null) {
            data.put("success", false)
                    .put("details", "Could not find image id");
            return data;
        }

        // processed image file
        String path = p.destFolder + "/" + p.albumId + "_" + id + ".jpg";
        BitmapUtil.BitmapSize bitmapSize = BitmapUtil.getBitmapSize(p.imagePath);
        Bitmap thumbnail;
        String err = null;
        int w, h;
        if (bitmapSize == null) {
            data.put("success", false)
                    .put("details", "Could not get image size");
            return data;
        }

        File thumbFile;

        // check size
        if (bitmapSize.width <= p.maxWidth && bitmapSize.height <= p.maxHeight) {
            // no resize needed, original is good enough
            w = bitmapSize.width;
            h = bitmapSize.height;
            // The original path is reported and nothing is written; for example, an 800x600 image
            // with 1024x1024 limits reports 800x600.
            data.put("path", p.imagePath).put("width", w).put("height", h);
        } else {
            // These are the limits as placeholders, replaced by the generated bitmap's size or the
            // existing file's size.
            w = p.maxWidth;
            h = p.maxHeight;
            // The file name depends only on album and image id, not on size or quality, so a file
            // left by an earlier request with other limits is reused as is.
            thumbFile = new File(path);

            // A file that exists but cannot be sized is treated as absent and regenerated.
            BitmapUtil.BitmapSize existingSize = thumbFile.exists() ? BitmapUtil.getBitmapSize(path) : null;

            if (!thumbFile.exists() || existingSize == null) {
                // Thumbnails fill the box; other images fit inside it.
                thumbnail = BitmapUtil.generateThumbnail(p.imagePath, p.maxWidth, p.maxHeight,
                        p.isThumbnail ? BitmapUtil.THUMBNAIL_MODE_FILL : BitmapUtil.THUMBNAIL_MODE_FIT, bitmapSize);
                if (thumbnail == null) {
                    err = "Could not resize image";
                } else {
                    w = thumbnail.getWidth();
                    h = thumbnail.getHeight();

                    try {
                        FileUtil.createFile(thumbFile, false);
                        FileOutputStream out = new FileOutputStream(thumbFile);
                        // A false return from compress and an IOException from creating or writing
                        // the file end with the same message.
                        if (!thumbnail.compress(Bitmap.CompressFormat.JPEG, p.quality, out)) {
                            err = "Could not saved processed image";
                        }
                        out.close();
                    } catch (IOException e) {
                        err = "Could not saved processed image";
                    }

                    // The pixels are freed whether or not saving worked; w and h were read before
                    // this.
                    thumbnail.recycle();
                }
            } else {
                w = existingSize.width;
                h = existingSize.height;
            }
            // On error no path is put, so the listener never gets a path to a file that failed to
            // save.
            if (err == null) {
                data.put("path", path).put("width", w).put("height", h);
            }
        }

        if (err != null) {
            data.put("success", false)
                    .put("details", err);
        } else {
            data.put("success", true);
        }

        return data;
    }

    protected void onPostExecute(DorderixEventData data) {
        Log.d(TAG, "onPostExecute");
        _listener.onProcessingComplete(_type, data);
    }

    /**
     * Queries the media store to obtain the image id for the given device path.
     */
    private String getImageId(ContentResolver cr, String path, String albumId) {
        File f = new File(path);

        if (!f.exists()) {
            Log.d(TAG, "getImageIdForPath: File doesn't exists");
            return null;
        }

        String[] projection = {MediaStore.Images.Media._ID};

        Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " = ? " + " AND " + MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{path, albumId}, "date_added DESC LIMIT 0,1");

        String photoId = null;
        if (imageCursor == null) {
            return null;
        }
        if (imageCursor.getCount() > 0) {
            int id = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            imageCursor.moveToFirst();
            photoId = imageCursor.getString(id);
        }
        imageCursor.close();
        Log.d(TAG, "Got image id: " + photoId);
        return photoId;
    }
}
