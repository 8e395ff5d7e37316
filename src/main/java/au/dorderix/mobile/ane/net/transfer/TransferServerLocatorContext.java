/*
 * Exposes a TransferServerLocator to the host as two functions, search and stop. The locator is
 * created with the context. dispose stops any running search before dropping the locator, so
 * getLocator returns null after disposal.
 */
package au.dorderix.mobile.ane.net.transfer;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.net.transfer.functions.TransferServerLocatorSearch;
import au.dorderix.mobile.ane.net.transfer.functions.TransferServerLocatorStop;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class TransferServerLocatorContext extends DorderixContext {
	
	private TransferServerLocator _locator;
	
	public TransferServerLocator getLocator() {
		return _locator;
	}
	
	public TransferServerLocatorContext() {
		_locator = new TransferServerLocator(this);
	}
	
	/**
	 * Tells the extension which function are supported
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("search", new TransferServerLocatorSearch());
		functions.put("stop", new TransferServerLocatorStop());
		return functions;
	}

	@Override
	public void dispose() {
		// The null check makes a repeated dispose a no-op.
		if (_locator!=null) {
			_locator.stop();
			_locator = null;
		}
	}
}
