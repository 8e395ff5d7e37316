/*
 * Passes the runtime's stop request to the context's locator; an exception is dispatched under its
 * own tag and null is returned either way.
 */
package au.dorderix.mobile.ane.net.transfer.functions;

import au.dorderix.mobile.ane.net.transfer.TransferServerLocatorContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Stops the running search; nothing more is reported for it.
 */
public class TransferServerLocatorStop implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		TransferServerLocatorContext extContext = (TransferServerLocatorContext) context;
		try {
			// Takes no arguments, so args is never read.
			extContext.getLocator().stop();
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.TransferServerLocatorStop");
		}
		return null;
	}
}
