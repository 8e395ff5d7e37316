// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap, without tiles or drawing: it keeps
// its markers, info window adapter, listeners and last camera update. Its view shows the info
// window of one marker at a time (the adapter's view), and a click on that window reaches the
// info-window click listener. The map-loaded callback runs on the main looper once the view is
// attached.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
	public interface OnMapLoadedCallback
	{
		void onMapLoaded();
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final FrameLayout view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private boolean myLocationEnabled;
	private CameraUpdate cameraUpdate;

	GoogleMap(FrameLayout view)
	{
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		infoWindowClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
	{
		mapLoadedCallback = callback;
		if (callback != null)
		{
			view.post(new Runnable()
			{
				@Override
				public void run()
				{
					OnMapLoadedCallback current = mapLoadedCallback;
					if (current != null)
					{
						current.onMapLoaded();
					}
				}
			});
		}
	}

	/**
	 * Only stores the flag. The real map throws SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
	}

	/**
	 * Only records the update. Nothing moves, unlike the real map, which animates the camera.
	 */
	public void animateCamera(CameraUpdate update)
	{
		cameraUpdate = update;
	}

	/** For the host, as there is no drawing to look at: the last camera update, or null. */
	public CameraUpdate getLastCameraUpdate()
	{
		return cameraUpdate;
	}

	/** Called by Marker.showInfoWindow(): shows the adapter's window (or contents) for a marker of this map. */
	public void showInfoWindow(final Marker marker)
	{
		if (!markers.contains(marker) || infoWindowAdapter == null)
		{
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null)
		{
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null)
		{
			return;
		}
		if (window.getParent() != null)
		{
			((ViewGroup) window.getParent()).removeView(window);
		}
		view.removeAllViews();
		window.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (infoWindowClickListener != null)
				{
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
