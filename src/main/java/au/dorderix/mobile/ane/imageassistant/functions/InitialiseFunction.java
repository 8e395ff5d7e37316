/*
 * Reads two ints and then a string from the arguments and passes them to the assistant's
 * initialise; a failure goes to the context's dispatchException.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Sets the thumbnail and design sizes and the cache folder (thumbSize, designSize, cacheDir).
 */
public class InitialiseFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageAssistantContext extCnt = (ImageAssistantContext) context;
		try {
			// getAsInt throws when an argument isn't a number, so a bad size stops the call before
			// initialise runs.
			extCnt.getAssistant().initialise(args[0].getAsInt(), args[1].getAsInt(), args[2].getAsString());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.InitialiseFunction");
		}
		return null;
	}
}
