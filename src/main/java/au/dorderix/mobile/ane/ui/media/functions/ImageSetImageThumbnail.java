package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Gives an online image (id args[0], album args[1]) its thumbnail file args[2], which then shows.
 */
public class ImageSetImageThumbnail implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// All three arguments are read before the controller runs, so one missing argument
			// reports an exception and changes nothing.
			extCnt.getController().updateImage(args[0].getAsString(), args[1].getAsString(), args[2].getAsString());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSetImageThumbnail");
		}
		return null;
	}
}
