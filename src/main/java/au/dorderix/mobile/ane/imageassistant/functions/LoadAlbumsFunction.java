/*
 * Starts the browser's album load and returns null; the albums are read later through getAlbums,
 * and any exception goes to the context's dispatchException.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Loads the device albums; DEVICE_ALBUMS_READY tells when getAlbums has them.
 */
public class LoadAlbumsFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageAssistantContext extCnt = (ImageAssistantContext) context;
		try {
			extCnt.getAssistant().browser.loadAlbums();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.LoadAlbumsFunction");
		}
		return null;
	}
}
