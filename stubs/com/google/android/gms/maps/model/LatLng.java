// Stand-in (not the real library) for Google Play services' maps LatLng:
// a plain value class holding a latitude and a longitude in degrees, as given.
package com.google.android.gms.maps.model;

/**
 * No clamping, wrapping or equals, unlike the real LatLng.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
