package au.dorderix.mobile.ane.mixpanel.functions;

import au.dorderix.mobile.ane.mixpanel.MixpanelContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Tracks the event args[0] with the properties in the JSON text args[1]; text that is not a JSON
 * object sends no properties. Fails (reported as an exception) before init.
 */
public class MixpanelTrack implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		MixpanelContext extContext = (MixpanelContext) context;
		try {
			// null is the fallback for getJSONObject, so bad text still tracks the event with null
			// properties instead of dropping it.
			extContext.getMixpanel().track(args[0].getAsString(), ExtensionUtil.getJSONObject(args[1], null));
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.MixpanelTrack");
		}
		return null;
	}
}
