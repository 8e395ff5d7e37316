/*
 * Wraps Facebook SDK app-event calls. init and updateOptOutTracking invert the opt-out flag into
 * the SDK's automatic event logging switch. The log methods send purchase, content-view,
 * add-to-cart and checkout events through one AppEventsLogger, created lazily for the context's
 * activity. enableDebugging turns on SDK debug output and app-event logging globally.
 */
package au.dorderix.mobile.ane.social.facebook;

import android.os.Bundle;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookSDK
{
    private AppEventsLogger _logger;
    private ExtensionContext _context;

    private AppEventsLogger getLogger()
    {
        // The logger is bound to whichever activity is current on first use, and later calls reuse
        // it.
        if (_logger == null)
        {
            _logger = AppEventsLogger.newLogger(_context.getActivity());
        }

        return _logger;
    }

    public FacebookSDK(ExtensionContext context)
    {
        _context = context;
    }

    public void init(boolean optOutTrackingDefault)
    {
        Log.d("dorderix.FacebookSDK", "optOutTrackingDefault: " + optOutTrackingDefault);

        FacebookSdk.setAutoLogAppEventsEnabled(!optOutTrackingDefault);

        // Only when tracking is allowed is the app activated and the lifecycle tracker given
        // created and then resumed for the current activity. Opting out skips both steps, and
        // updateOptOutTracking does not perform them later.
        if (!optOutTrackingDefault)
        {
            AppEventsLogger.activateApp(_context.getActivity().getApplication());

            ActivityLifecycleTracker.onActivityCreated(_context.getActivity());
            ActivityLifecycleTracker.onActivityResumed(_context.getActivity());
        }
    }

    public void updateOptOutTracking(boolean optOutTracking)
    {
        Log.d("dorderix.FacebookSDK","optOutTracking: " + optOutTracking);

        FacebookSdk.setAutoLogAppEventsEnabled(!optOutTracking);
    }

    public void logPurchase(double value, String currencyStr)
    {
        Log.d("dorderix.FacebookSDK","logPurchase:" + value + "," + currencyStr);

        // Negative values and a null currency are dropped silently; zero is logged. A string that
        // is not an ISO 4217 code makes Currency.getInstance throw IllegalArgumentException, which
        // this method does not catch.
        if (value < 0 || currencyStr == null)
        {
            return;
        }

        getLogger().logPurchase(
                BigDecimal.valueOf(value),
                Currency.getInstance(currencyStr)
        );
    }

    public void enableDebugging()
    {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    public void logItemView(String productId, String productType)
    {
        Log.d("dorderix.FacebookSDK", "logItemView( " + productId + "," + productType + " )");

        Bundle params = new Bundle();
        // Null or empty id and type are left out, and the view event is still logged, with an
        // empty bundle if both are missing.
        if (productId != null && productId.length() > 0)
        {
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
        }
        if (productType != null && productType.length() > 0)
        {
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productType);
        }
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
    }

    public void logItemAddedToCart(double price, String productId, String productName, String currencyCode)
    {
        Bundle params = new Bundle();
        // The product name is sent as the content type; null arguments are put into the bundle as
        // they are. The price is logged as the event's value to sum.
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productName);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, params );
    }

    public void logCheckoutInitiated(double totalPrice, int numItem, String currencyCode)
    {
        Bundle params = new Bundle();
        // totalPrice becomes the event's value to sum, and the item count goes in as an int
        // parameter.
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItem);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, totalPrice, params );
    }
}
