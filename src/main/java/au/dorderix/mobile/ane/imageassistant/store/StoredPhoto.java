package au.dorderix.mobile.ane.imageassistant.store;

import au.dorderix.mobile.util.BitmapUtil;

/**
 * A photo of the device's media store, or of an online album when it has no full size location.
 */
public class StoredPhoto {

    /** Position of the photo in the album on display. */
    public int index;
    /** Size of the full size image, set by StoredPhotoUtil.setupPhoto. */
    public BitmapUtil.BitmapSize originalSize;
    /** Whether the ActionScript side already knows this photo. */
    public boolean isAS3Available;

    private final String _photoId;
    private final String _fullSizeLocation;
    private final long _dateAdded;
    private String _thumbLocation;
    private boolean _thumbnailExists;
    private int _orientation;

    /**
     * thumbLocation may be null, and setupPhoto then marks the thumbnail as missing. dateAdded is
     * returned unchanged by getCreationDate.
     */
    public StoredPhoto(String id, String path, String thumbLocation, long dateAdded) {
        _photoId = id;
        _fullSizeLocation = path;
        _thumbLocation = thumbLocation;
        _dateAdded = dateAdded;
    }

    public String getPhotoId() {
        return _photoId;
    }

    public String getFullSizeLocation() {
        return _fullSizeLocation;
    }

    public String getThumbLocation() {
        return _thumbLocation;
    }

    /**
     * This does not update the thumbnail exists flag. Call setThumbnailExists or setupPhoto
     * afterwards.
     */
    public void setThumbLocation(String thumbLocation) {
        _thumbLocation = thumbLocation;
    }

    public boolean getThumbnailExists() {
        return _thumbnailExists;
    }

    public void setThumbnailExists(boolean thumbnailExists) {
        _thumbnailExists = thumbnailExists;
    }

    /** The EXIF orientation code, as BitmapUtil.fixBitmapOrientation takes it. */
    public int getOrientation() {
        return _orientation;
    }

    /**
     * Package-private, so only store classes set it. Until setupPhoto runs, it stays 0
     * (ORIENTATION_UNDEFINED).
     */
    void setOrientation(int orientation) {
        _orientation = orientation;
    }

    public long getCreationDate() {
        return _dateAdded;
    }
}
