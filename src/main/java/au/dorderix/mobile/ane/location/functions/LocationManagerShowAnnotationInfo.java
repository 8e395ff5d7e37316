package au.dorderix.mobile.ane.location.functions;

import au.dorderix.mobile.ane.location.LocationManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Opens the info window of the marker at the index (the order of loadMap's annotations).
 */
public class LocationManagerShowAnnotationInfo implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		LocationManagerContext extContext = (LocationManagerContext) context;
		try {
			// The index is 0-based and matches the position in loadMap's annotations array.
			extContext.getManager().showAnnotationInfo(args[0].getAsInt());
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.LocationManagerShowAnnotationInfo");
		}
		return null;
	}
}
