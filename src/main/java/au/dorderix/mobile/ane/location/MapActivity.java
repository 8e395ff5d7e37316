/*
 * Full-screen map started by loadMap. onCreate takes the config and the last fix from the
 * manager's static instance, registers itself, and lays out the wrapper with its close button and
 * a map fragment. When the map is ready, it turns on the my-location layer and custom info windows
 * and adds one marker per annotation, in order. Once the map has loaded, the camera is fitted.
 * Tapping an info window reports that marker's index and closes the map; the close button and back
 * report a dismissal instead.
 */
package au.dorderix.mobile.ane.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import au.dorderix.mobile.ane.R;
import au.dorderix.mobile.ane.ui.maps.MapConfig;
import au.dorderix.mobile.ane.ui.maps.MapViewWrapper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends FragmentActivity
    implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnInfoWindowClickListener {

  private static final String TAG = "dorderix.MapActivity";

  private MapConfig _config;
  private Location _location;
  private GoogleMap _map;
  /**
   * Same order as _config.annotations, so a list index is the annotation index sent to the host;
   * null until onMapReady.
   */
  private List<Marker> _markers;
  private boolean _isMapSetup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Relies on loadMap having stored the config before starting this activity.
    _config = LocationManager.getInstance().getMapConfig();
    _location = LocationManager.getInstance().getLocation();
    LocationManager.getInstance().onMapOpened(this);
    final MapViewWrapper mapViewWrapper = new MapViewWrapper(this, _config);
    // This id lets the fragment transaction below place the map inside the wrapper.
    mapViewWrapper.setId(R.id.map_view_wrapper);
    setContentView(mapViewWrapper);

    mapViewWrapper.closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissal is reported before finishing; onDestroy then unregisters the activity.
        LocationManager.getInstance().onMapDismissed();
        MapActivity.this.finish();
      }
    });

    FragmentManager fm = getSupportFragmentManager();
    SupportMapFragment mapFragment = SupportMapFragment.newInstance();
    // The transaction commits asynchronously, and onMapReady is called later once the map exists.
    fm.beginTransaction().add(R.id.map_view_wrapper, mapFragment).commit();
    _isMapSetup = true;
    mapFragment.getMapAsync(this);
  }

  @Override
  protected void onDestroy() {
    if (_map != null) {
      // Listeners are detached so the map does not call back into this activity after it is
      // destroyed.
      _map.setOnMapLoadedCallback(null);
      _map.setOnInfoWindowClickListener(null);
      _map = null;
    }

    _isMapSetup = false;
    // The options are dropped once the map is done with. A recreated activity, as on a rotation,
    // sets its map up again from the same config.
    if (isFinishing()) {
      _config.annotations = null;
    }
    LocationManager manager = LocationManager.getInstance();
    // The manager may already have been disposed, which clears the instance.
    if (manager != null) {
      manager.onMapClosed(this);
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    LocationManager.getInstance().onMapDismissed();
    super.onBackPressed();
  }

  /**
   * Scans from the end and compares by equals, returning the list position or -1; with three
   * markers it checks 2, then 1, then 0.
   */
  private int getMarkerIndex(Marker marker) {
    int i = _markers.size() - 1;
    while (i > -1) {
      if (_markers.get(i).equals(marker)) {
        Log.d(TAG, "Marker index=" + i);
        return i;
      }
      i--;
    }

    return -1;
  }

  /**
   * Opens the info window of the marker at that index; does nothing before the map is ready.
   */
  void showAnnotationInfo(int index) {
    if (_markers != null) {
      // The host must pass an index within the annotation list.
      _markers.get(index).showInfoWindow();
    }
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onMapReady(GoogleMap googleMap) {
    _map = googleMap;
    // The my-location layer needs location permission to be granted already.
    _map.setMyLocationEnabled(true);
    _map.setInfoWindowAdapter(new StoreInfoWindowAdapter());

    _markers = new ArrayList<>();
    // Add markers to the _markers and _map
    for (MarkerOptions options : _config.annotations) {

      Marker marker = _map.addMarker(options);
      _markers.add(marker);
    }

    _map.setOnInfoWindowClickListener(this);
    // Camera fitting waits for onMapLoaded, because bounds-based updates need the map laid out.
    _map.setOnMapLoadedCallback(this);
  }

  @Override
  public void onMapLoaded() {
    CameraUpdate cameraUpdate;
    // The user's position comes from an earlier updateLocation. Without a fix only the markers are
    // fitted, and a map without markers keeps its camera.
    LatLng position = _location == null ? null : new LatLng(_location.getLatitude(), _location.getLongitude());
    // Unregistered first, so the camera is positioned only once for this activity.
    _map.setOnMapLoadedCallback(null);
    if (_markers.size() > 0) {
      Log.d(TAG, "Using LatLngBounds");
      LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
      // Padding is one eighth of the smaller configured side; a width of 400 and a height of 600
      // give 50.
      int padding = (_config.width < _config.height ? _config.width : _config.height) / 8;
      for (Marker m : _markers) {
        boundsBuilder.include(m.getPosition());
      }
      if (position != null) {
        boundsBuilder.include(position);
      }
      cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
    } else {
      if (position == null) {
        return;
      }
      Log.d(TAG, "Using LatLngZoom");
      // With no markers, the camera centres on the fix at zoom 15.
      cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 15);
    }
    _map.animateCamera(cameraUpdate);
  }

  @Override
  public void onInfoWindowClick(Marker marker) {
    Log.d(TAG, "Marker selected");
    // The result is -1 when the marker is not in the list, and nothing is reported then.
    int index = getMarkerIndex(marker);
    if (index != -1) {
      LocationManager.getInstance().onAnnotationSelected(index);
      // A selection finishes without reporting a dismissal, so the host receives
      // AnnotationSelected alone for this close.
      finish();
    } else {
      Log.d(TAG, "Could not find marker index");
    }
  }

  /**
   * One inflated view is shared by every marker and refilled each time a window is shown.
   */
  private class StoreInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final View _infoWindow;

    StoreInfoWindowAdapter() {
      _infoWindow = getLayoutInflater().inflate(R.layout.store_info_window, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
      render(marker);
      return _infoWindow;
    }

    private void render(Marker marker) {
      String title = marker.getTitle();
      TextView titleTextView = _infoWindow.findViewById(R.id.title);
      // A missing title or snippet is shown as empty, which also clears text left from the
      // previous marker in the shared view.
      if (title != null) {
        titleTextView.setText(title);
      } else {
        titleTextView.setText("");
      }

      String actionMsg = marker.getSnippet();
      TextView actionMsgTextView = _infoWindow.findViewById(R.id.snippet);
      if (actionMsg != null) {
        actionMsgTextView.setText(actionMsg);
      } else {
        actionMsgTextView.setText("");
      }
    }

    @Override
    public View getInfoContents(Marker marker) {
      // Not consulted, because getInfoWindow always returns a view.
      return null;
    }
  }
}
