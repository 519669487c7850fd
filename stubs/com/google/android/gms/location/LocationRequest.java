// Stand-in (not the real library) for Google Play services' LocationRequest: only the type,
// for a field that the app declares and never uses.
package com.google.android.gms.location;

public final class LocationRequest {
}
