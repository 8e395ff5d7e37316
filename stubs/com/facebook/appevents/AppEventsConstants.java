// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsConstants: the names of the
// standard app events and of their parameters that this project sends.
package com.facebook.appevents;

public final class AppEventsConstants
{
	public static final String EVENT_NAME_VIEWED_CONTENT = "fb_mobile_content_view";
	public static final String EVENT_NAME_ADDED_TO_CART = "fb_mobile_add_to_cart";
	public static final String EVENT_NAME_INITIATED_CHECKOUT = "fb_mobile_initiated_checkout";
	public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";

	public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
	public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
	public static final String EVENT_PARAM_CURRENCY = "fb_currency";
	public static final String EVENT_PARAM_NUM_ITEMS = "fb_num_items";
}
