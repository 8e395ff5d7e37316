package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Makes a design size image of a device image (path, albumId); the result comes as
 * DESIGN_IMAGE_READY.
 */
public class ProcessImageForDesignFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageAssistantContext extCnt = (ImageAssistantContext) context;
		try {
			// Nothing is returned here, so wait for DESIGN_IMAGE_READY. Argument errors become an
			// EXCEPTION event instead.
			extCnt.getAssistant().browser.processImageForDesign(args[0].getAsString(), args[1].getAsString());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ProcessImageForDesignFunction");
		}
		return null;
	}
}
