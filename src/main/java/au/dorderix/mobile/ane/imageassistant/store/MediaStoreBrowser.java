package au.dorderix.mobile.ane.imageassistant.store;

import android.content.ContentResolver;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.util.DeviceMediaUtil;
import au.dorderix.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Object which can retrieve information from the media store
 * and process its images.
 */
public class MediaStoreBrowser implements
        ProcessImageTask.ProcessImageTaskListener,
        StoredPhotoFetchTask.StoredPhotoFetchTaskListener,
        GetAlbumsTask.GetAlbumsTaskListener {

    /**
     * Extension context
     */
    protected ExtensionContext context;

    private static final String TAG = "dorderix.MediaStore";

    /**
     * Cached albums
     */
    private List<Album> _albums;

    /**
     * Folder where thumbnails are stored.
     */
    private String _thumbsDir;

    /**
     * Folder where design images are stored.
     */
    private String _designDir;

    /**
     * Folder where upload images are stored.
     */
    private String _uploadDir;

    /**
     * Current photo enumeration tasks in case we need to cancel it
     */
    private StoredPhotoFetchTask _enumerationTask;

    /**
     * Current photo enumeration handler in case we need to cancel / send the event
     */
    private PhotosEnumerationHandler _enumerationHandler;

    /**
     * Cached album thumbnail
     */
    private StoredPhoto _albumThumbnail;

    /**
     * Thumbnail size
     */
    private int _thumbnailSize;

    /**
     * Design image size
     */
    private int _designSize;

    /**
     * Used as both the maximum width and the maximum height of thumbnails. It stays 0 until set.
     */
    public void setThumbnailSize(int thumbnailSize){
        _thumbnailSize = thumbnailSize;
    }

    /**
     * Used as both maximum dimensions of design images. It stays 0 until set.
     */
    public void setDesignSize(int designSize){
        _designSize = designSize;
    }

    public MediaStoreBrowser(ExtensionContext context) {
        this.context = context;
    }

    /**
     * Indicates to the MediaStore where it should store pre-generated assets like thumbnails and design size images.
     */
    public void setCacheDir(String cacheDirectory){
        // Each call empties all three folders, so earlier generated files are lost. This must run
        // before any processing call, or destination paths start with "null/".
        _thumbsDir = cacheDirectory + "/thumbnails";
        _designDir = cacheDirectory + "/design";
        _uploadDir = cacheDirectory + "/uploads";


        File f = new File(_thumbsDir);
        FileUtil.clearDirectory(f);

        f = new File(_designDir);
        FileUtil.clearDirectory(f);

        f = new File(_uploadDir);
        FileUtil.clearDirectory(f);
    }

    /**
     * Internal helper method to create a @ProcessingParams object
     */
    private ProcessImageTask.ProcessingParams createProcessingParams(String path, String albumId, int maxWidth, int maxHeight, int quality)
    {
        ProcessImageTask.ProcessingParams params = new ProcessImageTask.ProcessingParams();
        params.contentResolver = context.getActivity().getContentResolver();
        params.imagePath = path;
        params.albumId = albumId;
        params.maxWidth = maxWidth;
        params.maxHeight = maxHeight;
        params.quality = quality;

        return params;
    }

    /**
     * Generates a design image for a given device image.
     */
    public void processImageForDesign(String path, String albumId) {
        // Design images fit a square box of _designSize at fixed JPEG quality 90.
        ProcessImageTask.ProcessingParams params = createProcessingParams(path, albumId, _designSize, _designSize, 90);

        params.destFolder = _designDir;
        params.isThumbnail = false;
        ProcessImageTask task = new ProcessImageTask(this, "DESIGN_IMAGE_READY");
        task.execute(params);
    }

    /**
     * Generates an upload image for a given device image.
     */
    public void processImageForUpload(String path, String albumId, int width, int height, int quality) {
        ProcessImageTask.ProcessingParams params = createProcessingParams(path, albumId, width, height, quality);

        params.destFolder = _uploadDir;
        params.isThumbnail = false;
        ProcessImageTask task = new ProcessImageTask(this, "UPLOAD_IMAGE_READY");
        task.execute(params);
    }

    /**
     * Generates a thumbnail for a given device image.
     */
    public void processImageThumbnail(String path, String albumId) {
        Log.d(TAG, "Getting thumbnail for: " + path);

        ProcessImageTask.ProcessingParams params = createProcessingParams(path, albumId, _thumbnailSize, _thumbnailSize, 90);

        params.destFolder = _thumbsDir;
        params.isThumbnail = true;
        ProcessImageTask task = new ProcessImageTask(this, "THUMBNAIL_IMAGE_READY");
        task.execute(params);
    }

    /**
     * Returns the count of images for an album.
     */
    public int countImages(String albumId) {
        ContentResolver cr = context.getActivity().getContentResolver();
        return DeviceMediaUtil.countImages(cr, albumId);
    }

    /**
     * Enumerates up to limit photos of an album starting at offset, each photo is passed to the handler's onPhotoEnumerated method.
     */
    public void enumerateAlbumPhotos(String albumId, int offset, int limit, PhotosEnumerationHandler cbk) {
        runStoredPhotoFetchTask(offset, limit, albumId, cbk);
    }

    /**
     * Cancels current thumbnail enumeration process
     */
    public void cancelEnumeration(){
        // Clearing the task makes the callbacks below return early, so late results from the
        // cancelled task are dropped.
        if (_enumerationTask != null) {
            _enumerationTask.cancel();
            _enumerationHandler = null;
            _enumerationTask = null;
        }
    }

    /**
     * Fetches the most recently added photo of the album as its thumbnail.
     */
    public void fetchAlbumThumbnail(String albumId) {
        // Cleared first so getAlbumThumbnail returns null until ALBUM_THUMBNAIL_READY is
        // dispatched.
        _albumThumbnail = null;
        runStoredPhotoFetchTask(0, 1, albumId, new AlbumThumbnailHandler());
    }

    /**
     * Runs actual job to grab images from media store.
     */
    private void runStoredPhotoFetchTask(int offset, int limit, String albumId, PhotosEnumerationHandler handler) {
        // For a null album the handler completes synchronously, before this method returns. No
        // task starts and the current handler is left as it was.
        if (albumId == null) {
            Log.d(TAG, "Won't runThumbnailFixerTask for null album");
            handler.onEnumerationComplete(albumId);
            return;
        }

        // A negative limit becomes 1. A limit of 0 adds no LIMIT clause, so all photos are
        // fetched. For example, offset 20 and limit 10 give "date_added DESC LIMIT 20,10".
        if (limit < 0)
         limit = 1;
        String sort = "date_added DESC" + (limit > 0 ? " LIMIT " + offset + "," + limit : "");
        StoredPhotoFetchTask.StoredPhotoFetchParams params = new StoredPhotoFetchTask.StoredPhotoFetchParams();
        params.albumId = albumId;
        params.sortClause = sort;
        params.thumbsDir = _thumbsDir;
        params.contentResolver = context.getActivity().getContentResolver();

        // Only one enumeration is tracked. Starting another replaces it, and callbacks still
        // arriving from the earlier task are dropped.
        _enumerationHandler = handler;
        _enumerationTask = new StoredPhotoFetchTask(this);
        _enumerationTask.execute(params);
    }

    /**
     * Loads information about the image albums in the media store.
     */
    public void loadAlbums() {
        // Cleared so getAlbums returns null until DEVICE_ALBUMS_READY is dispatched.
        _albums = null;
        GetAlbumsTask albumLoader = new GetAlbumsTask(this);
        albumLoader.execute(context.getActivity().getContentResolver());
    }

    /**
     * Returns a list of albums, after this method is called the albums are cleared.
     */
    public List<Album> getAlbums() {
        // A one-shot read: a second call returns null until loadAlbums completes again.
        List<Album> albums = _albums;
		_albums = null;
		return albums;
    }

    /**
     * A one-shot read, like getAlbums. The value is cleared after it is returned.
     */
    public StoredPhoto getAlbumThumbnail() {
        StoredPhoto thumbnail = _albumThumbnail;
        _albumThumbnail = null;
        return thumbnail;
    }

    /**
     * Handles a photo found during enumeration.
     */
    @Override
    public void onStoredPhotoFetched(StoredPhotoFetchTask task, StoredPhoto photo,  String albumId) {
        if (task != _enumerationTask) return;
        _enumerationHandler.onPhotoEnumerated(photo,  albumId);
    }

    /**
     * Handles the enumeration complete event.
     */
    @Override
    public void onStoredPhotoFetchComplete(StoredPhotoFetchTask task, String albumId) {
        if (task != _enumerationTask) return;
        // The fields are cleared before the handler is called, so the handler can start a new
        // enumeration without that one being wiped.
        PhotosEnumerationHandler local = _enumerationHandler;
        _enumerationHandler = null;
        _enumerationTask = null;
        local.onEnumerationComplete(albumId);
    }

    /**
     * Handles the enumeration rejected event.
     */
    @Override
    public void onStoredPhotoFetchRejected(StoredPhotoFetchTask task){
        if (task != _enumerationTask) return;
        PhotosEnumerationHandler local = _enumerationHandler;
        _enumerationHandler = null;
        _enumerationTask = null;
        local.onEnumerationFailed();
    }

    /**
     * Callback handler for when a ProcessImageTask completes, dispatches
     * "DESIGN_IMAGE_READY", "UPLOAD_IMAGE_READY" or "THUMBNAIL_IMAGE_READY" events.
     *
     * @param eventName name of the event to trigger.
     * @param data valued properties to include in event.
     */
    @Override
    public void onProcessingComplete(String eventName, DorderixEventData data) {
        context.dispatchEvent(eventName, data);
    }

    /**
     * Handles the album loading complete event.
     *
     * @param res album list.
     */
    @Override
    public void onAlbumsLoaded(List<Album> res) {
        _albums = res;
        DorderixEventData evData = new DorderixEventData().put("success", true);
        context.dispatchEvent("DEVICE_ALBUMS_READY", evData);
    }

    /**
     * Handler for when an album thumbnail is fetched.
     *
     */
    private class AlbumThumbnailHandler implements PhotosEnumerationHandler {

        /**
         * Keeps the last photo published. With limit 1 that is the newest photo that setupPhoto
         * accepted, or null if none was.
         */
        StoredPhoto thumbnail = null;

        @Override
        public void onPhotoEnumerated(StoredPhoto p, String albumId) {
            thumbnail = p;
        }

        @Override
        public void onEnumerationComplete(String albumId) {
            setAlbumThumbnail(thumbnail);
        }

        @Override
        public void onEnumerationFailed() {
            setAlbumThumbnail(null);
        }
    }

    private void setAlbumThumbnail(StoredPhoto thumbnail) {
        _albumThumbnail = thumbnail;
        // The event carries no data. Listeners call getAlbumThumbnail to read the result.
        context.dispatchEvent("ALBUM_THUMBNAIL_READY", null);
    }
}
