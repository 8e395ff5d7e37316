/*
 * Wraps the assistant's isMobileNetwork result as a runtime Boolean, where false also covers
 * having no active network; on an exception, dispatchException is called and the caller gets null.
 */
package au.dorderix.mobile.ane.net.info.functions;

import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns whether the active network is a mobile one.
 */
public class IsMobileNetworkFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		NetworkAssistantContext extContext = (NetworkAssistantContext) context;
		try {
			return FREObject.newObject(extContext.getAssistant().isMobileNetwork());
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.IsMobileNetwork");
		}
		return null;
	}
}
