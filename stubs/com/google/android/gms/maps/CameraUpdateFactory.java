// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory: makes camera updates,
// once MapsInitializer (or a map) has readied the library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		checkInitialized();
		return new CameraUpdate(bounds, padding, null, 0);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		checkInitialized();
		return new CameraUpdate(null, 0, latLng, zoom);
	}

	private static void checkInitialized()
	{
		if (!MapsInitializer.isInitialized())
		{
			throw new IllegalStateException("CameraUpdateFactory is not initialized");
		}
	}
}
