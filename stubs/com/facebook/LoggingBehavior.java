// Stand-in for the Facebook SDK's com.facebook.LoggingBehavior: what the SDK writes to the log
// once debugging is on.
package com.facebook;

public enum LoggingBehavior
{
	/**
	 * Only this value exists here; the SDK's enum has many more.
	 */
	APP_EVENTS
}
