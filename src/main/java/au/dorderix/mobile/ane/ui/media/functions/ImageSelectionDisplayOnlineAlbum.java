/*
 * Switches the gallery controller to an online album, whose id is the first argument. It then
 * feeds the controller one StoredPhoto per entry of the second argument's array, in array order,
 * and refreshes the view with true. Each entry needs an id property and may have a thumbUrl.
 * Errors are only logged, so once any entry fails the remaining entries and the view refresh are
 * skipped.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import android.util.Log;

import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.ui.media.GalleryViewController;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionDisplayOnlineAlbum implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extContext = (GalleryControllerContext) context;
		try {
			GalleryViewController controller = extContext.getController();
			controller.displayOnlineAlbum(args[0].getAsString());
					
			FREArray images = (FREArray) args[1];
			long length = images.getLength();
			
			Log.d("dorderix.DisplayAlbum", "Album length: "+length);
			for (long i = 0; i < length; i ++) {
				FREObject o = images.getObjectAt(i);
				StoredPhoto storedPhoto = null;
				// A null entry still reaches addOnlineImage, as null.
				if (o != null) {
					// ExtensionUtil.getProperty returns null for an absent thumbUrl rather than
					// throwing, so such a photo simply has no thumb location.
					FREObject thumbVal = ExtensionUtil.getProperty(o, "thumbUrl");
					storedPhoto = new StoredPhoto(o.getProperty("id").getAsString(), null, 
						thumbVal != null ? thumbVal.getAsString() : null, 0);
					
					if (storedPhoto.getThumbLocation() != null) {
						storedPhoto.setThumbnailExists(true);
					}
					
					storedPhoto.isAS3Available = true;
				}
				controller.addOnlineImage(storedPhoto);
			}
				
			controller.updateViewDisplay(true);
		
		} catch (Exception e) {
			Log.e("dorderix.DisplayAlbum", "Error: "+e.getMessage());
		}
		return null;
	}
}
