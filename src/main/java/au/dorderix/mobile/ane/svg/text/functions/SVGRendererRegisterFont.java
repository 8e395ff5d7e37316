/*
 * Loads a font file into the renderer's registry and returns the boolean result to the runtime.
 */
package au.dorderix.mobile.ane.svg.text.functions;

import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Registers a font file under its path; returns whether it could be loaded.
 */
public class SVGRendererRegisterFont implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		SVGTextRendererContext extCnt = (SVGTextRendererContext) context;
		try {
			boolean registered = extCnt.getRenderer().getFontRegistry().registerFont(args[0].getAsString());
			return FREObject.newObject(registered);
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.SVGRendererRegisterFont");
		}
		// Only an exception reaches here, so null differs from false, which means the file was not
		// a usable font.
		return null;
	}
}
