/*
 * Runs the manager's init with no arguments and returns null; an exception is passed to the
 * context's dispatchException with a tag naming this function.
 */
package au.dorderix.mobile.ane.location.functions;

import au.dorderix.mobile.ane.location.LocationManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Sets up the location request and clients; call it before updateLocation.
 */
public class LocationManagerInit implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		LocationManagerContext extContext = (LocationManagerContext) context;
		try {
			extContext.getManager().init();
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.LocationManagerInit");
		}
		return null;
	}
}
