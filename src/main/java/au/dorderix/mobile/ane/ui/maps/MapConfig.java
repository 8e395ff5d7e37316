package au.dorderix.mobile.ane.ui.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Where MapActivity puts the map and its close-button hit area (pixels on the AIR stage), and the
 * markers to show.
 */
public class MapConfig {
	/**
	 * Map frame in AIR stage pixels. The close-button fields below use the same units.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
	public int closeButtonX;
	public int closeButtonY;
	public int closeButtonWidth;
	public int closeButtonHeight;
	public List<MarkerOptions> annotations;
}
