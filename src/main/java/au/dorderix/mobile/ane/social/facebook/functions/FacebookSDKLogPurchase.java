package au.dorderix.mobile.ane.social.facebook.functions;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Logs a purchase of args[0] in the currency code args[1]; a missing currency arrives as null.
 */
public class FacebookSDKLogPurchase implements FREFunction
{
    public FREObject call(FREContext context, FREObject[] args)
    {
        FacebookSDKContext extContext = (FacebookSDKContext) context;
        try
        {
            // The amount must be a number, or nothing is logged. The currency alone falls back to
            // null, which logPurchase has to accept.
            extContext.getSDK().logPurchase(args[0].getAsDouble(), ExtensionUtil.getString(args[1], null));
        }
        catch (Exception e)
        {
            extContext.dispatchException(e, "dorderix.FacebookSDKLogPurchase");
        }
        return null;
    }
}
