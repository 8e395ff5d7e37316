/*
 * Provides a native extension context for an image gallery. It owns one GalleryViewController,
 * built with this context and a MediaStoreBrowser, and publishes a table of named functions that
 * operate on the gallery. Callers reach the controller through getController. dispose releases the
 * controller once, and after that getController returns null.
 */
package au.dorderix.mobile.ane.ui.media;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.imageassistant.store.MediaStoreBrowser;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionCancelDisplay;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionCancelSelectAll;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionClearUncommittedSelections;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionCommitSelections;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionCreateView;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDeselectAll;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDeselectImages;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDisplayDeviceAlbum;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDisplayOnlineAlbum;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDisplayedImageAt;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDisposeView;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionFinishPreview;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionGetNewImagesSelected;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionHideSelectedImages;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionInit;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionIsSelected;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionSelectAll;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionSetSelectionAllowed;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionSetVisibility;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionShowSelectedImages;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionToggleImage;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionUpdateImageAt;
import au.dorderix.mobile.ane.ui.media.functions.ImageSetImageThumbnail;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class GalleryControllerContext extends DorderixContext {
	/**
	 * Set in the constructor and cleared only by dispose; null afterwards.
	 */
	private GalleryViewController _controller;
	
	public GalleryViewController getController() {
		return _controller;
	}
	
	public GalleryControllerContext(MediaStoreBrowser browser) {
		// The controller is given a reference back to this context, so it exists for the whole
		// life of the context until dispose.
		this._controller = new GalleryViewController(this, browser);
	}
	
	/**
	 * Each call builds a fresh map with new function instances. The string keys are the names
	 * callers use, so renaming a key breaks callers even where the class is unchanged.
	 */
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionsMap = new HashMap<String, FREFunction>();

		functionsMap.put("init", new ImageSelectionInit());
		functionsMap.put("createView", new ImageSelectionCreateView());
		functionsMap.put("displayDeviceAlbum", new ImageSelectionDisplayDeviceAlbum());
		functionsMap.put("displayOnlineAlbum", new ImageSelectionDisplayOnlineAlbum());
		functionsMap.put("cancelDisplay", new ImageSelectionCancelDisplay());
		functionsMap.put("showSelectedImages", new ImageSelectionShowSelectedImages());
		functionsMap.put("hideSelectedImages", new ImageSelectionHideSelectedImages());
		functionsMap.put("updateImageAt", new ImageSelectionUpdateImageAt());
		// Several keys differ from their class names. "setImageThumbnail" maps to
		// ImageSetImageThumbnail, "selectAllImages" to ImageSelectionSelectAll and
		// "deselectAllImages" to ImageSelectionDeselectAll.
		functionsMap.put("setImageThumbnail", new ImageSetImageThumbnail());
		functionsMap.put("setVisibility", new ImageSelectionSetVisibility());
		functionsMap.put("selectAllImages", new ImageSelectionSelectAll());
		functionsMap.put("setSelectionAllowed", new ImageSelectionSetSelectionAllowed());
		functionsMap.put("cancelSelectAll", new ImageSelectionCancelSelectAll());
		functionsMap.put("deselectAllImages", new ImageSelectionDeselectAll());
		functionsMap.put("deselectImages", new ImageSelectionDeselectImages());
		// "getNewSelectedImages" maps to ImageSelectionGetNewImagesSelected, with the words in a
		// different order.
		functionsMap.put("getNewSelectedImages", new ImageSelectionGetNewImagesSelected());
		functionsMap.put("disposeView", new ImageSelectionDisposeView());
		functionsMap.put("commitSelections", new ImageSelectionCommitSelections());
		functionsMap.put("clearUncommittedSelections", new ImageSelectionClearUncommittedSelections());
		// "getImageAt" is served by ImageSelectionDisplayedImageAt and "toggleImageAt" by
		// ImageSelectionToggleImage.
		functionsMap.put("getImageAt", new ImageSelectionDisplayedImageAt());
		functionsMap.put("isImageSelected", new ImageSelectionIsSelected());
		functionsMap.put("toggleImageAt", new ImageSelectionToggleImage());
		functionsMap.put("finishPreviewing", new ImageSelectionFinishPreview());
		
		return functionsMap;
	}
	
	public void dispose() {
		// The null check plus clearing the field makes repeated dispose calls do nothing after the
		// first.
		if (_controller != null) {
			_controller.dispose();
			_controller = null;
		}
	}
}
