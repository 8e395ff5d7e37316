/*
 * Asks the manager to unload its map and returns null; an exception goes to the context's
 * dispatchException with a tag naming this function.
 */
package au.dorderix.mobile.ane.location.functions;

import au.dorderix.mobile.ane.location.LocationManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Closes the open map, if any, without a MapDismissed event.
 */
public class LocationManagerUnloadMap implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		LocationManagerContext extContext = (LocationManagerContext) context;
		try {
			extContext.getManager().unloadMap();
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.LocationManagerUnloadMap");
		}
		// No value is ever returned, so the caller learns of failure only through the exception
		// report.
		return null;
	}
}
