// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (an analytics service
// that cannot be had here): keeps every event it is given, in order, where the host can read what
// reached the service, and writes it to the log when the APP_EVENTS logging behavior is on.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger
{
	private static final String TAG = "AppEventsLogger";

	/** An event as it reached the service. */
	public static final class LoggedEvent
	{
		public final String name;
		/** null when the event was logged without a value. */
		public final Double valueToSum;
		public final Bundle parameters;

		LoggedEvent(String name, Double valueToSum, Bundle parameters)
		{
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters;
		}
	}

	public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());

	/** The application last activated, null before any. */
	public static volatile Application activatedApplication;

	private final String packageName;

	private AppEventsLogger(Context context)
	{
		packageName = context.getPackageName();
	}

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger(context);
	}

	public static void activateApp(Application application)
	{
		Log.i(TAG, "activateApp: " + application.getPackageName());
		activatedApplication = application;
	}

	/** A purchase is the purchase event with the amount as its value and the currency code as a parameter. */
	public void logPurchase(BigDecimal purchaseAmount, Currency currency)
	{
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
		log(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), parameters);
	}

	public void logEvent(String eventName, Bundle parameters)
	{
		log(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters)
	{
		log(eventName, valueToSum, parameters);
	}

	private void log(String eventName, Double valueToSum, Bundle parameters)
	{
		// A copy, so later changes to the caller's bundle do not alter what was sent.
		LoggedEvent event = new LoggedEvent(eventName, valueToSum,
			parameters != null ? new Bundle(parameters) : new Bundle());
		loggedEvents.add(event);
		if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS))
		{
			Log.d(TAG, packageName + " event " + eventName + " value " + valueToSum + " " + event.parameters);
		}
	}
}
