package com.elsarix.extension.playservices.maps;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension only brings the maps library into the app, so its context offers no functions.
 */
public class MapsContext extends FREContext
{

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new empty map is returned on each call, so a lookup of any function name gives null.
		return new HashMap<String, FREFunction>();
	}

	@Override
	public void dispose()
	{
		// Nothing to release: the context holds no state.
	}

}
