/*
 * Logs a started checkout through the context's SDK from a price, item count and currency code
 * given by the runtime; failures are dispatched.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Logs a started checkout: total price, number of items, currency code.
 */
public class FacebookSDKLogCheckoutInitiated implements FREFunction
{
    public FREObject call(FREContext context, FREObject[] args)
    {
        FacebookSDKContext extContext = (FacebookSDKContext) context;
        try
        {
            // Order is double, int, string, so a call with 19.5 and 3 logs three items totalling
            // 19.5.
            extContext.getSDK().logCheckoutInitiated(args[0].getAsDouble(), args[1].getAsInt(), args[2].getAsString());
        }
        catch (Exception e)
        {
            extContext.dispatchException(e, "dorderix.FacebookSDKLogCheckoutInitiated");
        }
        return null;
    }
}
