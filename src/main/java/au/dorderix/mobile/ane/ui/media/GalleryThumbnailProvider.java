/*
 * Feeds thumbnails to GalleryImage objects through a queue that is worked by at most one
 * background task at a time. An LRU bitmap cache, keyed by each photo's thumb location, backs the
 * queue. Images enter through loadThumbnailForImage, and loadNextThumbnail walks the queue: cache
 * hits are delivered at once, and the first miss is handed to ThumbnailGeneratorTask as
 * _pendingImage. finishThumbnailGeneration delivers that result and restarts the queue. Two maps
 * record which display context holds each image, so an image leaves the queue only after both the
 * album and the selection displays release it.
 */
package au.dorderix.mobile.ane.ui.media;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import au.dorderix.mobile.ane.concurrent.TaskRunnable;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryThumbnailProvider implements GalleryImage.GalleryImageDelegate {

    public interface Delegate {
        void thumbnailForImageRequested(GalleryImage image);
        void thumbnailForImageRequestCanceled(GalleryImage image);
        boolean isImageSelected(GalleryImage image);
    }

    private Delegate _delegate = null;
    /**
     * Image whose thumbnail the running task is producing. Clearing it while the task runs makes
     * finishThumbnailGeneration drop the result.
     */
    private GalleryImage _pendingImage;
    private TaskRunnable _thumbsTask;
    private List<GalleryImage> _thumbsToGenerate;
    /**
     * Display context registered per image by prepareImageForDisplay: one map for selection
     * displays and one for album displays. A later put for the same image replaces the context.
     */
    private Map<GalleryImage, Object> _displayImagesSelected;
    private Map<GalleryImage, Object> _displayImagesAlbum;
    private LruCache<String, Bitmap> _bmpCache;
    private int _thumbSize;
    private boolean _isPaused;
    private boolean _syncLoadEnabled;

    public GalleryThumbnailProvider(Delegate delegate) {
        _delegate = delegate;
        _thumbSize = 0;
        _isPaused = false;
        _syncLoadEnabled = true;
        _thumbsToGenerate = new ArrayList<GalleryImage>();
        _displayImagesAlbum = new HashMap<GalleryImage, Object>();
        _displayImagesSelected = new HashMap<GalleryImage, Object>();
        // Cache capacity in kilobytes, a tenth of the heap limit: with a 256 MB limit, 268435456 /
        // 10240 gives 26214 KB.
        int maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10240);
        _bmpCache = new LruCache<String, Bitmap>(maxCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measures each entry in kilobytes to match the capacity unit; a 100x100 ARGB_8888
                // bitmap has 400 row bytes, so 400 * 100 / 1024 = 39.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public void setThumbSize(int thumbSize) {
        // A change of one pixel either way is ignored, and any larger change empties the cache of
        // bitmaps made at the old size. From 100, a call with 101 does nothing, while 102 stores
        // the size and evicts.
        final int diff = thumbSize - _thumbSize;
        if(diff > 1 || diff < -1) {
            _thumbSize = thumbSize;
            _bmpCache.evictAll();
        }
    }

    public void setSyncLoadEnabled(boolean syncLoadEnabled) {
        if(syncLoadEnabled != _syncLoadEnabled) {
            _syncLoadEnabled = syncLoadEnabled;
            if(_syncLoadEnabled){
                loadNextThumbnail();
            }
        }
    }

    public void checkThumbnailAfterImageUpdate(GalleryImage image) {
        if(_thumbsToGenerate.contains(image)) {
            loadNextThumbnail();
        }
    }

    public void cancelAlbumLoading() {
        // The sweep runs paused; the resume at the end restarts the queue with what remains, but
        // only if loading was not already paused.
        final boolean wasResumed = !_isPaused;
        _isPaused = true;
        for(GalleryImage image : _displayImagesAlbum.keySet()) {
            // Images still shown in the selection display keep their listeners and their queue
            // place.
            if (_displayImagesSelected.get(image) == null){
                image.removeListeners();
                // The running task keeps going; with _pendingImage cleared, its result is
                // discarded.
                if(image == _pendingImage) {
                    _pendingImage = null;
                } else {
                    _thumbsToGenerate.remove(image);
                }
            }
        }
        _displayImagesAlbum.clear();
        if(wasResumed) resumeLoading();
    }

    public void pauseLoading() {
        _isPaused = true;
    }

    public void resumeLoading() {
        if(_isPaused){
            _isPaused = false;
            loadNextThumbnail();
        }
    }

    public void loadNextThumbnail() {
        if(_thumbsToGenerate.size() == 0 || _thumbsTask != null || _isPaused) {
            return;
        }
        StoredPhoto photo = null;
        int ii=0;
        while (ii<_thumbsToGenerate.size()){
            final GalleryImage image = _thumbsToGenerate.get(ii);
            photo = image.getStoredPhoto();
            // Entries with no thumb location are left in the queue until the delegate supplies one
            // and checkThumbnailAfterImageUpdate runs again.
            if(photo.getThumbLocation() == null) {
                ii++;
                continue;
            }
            // After the removal, ii already points at the next entry, so the loop goes on without
            // incrementing.
            _thumbsToGenerate.remove(ii);
            Bitmap bitmap = null;
            if(photo.getThumbnailExists()) {
                final String cacheKey = photo.getThumbLocation();
                // In async mode a cache miss leaves bitmap null, so even an existing thumbnail is
                // read by the task.
                bitmap = _bmpCache.get(cacheKey);
                if(_syncLoadEnabled && bitmap == null) {
                    bitmap = StoredPhotoUtil.loadPhotoThumbnail(photo);
                    // A failed synchronous read leaves the entry off the queue and moves on to the
                    // next one.
                    if(bitmap == null) continue;
                    _bmpCache.put(cacheKey, bitmap);
                }
            }
            // Reached for a photo with no stored thumbnail, or on an async cache miss; the rest of
            // the queue waits for the task.
            if(bitmap == null) {
                _pendingImage = image;
                break;
            }
            image.setThumbnail(bitmap, false);
        }
        if(_pendingImage == null) {
            return;
        }
        // photo still holds the pending image's photo, because the loop broke right after reading
        // it.
        _thumbsTask = new ThumbnailGeneratorTask();
        _thumbsTask.execute(photo, _thumbSize, photo.getThumbnailExists());
    }

    /**
     * Besides stopping the task, this leaves the provider paused with an empty queue, maps and
     * cache, so resumeLoading is needed before loading starts again.
     */
    public void cancelLoading() {
        if(_thumbsTask != null) {
            _pendingImage = null;
            _thumbsTask.cancel();
            _thumbsTask = null;
        }
        _isPaused = true;
        _bmpCache.evictAll();
        _thumbsToGenerate.clear();
        _displayImagesAlbum.clear();
        _displayImagesSelected.clear();
    }

    private void finishThumbnailGeneration(Bitmap bitmap) {
        if(_pendingImage != null) {
            if(bitmap != null)  {
                _bmpCache.put(_pendingImage.getStoredPhoto().getThumbLocation(), bitmap);
                // Marks the thumbnail as stored, so later requests read it rather than generate it
                // again; the fade is used only in sync mode.
                _pendingImage.getStoredPhoto().setThumbnailExists(true);
                _pendingImage.setThumbnail(bitmap, _syncLoadEnabled);
            } else {
                _pendingImage.setThumbnail(null, false);
            }
        }
        _thumbsTask = null;
        _pendingImage = null;
        loadNextThumbnail();
    }

    private class ThumbnailGeneratorTask extends TaskRunnable {

        @Override
        protected Object doInBackground(Object... objects) {
            StoredPhoto photo = (StoredPhoto)objects[0];
            final int size = (Integer)objects[1];
            // The third argument chooses between reading a stored thumbnail and generating one at
            // the given size.
            return ((Boolean) objects[2]).booleanValue() ?
                    StoredPhotoUtil.loadPhotoThumbnail(photo) : StoredPhotoUtil.generatePhotoThumbnail(photo, size, true);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishThumbnailGeneration((Bitmap)result);
        }

        /**
         * A rejected task is finished like a failed one, so _thumbsTask is cleared and the queue
         * does not stall.
         */
        @Override
        protected void onExecutionRejected() {
            finishThumbnailGeneration(null);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
        }
    }

    /*  >>>>    GalleryImageDelegate Protocol    >>>>  */
    @Override
    public Bitmap getCachedBitmapForImage(GalleryImage image) {
        final StoredPhoto photo = image.getStoredPhoto();
        // Photos without a thumb location have no cache key and always miss.
        return photo.getThumbLocation() != null ? _bmpCache.get(photo.getThumbLocation()) : null;
    }

    @Override
    public boolean isImageSelected(GalleryImage image) {
        return _delegate.isImageSelected(image);
    }

    @Override
    public void loadThumbnailForImage(GalleryImage image) {
        // Duplicate requests, including one for the image the task is already working on, are
        // ignored.
        if(_thumbsToGenerate.contains(image) || image == _pendingImage) return;
        final StoredPhoto photo = image.getStoredPhoto();
        _thumbsToGenerate.add(image);
        // Without a thumb location, the image waits in the queue while the delegate is asked for
        // one; checkThumbnailAfterImageUpdate later re-runs the queue.
        if(photo.getThumbLocation() == null) {
            _delegate.thumbnailForImageRequested(image);
        } else {
            loadNextThumbnail();
        }
    }

    @Override
    public void prepareImageForDisplay(GalleryImage image, Object ctx, boolean isSelection) {
        if(isSelection)  {
            _displayImagesSelected.put(image, ctx);
        } else {
            _displayImagesAlbum.put(image,ctx);
        }
    }

    @Override
    public void releaseImageFromDisplay(GalleryImage image, Object ctx, boolean isSelection) {
        boolean unregister = false;
        if(isSelection) {
            Object registered = _displayImagesSelected.get(image);
            // A null ctx releases whatever context is registered; if none is registered, there is
            // nothing to release.
            if (ctx == null && registered == null) return;
            ctx = ctx != null ? ctx : registered;
            // Contexts are compared by identity, so a release from a context that no longer holds
            // the image is ignored.
            if(ctx == registered) {
                _displayImagesSelected.remove(image);
                unregister =  _displayImagesAlbum.get(image) == null;
            }
        } else {
            Object registered = _displayImagesAlbum.get(image);
            if (ctx == null && registered == null) return;
            ctx = ctx != null ? ctx : registered;
            if(ctx == registered) {
                _displayImagesAlbum.remove(image);
                unregister =  _displayImagesSelected.get(image) == null;
            }
        }
        if(!unregister) return;
        image.removeListeners();
        if(image == _pendingImage){
            _pendingImage = null;
        } else {
            // The delegate is told to cancel only for queued images still lacking a thumb
            // location, which are the ones it was asked about.
            if(_thumbsToGenerate.remove(image)) {
                if (image.getStoredPhoto().getThumbLocation() == null)
                _delegate.thumbnailForImageRequestCanceled(image);
            }
        }
    }


}
