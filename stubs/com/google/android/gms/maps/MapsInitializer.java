// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer: readies the classes that are
// used before a map exists (CameraUpdateFactory refuses to work until then). Making a map does it too.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer
{
	private static boolean initialized;

	/** Returns 0, the connection result SUCCESS. */
	public static synchronized int initialize(Context context)
	{
		initialized = true;
		return 0;
	}

	static synchronized boolean isInitialized()
	{
		return initialized;
	}
}
