// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker that a GoogleMap
// made from its options; showInfoWindow() asks that map to show the marker's info window.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker
{
	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;

	public Marker(GoogleMap map, MarkerOptions options)
	{
		this.map = map;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public void showInfoWindow()
	{
		map.showInfoWindow(this);
	}
}
