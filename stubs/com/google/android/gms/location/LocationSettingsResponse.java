// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse: the
// answer of a settings check that the device's location settings passed; it carries nothing more.
package com.google.android.gms.location;

public final class LocationSettingsResponse
{
}
