package au.dorderix.mobile.ane.location.functions;

import au.dorderix.mobile.ane.location.LocationManagerContext;
import au.dorderix.mobile.ane.ui.maps.MapConfig;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Opens the map at the frame of args[0], with one marker per entry of its annotations array
 * ({lat, long, title, snippet}; title and snippet may be absent).
 */
public class LocationManagerLoadMap implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		LocationManagerContext extContext = (LocationManagerContext) context;
		try {
			// A frame value that fails conversion throws, so no map opens and an EXCEPTION event
			// is sent instead.
			FREObject o = args[0];
			MapConfig config = new MapConfig();
			config.x = o.getProperty("x").getAsInt();
			config.y = o.getProperty("y").getAsInt();
			config.width = o.getProperty("width").getAsInt();
			config.height = o.getProperty("height").getAsInt();
			config.closeButtonX = o.getProperty("closeButtonX").getAsInt();
			config.closeButtonY = o.getProperty("closeButtonY").getAsInt();
			config.closeButtonWidth = o.getProperty("closeButtonWidth").getAsInt();
			config.closeButtonHeight = o.getProperty("closeButtonHeight").getAsInt();

			// The markers keep the array's order, which is the index AnnotationSelected reports. No
			// array means no markers.
			FREArray annotations = (FREArray) o.getProperty("annotations");
			config.annotations = new ArrayList<>();
			// i is a long because getLength returns a long.
			for (long i = 0; annotations != null && i < annotations.getLength(); i++) {
				FREObject a = annotations.getObjectAt(i);
				// lat and long are required numbers. When title or snippet is absent, it falls
				// back to null, leaving the marker without that text.
				config.annotations.add(new MarkerOptions()
					.position(new LatLng(a.getProperty("lat").getAsDouble(), a.getProperty("long").getAsDouble()))
					.title(ExtensionUtil.getString(a, "title", null))
					.snippet(ExtensionUtil.getString(a, "snippet", null)));
			}

			// The map loads only after every marker is built, so one bad entry opens nothing.
			extContext.getManager().loadMap(config);
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.LocationManagerLoadMap");
		}
		return null;
	}
}
