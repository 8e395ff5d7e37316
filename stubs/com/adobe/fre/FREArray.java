// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREArray: an ActionScript Array or Vector.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject
{
	private final List<FREObject> elements = new ArrayList<FREObject>();
	private final boolean fixed;

	private FREArray(String className, int length, boolean fixed)
	{
		super(null, className);
		this.fixed = fixed;
		for (int i = 0; i < length; i++)
		{
			elements.add(null);
		}
	}

	public static FREArray newArray(int numElements)
	{
		return new FREArray("Array", numElements, false);
	}

	/** A Vector of the given element class, of fixed length when fixed is true. */
	public static FREArray newArray(String classname, int numElements, boolean fixed)
	{
		return new FREArray("Vector.<" + classname + ">", numElements, fixed);
	}

	public long getLength()
	{
		return elements.size();
	}

	public FREObject getObjectAt(long index)
	{
		return elements.get((int) index);
	}

	/**
	 * No checked exceptions are declared here, unlike the runtime's FREArray methods.
	 */
	public void setObjectAt(long index, FREObject value)
	{
		if (index >= elements.size() && fixed)
		{
			throw new IndexOutOfBoundsException("Fixed length vector: " + index);
		}
		while (index >= elements.size())
		{
			elements.add(null);
		}
		elements.set((int) index, value);
	}

	@Override
	public String toString()
	{
		return elements.toString();
	}
}
