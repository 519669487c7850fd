// Stand-in (not the real library) for Google Play services' GoogleApiClient: only the type,
// for fields that the app declares and never uses.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
