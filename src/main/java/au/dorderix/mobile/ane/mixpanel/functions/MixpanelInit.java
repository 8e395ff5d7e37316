package au.dorderix.mobile.ane.mixpanel.functions;

import au.dorderix.mobile.ane.mixpanel.MixpanelContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Gets the Mixpanel instance of the project token args[0] for the later track calls.
 */
public class MixpanelInit implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		MixpanelContext extContext = (MixpanelContext) context;
		try {
			// getInstance uses the activity as its Android Context. A later init replaces the
			// stored instance.
			extContext.setMixpanel(MixpanelAPI.getInstance(extContext.getActivity(), args[0].getAsString()));
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.MixpanelInit");
		}
		return null;
	}
}
