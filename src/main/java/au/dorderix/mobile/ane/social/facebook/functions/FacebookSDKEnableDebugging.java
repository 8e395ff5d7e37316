/*
 * Runtime-callable wrapper that turns on the SDK's debug logging through the context; it takes no
 * arguments and returns null whether or not the call fails.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Turns on the SDK's debug logging of app events.
 */
public class FacebookSDKEnableDebugging implements FREFunction
{
    public FREObject call(FREContext context, FREObject[] args)
    {
        FacebookSDKContext extContext = (FacebookSDKContext) context;
        try
        {
            extContext.getSDK().enableDebugging();
        }
        catch (Exception e)
        {
            // Failures become dispatched exceptions tagged with this function's name.
            extContext.dispatchException(e, "dorderix.FacebookSDKEnableDebugging");
        }
        return null;
    }
}
