package au.dorderix.mobile.ane.imageassistant.store;

/**
 * Receives the photos of an album as MediaStoreBrowser enumerates them.
 */
public interface PhotosEnumerationHandler {

    void onPhotoEnumerated(StoredPhoto photo, String albumId);

    void onEnumerationComplete(String albumId);

    /**
     * Unlike the other callbacks, this one carries no album id.
     */
    void onEnumerationFailed();
}
