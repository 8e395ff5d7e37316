/*
 * Logs a product added to the cart through the context's SDK from the runtime's price, id, name
 * and currency code; any exception is dispatched.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Logs a product added to the cart: price, product id, product name, currency code.
 */
public class FacebookSDKLogItemAddedToCart implements FREFunction
{
    public FREObject call(FREContext context, FREObject[] args)
    {
        FacebookSDKContext extContext = (FacebookSDKContext) context;
        try
        {
            // The strings are read with getAsString, so a null argument throws and is dispatched
            // instead of logging.
            extContext.getSDK().logItemAddedToCart(args[0].getAsDouble(), args[1].getAsString(), args[2].getAsString(), args[3].getAsString());
        }
        catch (Exception e)
        {
            extContext.dispatchException(e, "dorderix.FacebookSDKLogItemAddedToCart");
        }
        return null;
    }
}
