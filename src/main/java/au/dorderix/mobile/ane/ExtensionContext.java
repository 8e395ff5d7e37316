package au.dorderix.mobile.ane;

import android.app.Activity;

/**
 * What the managers need from their context: the host activity and a way to send events to the
 * ActionScript side.
 */
public interface ExtensionContext {

    Activity getActivity();

    /**
     * type becomes the status event code that ActionScript listens for.
     */
    void dispatchEvent(String type, DorderixEventData data);
}
