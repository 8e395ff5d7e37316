/*
 * Deselects images in the gallery controller, then refreshes the view once. The input is one
 * ActionScript argument object holding online album ids, a map from each album id to its image
 * ids, and device photo paths. Online images are deselected with their album id and the flag true,
 * and device photos by path with false. Any failure, such as a missing property or a null array
 * entry, goes to the context's exception dispatcher, and the call always returns null.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.ui.media.GalleryViewController;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ImageSelectionDeselectImages implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			FREArray onlineAlbumIds = (FREArray) args[0].getProperty("onlineAlbums");
			FREObject onlineImages = args[0].getProperty("onlineImages");
			FREArray devicePhotoPaths = (FREArray) args[0].getProperty("devicePhotos");
			
			GalleryViewController controller = extCnt.getController();
			
			// The online pass needs both the album id list and the id map; if either is null, only
			// device photos are processed.
			if (onlineAlbumIds != null && onlineImages != null) {
				for (long i = onlineAlbumIds.getLength() - 1; i > -1; i--) {
					String albumId = onlineAlbumIds.getObjectAt(i).getAsString();
					if (albumId != null) {
						FREArray albumImages = (FREArray) onlineImages.getProperty(albumId);
						if (albumImages != null) {
							for (long n = albumImages.getLength() - 1; n > -1; n--) {
								String imageId = albumImages.getObjectAt(n).getAsString();
								if (imageId != null) {
									controller.deselectImage(imageId, albumId, true);
								}
							}
						}
					}
				}
			}
			
			if (devicePhotoPaths != null) {
				for (long i = devicePhotoPaths.getLength() - 1; i > -1; i--) {
					String photoPath = devicePhotoPaths.getObjectAt(i).getAsString();
					if (photoPath != null) {
						controller.deselectImage(photoPath, false);
					}
				}
			}
			
			controller.updateViewDisplay(false);
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionDeselectImages");
		}
		return null;
	}
}
