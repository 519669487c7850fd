// Stand-in (not the real library) for Google Play services' maps PolylineOptions: colour, width, points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Start at 0; the real defaults are opaque black and width 10.
     */
    private int color;
    private float width;

    public PolylineOptions color(int colore) {
        color = colore;
        return this;
    }

    public PolylineOptions width(float larghezza) {
        width = larghezza;
        return this;
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
