/*
 * Removes one path from the renderer's font registry; exceptions are dispatched and null is
 * returned.
 */
package au.dorderix.mobile.ane.svg.text.functions;

import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Forgets a font file registered under that path.
 */
public class SVGRendererUnregisterFont implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		SVGTextRendererContext extCnt = (SVGTextRendererContext) context;
		try {
			// A path that was never registered is simply not found in the map; no error follows.
			extCnt.getRenderer().getFontRegistry().unregisterFont(args[0].getAsString());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.SVGRendererUnregisterFont");
		}
		return null;
	}
}
