package au.dorderix.mobile.ane;

import android.util.Log;

import au.dorderix.mobile.ane.functions.SetTempDirectoryFunction;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the extension's contexts. Created on its own it is the static context, whose functions
 * set up state that the other contexts share.
 */
public class DorderixContext extends FREContext implements ExtensionContext {

    /**
     * Null until setStaticContext is called.
     */
    private DorderixContext _staticContext;

    public void setStaticContext(DorderixContext staticContext) {
        _staticContext = staticContext;
    }

    /**
     * A subclass that overrides this, as MixpanelContext does, drops setTempDirectory from its own
     * map.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("setTempDirectory", new SetTempDirectoryFunction());
        return functionMap;
    }

    @Override
    public void dispatchEvent(String type, DorderixEventData data) {
        // Null data sends an empty level string rather than the text "null".
        dispatchStatusEventAsync(type, data == null ? "" : data.toString());
    }

    /**
     * Logs the full stack trace, then sends an EXCEPTION event with the tag and message. The
     * message may be null.
     */
    public void dispatchException(Exception e, String tag) {
        Log.e(tag, "Exception", e);
        dispatchEvent("EXCEPTION", new DorderixEventData().put("tag", tag).put("message", e.getMessage()));
    }

    @Override
    public void dispose() {
    }
}
