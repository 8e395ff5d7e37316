package au.dorderix.mobile.ane.mixpanel;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.mixpanel.functions.MixpanelInit;
import au.dorderix.mobile.ane.mixpanel.functions.MixpanelTrack;

import com.adobe.fre.FREFunction;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context that holds the Mixpanel instance made by init and exposes init and track to
 * the runtime by name.
 */
public class MixpanelContext extends DorderixContext {

	/**
	 * Null until init succeeds. track uses it unchecked, so a track before init throws.
	 */
	private MixpanelAPI _mixpanel;

	public MixpanelAPI getMixpanel() {
		return _mixpanel;
	}

	public void setMixpanel(MixpanelAPI mixpanel) {
		_mixpanel = mixpanel;
	}

	/**
	 * These names are what ActionScript calls. This map replaces the base one, so setTempDirectory
	 * is not offered here.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("init", new MixpanelInit());
		functions.put("track", new MixpanelTrack());
		return functions;
	}
}
