// Stand-in for Google Play services' com.google.android.gms.location.SettingsClient: checks Android's
// location settings against the requests. Location switched off (or every provider disabled) fails
// with status 6, which the user could resolve; a device without any location provider fails with
// 8502, which no setting can change.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient
{
	private final LocationManager locationManager;

	SettingsClient(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request)
	{
		if (!request.requests.isEmpty())
		{
			if (FusedLocationProviderClient.activeProviders(locationManager, false).isEmpty())
			{
				return Tasks.forException(new ApiException(8502, "SETTINGS_CHANGE_UNAVAILABLE"));
			}
			if (!locationManager.isLocationEnabled()
				|| FusedLocationProviderClient.activeProviders(locationManager, true).isEmpty())
			{
				// This is a plain ApiException. Play services gives a ResolvableApiException here,
				// which can start a resolution.
				return Tasks.forException(new ApiException(6, "RESOLUTION_REQUIRED"));
			}
		}
		return Tasks.forResult(new LocationSettingsResponse());
	}
}
