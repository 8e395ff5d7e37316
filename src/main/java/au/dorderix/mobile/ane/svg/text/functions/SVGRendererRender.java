package au.dorderix.mobile.ane.svg.text.functions;

import au.dorderix.mobile.ane.svg.SVGFrame;
import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;
import au.dorderix.mobile.ane.svg.util.SVGFREUtil;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Draws the given spans into a PNG at the image path; returns {rect}, or null when nothing was
 * written.
 */
public class SVGRendererRender implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		SVGTextRendererContext extCnt = (SVGTextRendererContext) context;
		try {
			// render writes the drawn rectangle here. The frame is read only when render returns
			// true.
			SVGFrame frame = new SVGFrame();
			// A false result returns null with no event, unlike a failure, which is dispatched.
			if (extCnt.getRenderer().render(SVGFREUtil.convertToTSpanList((FREArray) args[0]),
					args[1].getAsString(), SVGFREUtil.convertToStyle(args[2]), frame)) {
				return SVGFREUtil.createSVGRenderResult(frame, null);
			}
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.SVGRendererRender");
		}
		return null;
	}
}
