/*
 * Serves as an Adobe AIR native extension entry point: createContext builds a new MapsContext and
 * keeps it in the shared static field, which dispose resets to null.
 */
package com.elsarix.extension.playservices.maps;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MapsExtension implements FREExtension
{
	
	public static String ID		= "com.elsarix.Maps";
	
	public static FREContext context;
	
	
	@Override
	public void initialize() 
	{

	}

	@Override
	public FREContext createContext(String contextType) 
	{
		// Each call overwrites the static field, so only the latest context stays reachable
		// through it.
		context = new MapsContext();
		
		return context;
	}

	@Override
	public void dispose() 
	{	
		context = null;
	}

}
