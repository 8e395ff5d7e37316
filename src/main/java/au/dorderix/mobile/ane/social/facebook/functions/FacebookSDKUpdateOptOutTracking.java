/*
 * Forwards one boolean from the runtime to the context SDK's updateOptOutTracking; an exception,
 * such as a missing argument, is dispatched instead of thrown.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Turns automatic event logging off (args[0] true) or on.
 */
public class FacebookSDKUpdateOptOutTracking implements FREFunction
{
    public FREObject call(FREContext context, FREObject[] args)
    {
        FacebookSDKContext extContext = (FacebookSDKContext) context;
        try
        {
            // No value is stored here; each call sends the flag on again.
            extContext.getSDK().updateOptOutTracking(args[0].getAsBool());
        }
        catch (Exception e)
        {
            extContext.dispatchException(e, "dorderix.FacebookSDKUpdateOptOutTracking");
        }
        return null;
    }
}
