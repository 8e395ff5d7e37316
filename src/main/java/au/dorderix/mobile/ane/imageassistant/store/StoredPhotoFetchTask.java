/*
 * Walks the images of one media store bucket in the order and range set by sortClause, building a
 * StoredPhoto for each row with a thumbnail path of thumbsDir/id.jpg. Photos accepted by
 * StoredPhotoUtil.setupPhoto are published as progress. onProgressUpdate, onPostExecute and
 * onExecutionRejected forward to the listener's fetched, complete and rejected callbacks, each
 * passing the task itself so the listener can tell a current task from a stale one.
 */
package au.dorderix.mobile.ane.imageassistant.store;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import au.dorderix.mobile.ane.concurrent.TaskRunnable;

/**
 * Async task for enumerating the photos of an album.
 *
 */
public class StoredPhotoFetchTask extends TaskRunnable {

    private static final String TAG = "dorderix.StoreFetchTsk";

    public interface StoredPhotoFetchTaskListener {
        void onStoredPhotoFetched(StoredPhotoFetchTask task, StoredPhoto photo,  String albumId);
        void onStoredPhotoFetchComplete(StoredPhotoFetchTask task, String albumId);
        void onStoredPhotoFetchRejected(StoredPhotoFetchTask task);
    }

    private StoredPhotoFetchTaskListener _listener;

    /**
     * sortClause is passed as the query's sort order and may carry a LIMIT offset,count, which
     * then bounds the rows read.
     */
    public static class StoredPhotoFetchParams {
        public String albumId;
        public String sortClause;
        public String thumbsDir;
        public ContentResolver contentResolver;
    }

    public StoredPhotoFetchTask(StoredPhotoFetchTaskListener listener) {
        _listener = listener;
    }

    protected Object doInBackground(Object... args) {
            Log.d(TAG, "Doing a background task....");
            StoredPhotoFetchParams params = (StoredPhotoFetchParams)args[0];

            // Returns null rather than the album id, unlike the later early exits.
            if (params.albumId == null) {
                Log.d(TAG, "Found null album, won't execute task");
                return null;
            }

        String[] projection = new String[] {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
        };


        Cursor cursor;
        int column_index_data, column_index_id, column_index_date;
        // A null cursor or a missing column throws inside this block, and the catch turns either
        // into an ordinary result of the album id rather than a rejection.
        try {
            cursor = params.contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.BUCKET_ID + " = ?",
                        new String[] {params.albumId}, params.sortClause);

            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            column_index_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            column_index_date = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
        }
        catch (Exception e) {
            Log.d(TAG, "Failed to create cursor to read album images");
            return params.albumId;
        }

        // An empty bucket, or an offset past the last row, also ends with the album id and no
        // photos published.
        if (!cursor.moveToFirst()) {
            Log.d(TAG, "Cursor is empty");
            cursor.close();
            return params.albumId;
        }

        while (!cursor.isAfterLast() && !isCancelled()) {
            String id = cursor.getString(column_index_id);
            String path = cursor.getString(column_index_data);
            long date = cursor.getLong(column_index_date);

            // This second check, made after reading the row, skips building a photo once
            // cancelled; the cursor is still closed below.
            if (isCancelled())
                break;

            String thumbnail = params.thumbsDir + "/" + id + ".jpg";
            StoredPhoto photo = new StoredPhoto(id, path, thumbnail, date);

            // publish only photos that could be set up
            boolean ready = StoredPhotoUtil.setupPhoto(photo);

            if (ready)
                publishProgress(photo,  params.albumId);
            // Advances even when setup refused the photo, so a skipped row never stalls the loop.
            cursor.moveToNext();
        }
        cursor.close();

        return params.albumId;
    }

    protected void onProgressUpdate(Object... progress) {
        _listener.onStoredPhotoFetched(this, (StoredPhoto) progress[0], (String)progress[1]);
    }

    protected void onPostExecute(Object result) {
        Log.d(TAG, "onPostExecute");
        String albumId = (String) result;
        _listener.onStoredPhotoFetchComplete(this, albumId);
    }

    protected void onExecutionRejected() {
        _listener.onStoredPhotoFetchRejected(this);
    }

}
