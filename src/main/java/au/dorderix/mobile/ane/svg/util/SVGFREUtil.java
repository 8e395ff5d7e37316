/*
 * Converts between objects passed over the Adobe AIR native extension bridge (FREObject, FREArray)
 * and the Java SVG text types. An array of span objects becomes a list of SVGTSpan, each with an
 * SVGStyle built from its nested "style" object. A rendered SVGFrame plus its spans is packed back
 * into a plain "Object" with a "rect" and an optional "tspans" array. On both paths a span carries
 * either absolute x/y or relative dx/dy per axis, never both, so the choice made while reading
 * decides which key is written back.
 */
package au.dorderix.mobile.ane.svg.util;

import au.dorderix.mobile.ane.svg.SVGFrame;
import au.dorderix.mobile.ane.svg.text.SVGStyle;
import au.dorderix.mobile.ane.svg.text.SVGTSpan;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SVGFREUtil {
	/**
	 * If reading the length or any element throws, the whole result is null rather than a partial
	 * list; a null array also gives null.
	 */
	public static List<SVGTSpan> convertToTSpanList(FREArray freTextSpans) {
		if (freTextSpans == null) {
			return null;
		}
		try {
			long length = freTextSpans.getLength();
			List<SVGTSpan> list = new ArrayList<SVGTSpan>();
			for (long i = 0; i < length; i++) {
				FREObject freSpan = freTextSpans.getObjectAt(i);
				list.add(convertToTSpan(freSpan));
			}
			return list;
		}catch(Exception e) {
			return null;
		}
	}

	public static SVGTSpan convertToTSpan(FREObject freTSpan) {
		SVGTSpan span = new SVGTSpan();
		FREObject freStyle = ExtensionUtil.getProperty(freTSpan, "style");
		if (freStyle != null) {
			span.style = convertToStyle(freStyle);
		}
		// A present "x" sets hasValidX and leaves dx untouched; otherwise "dx" is read, defaulting
		// to 0. Example: {x:5, dx:3} yields x=5 and hasValidX true, and the 3 is ignored; {dx:3}
		// yields dx=3 and hasValidX false. The y axis below follows the same rule.
		FREObject freX = ExtensionUtil.getProperty(freTSpan, "x");
		if (freX != null) {
			span.hasValidX = true;
			span.x = ExtensionUtil.getNumber(freX, 0F);
		}else {
			span.dx = ExtensionUtil.getNumber(freTSpan, "dx", 0F);
		}
		FREObject freY = ExtensionUtil.getProperty(freTSpan, "y");
		if (freY != null) {
			span.hasValidY = true;
			span.y = ExtensionUtil.getNumber(freY, 0F);
		}else {
			span.dy = ExtensionUtil.getNumber(freTSpan, "dy", 0F);
		}
		span.text = ExtensionUtil.getString(freTSpan, "text", "");
		return span;
	}

	public static SVGStyle convertToStyle(FREObject o) {
		if (o == null) {
			return null;
		}
		SVGStyle style = new SVGStyle();
		// The default of 12 is passed for an absent "fontSize", and an empty font path for an
		// absent "fontFile".
		style.fontSize = ExtensionUtil.getNumber(o, "fontSize", 12F);
		style.font = ExtensionUtil.getString(o, "fontFile", "");
		// ORing with 0xFF000000 forces the alpha byte to opaque and discards any supplied alpha.
		// Example: 0x336699 becomes 0xFF336699, and a missing fill becomes opaque black
		// 0xFF000000.
		style.fill = ExtensionUtil.getInteger(o, "fill", 0x00000000)|0xFF000000;
		return style;
	}

	/**
	 * Only position and text are written back for each span; style is not. A null span list leaves
	 * out the "tspans" key entirely.
	 */
	public static FREObject createSVGRenderResult(SVGFrame frame, List<SVGTSpan> mTextSpans) {
		try {
			FREObject result = FREObject.newObject("Object",null);
			FREObject freRect = FREObject.newObject("Object", null);
			freRect.setProperty("x", FREObject.newObject(frame.origin.x));
			freRect.setProperty("y", FREObject.newObject(frame.origin.y));
			freRect.setProperty("width", FREObject.newObject(frame.size.width));
			freRect.setProperty("height", FREObject.newObject(frame.size.height));
			result.setProperty("rect", freRect);
			if (mTextSpans != null) {
				// The array is sized to the list up front and filled in iteration order through
				// the running index.
				FREArray tspanArray = FREArray.newArray(mTextSpans.size());
				int index = 0;
				FREObject freTSpan;
				SVGTSpan span;
				Iterator<SVGTSpan> iterator = mTextSpans.iterator();
				while (iterator.hasNext()) {
					span = iterator.next();
					freTSpan = FREObject.newObject("Object", null);
					if (span.hasValidX) {
						freTSpan.setProperty("x", FREObject.newObject(span.x));
					}else {
						freTSpan.setProperty("dx", FREObject.newObject(span.dx));
					}
					if (span.hasValidY) {
						freTSpan.setProperty("y", FREObject.newObject(span.y));
					}else {
						freTSpan.setProperty("dy", FREObject.newObject(span.dy));
					}
					freTSpan.setProperty("text", FREObject.newObject(span.text));
					tspanArray.setObjectAt(index++, freTSpan);
				}
				result.setProperty("tspans", tspanArray);
			}
			return result;
		}catch(Exception e) {
		}
		// Any exception while building the result ends here, so callers get null and never a
		// half-filled object.
		return null;
	}
}
