package au.dorderix.mobile.ane.svg.text.functions;

import au.dorderix.mobile.ane.svg.SVGFrame;
import au.dorderix.mobile.ane.svg.SVGSize;
import au.dorderix.mobile.ane.svg.text.SVGTSpan;
import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;
import au.dorderix.mobile.ane.svg.util.SVGFREUtil;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

/**
 * Lays out and draws a text into a PNG at the image path; returns {rect, tspans}, or null when
 * the font is not registered or nothing was written.
 */
public class SVGRendererRenderText implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		SVGTextRendererContext extCnt = (SVGTextRendererContext) context;
		try {
			SVGSize size = new SVGSize();
			// A width or height missing from the args[5] object defaults to 0F rather than
			// failing.
			size.width = ExtensionUtil.getNumber(args[5], "width", 0F);
			size.height = ExtensionUtil.getNumber(args[5], "height", 0F);
			SVGFrame frame = new SVGFrame();
			// renderText fills frame as it draws. The frame is read only when spans come back.
			List<SVGTSpan> tspans = extCnt.getRenderer().renderText(args[0].getAsString(), args[1].getAsBool(),
					args[2].getAsInt(), args[3].getAsString(), SVGFREUtil.convertToStyle(args[4]), size, frame);
			// A null span list means nothing was written. Null is returned without dispatching an
			// event.
			if (tspans != null) {
				return SVGFREUtil.createSVGRenderResult(frame, tspans);
			}
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.SVGRendererRenderText");
		}
		return null;
	}
}
