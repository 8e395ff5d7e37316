package au.dorderix.mobile.ane.location.functions;

import au.dorderix.mobile.ane.location.LocationManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Checks the location settings, then asks for one fix; the outcome comes as an event.
 */
public class LocationManagerUpdateLocation implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		LocationManagerContext extContext = (LocationManagerContext) context;
		try {
			// Returns before any fix arrives, and the outcome comes only as an event. Call init
			// first.
			extContext.getManager().updateLocation();
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.LocationManagerUpdateLocation");
		}
		return null;
	}
}
