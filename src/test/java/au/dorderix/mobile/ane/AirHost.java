package au.dorderix.mobile.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;

import au.dorderix.mobile.ane.net.transfer.TransferServerLocator;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.providers.media.MediaProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Plays the AIR runtime's part under Robolectric: a host activity that is the app's launch
 * activity, the media provider stand-in, transfer server searches sent to 127.0.0.1, the extension, contexts created by type on first use,
 * function calls by name, and the status events that the contexts dispatch.
 */
public class AirHost {

    /** The AIR application's activity. */
    public static class HostActivity extends Activity {
    }

    public final Activity activity;
    public final DorderixExtension extension = new DorderixExtension();
    /** Status events not yet taken by awaitEvent, each {code, level}. */
    public final List<String[]> events = new ArrayList<String[]>();
    private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();

    public AirHost() {
        // setup() takes the activity through create, start and resume before anything else uses
        // it.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ComponentName launcher = new ComponentName(activity, HostActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the host as the MAIN/LAUNCHER activity makes it the app's launch activity
        // for package manager queries.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Media store inserts and queries under MediaStore.AUTHORITY go to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The host activity and the broadcast address are both set before initialize, so the
        // extension sees them from its start.
        FREContext.setHostActivity(activity);
        // The transfer server search goes to this machine only, never to the broadcast address.
        TransferServerLocator.BROADCAST_ADDRESS = "127.0.0.1";
        extension.initialize();
    }

    /** Adds a media store row for an image file, its folder being its album; returns the album id. */
    public String addPhoto(File file) {
        File folder = file.getAbsoluteFile().getParentFile();
        // The album id is the hash of the lowercased folder path, so "/sdcard/Pics" and
        // "/sdcard/pics" give one album.
        int bucketId = folder.getPath().toLowerCase().hashCode();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        // DATE_ADDED is in seconds and lastModified is in milliseconds; 12,345 ms becomes 12.
        values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return String.valueOf(bucketId);
    }

    /** The context of this type, created through the extension on first use; null when it refuses. */
    public FREContext context(String type) {
        // There is one context per type for the life of the host. A refused type is not cached, so
        // a later call asks the extension again.
        FREContext context = contexts.get(type);
        if (context == null) {
            context = extension.createContext(type);
            if (context != null) {
                // Every status event is appended to events in the order it arrives; the level
                // holds the JSON details that data() reads.
                context.setStatusEventListener(new FREContext.StatusEventListener() {
                    @Override
                    public void onStatusEvent(String code, String level) {
                        events.add(new String[] {code, level});
                    }
                });
                contexts.put(type, context);
            }
        }
        return context;
    }

    /** Calls the context's function by name with the arguments turned into ActionScript values. */
    public FREObject call(String type, String function, Object... args) {
        FREObject[] freArgs = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            freArgs[i] = toFRE(args[i]);
        }
        FREContext context = context(type);
        // An unknown function name throws a NullPointerException here; a refused context throws
        // one a step earlier.
        return context.getFunctions().get(function).call(context, freArgs);
    }

    /**
     * Java and JSON values as ActionScript values: JSON objects and maps become Objects, JSON
     * arrays and lists become Arrays.
     */
    @SuppressWarnings("unchecked")
    public static FREObject toFRE(Object value) {
        try {
            // Java null and JSON null both become a null argument.
            if (value == null || value == JSONObject.NULL) return null;
            if (value instanceof FREObject) return (FREObject) value;
            if (value instanceof String) return FREObject.newObject((String) value);
            if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
            // Integers stay int, and any other number becomes a double, so a Long of 3 arrives as
            // 3.0.
            if (value instanceof Integer) return FREObject.newObject((Integer) value);
            if (value instanceof Number) return FREObject.newObject(((Number) value).doubleValue());
            // Maps and lists are turned into their JSON forms, so a single path builds Objects and
            // Arrays.
            if (value instanceof Map) return toFRE(new JSONObject((Map<String, ?>) value));
            if (value instanceof List) return toFRE(new JSONArray((List<?>) value));
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                FREArray freArray = FREArray.newArray(array.length());
                for (int i = 0; i < array.length(); i++) {
                    freArray.setObjectAt(i, toFRE(array.get(i)));
                }
                return freArray;
            }
            // Anything not matched above is taken to be a JSONObject; any other type fails with a
            // ClassCastException.
            JSONObject object = (JSONObject) value;
            FREObject freObject = FREObject.newObject("Object", null);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                freObject.setProperty(key, toFRE(object.get(key)));
            }
            return freObject;
        } catch (JSONException e) {
            // JSON errors become unchecked, so callers need not declare them.
            throw new IllegalArgumentException(e);
        }
    }

    /** Runs the main looper, in real time, until an event of that code arrives; null after the timeout. */
    public String[] awaitEvent(String code, long timeoutMs) {
        // Events are matched oldest first. The timeout is checked only after a pass, so an event
        // already queued is found even with a zero timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] event : events) {
                if (event[0].equals(code)) {
                    // Removing inside the for-each loop is fine only because the method returns at
                    // once.
                    events.remove(event);
                    return event;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            sleep(10);
        }
    }

    /** Runs the main looper until no new event has come for quietMs (at most maxMs in all). */
    public void settle(long quietMs, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        long quietSince = System.currentTimeMillis();
        int seen = events.size();
        // Each new event restarts the quiet period: with quietMs 500 and maxMs 3000, an event at
        // 400 ms pushes the end to about 900 ms. Events are counted, not removed.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
            shadowOf(Looper.getMainLooper()).idle();
            if (events.size() != seen) {
                seen = events.size();
                quietSince = System.currentTimeMillis();
            }
            sleep(10);
        }
    }

    /** The details of an event, {} when it has none. */
    public static JSONObject data(String[] event) throws JSONException {
        // An event sent with an empty level gives {} instead of a JSON parse error.
        return event[1].isEmpty() ? new JSONObject() : new JSONObject(event[1]);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that code after the sleep can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
