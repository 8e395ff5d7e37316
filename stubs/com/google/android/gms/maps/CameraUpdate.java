// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a camera move, either to show a
// rectangle with padding around it or to centre a point at a zoom level. Without a renderer it is
// only kept; the fields say what it asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
	/** The rectangle to show and its padding in pixels, or null and 0. */
	public final LatLngBounds bounds;
	public final int padding;
	/** The point to centre and the zoom level, or null and 0. */
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLngBounds bounds, int padding, LatLng target, float zoom)
	{
		this.bounds = bounds;
		this.padding = padding;
		this.target = target;
		this.zoom = zoom;
	}
}
