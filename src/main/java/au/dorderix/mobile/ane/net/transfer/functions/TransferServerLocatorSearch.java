/*
 * Starts the context locator's search with a message and two ports from the runtime; failures are
 * dispatched, not thrown.
 */
package au.dorderix.mobile.ane.net.transfer.functions;

import au.dorderix.mobile.ane.net.transfer.TransferServerLocatorContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Searches for transfer servers: message, destination port and local port.
 */
public class TransferServerLocatorSearch implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		TransferServerLocatorContext extContext = (TransferServerLocatorContext) context;
		try {
			// Fewer than three arguments, or wrong types, throw here and are dispatched too.
			extContext.getLocator().search(args[0].getAsString(), args[1].getAsInt(), args[2].getAsInt());
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.TransferServerLocatorSearch");
		}
		return null;
	}
}
