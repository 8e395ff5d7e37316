/*
 * Extension context for location. It creates one LocationManager bound to itself and exposes five
 * host-callable functions by name. Disposing the context disposes that manager once and drops it,
 * so getManager returns null afterwards.
 */
package au.dorderix.mobile.ane.location;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.location.functions.LocationManagerInit;
import au.dorderix.mobile.ane.location.functions.LocationManagerLoadMap;
import au.dorderix.mobile.ane.location.functions.LocationManagerShowAnnotationInfo;
import au.dorderix.mobile.ane.location.functions.LocationManagerUnloadMap;
import au.dorderix.mobile.ane.location.functions.LocationManagerUpdateLocation;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerContext extends DorderixContext {

    /**
     * Built together with the context, so the manager's static instance exists as soon as the
     * context does.
     */
    private LocationManager _manager = new LocationManager(this);

    public LocationManager getManager() {
        return _manager;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // The keys are the names the host uses to call each function; a new map is built on every
        // call.
        Map<String, FREFunction> f = new HashMap<>();
        f.put("init", new LocationManagerInit());
        f.put("loadMap", new LocationManagerLoadMap());
        f.put("showAnnotationInfo", new LocationManagerShowAnnotationInfo());
        f.put("unloadMap", new LocationManagerUnloadMap());
        f.put("updateLocation", new LocationManagerUpdateLocation());
        return f;
    }

    @Override
    public void dispose() {
        // The null check makes a repeated dispose do nothing.
        if (_manager != null) {
            _manager.dispose();
            _manager = null;
        }

    }
}
