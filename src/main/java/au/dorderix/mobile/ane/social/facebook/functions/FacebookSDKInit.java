/*
 * Calls the context SDK's init with one boolean from the runtime; an exception, including a
 * missing argument, is dispatched rather than thrown.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Sets up event logging; args[0] is whether tracking is opted out by default.
 */
public class FacebookSDKInit implements FREFunction
{
    public FREObject call(FREContext context, FREObject[] args)
    {
        FacebookSDKContext extContext = (FacebookSDKContext) context;
        try
        {
            // Only args[0] is read; it must convert to a boolean, or getAsBool throws into the
            // catch.
            extContext.getSDK().init(args[0].getAsBool());
        }
        catch (Exception e)
        {
            extContext.dispatchException(e, "dorderix.FacebookSDKInit");
        }
        return null;
    }
}
