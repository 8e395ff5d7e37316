/*
 * Copies the browser's album list into a runtime array of plain objects, one per album in list
 * order; an exception goes to the context's dispatchException and yields null.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;
import au.dorderix.mobile.ane.imageassistant.store.Album;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

/**
 * Returns the albums loaded by loadAlbums as an array of objects with id, name and count; null
 * when none are loaded.
 */
public class GetAlbumsFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageAssistantContext extCnt = (ImageAssistantContext) context;
		try {
			List<Album> albums = extCnt.getAssistant().browser.getAlbums();
			// A null list gives null rather than an empty array, while an empty list gives an
			// array of length 0, so the caller can tell the two apart.
			if (albums == null) return null;

			// Sized up front so setObjectAt fills indexes 0 to size-1; three albums give an array
			// of length 3.
			FREArray result = FREArray.newArray(albums.size());
			for (int i = 0; i < albums.size(); i ++) {
				Album album = albums.get(i);
				// A fresh untyped Object per album, built without constructor arguments.
				FREObject o = FREObject.newObject("Object", null);
				o.setProperty("id", FREObject.newObject(album.id));
				o.setProperty("name", FREObject.newObject(album.name));
				o.setProperty("count", FREObject.newObject(album.count));
				result.setObjectAt(i, o);
			}
			return result;
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.GetAlbumsFunction");
		}
		return null;
	}
}
