/*
 * Tests the LocationManager extension under Robolectric. It covers one-shot location requests,
 * their failures and 20 second timeout, and the map screen opened by loadMap. The main looper is
 * paused, so posted work and timers run only when a test idles it or advances its clock, and fixes
 * come from simulateFix on the shadow location service. Map tests call locate first when they need
 * a user position, then openMap, which sends the config and starts MapActivity from the recorded
 * intent; map then fetches the GoogleMap to read its last camera update. awaitEvent consumes the
 * event it returns, so an empty host.events after settle shows nothing else was reported.
 */
package au.dorderix.mobile.ane.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import au.dorderix.mobile.ane.AirHost;
import au.dorderix.mobile.ane.R;
import au.dorderix.mobile.ane.ui.maps.MapViewWrapper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    /**
     * Context name passed as the first argument of LocationManager calls.
     */
    private static final String LM = "LocationManager";

    private AirHost host;
    /**
     * Shadow of the system location service, used to switch location on or off, remove providers
     * and feed fixes.
     */
    private ShadowLocationManager device;
    /**
     * Holds the latest opened activity so a test can recreate it.
     */
    private ActivityController<MapActivity> mapController;

    @Before
    public void setUp() {
        host = new AirHost();
        host.context("DorderixContext");
        host.context(LM);
        // The location service is looked up through the host activity and wrapped in its
        // Robolectric shadow for control.
        device = shadowOf((android.location.LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void updateLocationReportsTheDevicePositionOnce() throws Exception {
        requestUpdate();
        simulateFix(-33.86, 151.21);
        // The fix comes back under the keys "lat" and "long".
        JSONObject data = AirHost.data(host.awaitEvent("LocationManager.LocationUpdateComplete", 5000));
        assertEquals(-33.86, data.getDouble("lat"), 1e-9);
        assertEquals(151.21, data.getDouble("long"), 1e-9);

        // The updates and the timeout stop with the first fix.
        simulateFix(-34, 150);
        // Advancing 21 s passes the 20 s timeout, so a timer still running would have reported a
        // failure by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        host.settle(100, 1000);
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void settingsFailureWithStatus6IsServicesDisabledAndOthersServicesDenied() {
        // With location switched off, the request is expected to report ServicesDisabled.
        device.setLocationEnabled(false);
        requestUpdate();
        assertNotNull(host.awaitEvent("LocationManager.ServicesDisabled", 5000));

        // A device without any location provider cannot be fixed by the user (status 8502).
        device.setLocationEnabled(true);
        device.removeProvider(android.location.LocationManager.GPS_PROVIDER);
        device.removeProvider(android.location.LocationManager.NETWORK_PROVIDER);
        // init already ran in requestUpdate, so only updateLocation is repeated here.
        host.call(LM, "updateLocation");
        assertNotNull(host.awaitEvent("LocationManager.ServicesDenied", 5000));
        // Each failing request reports exactly one event.
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void noFixWithin20SecondsFailsAndALaterFixIsIgnored() {
        requestUpdate();
        // 19900 ms is just under the 20 s limit, so nothing is reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19900));
        host.settle(100, 1000);
        assertTrue(host.events.isEmpty());
        // 200 ms more reaches 20100 ms, past the limit, so the failure event is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(host.awaitEvent("LocationManager.LocationUpdateFailed", 5000));

        // A fix arriving after the timeout is not reported.
        simulateFix(-33.86, 151.21);
        host.settle(100, 1000);
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void loadMapOpensTheMapAtItsFrameAndFitsMarkersAndUser() {
        // User at -33.80, 151.30; the markers lie south and west, so the bounds take their
        // northeast corner from the user and their southwest corner from the markers (-33.90,
        // 151.10).
        locate(-33.80, 151.30);
        MapActivity activity = openMap(annotation(-33.90, 151.20, "A", "a"), annotation(-33.85, 151.10, "B", "b"));

        View mapView = fragment(activity).getView();
        // Matches x 10, y 20, width 400 and height 600 from the frame that openMap sends.
        assertEquals(Arrays.asList(10, 20, 400, 600),
            Arrays.asList(mapView.getLeft(), mapView.getTop(), mapView.getWidth(), mapView.getHeight()));
        CameraUpdate camera = map(activity).getLastCameraUpdate();
        assertEquals(50, camera.padding);
        assertEquals(-33.90, camera.bounds.southwest.latitude, 1e-9);
        assertEquals(151.10, camera.bounds.southwest.longitude, 1e-9);
        assertEquals(-33.80, camera.bounds.northeast.latitude, 1e-9);
        assertEquals(151.30, camera.bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void loadMapWithoutAnnotationsZoomsOnTheUser() {
        locate(-33.80, 151.30);
        CameraUpdate camera = map(openMap()).getLastCameraUpdate();
        // With no markers the camera centres on the user at zoom 15 and sets no bounds.
        assertNull(camera.bounds);
        assertEquals(-33.80, camera.target.latitude, 1e-9);
        assertEquals(151.30, camera.target.longitude, 1e-9);
        assertEquals(15, camera.zoom, 0);
    }

    @Test
    public void mapWithoutAFixFitsTheMarkersAndKeepsThemWhenRecreated() {
        // With neither a fix nor any markers, no camera update is made at all.
        assertNull(map(openMap()).getLastCameraUpdate());

        // Without a fix the bounds come from the markers alone: latitudes -33.90 to -33.85.
        MapActivity activity = openMap(annotation(-33.90, 151.20, "A", "a"), annotation(-33.85, 151.10, "B", "b"));
        CameraUpdate camera = map(activity).getLastCameraUpdate();
        assertEquals(-33.90, camera.bounds.southwest.latitude, 1e-9);
        assertEquals(-33.85, camera.bounds.northeast.latitude, 1e-9);

        // as on a rotation: the new activity sets its map up from the same config
        mapController.recreate();
        // Lets the recreated activity finish its setup before it is queried.
        shadowOf(Looper.getMainLooper()).idle();
        // Showing marker 1 as "B" proves the recreated activity kept the annotations.
        host.call(LM, "showAnnotationInfo", 1);
        assertEquals("B", ((TextView) mapController.get().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void infoWindowShowsTheMarkerAndItsClickSelectsIt() throws Exception {
        locate(-33.80, 151.30);
        // B is built with a null snippet, so its map has no "snippet" key.
        MapActivity activity = openMap(annotation(-33.90, 151.20, "A", "a"), annotation(-33.85, 151.10, "B", null));
        host.call(LM, "showAnnotationInfo", 0);
        TextView title = activity.findViewById(R.id.title);
        TextView snippet = activity.findViewById(R.id.snippet);
        assertEquals("A|a", title.getText() + "|" + snippet.getText());
        host.call(LM, "showAnnotationInfo", 1);
        // A marker without a snippet shows empty snippet text.
        assertEquals("B|", title.getText() + "|" + snippet.getText());

        ((View) title.getParent()).performClick();
        // The click reports the index of the marker whose info is showing, here 1, and closes the
        // map.
        assertEquals(1, AirHost.data(host.awaitEvent("LocationManager.AnnotationSelected", 5000)).getInt("index"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void markerNotOnTheMapSelectsNothing() {
        locate(-33.80, 151.30);
        MapActivity activity = openMap(annotation(-33.90, 151.20, "A", "a"));
        // A marker made directly on the map and absent from the annotations, whose click must be
        // ignored.
        activity.onInfoWindowClick(new Marker(map(activity), new MarkerOptions()));
        host.settle(100, 1000);
        assertTrue(host.events.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeButtonAndBackKeyDismissTheMapAndUnloadMapClosesIt() {
        locate(-33.80, 151.30);
        MapActivity activity = openMap();
        ((MapViewWrapper) activity.findViewById(R.id.map_view_wrapper)).closeButton.performClick();
        // The close button reports MapDismissed and finishes the activity.
        assertNotNull(host.awaitEvent("LocationManager.MapDismissed", 5000));
        assertTrue(activity.isFinishing());

        activity = openMap();
        // The back key behaves like the close button.
        activity.onBackPressed();
        assertNotNull(host.awaitEvent("LocationManager.MapDismissed", 5000));
        assertTrue(activity.isFinishing());

        activity = openMap();
        // unloadMap finishes the map without any MapDismissed event.
        host.call(LM, "unloadMap");
        assertTrue(activity.isFinishing());
        host.settle(100, 1000);
        assertTrue(host.events.isEmpty());
    }

    private void requestUpdate() {
        host.call(LM, "init");
        host.call(LM, "updateLocation");
        // Runs the work these calls posted to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void simulateFix(double lat, double lng) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current wall-clock time and elapsed realtime.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        device.simulateLocation(location);
    }

    /** Gives the manager a fix, which MapActivity's camera then starts from. */
    private void locate(double lat, double lng) {
        requestUpdate();
        simulateFix(lat, lng);
        // Consumes the LocationUpdateComplete event, so later empty-queue checks start clean.
        assertNotNull(host.awaitEvent("LocationManager.LocationUpdateComplete", 5000));
    }

    private static Map<String, Object> annotation(double lat, double lng, String title, String snippet) {
        Map<String, Object> a = new HashMap<>();
        a.put("lat", lat);
        a.put("long", lng);
        a.put("title", title);
        // The key is left out entirely when no snippet is given.
        if (snippet != null) {
            a.put("snippet", snippet);
        }
        return a;
    }

    /** Calls loadMap, then starts MapActivity from the intent it sent, as the system would. */
    @SafeVarargs
    private final MapActivity openMap(Map<String, Object>... annotations) {
        Map<String, Object> config = new HashMap<>();
        // Values in the order of names: map at 10,20 sized 400x600 and close button at 370,20
        // sized 40x600.
        int[] frame = {10, 20, 400, 600, 370, 20, 40, 600};
        String[] names = {"x", "y", "width", "height", "closeButtonX", "closeButtonY", "closeButtonWidth",
            "closeButtonHeight"};
        for (int i = 0; i < names.length; i++) {
            config.put(names[i], frame[i]);
        }
        config.put("annotations", new ArrayList<>(Arrays.asList(annotations)));
        host.call(LM, "loadMap", config);
        // The activity is started from the intent that loadMap sent and Robolectric recorded on
        // the host activity, after checking it targets MapActivity.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, and the controller is kept
        // for recreate.
        mapController = Robolectric.buildActivity(MapActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mapController.get();
    }

    private static SupportMapFragment fragment(MapActivity activity) {
        // The map fragment is registered under the map_view_wrapper id.
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_view_wrapper);
    }

    private static GoogleMap map(MapActivity activity) {
        final List<GoogleMap> maps = new ArrayList<>();
        // The callback is posted to the main looper, so it runs only during the idle below;
        // maps.get(0) throws if it never ran.
        fragment(activity).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                maps.add(googleMap);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return maps.get(0);
    }
}
