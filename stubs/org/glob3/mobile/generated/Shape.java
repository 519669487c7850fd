// Stand-in (not the real library) for glob3 mobile (G3M): a shape drawn on the globe.
package org.glob3.mobile.generated;

public abstract class Shape {

    private Geodetic3D _position;
    private final AltitudeMode _altitudeMode;

    protected Shape(Geodetic3D position, AltitudeMode altitudeMode) {
        _position = position;
        _altitudeMode = altitudeMode;
    }

    public void setPosition(Geodetic3D position) {
        _position = position;
    }
}
