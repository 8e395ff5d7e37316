package au.dorderix.mobile.ane.ui.media.functions;

import android.graphics.BitmapFactory;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.ui.media.GalleryDisplayConfig;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Builds the display config from the AS3 object in args[0], whose properties carry the config's
 * field names; the checkbox images come as file paths and are decoded here.
 */
public class ImageSelectionInit implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			FREObject o = args[0];
			GalleryDisplayConfig config = new GalleryDisplayConfig();
			// Every field is read before anything else happens, so a bad property aborts the whole
			// call and the controller keeps its previous config.
			config.screenWidth = ExtensionUtil.getInteger(o, "screenWidth", 0);
			config.screenHeight = ExtensionUtil.getInteger(o, "screenHeight", 0);
			config.x = ExtensionUtil.getInteger(o, "x", 0);
			config.y = ExtensionUtil.getInteger(o, "y", 0);
			config.width = ExtensionUtil.getInteger(o, "width", 0);
			config.height = ExtensionUtil.getInteger(o, "height", 0);
			config.offsetX = ExtensionUtil.getInteger(o, "offsetX", 0);
			config.offsetY = ExtensionUtil.getInteger(o, "offsetY", 0);
			config.margin = ExtensionUtil.getInteger(o, "margin", 0);
			config.thumbSize = ExtensionUtil.getInteger(o, "thumbSize", 0);
			config.imagesPerRow = ExtensionUtil.getInteger(o, "imagesPerRow", 0);
			config.imagesSpacing = ExtensionUtil.getInteger(o, "imagesSpacing", 0);
			config.thumbnailBackground = ExtensionUtil.getInteger(o, "thumbnailBackground", 0);
			config.selectionMode = ExtensionUtil.getInteger(o, "selectionMode", 0);
			config.disableSelection = ExtensionUtil.getBoolean(o, "disableSelection", false);
			
			// BitmapFactory.decodeFile returns null for a file it cannot decode, so a bad path
			// leaves the bitmap null, as if no path had been given.
			String checkboxPath = ExtensionUtil.getString(o, "bmpCheckboxNormal", null);
			if (checkboxPath != null) {
				config.bmpCheckboxNormal = BitmapFactory.decodeFile(checkboxPath);
			}
			checkboxPath = ExtensionUtil.getString(o, "bmpCheckboxSelected", null);
			if (checkboxPath != null) {
				config.bmpCheckboxSelected = BitmapFactory.decodeFile(checkboxPath);
			}
			
			// The controller receives the config only after both bitmaps are decoded; an exception
			// earlier means initialize is never called.
			extCnt.getController().initialize(config);
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionInit");
		}
		return null;
	}
}
