// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: an androidx Fragment whose
// view is its map's view. The map is made with the view; getMapAsync callbacks run on the main looper
// once it exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>();
	private GoogleMap map;

	public static SupportMapFragment newInstance()
	{
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MapsInitializer.initialize(inflater.getContext());
		map = new GoogleMap(new FrameLayout(inflater.getContext()));
		deliverMap();
		return map.view;
	}

	/**
	 * There is no main-thread check here. The real fragment throws IllegalStateException off the
	 * main thread.
	 */
	public void getMapAsync(OnMapReadyCallback callback)
	{
		callbacks.add(callback);
		if (map != null)
		{
			deliverMap();
		}
	}

	private void deliverMap()
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				while (map != null && !callbacks.isEmpty())
				{
					callbacks.remove(0).onMapReady(map);
				}
			}
		});
	}
}
