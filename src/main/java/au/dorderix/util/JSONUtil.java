package au.dorderix.util;

import org.json.JSONObject;

public class JSONUtil
{
	/**
	 * Returns a value that JSONObject.put accepts: collections, maps and arrays become their JSON
	 * forms, null becomes JSONObject.NULL.
	 */
	public static Object wrap(Object value)
	{
		// This delegates directly, so the behaviour is that of the JSONObject on the classpath.
		return JSONObject.wrap(value);
	}
}
