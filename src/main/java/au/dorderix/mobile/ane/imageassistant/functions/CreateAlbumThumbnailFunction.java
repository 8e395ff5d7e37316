package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Fetches the newest photo of an album (albumId); ALBUM_THUMBNAIL_READY tells when
 * getAlbumThumbnail has it.
 */
public class CreateAlbumThumbnailFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageAssistantContext extCnt = (ImageAssistantContext) context;
		try {
			// This only starts the fetch. Read the result with getAlbumThumbnail. Failures,
			// including a missing albumId, become EXCEPTION events.
			extCnt.getAssistant().browser.fetchAlbumThumbnail(args[0].getAsString());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.CreateAlbumThumbnailFunction");
		}
		return null;
	}
}
