// Stand-in for Mixpanel's com.mixpanel.android.mpmetrics.MixpanelAPI (an analytics service that
// cannot be had here): one instance per project token, which keeps every event it is asked to
// track, in order, where the host can read what reached Mixpanel.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAPI
{
	private static final String TAG = "MixpanelAPI";

	private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

	/** The tracked events, each {"event": name, "properties": {...}} ("properties" absent when none were given). */
	public final List<JSONObject> trackedEvents = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final String token;

	private MixpanelAPI(String token)
	{
		this.token = token;
	}

	/** The instance of the project with this token (the same one on every call); null without a context or token. */
	public static MixpanelAPI getInstance(Context context, String token)
	{
		if (context == null || token == null)
		{
			return null;
		}
		synchronized (instances)
		{
			MixpanelAPI instance = instances.get(token);
			if (instance == null)
			{
				instance = new MixpanelAPI(token);
				instances.put(token, instance);
			}
			return instance;
		}
	}

	public void track(String eventName, JSONObject properties)
	{
		try
		{
			JSONObject event = new JSONObject().put("event", eventName);
			if (properties != null)
			{
				// A copy, so later changes to the caller's object do not alter what was sent.
				event.put("properties", new JSONObject(properties.toString()));
			}
			trackedEvents.add(event);
			Log.d(TAG, token + " track: " + event);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "track: " + eventName, e);
		}
	}
}
