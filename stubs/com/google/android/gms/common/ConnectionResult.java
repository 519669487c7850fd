// Stand-in (not the real library) for Google Play services' ConnectionResult: the status codes used.
package com.google.android.gms.common;

/**
 * Defines only SUCCESS, which is 0 as in Play services; no other status codes are present.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
