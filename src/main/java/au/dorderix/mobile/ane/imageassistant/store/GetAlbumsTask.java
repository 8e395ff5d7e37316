/*
 * Lists the image buckets on the device by scanning every row of the external image table on a
 * background thread. Rows are collapsed to one Album per bucket id, and the list is handed to the
 * listener from onPostExecute.
 */
package au.dorderix.mobile.ane.imageassistant.store;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import au.dorderix.mobile.util.DeviceMediaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task for getting a list of albums from the media store.
 */
public class GetAlbumsTask extends AsyncTask<ContentResolver, Void, List<Album>> {

    public static final String TAG = GetAlbumsTask.class.getName();

    public interface GetAlbumsTaskListener {
        public void onAlbumsLoaded(List<Album> list);
    }

    /**
     * Task listener
     */
    private GetAlbumsTaskListener _listener;

    public GetAlbumsTask(GetAlbumsTaskListener listener) {
        _listener = listener;
    }

    @Override
    protected List<Album> doInBackground(ContentResolver... contentResolvers) {
        Log.d(TAG, "doInBackground");
        List<Album> albums = new ArrayList<Album>();

        // get album information for all the albums on the device
        ContentResolver cr = contentResolvers[0];

        String[] projection = new String[] {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        };

        // No selection and no sort, so the cursor holds one row per image and a bucket appears
        // once for each of its images.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        if (cursor != null) {
            int id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            Log.d(TAG, String.format("cursor: %d ", cursor.getCount()));
            if (cursor.moveToFirst()) {
                do {
                    Album album = new Album();

                    album.id = cursor.getString(id);
                    album.name = cursor.getString(name);
                    // Runs for every image row, repeats included, before the check below decides
                    // whether this album is kept.
                    album.count = DeviceMediaUtil.countImages(cr, album.id);
                    Log.d(TAG, String.format("album: %s ", album.name));

                    // one entry per bucket, each image row repeats its bucket
                    boolean add = true;
                    // Linear scan over the albums already kept, so the first row seen for a bucket
                    // wins; for example, rows with bucket ids 5, 5, 7 give albums 5 and 7.
                    for (Album a : albums) {
                        add &= !a.id.equals(album.id);
                    }
                    if (add) {
                        albums.add(album);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // An empty list, not null, when the query returns no cursor or no rows.
        return albums;
    }

    @Override
    protected void onPostExecute(List<Album> res) {
        _listener.onAlbumsLoaded(res);
    }
}
