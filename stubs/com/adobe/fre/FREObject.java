// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREObject: an ActionScript value, which is a
// number, string or boolean, or an object of any class holding named properties.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject
{
	private final Object value;
	private final String className;
	private final Map<String, FREObject> properties;

	protected FREObject(Object value, String className)
	{
		this.value = value;
		this.className = className;
		this.properties = className != null ? new LinkedHashMap<String, FREObject>() : null;
	}

	public static FREObject newObject(int value)
	{
		return new FREObject(value, null);
	}

	public static FREObject newObject(double value)
	{
		return new FREObject(value, null);
	}

	public static FREObject newObject(boolean value)
	{
		return new FREObject(value, null);
	}

	public static FREObject newObject(String value)
	{
		return new FREObject(value, null);
	}

	/** An instance of the named ActionScript class; its properties start empty. */
	public static FREObject newObject(String className, FREObject[] constructorArgs)
	{
		return new FREObject(null, className);
	}

	public String getClassName()
	{
		return className;
	}

	public int getAsInt()
	{
		return ((Number) typed(Number.class)).intValue();
	}

	public double getAsDouble()
	{
		return ((Number) typed(Number.class)).doubleValue();
	}

	public boolean getAsBool()
	{
		return (Boolean) typed(Boolean.class);
	}

	public String getAsString()
	{
		return (String) typed(String.class);
	}

	private Object typed(Class<?> type)
	{
		// The runtime throws FRETypeMismatchException here, not IllegalStateException.
		if (value != null && !type.isInstance(value) || value == null && type != String.class)
		{
			throw new IllegalStateException("Type mismatch: " + value + " is not a " + type.getSimpleName());
		}
		return value;
	}

	/** The named property, or null when the object has none of that name. */
	public FREObject getProperty(String name)
	{
		return properties != null ? properties.get(name) : null;
	}

	public void setProperty(String name, FREObject value)
	{
		if (properties == null)
		{
			throw new IllegalStateException("Not an object: " + this.value);
		}
		properties.put(name, value);
	}

	/** Only hasOwnProperty(name) is available. */
	public FREObject callMethod(String methodName, FREObject[] args)
	{
		if (!"hasOwnProperty".equals(methodName))
		{
			throw new IllegalStateException("No such method: " + methodName);
		}
		return newObject(properties != null && properties.containsKey(args[0].getAsString()));
	}

	@Override
	public String toString()
	{
		return properties != null ? className + properties : String.valueOf(value);
	}
}
