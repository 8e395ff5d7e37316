/*
 * Logs a viewed product through the context's SDK, passing its id and type as strings that may be
 * null; failures are dispatched.
 */
package au.dorderix.mobile.ane.social.facebook.functions;

import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Logs a viewed product: args[0] its id, args[1] its type, either of which may be missing.
 */
public class FacebookSDKLogItemView implements FREFunction
{
    public FREObject call(FREContext context, FREObject[] args)
    {
        FacebookSDKContext extContext = (FacebookSDKContext) context;
        try
        {
            // Each value is read with a null default, so the SDK must accept null for either one.
            extContext.getSDK().logItemView(ExtensionUtil.getString(args[0], null), ExtensionUtil.getString(args[1], null));
        }
        catch (Exception e)
        {
            extContext.dispatchException(e, "dorderix.FacebookSDKLogItemView");
        }
        return null;
    }
}
