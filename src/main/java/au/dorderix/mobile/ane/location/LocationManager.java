/*
 * Connects the host extension to the fused location provider and to a full-screen map activity.
 * init builds the location request, its callback, the settings request and both clients, and it
 * must run before updateLocation. updateLocation first checks the device settings. If they fail,
 * it dispatches ServicesDisabled or ServicesDenied; if they pass, it starts timed updates. The
 * first fix, a timeout or a failed start ends that request with exactly one LocationUpdateComplete
 * or LocationUpdateFailed event. loadMap stores the config and starts MapActivity, which reads the
 * config and the last fix through the static instance and reports selections and dismissals back.
 */
package au.dorderix.mobile.ane.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.ui.maps.MapConfig;
import au.dorderix.mobile.util.RunnableTimeout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationManager {

    private static final String TAG = "dorderix.LocationManager";
    private static final int REQUEST_CHECK_SETTINGS = 1;

    // Singleton
    private static LocationManager _instance;

    private ExtensionContext _context;
    private RunnableTimeout _timeout;
    private FusedLocationProviderClient _client;
    private LocationCallback _locationCallback;
    private LocationRequest _request;
    private LocationSettingsRequest _settingsRequest;
    private SettingsClient _settingsClient;
    /**
     * Last fix delivered by dispatchLocationUpdate; it stays null until one arrives and is kept
     * when a later update fails.
     */
    private Location _location;
    private MapConfig _mapConfig;
    /**
     * True from requestLocationUpdate until the first fix, timeout or failure; both dispatch and
     * stop check it, so each request yields one event.
     */
    private boolean _updateRequested;
    /**
     * Set and cleared by MapActivity through onMapOpened and onMapClosed; null whenever no map is
     * open.
     */
    private MapActivity _mapActivity;


    /**
     * Null before any manager is constructed and again after dispose.
     */
    protected static LocationManager getInstance() {
        return _instance;
    }

    public Location getLocation() {
        return _location;
    }

    public MapConfig getMapConfig() {
        return _mapConfig;
    }

    /**
     * Registers this object as the static instance at once; the clients are built only by init.
     */
    public LocationManager(ExtensionContext context) {
        Log.d(TAG, "LocationManager()");

        _context = context;
        _instance = this;
    }

    public void init() {
        Log.d(TAG, "create()");
        // Asks for updates every 5000 ms at balanced power; the same request is reused by the
        // settings check below.
        _request = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Forwards only the newest location of each batch; dispatchLocationUpdate drops it if no
        // request is pending.
        _locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                dispatchLocationUpdate(locationResult.getLastLocation());
            }
        };

        _settingsRequest = new LocationSettingsRequest.Builder()
            .addLocationRequest(_request)
            .build();

        // Both clients are bound to the context's activity, as are the task listeners attached
        // later.
        _client = LocationServices.getFusedLocationProviderClient(_context.getActivity());
        _settingsClient = LocationServices.getSettingsClient(_context.getActivity());
    }

    @SuppressLint("MissingPermission")
    public void updateLocation() {
        Log.d(TAG, "updateLocation()");
        // No updates start until the settings check succeeds; a failed check dispatches one
        // services event and leaves no request pending.
        _settingsClient.checkLocationSettings(_settingsRequest)
            .addOnSuccessListener(_context.getActivity(),
                new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        requestLocationUpdate();
                    }
                })
            .addOnFailureListener(_context.getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    // 6: settings could be resolved by the user (location services turned off)
                    if (statusCode == 6) {
                        _context.dispatchEvent("LocationManager.ServicesDisabled", null);
                    } else {
                        _context.dispatchEvent("LocationManager.ServicesDenied", null);
                    }
                }
            });
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdate() {
        // A request still pending is replaced, its timer and updates stopped with it.
        stopLocationUpdate();
        // Set before the timer and the updates start, so their results pass the guard in
        // dispatchLocationUpdate.
        _updateRequested = true;
        _timeout = new RunnableTimeout();
        // After 20000 ms without a fix the request fails with a null location; once a fix has
        // cleared the flag, this call does nothing.
        _timeout.schedule(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "updateLocation() timeout ");
                dispatchLocationUpdate(null);
            }
        }, 20000);

        // Updates arrive on the looper of the calling thread; a failed start is reported the same
        // way as a timeout.
        _client.requestLocationUpdates(_request, _locationCallback, Looper.myLooper())
            .addOnFailureListener(_context.getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    dispatchLocationUpdate(null);
                }
            });
    }

    public void loadMap(MapConfig config) {
        Log.d(TAG, "loadMap()");
        MapsInitializer.initialize(_context.getActivity());
        Log.d(TAG, "x=" + config.x + ", y=" + config.y + ", width=" + config.width + ", height=" + config.height);

        // Stored before the activity starts, because MapActivity.onCreate reads it through
        // getInstance.
        _mapConfig = config;
        Intent intent = new Intent(_context.getActivity(), MapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        _context.getActivity().startActivity(intent);
    }

    /**
     * Does nothing when no map activity is registered.
     */
    public void unloadMap() {
        if (_mapActivity != null) {
            _mapActivity.finish();
        }
    }

    public void dispose() {
        Log.d(TAG, "dispose()");

        // A pending request is stopped without any event being dispatched.
        stopLocationUpdate();
        _client = null;
        _request = null;
        // Once this is cleared, MapActivity.onDestroy skips onMapClosed through its null check.
        _instance = null;
    }

    private void dispatchLocationUpdate(Location location) {
        // Drops late callbacks, and a timeout that fires after a fix, so only the first result of
        // a request counts.
        if (!_updateRequested) {
            return;
        }

        // Updates and the timer are stopped before dispatching, so the host may start a new
        // request from its event handler.
        stopLocationUpdate();
        if (location != null) {
            _location = location;
            _context.dispatchEvent("LocationManager.LocationUpdateComplete",
                new DorderixEventData()
                    .put("lat", location.getLatitude())
                    .put("long", location.getLongitude()));
        } else {
            _context.dispatchEvent("LocationManager.LocationUpdateFailed", null);
        }
    }

    private void stopLocationUpdate() {
        // Acts only while a request is pending, which is also when _timeout holds a timer.
        if (!_updateRequested) {
            return;
        }

        _updateRequested = false;
        _client.removeLocationUpdates(_locationCallback);
        _timeout.stop();
        _timeout = null;
    }

    public void showAnnotationInfo(int index) {
        if (_mapActivity != null) {
            _mapActivity.showAnnotationInfo(index);
        }
    }

    /**
     * MapActivity reports itself here while it is open, so unloadMap and showAnnotationInfo can reach
     * it.
     */
    void onMapOpened(MapActivity activity) {
        _mapActivity = activity;
    }

    void onMapClosed(MapActivity activity) {
        // Clears only when the closing activity is the registered one, so an old instance
        // destroyed after a new one opened keeps the new registration.
        if (_mapActivity == activity) {
            _mapActivity = null;
        }
    }

    public void onAnnotationSelected(int index) {
        // index is the marker's position, which follows the order of the config's annotations.
        _context.dispatchEvent("LocationManager.AnnotationSelected", new DorderixEventData().put("index", index));
    }

    public void onMapDismissed() {
        _context.dispatchEvent("LocationManager.MapDismissed", null);
    }
}
