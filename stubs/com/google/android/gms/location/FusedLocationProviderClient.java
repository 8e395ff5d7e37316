// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient:
// hands each request on to Android's own LocationManager, listening to every enabled provider but
// the passive one, and passes each fix on to the callback on the given looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient
{
	private final LocationManager locationManager;
	private final Map<LocationCallback, LocationListener> listeners = new HashMap<LocationCallback, LocationListener>();

	FusedLocationProviderClient(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's providers other than the passive one. */
	static List<String> activeProviders(LocationManager locationManager, boolean enabledOnly)
	{
		List<String> providers = locationManager.getProviders(enabledOnly);
		providers.remove(LocationManager.PASSIVE_PROVIDER);
		return providers;
	}

	/** A null looper means the calling thread's looper. */
	public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper)
	{
		removeLocationUpdates(callback);
		if (looper == null && Looper.myLooper() == null)
		{
			return Tasks.forException(new IllegalStateException("The calling thread has no looper"));
		}
		final Handler handler = new Handler(looper != null ? looper : Looper.myLooper());
		LocationListener listener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
			}
		};
		android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.interval)
			.setMinUpdateIntervalMillis(request.fastestInterval)
			.setQuality(request.priority)
			.build();
		listeners.put(callback, listener);
		try
		{
			// Unlike the Play services client, which gets fixes from Google's fused location
			// service, this registers the listener with every enabled LocationManager provider
			// except passive. One request can therefore bring a separate callback for each
			// provider's fix.
			for (String provider : activeProviders(locationManager, true))
			{
				locationManager.requestLocationUpdates(provider, platformRequest, handler::post, listener);
			}
		}
		catch (RuntimeException e)
		{
			removeLocationUpdates(callback);
			return Tasks.forException(e);
		}
		return Tasks.forResult(null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback)
	{
		LocationListener listener = listeners.remove(callback);
		if (listener != null)
		{
			locationManager.removeUpdates(listener);
		}
		return Tasks.forResult(null);
	}
}
