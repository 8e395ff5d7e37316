/*
 * Drives a gallery overlay with two grids: an album grid and a grid of the user's selected images.
 * The album grid is filled either with photos of a device album, read from a MediaStoreBrowser in
 * batches, or with online-album images pushed in from outside. For device albums,
 * enumerateNextBatch requests a slice, onPhotoEnumerated buffers each photo with a running index,
 * and onEnumerationComplete writes the buffer into the album adapter and requests the next slice,
 * pausing while the view is hidden. Selection changes, preview requests and online thumbnail or
 * info requests go out through ExtensionContext.dispatchEvent. initialize must run before
 * createGalleryView, and methods that touch _gallery need the view to exist.
 */
package au.dorderix.mobile.ane.ui.media;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.imageassistant.store.MediaStoreBrowser;
import au.dorderix.mobile.ane.imageassistant.store.PhotosEnumerationHandler;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the media browser's enumeration callback, the scroll listener of whichever grid is
 * shown, and the delegate of the adapters and the thumbnail provider, so all of them report back
 * into the shared state below.
 */
public class GalleryViewController implements
	PhotosEnumerationHandler,
	AbsListView.OnScrollListener,
	GalleryImagesAdapter.Delegate,
	GalleryThumbnailProvider.Delegate {
	
	private static final String TAG = "dorderix.GalleryViewCtl";
	
	/**
	 * Largest slice requested per enumeration call; enumerateNextBatch shrinks the last slice to
	 * what remains.
	 */
	private static final int ENUMERATION_SIZE = 20;

	private ExtensionContext _context;
	private final MediaStoreBrowser _mediaBrowser;
	private GalleryDisplayConfig _config;
	private boolean _isVisible;
	
	/**
	 * Adapter of the grid on screen, either _albumImages or _selectedImages; display indices are
	 * resolved against it.
	 */
	private GalleryImagesAdapter _currentImages;
	private GalleryImagesAdapter _albumImages;
	/**
	 * In selection mode 0 this is the same object as _totalSelectedImages; otherwise it is a
	 * separate session list that commitSelections merges into the total.
	 */
	private GalleryImagesAdapter _selectedImages;
	private GalleryImagesAdapter _totalSelectedImages;
	private GalleryThumbnailProvider _thumbnailProvider;
	
	private GalleryView _gallery;
	
	private String _currentAlbum;
	private boolean _isOnline;
	private boolean _isSelectionAllowed;
	private boolean _isDisposed;
	private boolean _isEnumerating;
	private boolean _isEnumeratingPaused;
	/**
	 * Size of the slice last requested; it is added to _photosEnumerated when that slice
	 * completes.
	 */
	private int _enumerationSize;
	private int _photosToEnumerate;
	private int _photosEnumerated;
	/**
	 * Count of photos actually delivered, and the index the next delivered photo gets; it can end
	 * below _photosToEnumerate when fewer photos arrive than were counted.
	 */
	private int _photosAdded;
	
	private boolean _isSelectingAll;
	/**
	 * Device images that a select-all added while they were not yet isAS3Available, kept so
	 * cancelSelectAll can remove them again.
	 */
	private List<GalleryImage> _newPhotosSelected;
	/**
	 * A value of 0 or less means select-all has no limit.
	 */
	private int _selectAllLimit;
	private int _selectAllCount;
	
	private boolean _isPreviewing;
	/**
	 * Snapshot of the selection list, taken when a preview starts from the selection grid, so
	 * preview indices stay fixed while selections change.
	 */
	private List<GalleryImage> _originalSelectedImages;
	/**
	 * Buffer of the current slice's images, written into the album adapter when the slice
	 * completes or fails.
	 */
	private final List<GalleryImage> _enumeratedImages;
	
	public GalleryDisplayConfig getConfig() {
		return _config;
	}
	
	public GalleryViewController(ExtensionContext context, MediaStoreBrowser mediaBrowser) {
		_context = context;
		_mediaBrowser = mediaBrowser;
		_isDisposed = false;
		_isEnumerating = false;
		_isSelectingAll = false;
		_isPreviewing = false;
		_enumeratedImages = new ArrayList<GalleryImage>();
	}
	
	/**
	 * Both long-lived adapters are built here; _totalSelectedImages outlives any single gallery
	 * view.
	 */
	public void initialize(GalleryDisplayConfig config) {
		_config = config;
		_albumImages = new GalleryImagesAdapter(
				_context.getActivity().getApplicationContext(), _config, this, false);
				
		_totalSelectedImages = new GalleryImagesAdapter(
				_context.getActivity().getApplicationContext(), _config, this, true);
				
		_thumbnailProvider = new GalleryThumbnailProvider(this);
	}
			
	/**
	 * Does nothing if a view already exists; the view is added to the activity at the configured
	 * screen size.
	 */
	public void createGalleryView(boolean isVisible) {
		if(_gallery != null) {
			return;
		}
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			 _config.screenWidth, _config.screenHeight);
			
		_currentImages = _albumImages;
		
		// Mode 0 uses one adapter for both session and total selections; other modes reuse a
		// session adapter kept from an earlier view, or create one.
		if(_config.selectionMode == 0) {
			_selectedImages = _totalSelectedImages;
		} else if(_selectedImages == null) {
			_selectedImages = new GalleryImagesAdapter(
					_context.getActivity().getApplicationContext(), _config, this, true);
		}
		
		_isVisible = isVisible;
		_gallery = new GalleryView(_context.getActivity().getApplicationContext(), _config);
		_gallery.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		_gallery.getAlbumGrid().setAdapter(_albumImages);
		_gallery.getSelectionGrid().setAdapter(_selectedImages);		
		
		_thumbnailProvider.setThumbSize(_config.thumbSize);
		// Thumbnails may load synchronously until a scroll starts; onScrollStateChanged switches
		// this on and off.
		_thumbnailProvider.setSyncLoadEnabled(true);
		_thumbnailProvider.resumeLoading();
		
		_gallery.getAlbumGrid().setOnScrollListener(this);
		
		_context.getActivity().addContentView(_gallery, layoutParams);
	}
	
	/**
	 * Cancels the open album, detaches adapters and listeners, and removes the view. Adapter
	 * contents stay, so a later createGalleryView shows the same selections.
	 */
	public void disposeGalleryView() {
		if(_gallery == null) {
			return;
		}
		
		cancelDisplay();
		_thumbnailProvider.cancelLoading();
		
		_gallery.getAlbumGrid().setAdapter(null);
		_gallery.getSelectionGrid().setAdapter(null);
		
		_gallery.getAlbumGrid().setOnScrollListener(null);
		_gallery.getSelectionGrid().setOnScrollListener(null);
		
		_currentImages = null;
		
		// The shared mode-0 reference is dropped so the next createGalleryView links it again; a
		// separate session adapter is kept.
		if(_selectedImages == _totalSelectedImages) {
			_selectedImages = null;
		}
		
		((ViewGroup)_gallery.getParent()).removeView(_gallery);
		
		_gallery = null;
	}
	
	/**
	 * Copies the session selections into the total, skipping images already there, then empties
	 * the session list. In mode 0 both are the same adapter, so there is nothing to merge.
	 */
	public void commitSelections() {
		if(_config.selectionMode == 0 || _selectedImages == null) {
			return;
		}
		
		GalleryImage img;
		int count = _selectedImages.getCount();
		for(int i = 0; i < count; i++) {
			img = _selectedImages.getImage(i);
			if(_totalSelectedImages.hasImage(img)) continue;
			_totalSelectedImages.addImage(_selectedImages.getImage(i));
		}
		
		_selectedImages.clearImages();
	}
	
	public void clearUncommittedSelections() {
		if(_config.selectionMode == 0 || _selectedImages == null) {
			return;
		}
		_selectedImages.clearImages();
	}
	
	/**
	 * Returns false only when a new selection is blocked; deselection always goes ahead.
	 */
	private boolean toggleImageSelection(GalleryImage img) {
		boolean isSelected = img.isSelected();
		boolean isOnImgList = false;
		
		// figure out the new selection status of this image
		// if it's being selected
		if(!isSelected) {		
			
			// if selection is not allowed at this time, prevent the user from re-selecting
			// deselection is always allowed
			if(!_isSelectionAllowed) {
				_context.dispatchEvent("ImageSelection.ImageSelectionPrevented", null);
				return false;
			}
			
			// if necessary, check if the selected image is already in the total list
			// - happens if an image is selected in an album, added to the total selection, 
			// then selected from the album again
			if(_selectedImages != _totalSelectedImages) {
				// When the session and total lists differ, an image already in the total makes the
				// event Reselected instead of Selected.
				isOnImgList = _totalSelectedImages.hasImage(img);
			}
		}
		
		// update the tracking grid for this image
		isSelected = !isSelected;
		if(isSelected) {
			_selectedImages.addImage(img);
		} else {
			_selectedImages.removeImage(img);
		}
		
		// make sure any displayed grid thumb is updated to reflect this state.
		// if we are previewing the album thumbnails, update that.
		if((_isPreviewing && _currentImages == _albumImages) ||
				(_currentImages == _selectedImages && 
				img.getAlbumId().equals(_currentAlbum))) {
			_gallery.invalidateAlbumGrid();
		}
		
		// update the selection grid
		_gallery.invalidateSelectionGrid();
		
		// dispatch the event
		dispatchSelectionEvent(img, isSelected, isOnImgList);
		return true;
	}
	
	/**
	 * A selected device photo is marked isAS3Available before the Selected, Reselected or
	 * Deselected event is sent with the image data.
	 */
	private void dispatchSelectionEvent(GalleryImage img, boolean isSelected, boolean isOnImageList) {
		
		DorderixEventData data = getDataForImage(img, isSelected, false);

		if(isSelected) {
			if(!img.isOnline()) {
				img.getStoredPhoto().isAS3Available = true;
			}
			_context.dispatchEvent(
					isOnImageList ? "ImageSelection.ImageReselected" :
						"ImageSelection.ImageSelected", data);
		} else {
			_context.dispatchEvent("ImageSelection.ImageDeselected", data);
		}		
	}
	
	/**
	 * Builds one of three payloads: full device metadata when selected or when sendAllData is set,
	 * only location and album for an unselected device image, and id plus album for an online
	 * image.
	 */
	private DorderixEventData getDataForImage(GalleryImage img, boolean isSelected, boolean sendAllData) {
		DorderixEventData data = new DorderixEventData();
		
		if(!img.isOnline()) {
			if(isSelected || sendAllData) {
				StoredPhoto photo = img.getStoredPhoto();
				data.put("nativeUrl", photo.getFullSizeLocation())
					.put("thumbUrl", photo.getThumbLocation())
					.put("orientation", photo.getOrientation())
					.put("width", photo.originalSize.width)
					.put("height", photo.originalSize.height)
					.put("index", photo.index)
					.put("album", img.getAlbumId())
					.put("creationDate", photo.getCreationDate())
					.put("isSelected", isSelected);
			} else {
				data.put("nativeUrl", img.getFullSizeLocation())
					.put("album", img.getAlbumId()) 
					.put("isSelected", isSelected);
			}
		} else {
			data.put("id", img.getId())
				.put("album", img.getAlbumId())
				.put("isSelected", isSelected);			
		}
		return data;
	}
	
	/**
	 * Photos for any album other than the open one are dropped. An existing GalleryImage from the
	 * session or total selection is reused so selection state is shared; otherwise the photo is
	 * wrapped as a new device image.
	 */
	@Override
	public void onPhotoEnumerated(StoredPhoto photo, String albumId) {
		
		if(_isDisposed) return;
		if(!albumId.equals(_currentAlbum)) return;
		
		GalleryImage img = _selectedImages.getImageForId(photo.getPhotoId(), null, false);
		
		if(img == null && _selectedImages != _totalSelectedImages) {
			img = _totalSelectedImages.getImageForId(photo.getPhotoId(), null, false);
		}
		
		if(img == null) {
			img = new GalleryImage(photo, _currentAlbum, false, _thumbnailProvider);
		}
		
		// Set even on a reused image, so it follows its position in this album; after two full
		// slices of 20 the next photo gets index 40.
		img.getStoredPhoto().index = _photosAdded;
		_enumeratedImages.add(img);
		
		_photosAdded++;
	}
	
	@Override
	public void onEnumerationComplete(String albumId) {
		
		if(_isDisposed) return;
		
		if(albumId.equals(_currentAlbum)) {
			// Advances by the requested size, not the delivered count, so the next slice starts
			// after this one even if fewer photos arrived.
			_photosEnumerated += _enumerationSize;
			
			boolean updateDisplay = false;
			
			for(GalleryImage img : _enumeratedImages) {
				_albumImages.setImage(img.getStoredPhoto().index, img);
				updateDisplay = true;
			}
			
			_enumeratedImages.clear();
			
			// Example: 45 photos give slices 0–19, 20–39 and 40–44; after the third,
			// _photosEnumerated is 45 and the else branch ends enumeration.
			if(_photosEnumerated < _photosToEnumerate) {
				// pause while hidden, unless all images are being selected
				if(!_isVisible && !_isSelectingAll) {
					_isEnumeratingPaused = true;
				}
			} else {
				_isEnumerating = false;
				_photosEnumerated = _photosToEnumerate;
				
				// If only 43 of 45 photos were delivered, the grid shrinks from 45 to 43 slots so
				// no empty cells remain.
				if(_photosAdded < _photosToEnumerate) {
					updateImagesCount(_photosAdded);
				}
			}

			// During a select-all, setSelectionData runs after every slice and adds the images
			// just written.
			if(_isSelectingAll) {
				setSelectionData();
			} else if(updateDisplay) {
				_gallery.invalidateAlbumGrid();
			}
			
			// _isEnumerating is still true only when slices remain; a pause waits for
			// setVisibility or selectAllImages to resume.
			if(_isEnumerating && !_isEnumeratingPaused) {
				enumerateNextBatch();
			}
			
		} else if(!_isEnumerating){
			// results for an album that is no longer displayed
			_enumeratedImages.clear();
		}
	}
	
	/**
	 * Ends enumeration early but keeps what arrived: buffered images are written at their indices
	 * and the grid is trimmed to _photosAdded.
	 */
	@Override
	public void onEnumerationFailed() {
		Log.d(TAG, "onEnumerationFailed");
		if(_isDisposed || !_isEnumerating) return;
		
		if(_currentAlbum == null) {
			return;
		}
		
		_isEnumerating = false;
		// Photos already delivered keep the slots that _photosAdded counts.
		for(GalleryImage img : _enumeratedImages) {
			_albumImages.setImage(img.getStoredPhoto().index, img);
		}
		_enumeratedImages.clear();
		
		// With _isEnumerating now false, setSelectionData can finish a pending select-all over the
		// images that were loaded.
		if(_isSelectingAll) {
			setSelectionData();
		}
		
		if(_photosAdded < _photosToEnumerate) {
			updateImagesCount(_photosAdded);
		}
	}
	
	/**
	 * Resets the album grid to count empty slots, scrolls to the top and re-enables selection; an
	 * albumId of null clears the display.
	 */
	private void setCurrentAlbum(String albumId, int count, boolean shouldUpdateVisual) {
		_thumbnailProvider.cancelAlbumLoading();
		_currentAlbum = albumId;
		_albumImages.clearImages();
		_albumImages.setCount(count);
		_gallery.getAlbumGrid().setSelection(0);
		_isSelectionAllowed = true;
		
		if(shouldUpdateVisual) {
			_gallery.invalidateAlbumGrid();
		}
	}
			
	/**
	 * The grid is sized from countImages before any photo arrives, so slots fill in as slices
	 * land.
	 */
	public void displayDeviceAlbum(String albumId) {
		Log.d(TAG, "displayDeviceAlbum:" + albumId);
		_mediaBrowser.cancelEnumeration();
		
		final int count = _mediaBrowser.countImages(albumId);
		setCurrentAlbum(albumId, count, true);
		_isOnline = false;
		_isEnumerating = true;
		_isEnumeratingPaused = false;
		_photosAdded = 0;
		_photosEnumerated = 0;
		_photosToEnumerate =  count;
		
		_enumeratedImages.clear();
		
		// An empty album is finished at once through onEnumerationComplete, which ends enumeration
		// without a request to the browser.
		if(_photosToEnumerate == 0) {
			onEnumerationComplete(albumId);
		} else {
			enumerateNextBatch();
		}
	}
	
	/**
	 * Online albums start with no slots and no enumeration; images come in through addOnlineImage
	 * and updateImageAtIndex.
	 */
	public void displayOnlineAlbum(String albumId) {
		_mediaBrowser.cancelEnumeration();
		setCurrentAlbum(albumId, 0, false);
		_isOnline = true;
		_isEnumerating = false;
	}
	
	/**
	 * Does nothing when no album is open; otherwise it stops enumeration, ends any preview, undoes
	 * an unfinished select-all and clears the grid.
	 */
	public void cancelDisplay() {
		if(_currentAlbum == null) {
			return;
		}
		_isEnumerating = false;
		_isEnumeratingPaused = false;
		_mediaBrowser.cancelEnumeration();
		finishPreviewing();
		cancelSelectAll();
		setCurrentAlbum(null, 0, true);
	}
	
	/**
	 * Only the session adapter is changed; the grids are not redrawn here.
	 */
	public void deselectImage(String photoId, String album, boolean usePhotoId) {
		GalleryImage img = _selectedImages.getImageForId(photoId, album, usePhotoId);
		if(img != null) {
			_selectedImages.removeImage(img);
		}
	}
	
	public void deselectImage(String imageId, boolean isOnlineAlbum) {
		_selectedImages.removeImage(imageId, isOnlineAlbum);
	}
	
	/**
	 * Requests the slice starting at _photosEnumerated; with 45 photos and 40 done, 40 + 20
	 * exceeds 45, so the size becomes 5.
	 */
	private void enumerateNextBatch() {
		if(_photosEnumerated + ENUMERATION_SIZE > _photosToEnumerate) {
			_enumerationSize = _photosToEnumerate - _photosEnumerated;
		} else {
			_enumerationSize = ENUMERATION_SIZE;
		}
		
		_mediaBrowser.enumerateAlbumPhotos(_currentAlbum, _photosEnumerated, _enumerationSize, this);
	}
	
	/**
	 * Redraws only when setCount returns true.
	 */
	private void updateImagesCount(int count) {
		if(_albumImages.setCount(count)) {
			_gallery.invalidateAlbumGrid();
		}
	}
		
	/**
	 * Moves the current adapter and the scroll listener to the selection grid only if the view
	 * reports a switch; sync loading is turned back on because a scroll on the old grid may have
	 * left it off.
	 */
	public void showSelectedImages() {
		if(_gallery.showSelectionGrid()) {
			_currentImages = _selectedImages;
			_gallery.getAlbumGrid().setOnScrollListener(null);
			_gallery.getSelectionGrid().setOnScrollListener(this);
			_thumbnailProvider.setSyncLoadEnabled(true);
		}
	}
	
	public void hideSelectedImages() {
		if(_gallery.hideSelectionGrid()) {
			_currentImages = _albumImages;
			_gallery.getAlbumGrid().setOnScrollListener(this);
			_gallery.getSelectionGrid().setOnScrollListener(null);
			_thumbnailProvider.setSyncLoadEnabled(true);
		}
	}
	
	public void updateViewDisplay(boolean updateAlbumGridOnly) {

		_gallery.invalidateAlbumGrid();		
		
		if(!updateAlbumGridOnly) {
			_gallery.invalidateSelectionGrid();
		}
	}
	
	/**
	 * Places an online image at a slot the host filled, reusing a selected GalleryImage that
	 * matches; a newly made image joins the selection while a select-all is active.
	 */
	public void updateImageAtIndex(StoredPhoto photo, int index) {
		GalleryImage img = _selectedImages.getImageForId(photo.getPhotoId(), _currentAlbum, true);
		if(img == null) {
			img = new GalleryImage(photo, _currentAlbum, true, _thumbnailProvider);
			
			if(_isSelectingAll) {
				_selectedImages.addImage(img);
			}
		}
		_albumImages.setImage(index, img);
	}
	
	/**
	 * Appends an online image to the album grid, reusing the selected instance when one exists.
	 */
	public void addOnlineImage(StoredPhoto photo) {
		GalleryImage img = (photo != null) ? _selectedImages.getImageForId(photo.getPhotoId(), _currentAlbum, true) : null;
		if(photo != null && img == null) {
			img = new GalleryImage(photo, _currentAlbum, true, _thumbnailProvider);
		}
		Log.d(TAG, "addOnlineImage: id=" + (photo != null ? photo.getPhotoId() : "null"));
		_albumImages.addImage(img);
	}
	
	/**
	 * Looks in the selection first, then, for the open online album, in the album grid; a found
	 * image gets the new thumb location, and the provider checks it again.
	 */
	public void updateImage(String id, String albumId, String thumbUrl) {
		GalleryImage img = _selectedImages.getImageForId(id, albumId, true);
		
		Log.d(TAG, "updateImage: id=" + id + ", albumId:" + albumId + ", thumbUrl:" + thumbUrl);
		if(img == null && _isOnline && albumId.equals(_currentAlbum)) {
			img = _albumImages.getImageForId(id, null, true);
		}
		
		if(img != null) {
			StoredPhoto photo = img.getStoredPhoto();
			photo.setThumbLocation(thumbUrl);
			photo.setThumbnailExists(true);
			_thumbnailProvider.checkThumbnailAfterImageUpdate(img);
		}
	}
	
	/**
	 * Removes only the images recorded in _newPhotosSelected; images selected before the
	 * select-all, and online images, which are never recorded, stay selected.
	 */
	public void cancelSelectAll() {
		if(!_isSelectingAll) return;
		Log.d(TAG, "cancelSelectAll: " + _selectedImages.getCount()); 
		_isSelectingAll = false;
		
		if(_newPhotosSelected == null) {
			return;
		}
		
		GalleryImage img;
		int count = _newPhotosSelected.size();
		
		for(int i = count - 1; i > -1; i--) {
			img = _newPhotosSelected.get(i);
			_selectedImages.removeImage(img);
		}
		
		Log.d(TAG, "cancelSelectAll - updated: " + _selectedImages.getCount());
		
		_newPhotosSelected = null;
	}
	
	public void setSelectionAllowed(boolean value) {
		_isSelectionAllowed = value;
	}
	
	/**
	 * Online albums and fully enumerated device albums are handled at once. A paused enumeration
	 * is resumed, and a running one is picked up after its slice completes; in both cases
	 * setSelectionData runs from onEnumerationComplete after each slice.
	 */
	public void selectAllImages(int maxSelected) {
		_isSelectingAll = true;
		_selectAllLimit = maxSelected;
		_selectAllCount = 0;
		
		if(_isOnline) {
			setSelectionData();
		} else if(_photosEnumerated == _photosToEnumerate && !_isEnumerating) {
			setSelectionData();
		} else if(_isEnumeratingPaused) {
			_isEnumerating = true;
			_isEnumeratingPaused = false;
			enumerateNextBatch();
		}
	}
	
	/**
	 * Hands over the list and forgets it, so a later cancelSelectAll no longer removes those
	 * images.
	 */
	public List<GalleryImage> getNewImagesSelected() {
		List<GalleryImage> selected = _newPhotosSelected;
		_newPhotosSelected = null;
		return selected;
	}
	
	/**
	 * Adds each loaded, unselected album image up to the limit; example with limit 3: already
	 * selected images are skipped, the next three are added, and the loop stops.
	 */
	private void setSelectionData() {
		// go through each img, add to selectionList
		GalleryImage img;
		int count = _albumImages.getCount();
		boolean isComplete = true;
		
		for(int i = 0; i < count; i++) {
			img = _albumImages.getImage(i);
			
			// may happen if not all images are enumerated and
			// an image after the last enumerated is in the selected images
			if(img == null) {
				isComplete = false;
				continue;
			}
			// already selected
			if(img.isSelected()) {
				continue;
			}
			
			StoredPhoto photo = img.getStoredPhoto();
			
			// remember device photos not yet made available, so the selection can be undone
			if(!_isOnline && !photo.isAS3Available) {
				if(_newPhotosSelected == null) {
					_newPhotosSelected = new ArrayList<GalleryImage>();
				}
				_newPhotosSelected.add(img);
			}
			_selectAllCount++;
			_selectedImages.addImage(img);
			
			if(_selectAllLimit > 0 && _selectAllCount == _selectAllLimit) {
				break;
			}
		}
	
		// Reaching the limit finishes at once; device albums otherwise finish only when
		// enumeration has stopped, while online albums keep the result of the empty-slot check.
		if(_selectAllLimit > 0 && _selectAllCount == _selectAllLimit) {
			isComplete = true;
		} else if(!_isOnline) {
			// device albums are complete once all batches have been enumerated
			isComplete = !_isEnumerating;
		}
		
		if(isComplete) {
			_isSelectingAll = false;
			updateViewDisplay(false);
		}
		
		// Sent on every pass, with isDone false while slices are still pending.
		_context.dispatchEvent("ImageSelection.AllImagesSelected",
				new DorderixEventData().put("isDone", isComplete));
	}
	
	/**
	 * Both the album id and the kind, online or device, must match the open album.
	 */
	private boolean isImageInCurrentAlbum(GalleryImage img) {
		if(_isOnline) {
			return img.isOnline() && img.getAlbumId().equals(_currentAlbum);
		} else {
			return !img.isOnline() && img.getAlbumId().equals(_currentAlbum);
		}
	}
	
	/**
	 * Walks backwards so removing by index does not shift images not yet visited.
	 */
	public void deselectAllImages(boolean currentAlbumOnly) {
		
		GalleryImage img;
		
		boolean dataUpdated = false;
		
		for(int i = _selectedImages.getCount() - 1; i > -1; i--) {
			img = _selectedImages.getImage(i);
			
			if(currentAlbumOnly && !isImageInCurrentAlbum(img)) {
				continue;
			}
			
			_selectedImages.removeImage(i);
			dataUpdated = true;
		}
		
		if(dataUpdated) {
			updateViewDisplay(false);
		}
	}
	
	/**
	 * Showing the view resumes an enumeration that was paused while it was hidden.
	 */
	public void setVisibility(boolean newValue) {
		if(_isVisible == newValue) {
			return;
		}
		_isVisible = newValue;
		if(_isVisible) {
			_gallery.setVisibility(View.VISIBLE);
			if(_isEnumerating && _isEnumeratingPaused) {
				_isEnumeratingPaused = false;
				enumerateNextBatch();
			}
		} else {
			_gallery.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * An image of the open album is marked isAS3Available and sent with full data; other images
	 * get their kind's short payload unless selected.
	 */
	public DorderixEventData getDisplayedImageDataAt(int index) {
		
		GalleryImage displayImg = getDisplayedImageAt(index);
		
		if(displayImg == null) {
			return null;
		}
		
		if(!displayImg.getStoredPhoto().isAS3Available) {
			displayImg.getStoredPhoto().isAS3Available = displayImg.getAlbumId().equals(_currentAlbum);
		}

		return getDataForImage(displayImg, 
				displayImg.isSelected(), 
				displayImg.getAlbumId().equals(_currentAlbum));
	}
	
	public boolean getSelectedStatusOfImageAt(int index) {
		GalleryImage displayImg = getDisplayedImageAt(index);
		return displayImg != null ? displayImg.isSelected() : false;
	}
	
	public void toggleDisplayedImageAt(int index) {
		GalleryImage displayImg = getDisplayedImageAt(index);
		
		if(displayImg == null) {
			return;
		}
		
		toggleImageSelection(displayImg);
	}
	
	/**
	 * While a preview started from the selection grid, indices refer to the snapshot, so
	 * deselecting during preview does not shift them; an index past its end returns null.
	 */
	public GalleryImage getDisplayedImageAt(int index) {
		
		GalleryImage displayImg;
		
		if(_isPreviewing && _currentImages != _albumImages) {
			if(index < _originalSelectedImages.size()) {
				displayImg = _originalSelectedImages.get(index);
			} else {
				return null;
			}
		} else {
			displayImg = _currentImages.getImage(index);
		}
		
		return displayImg;		
	}
	
	public void finishPreviewing() {
		_isPreviewing = false;
		_originalSelectedImages = null;
	}
	
	/**
	 * _isDisposed is set first so later enumeration callbacks return at once.
	 */
	public void dispose() {
		_isDisposed = true;
		
		disposeGalleryView();
		
		// A paused enumeration has no request outstanding, so only a running one is cancelled.
		if(_isEnumerating && !_isEnumeratingPaused) {
			_mediaBrowser.cancelEnumeration();
		}
		
		_context = null;
		_config = null;
		_albumImages = null;
		_selectedImages = null;
		_totalSelectedImages = null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * Thumbnails load synchronously only while the grid is idle.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE) {
			_thumbnailProvider.setSyncLoadEnabled(true);
		} else {
			_thumbnailProvider.setSyncLoadEnabled(false);
		}		
	}

	/**
	 * For online albums the host supplies image data, so the request is forwarded and true is
	 * returned; device albums return false.
	 */
	@Override
	public boolean imageAtIndexRequested(int imageIndex) {
		if(_isOnline) {
			_context.dispatchEvent(
					"ImageSelection.ImageInfoRequested",
					new DorderixEventData()
						.put("index", imageIndex));
			return true;
		}
		return false;
	}
	
	@Override
	public void imageAtIndexRequestCanceled(int imageIndex) {
		if(_isOnline) {
			_context.dispatchEvent(
					"ImageSelection.ImageInfoRequestCanceled",
					new DorderixEventData()
						.put("index", imageIndex));
		}		
	}

	/**
	 * In mode 1 a tap toggles selection; in other modes it starts a preview at the image's index
	 * in the shown grid.
	 */
	@Override
	public void imageTapDetected(GalleryImage img) {
		// nothing to do on thumbnail tap if it isn't displayed
		if(!img.getStoredPhoto().getThumbnailExists()) {
			return;
		}
		
		// always toggle selection in selection mode 1
		if(_config.selectionMode == 1) {
			toggleImageSelection(img);
			
		} else {
			// get index of image in display list
			final int index = _currentImages.getImageIndex(img);
			
			// if current image list is the selection list,
			// we will need to allow selection changes, so
			// store the original list
			if(_currentImages == _selectedImages) {
				_originalSelectedImages = new ArrayList<GalleryImage>(_selectedImages.getImages()); 
			}
		
			_isPreviewing = true;
			
			// request a preview of the tapped image
			_context.dispatchEvent(
					"ImageSelection.ImagePreviewRequested",
					new DorderixEventData()
						.put("index", index));
		}
	}
	
	@Override
	public boolean imageCheckboxTapDetected(GalleryImage img) {
		return toggleImageSelection(img);
	}
	
	/**
	 * Thumbnail requests reach the host only for online images.
	 */
	@Override
	public void thumbnailForImageRequested(GalleryImage img) {
		if(img.isOnline()) {
			_context.dispatchEvent(
					"ImageSelection.ImageThumbRequested",
					getDataForImage(img, img.isSelected(), false));
		}
	}
	
	@Override
	public void thumbnailForImageRequestCanceled(GalleryImage img) {
		if(img.isOnline()) {
			_context.dispatchEvent(
					"ImageSelection.ImageThumbRequestCanceled",
					getDataForImage(img, img.isSelected(), false));
		}		
	}
	
	/**
	 * Selection state comes only from _selectedImages, the session list.
	 */
	@Override
	public boolean isImageSelected(GalleryImage img) {
		return _selectedImages.hasImage(img);
	}
}
