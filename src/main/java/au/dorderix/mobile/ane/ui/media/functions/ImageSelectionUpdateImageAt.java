package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Fills the online album's entry at index args[1] with the image args[0], an object with id and
 * optional thumbUrl, answering an ImageInfoRequested event.
 */
public class ImageSelectionUpdateImageAt implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// thumbUrl may be absent, which gives null here; id is required, and a missing one
			// throws into the catch before any update.
			FREObject thumbVal = ExtensionUtil.getProperty(args[0], "thumbUrl");
			StoredPhoto storedPhoto = new StoredPhoto(args[0].getProperty("id").getAsString(), null,
				thumbVal != null ? thumbVal.getAsString() : null, 0);
			
			// As in ImageSelectionDisplayOnlineAlbum, only a given thumbUrl marks the thumbnail as
			// existing.
			if (storedPhoto.getThumbLocation() != null) {
				storedPhoto.setThumbnailExists(true);
			}
			// The entry comes from AS3, so it is marked as available there.
			storedPhoto.isAS3Available = true;
			
			// args[1] is read only after the photo is built, so a bad index is reported and
			// nothing is updated.
			extCnt.getController().updateImageAtIndex(storedPhoto, args[1].getAsInt());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionUpdateImageAt");
		}
		return null;
	}
}
