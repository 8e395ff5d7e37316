// Stand-in for the Adobe AIR runtime's com.adobe.fre API (the host program that loads this
// extension; no registry serves it). Only the members this project calls.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
