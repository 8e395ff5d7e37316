/*
 * Backs a grid of GalleryTile views with a list of GalleryImage slots, where a null slot means an
 * image not loaded yet. For a null slot, getView asks the delegate for the image and records the
 * tile in _pendingImages under that position. Later, setImage fills the slot and refreshes that
 * tile in place if it is still attached. Because tiles are recycled, a tile can still be pending
 * for an older position, so getView cancels such requests through imageAtIndexRequestCanceled.
 * Taps on a tile's image or checkbox go to the delegate.
 */
package au.dorderix.mobile.ane.ui.media;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryImagesAdapter extends BaseAdapter {
	public static interface Delegate {
		public boolean imageAtIndexRequested(int index);
		public void imageAtIndexRequestCanceled(int index);
		public void imageTapDetected(GalleryImage image);
		public boolean imageCheckboxTapDetected(GalleryImage image);
	}

	private static final String TAG = "example.GalleryAdapter";
	
	private Context _context;
	private Delegate _delegate;
	private boolean _isSelectionAdapter;
	private GalleryDisplayConfig _config;
	private ArrayList<GalleryImage> _images = new ArrayList<GalleryImage>();
	/**
	 * Maps a position to the tile waiting for that position's image. getView keeps each tile under
	 * at most one key.
	 */
	private SparseArray<GalleryTile> _pendingImages;
	
	
	private View.OnClickListener _previewListener;
	private View.OnClickListener _selectionListener;
	
	public GalleryImagesAdapter(Context context, GalleryDisplayConfig config, Delegate delegate, boolean isSelectionAdapter) {
		this._context = context;
		this._config = config;
		this._delegate = delegate;
		this._pendingImages= new SparseArray<GalleryTile>();
		this._isSelectionAdapter = isSelectionAdapter;
		this._selectionListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView checkbox = (ImageView)v;
				GalleryImage img = (GalleryImage)v.getTag();
				// If the delegate rejects the tap, the checkbox image stays as it was. Otherwise
				// it shows the selection state read back from the image.
				if (_delegate.imageCheckboxTapDetected(img) == false) {
					return;
				}
				if (img.isSelected()) {
					checkbox.setImageBitmap(_config.bmpCheckboxSelected);
				}else {
					checkbox.setImageBitmap(_config.bmpCheckboxNormal);
				}
			}
		};
		this._previewListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GalleryImage img = (GalleryImage)v.getTag();
				_delegate.imageTapDetected(img);
			}
		};
	}
	
	public List<GalleryImage> getImages() {
		return _images;
	}
	
	@Override
	public int getCount() {
		return _images.size();
	}

	@Override
	public Object getItem(int index) {
		return _images.get(index);
	}
	
	public GalleryImage getImage(int index) {
		if (index < _images.size()) {
			return _images.get(index);
		}
		return null;
	}
	
	public boolean hasImage(GalleryImage image) {
		return _images.contains(image);
	}
	
	/**
	 * Adjusts the number of items in the adapter, if the count is incorrect.
	 * @param newCount	The new (correct) number of items in the adapter.
	 * @return			Whether the dataset was changed or not.
	 */
	public boolean setCount(int newCount) {
		// Growing pads the list with null placeholders that getView will request; shrinking drops
		// slots from the end. Example: with size 3, newCount 5 adds nulls at 3 and 4, and newCount
		// 1 removes 2 and then 1. No change notification is sent here; the caller acts on the
		// return value.
		if (newCount == _images.size()) {
			return false;
		}
		if (newCount < _images.size()) {
			for (int i = _images.size() - 1; i > newCount - 1; i--) {
				_images.remove(i);
			}
		}else {
			for (int i = _images.size(); i < newCount; i++) {
				_images.add(null);
			}
		}
		return true;
	}
	@Override
	public View getView(int position, View recycledTile, ViewGroup parent) {
		
		GalleryImage img = getImage(position);
		GalleryTile tile = getUpdatedTile(recycledTile, img);
		if (_delegate != null) {
			int posKeyIndex = _pendingImages.indexOfKey(position);
			int tileValIndex = _pendingImages.indexOfValue(tile);
			if (img == null) {
				// Neither this position nor this tile is pending, so a request is made. It is
				// recorded only if the delegate accepts it.
				if (posKeyIndex < 0 && tileValIndex < 0) {
					if (_delegate.imageAtIndexRequested(position)) {
						Log.d(TAG, "new request: "+position+", "+tile);
						_pendingImages.put(position, tile);
					}
				}else if (posKeyIndex == tileValIndex) {
					Log.d(TAG, "request is still valid: "+position+", "+tile);	
				}else {
					// The recycled tile was still waiting for another position, so that request is
					// cancelled. Deleting shifts indices, but posKeyIndex is only tested against
					// -1 afterwards.
					if (tileValIndex > -1) {
						int oldRequestKey = _pendingImages.keyAt(tileValIndex);
						_pendingImages.delete(oldRequestKey);
						_delegate.imageAtIndexRequestCanceled(oldRequestKey);
					}					
					// Another tile had requested this position. The entry is handed to this tile
					// without a new request, because the old tile now shows something else.
					if (posKeyIndex > -1) {
						Log.d(TAG, "replaced: "+position+", "+tile);
						_pendingImages.put(position, tile);
					}else {
						if (_delegate.imageAtIndexRequested(position)) {
							Log.d(TAG, "new request: "+position+", "+tile);
							_pendingImages.put(position, tile);
						}
					}
				}
			}else {
				// Once the image is present, any request for this position and any older request
				// held by this tile are cancelled.
				if (posKeyIndex > -1) {
					_pendingImages.delete(position);
					_delegate.imageAtIndexRequestCanceled(position);
				}
				if (tileValIndex > -1 && tileValIndex != posKeyIndex) {
					// Looked up again, as the delete above can shift the indices.
					int oldRequestKey = _pendingImages.keyAt(_pendingImages.indexOfValue(tile));
					_pendingImages.delete(oldRequestKey);
					_delegate.imageAtIndexRequestCanceled(oldRequestKey);
				}
			}
		}
		return tile;
	}
	
	/**
	 * Listeners are attached only when a tile is created; recycled tiles keep theirs. Tags are
	 * reset on every call so taps resolve to the current image, which may be null.
	 */
	private GalleryTile getUpdatedTile(View recycledTile, GalleryImage img) {
		GalleryTile tile;
		if (recycledTile == null) {
			tile = new GalleryTile(_context, _config);
			// Each tile's height adds imagesSpacing to the square thumbnail size.
			tile.setLayoutParams(new AbsListView.LayoutParams(_config.thumbSize, _config.thumbSize+_config.imagesSpacing));
			tile.imageView.setOnClickListener(_previewListener);
			if (!_config.disableSelection) {
				tile.checkBox.setOnClickListener(_selectionListener);
			}
		}else {
			tile = (GalleryTile)recycledTile;
		}
		tile.imageView.setTag(img);
		if (!_config.disableSelection) {
			tile.checkBox.setTag(img);
		}
		tile.update(img, _isSelectionAdapter);
		return tile;
	}
	
	public void addImage(GalleryImage img) {
		_images.add(img);
	}
	
	public void setImage(int index, GalleryImage img) {
		// The pending tile is looked up before the slot is overwritten. A still-attached tile is
		// refreshed in place without a full data-set notification; a detached one is just
		// forgotten.
		GalleryTile tile = _pendingImages.get(index);
		_images.set(index, img);
		if (tile != null) {
			_pendingImages.delete(index);
			if (tile.getParent() != null) {
				Log.d(TAG, "setImage: "+index+", "+img+", "+tile);					
				getUpdatedTile(tile, img);
			}else {
				return;
			}
		}
	}
	
	public void removeImage(GalleryImage img) {
		if (_images.remove(img)) {
			// Display is released only if the image was actually in the list; a null observer is
			// passed.
			img.releaseFromDisplay(null, _isSelectionAdapter);
		}
	}
	
	public void removeImage(int imgIndex) {
		GalleryImage img = _images.remove(imgIndex);
		if (img != null) {
			img.releaseFromDisplay(null, _isSelectionAdapter);
		}
	}
	
	public GalleryImage removeImage(String fullSizeLocation, boolean isOnline) {
		// The search runs from the end, so only the last matching slot is removed and returned.
		for (int i = _images.size() - 1; i > -1; i--) {
			GalleryImage img = _images.get(i);
			if (img == null) {
				continue;
			}
			if (isOnline == img.isOnline() && fullSizeLocation.equals(img.getFullSizeLocation())) {
				removeImage(i);
				return img;
			}
		}
		return null;
	}
	
	public void clearImages() {
		// Pending requests are dropped without any cancel callback to the delegate.
		if (_images.size() > 0) {
			_pendingImages.clear();
			_images.clear();
		}
	}
	
	public int getImageIndex(GalleryImage image) {
		for (int i = _images.size() - 1; i > -1; i--) {
			// equals is called on the argument, so null slots are compared without error.
			if (image.equals(_images.get(i))) {
				return i;
			}
		}
		return -1;
	}
	
	public GalleryImage getImageForId(String photoId, String albumId, boolean isOnline) {
		for (int i = _images.size() - 1; i > -1; i--) {
			GalleryImage image = _images.get(i);
			if (image == null) {
				continue;
			}
			if (isOnline != image.isOnline()) {
				continue;
			}
			// A null albumId matches an image from any album.
			if (image.getId().equals(photoId) && (albumId == null || albumId.equals(image.getAlbumId()))) {
				return image;
			}
		}
		return null;
	}
	
	@Override
	public long getItemId(int index) {
		// Every item reports id 0.
		return 0;
	}
}
