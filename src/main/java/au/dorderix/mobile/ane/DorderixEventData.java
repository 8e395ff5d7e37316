package au.dorderix.mobile.ane;

import android.util.Log;

import au.dorderix.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event details sent with a status event as the text of a JSON object.
 */
public class DorderixEventData {

    private final JSONObject _data = new JSONObject();

    /**
     * Returns this so puts can be chained. A value that JSON refuses is logged and left out, and
     * the event still goes out.
     */
    public DorderixEventData put(String key, Object value) {
        try {
            _data.put(key, JSONUtil.wrap(value));
        } catch (JSONException e) {
            Log.e("dorderix.EventData", "put " + key, e);
        }
        return this;
    }

    @Override
    public String toString() {
        return _data.toString();
    }
}
