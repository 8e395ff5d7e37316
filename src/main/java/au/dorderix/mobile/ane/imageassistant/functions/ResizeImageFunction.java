package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Resizes an image to a file (src, dest, scaleMode, width, height, quality); the result comes as
 * IMAGE_RESIZING_COMPLETE.
 */
public class ResizeImageFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageAssistantContext extCnt = (ImageAssistantContext) context;
		try {
			// Two path strings come first, then scaleMode, width, height and quality as ints. A
			// conversion error is reported as EXCEPTION.
			extCnt.getAssistant().resizeImage(args[0].getAsString(), args[1].getAsString(), args[2].getAsInt(),
					args[3].getAsInt(), args[4].getAsInt(), args[5].getAsInt());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ResizeImageFunction");
		}
		return null;
	}
}
