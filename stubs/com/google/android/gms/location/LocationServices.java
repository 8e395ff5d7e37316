// Stand-in for Google Play services' com.google.android.gms.location.LocationServices: the entry to
// the fused location client and the settings client, both backed by Android's own LocationManager.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices
{
	public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity)
	{
		return new FusedLocationProviderClient(activity);
	}

	public static SettingsClient getSettingsClient(Activity activity)
	{
		return new SettingsClient(activity);
	}
}
