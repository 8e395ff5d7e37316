/*
 * Extension context that builds one FacebookSDK bound to itself and maps seven runtime function
 * names to wrapper objects. Each wrapper casts its context back to this class and calls through
 * getSDK, so one SDK serves all seven functions for this context's lifetime.
 */
package au.dorderix.mobile.ane.social.facebook;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKEnableDebugging;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKInit;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKLogCheckoutInitiated;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKLogItemAddedToCart;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKLogItemView;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKLogPurchase;
import au.dorderix.mobile.ane.social.facebook.functions.FacebookSDKUpdateOptOutTracking;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context that owns one FacebookSDK for its lifetime and exposes its calls to the
 * runtime by name.
 */
public class FacebookSDKContext extends DorderixContext
{
    private FacebookSDK _sdk;

    public FacebookSDKContext()
    {
        // Created once here, so getSDK never returns null for the context's lifetime.
        _sdk = new FacebookSDK(this);
    }

    public FacebookSDK getSDK()
    {
        return _sdk;
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A new map with new wrappers is built on each call; the wrappers keep no fields of their
        // own.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        // Keys are the names the runtime calls by; a repeated key would replace the earlier
        // wrapper.
        functionMap.put("init", new FacebookSDKInit());
        functionMap.put("updateOptOutTracking", new FacebookSDKUpdateOptOutTracking());
        functionMap.put("logPurchase", new FacebookSDKLogPurchase());
        functionMap.put("enableDebugging", new FacebookSDKEnableDebugging());
        functionMap.put("logItemView", new FacebookSDKLogItemView());
        functionMap.put("logItemAddedToCart", new FacebookSDKLogItemAddedToCart());
        functionMap.put("logCheckoutInitiated", new FacebookSDKLogCheckoutInitiated());
        return functionMap;
    }
}
