package au.dorderix.mobile.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.webkit.CookieManager;

import com.adobe.fre.FREContext;
import com.elsarix.extension.playservices.maps.MapsContext;
import com.elsarix.extension.playservices.maps.MapsExtension;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallContextsTest {

    private AirHost host;

    @Before
    public void setUp() {
        // The stand-ins keep what reached them in static fields, which outlive a test.
        AppEventsLogger.loggedEvents.clear();
        AppEventsLogger.activatedApplication = null;
        ActivityLifecycleTracker.resumedActivity = null;
        // The host is built after the static fields are cleared, so nothing from a previous test
        // is counted.
        host = new AirHost();
    }

    @Test
    public void facebookCallsReachTheSdk() {
        // DorderixContext is created first, as the other contexts need, apart from the cookies
        // one.
        host.context("DorderixContext");
        // The argument is the opt-out flag. false turns automatic logging on and activates the app
        // with the host activity.
        host.call("FacebookSDK", "init", false);
        assertTrue(FacebookSdk.autoLogAppEventsEnabled);
        assertSame(host.activity.getApplication(), AppEventsLogger.activatedApplication);
        assertSame(host.activity, ActivityLifecycleTracker.createdActivity);
        assertSame(host.activity, ActivityLifecycleTracker.resumedActivity);
        host.call("FacebookSDK", "updateOptOutTracking", true);
        assertFalse(FacebookSdk.autoLogAppEventsEnabled);
        host.call("FacebookSDK", "enableDebugging");
        assertTrue(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS));

        host.call("FacebookSDK", "logPurchase", 19.95, "AUD");
        host.call("FacebookSDK", "logItemView", "sku-1", "product");
        host.call("FacebookSDK", "logItemAddedToCart", 12.5, "sku-2", "Mug", "AUD");
        // The arguments are the value to sum, then the item count, then the currency, as the
        // assertions below check.
        host.call("FacebookSDK", "logCheckoutInitiated", 32.45, 2, "AUD");

        List<AppEventsLogger.LoggedEvent> events = AppEventsLogger.loggedEvents;
        assertEquals(4, events.size());
        assertEvent(events.get(0), AppEventsConstants.EVENT_NAME_PURCHASED, 19.95);
        assertEquals("AUD", events.get(0).parameters.getString(AppEventsConstants.EVENT_PARAM_CURRENCY));
        // A viewed-content event carries no value to sum, only its content id and type.
        Bundle view = assertEvent(events.get(1), AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, null);
        assertEquals("sku-1", view.getString(AppEventsConstants.EVENT_PARAM_CONTENT_ID));
        assertEquals("product", view.getString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE));
        Bundle cart = assertEvent(events.get(2), AppEventsConstants.EVENT_NAME_ADDED_TO_CART, 12.5);
        assertEquals("sku-2", cart.getString(AppEventsConstants.EVENT_PARAM_CONTENT_ID));
        assertEquals("Mug", cart.getString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE));
        assertEquals("AUD", cart.getString(AppEventsConstants.EVENT_PARAM_CURRENCY));
        Bundle checkout = assertEvent(events.get(3), AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, 32.45);
        assertEquals(2, checkout.getInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS));
        assertEquals("AUD", checkout.getString(AppEventsConstants.EVENT_PARAM_CURRENCY));
    }

    @Test
    public void facebookSkipsOptedOutActivationBadPurchasesAndEmptyItemValues() throws Exception {
        host.context("DorderixContext");
        // When init is opted out, activation is skipped and no activity is tracked.
        host.call("FacebookSDK", "init", true);
        assertFalse(FacebookSdk.autoLogAppEventsEnabled);
        assertNull(AppEventsLogger.activatedApplication);
        assertNull(ActivityLifecycleTracker.resumedActivity);

        // A negative amount and a missing currency are dropped without an event. An empty item id
        // still logs the view, with no parameters.
        host.call("FacebookSDK", "logPurchase", -1.0, "AUD");
        host.call("FacebookSDK", "logPurchase", 5.0, null);
        host.call("FacebookSDK", "logItemView", "", null);
        assertEquals(1, AppEventsLogger.loggedEvents.size());
        assertTrue(assertEvent(AppEventsLogger.loggedEvents.get(0),
                AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, null).isEmpty());

        // A currency that is not an ISO 4217 code is reported, not logged.
        host.call("FacebookSDK", "logPurchase", 5.0, "XX");
        // The report arrives as a status event, so the test waits for it instead of checking at
        // once.
        String[] event = host.awaitEvent("EXCEPTION", 2000);
        assertNotNull(event);
        assertEquals("dorderix.FacebookSDKLogPurchase", AirHost.data(event).getString("tag"));
        // The count stays at one: the failed purchase added nothing.
        assertEquals(1, AppEventsLogger.loggedEvents.size());
    }

    @Test
    public void mixpanelTracksEventsWithTheirJsonProperties() throws Exception {
        host.context("DorderixContext");
        host.call("Mixpanel", "init", "small-token");
        host.call("Mixpanel", "track", "Opened", "{\"screen\":\"home\",\"count\":3}");
        // Properties given as a JSON array instead of an object are left off the tracked event, as
        // the last assertion shows.
        host.call("Mixpanel", "track", "Listed", "[1, 2]");

        // Reading from the end means entries tracked before these two calls do not affect the
        // checks.
        List<JSONObject> tracked = MixpanelAPI.getInstance(host.activity, "small-token").trackedEvents;
        JSONObject opened = tracked.get(tracked.size() - 2);
        assertEquals("Opened", opened.getString("event"));
        assertEquals("home", opened.getJSONObject("properties").getString("screen"));
        assertEquals(3, opened.getJSONObject("properties").getInt("count"));
        JSONObject listed = tracked.get(tracked.size() - 1);
        assertEquals("Listed", listed.getString("event"));
        assertFalse(listed.has("properties"));
    }

    @Test
    public void clearCookiesEmptiesTheCookieStoreWithoutTheStaticContext() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("http://127.0.0.1/", "session=abc");
        assertTrue(cookies.hasCookies());

        // No DorderixContext is created in this test, so the cookies context is shown to work on
        // its own.
        host.call("com.mmp.ClearCookiesANE", "clearCookies");

        assertFalse(cookies.hasCookies());
        assertNull(cookies.getCookie("http://127.0.0.1/"));
    }

    @Test
    public void mapsExtensionCreatesAContextWithoutFunctions() {
        // The context is built directly, not through AirHost, because the maps extension is a
        // class apart from DorderixExtension.
        FREContext context = new MapsExtension().createContext("com.elsarix.Maps");
        assertTrue(context instanceof MapsContext);
        assertTrue(context.getFunctions().isEmpty());
    }

    /**
     * A null valueToSum checks that the event carries no value. The parameters are returned so
     * callers can check more.
     */
    private static Bundle assertEvent(AppEventsLogger.LoggedEvent event, String name, Double valueToSum) {
        assertEquals(name, event.name);
        assertEquals(valueToSum, event.valueToSum);
        return event.parameters;
    }
}
