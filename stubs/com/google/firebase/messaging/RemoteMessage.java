// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: one push as
// the messaging service receives it, a map of data and an optional notification part. With no push
// server here, the host (the example, tests) builds one and hands it to the service.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
	/** The part of a push that the system would show: title, body and the name of a sound. */
	public static class Notification
	{
		private final String title;
		private final String body;
		private final String sound;

		public Notification(String title, String body, String sound)
		{
			this.title = title;
			this.body = body;
			this.sound = sound;
		}

		public String getTitle()
		{
			return title;
		}

		public String getBody()
		{
			return body;
		}

		public String getSound()
		{
			return sound;
		}
	}

	private final Map<String, String> data = new HashMap<String, String>();
	private final Notification notification;

	/** Either part may be null: a push without data has an empty map. */
	public RemoteMessage(Map<String, String> data, Notification notification)
	{
		if (data != null)
		{
			this.data.putAll(data);
		}
		this.notification = notification;
	}

	public Map<String, String> getData()
	{
		return data;
	}

	public Notification getNotification()
	{
		return notification;
	}
}
