/*
 * Lays out a transparent close-button view at a fixed rectangle taken from MapConfig, plus a
 * second child (the map) when one has been added. Both are placed at absolute config coordinates,
 * and the layout arguments are only logged.
 */
package au.dorderix.mobile.ane.ui.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class MapViewWrapper extends ViewGroup {

	private MapConfig _config;
	private static final String TAG = "example.MapViewWrapper";
	
	public View closeButton;
	
	public MapViewWrapper(Context context, MapConfig config) {
		super(context);
		
		_config = config;
		closeButton = new View(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// Adding the button first makes it child 0, which is why onMeasure and onLayout treat
		// child 1 as the map.
		addView(closeButton, new MarginLayoutParams(_config.closeButtonWidth, _config.closeButtonHeight));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d(TAG, "widthMeasureSpec="+widthMeasureSpec+" heightMeasureSpec="+heightMeasureSpec);
		if (getChildCount() > 1) {
			measureChild(getChildAt(1), MeasureSpec.makeMeasureSpec(_config.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_config.height, MeasureSpec.EXACTLY));
		}
		// The width reaches the map's right edge (x=10, width=300 gives 310), but the height comes
		// from the close button's bottom alone, not from the map.
		setMeasuredDimension(_config.width+_config.x, _config.closeButtonHeight+_config.closeButtonY);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG, l+" "+t+" "+r+" "+b);
		if (getChildCount() > 1) {
			getChildAt(1).layout(_config.x, _config.y, _config.width+_config.x, _config.height+_config.y);
		}
		// The close button is never measured; its bounds come straight from the config.
		closeButton.layout(_config.closeButtonX, _config.closeButtonY, _config.closeButtonX+_config.closeButtonWidth, _config.closeButtonY+_config.closeButtonHeight);
	}
}
