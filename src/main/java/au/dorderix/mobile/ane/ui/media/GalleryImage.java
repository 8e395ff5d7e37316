/*
 * Wraps a StoredPhoto together with its album id and an online flag. Selection state, thumbnail
 * loading, display bookkeeping and cache lookups are handed to a GalleryImageDelegate. When a
 * thumbnail arrives through setThumbnail, it is passed on to each registered listener. With a null
 * delegate, listener registration and every delegating method except isSelected do nothing;
 * getCachedThumbnail then returns null.
 */
package au.dorderix.mobile.ane.ui.media;

import android.graphics.Bitmap;

import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;

import java.util.ArrayList;
import java.util.List;

public class GalleryImage {
	public static interface GalleryImageListener {
		public void onThumbnailAvailable(GalleryImage image, Bitmap bitmap, boolean isPreview);
	}

	public static interface GalleryImageDelegate {
		public boolean isImageSelected(GalleryImage image);
		public void loadThumbnailForImage(GalleryImage image);
		public void releaseImageFromDisplay(GalleryImage image, Object observer, boolean checkboxDisplay);
		public void prepareImageForDisplay(GalleryImage image, Object observer, boolean checkboxDisplay);
		public Bitmap getCachedBitmapForImage(GalleryImage image);
	}

	private String _albumId;
	private boolean _isOnline;
	private StoredPhoto _storedPhoto;
	private List<GalleryImageListener> _listeners;
	private GalleryImageDelegate _delegate;
	
	public boolean isSelected() {
		// Selection is not stored here; it is asked of the delegate on every call.
		return _delegate.isImageSelected(this);
	}
	
	public String getId() {
		return _storedPhoto.getPhotoId();
	}
	
	public String getFullSizeLocation() {
		return _storedPhoto.getFullSizeLocation();
	}
	
	public void setThumbnail(Bitmap bitmap, boolean isPreview) {
		// Walking from the end keeps the loop correct if a listener removes itself during its
		// callback, because the later indices are already visited.
		for (int i = _listeners.size() - 1; i > -1; i--) {
			_listeners.get(i).onThumbnailAvailable(this, bitmap, isPreview);
		}
	}
	
	public String getAlbumId() {
		return this._albumId;
	}
	
	public boolean isOnline() {
		return this._isOnline;
	}
	
	public StoredPhoto getStoredPhoto() {
		return this._storedPhoto;
	}
	
	public void addListener(GalleryImageListener listener) {
		if (this._delegate == null) {
			return;
		}
		// The list is created on the first add, and duplicates are skipped, so each listener is
		// notified once per thumbnail.
		if (this._listeners == null) {
			this._listeners = new ArrayList<GalleryImageListener>();
		}else if (this._listeners.contains(listener)) {
			return;
		}
		this._listeners.add(listener);
	}
	
	public void removeListener(GalleryImageListener listener) {
		if (this._delegate == null) {
			return;
		}
		if (this._listeners == null) {
			return;
		}
		this._listeners.remove(listener);	
	}
	
	public void removeListeners() {
		if (this._delegate == null) {
			return;
		}
		if (this._listeners == null) {
			return;
		}
		this._listeners.clear();
	}
	
	public void loadThumbnail() {
		if (this._delegate == null) {
			return;
		}
		_delegate.loadThumbnailForImage(this);
	}
	
	public void prepareForDisplay(Object observer, boolean checkboxDisplay) {
		if (this._delegate == null) {
			return;
		}
		_delegate.prepareImageForDisplay(this, observer, checkboxDisplay);
	}
	
	public void releaseFromDisplay(Object observer, boolean checkboxDisplay) {
		if (this._delegate == null) {
			return;
		}
		_delegate.releaseImageFromDisplay(this, observer, checkboxDisplay);
	}
	
	public Bitmap getCachedThumbnail() {
		if (this._delegate == null) {
			return null;
		}
		return _delegate.getCachedBitmapForImage(this);
	}
	
	public GalleryImage(StoredPhoto photo, String albumId, boolean isOnline, GalleryImageDelegate delegate) {
		this._storedPhoto = photo;
		this._albumId = albumId;
		this._isOnline = isOnline;
		// Listeners start as null until the first addListener call.
		this._listeners = null;
		this._delegate = delegate;
	}
}
